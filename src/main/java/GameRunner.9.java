/*
 * Draws every game screen onto a Viewport and moves one wandering actor through the current room.
 * `render` picks a painter from the static `actionCode`. The painters include the scene, a
 * dialogue panel, a pause menu, a growing list box, a corner-bracket state panel and a floor map.
 * `updateSlider` moves the actor's position (`cursorX`/`cursorY`) toward random targets each tick,
 * checks it against the active attack box and counts hits down in `finalStage`. `drawPlayer` reads
 * the same static fields to draw the actor, and it also ends the hit cooldown that `updateSlider`
 * starts. Room objects are found through `LevelData.roomObjectStart` slices, which both the clear
 * test and the end-of-fight code walk.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Acts as the Canvas, the Scene painted through `render`, and a Runnable; most per-room state
 * lives in static fields shared by the update and draw methods below.
 */
public final class GameRunner extends Canvas implements Scene, Runnable {
   public static FontUtil currentScreen;
   public static FontUtil accentStyle;
   public static boolean soundEnabled;
   /**
    * Chooses the `render` branch; values 2, 8 and any unlisted value paint nothing.
    */
   public static byte actionCode;
   private byte[] itemFlags;
   /**
    * Caps how many text rows the dialogue panel and the room list draw at once; scrolling works in
    * steps of this size.
    */
   private static final int ROOM_ROWS;
   private String[] helpLines;
   private byte levelIndex;
   private byte worldIndex;
   private int cameraX2;
   private int cameraY2;
   public int[] bounds;
   private byte[] itemTypes;
   private int selectedSlot;
   public static int[] bubbleX;
   public static int[] bubbleY;
   public static boolean bossActive;
   private static String[] lookupKeys;
   private static long timeBase;
   /**
    * Compared against `hashString(lookupKeys[7])` minus `timeBase` before the room list is drawn.
    */
   private static long checksumA = 456141970;
   /**
    * Compared against `hashString(lookupKeys[14])` minus `timeBase` before the backdrop is drawn.
    */
   private static int checksumB = -118880052;
   private static int globalState;
   private boolean paused;
   private boolean running;
   private boolean dirty2;
   private boolean hintShown;
   private boolean flagMenu;
   private boolean abortRequested;
   private int frameTick;
   private int elapsed;
   private byte direction;
   private int barWidth;
   private boolean needsRedraw;
   private String[] labels;
   private int pageIndex;
   private String title;
   private int textLineCount;
   private int coins;
   private int currentLine;
   private int lineCount;
   private int menuSelection;
   private int portraitImage;
   private boolean hasMoreLines;
   int frameCounter;
   private static int cameraX3;
   private static int cameraY;
   private int baseY;
   private static int alertUntil;
   private int actorType;
   private boolean facingLeft;
   private int playerX;
   private int playerY;
   private SceneLoader controller;
   private static int[] dialSize;
   /**
    * Value -1 in either coordinate makes `updateSlider` place the actor afresh at the room's
    * centre.
    */
   private static int cursorX;
   private static int cursorY;
   private final static int lineHeight;
   /**
    * Horizontal target the actor walks toward; a new one is picked each time it arrives within 6
    * pixels.
    */
   private static int doorCenterX;
   /**
    * Vertical target for the actor, kept near the floor band starting at 140.
    */
   private static int frameCounter2;
   /**
    * True while the actor moves left (6 pixels a tick); it also picks the mirrored sprite frame in
    * `drawPlayer`.
    */
   private static boolean paintNeeded;
   /**
    * Hits remaining; each hit in `updateSlider` lowers it, and at zero or below the room's objects
    * are switched and the actor stops drawing.
    */
   private static byte finalStage;
   /**
    * Set on a hit so that only one hit counts per cooldown; `drawPlayer` clears it once
    * `frameTick` passes `hitCooldownUntil`.
    */
   private static boolean doorOpen;
   private static int hitCooldownUntil;
   private int attackKind;
   /**
    * -1 means no attack is in progress, so the whole hit test in `updateSlider` is skipped.
    */
   private int attackEnd;
   private boolean attackActive;
   private int effectX;
   private int effectY;
   private int effectW;
   private int effectH;
   /**
    * Horizontal span the actor must be inside for an active attack to land.
    */
   private int gateMinX;
   private int gateMaxX;
   private boolean hasSettings;
   private boolean finished;

   private void updateSlider() {
      // With both targets equal to the start position, the first call at once picks new targets.
      // For example, y starts at 149 and target 149, so the step below moves it to 148, which is
      // within 1 and draws a fresh y target.
      if (cursorX == -1 || cursorY == -1) {
         cursorX = LevelData.roomWidths[this.levelIndex] / 2;
         GameRunner.doorCenterX = GameRunner.cursorX;
         cursorY = 149;
         GameRunner.frameCounter2 = GameRunner.cursorY;
      }
      // Horizontal speed is a fixed 6 pixels per call, which is why arrival is tested with a
      // tolerance of 6.
      cursorX += GameRunner.paintNeeded ? -6 : 6;
      // When the target equals the position, the actor steps down by one, so it never sits still
      // vertically.
      GameRunner.cursorY += GameRunner.frameCounter2 > GameRunner.cursorY ? 1 : -1;
      if (abs(GameRunner.frameCounter2 - GameRunner.cursorY) <= 1) {
         // New vertical target is 140 plus `SceneLoader.random(30)`.
         GameRunner.frameCounter2 = 140 + SceneLoader.random(30);
      }
      // On arrival the direction flips and the next target lies up to `random(200)` away in the
      // new direction, clamped to 0 and the room width. For example, at x 100 turning left with a
      // roll of 50, the target becomes 50.
      if (abs(GameRunner.doorCenterX - GameRunner.cursorX) <= 6) {
         GameRunner.paintNeeded = !GameRunner.paintNeeded;
         GameRunner.doorCenterX = max(0, min(GameRunner.cursorX + SceneLoader.random(200) * (GameRunner.paintNeeded ? -1 : 1), LevelData.roomWidths[this.levelIndex]));
      }
      // Once every object in the room is in state 5, the actor is steered to the room's centre and
      // picks item 8 when it gets within 6 pixels of it.
      if (isRoomCleared()) {
         GameRunner.doorCenterX = LevelData.roomWidths[this.levelIndex] / 2;
         GameRunner.paintNeeded = GameRunner.doorCenterX < GameRunner.cursorX;
         SpriteSheet.setAnimation(37, false);
         if (abs(GameRunner.doorCenterX - GameRunner.cursorX) <= 6) {
            selectItem((byte) 8);
         }
      } else {
         SpriteSheet.setAnimation(37, false);
      }
      if (this.attackEnd != -1) {
         // An attack of kind 7 first arms itself: after `attackEnd` passes, the actor's position
         // must fall inside the effect box (half its width and height either side of its centre).
         // Arming sets a one-tick window.
         if (this.attackKind == 7 && this.frameTick > this.attackEnd && !this.attackActive) {
            if (abs(GameRunner.cursorX - this.effectX) < this.effectW / 2 && abs(GameRunner.cursorY - this.effectY) < this.effectH / 2) {
               this.attackActive = true;
               this.attackEnd = this.frameTick + 1;
            }
         } else if (this.attackActive && GameRunner.cursorX >= this.gateMinX && GameRunner.cursorX <= this.gateMaxX && abs(GameRunner.cursorY - this.effectY) < this.effectH / 2 && (this.worldIndex != 2 || this.attackKind == 7) && !GameRunner.doorOpen) {
            DisplayHolder.trigger(3, false);
            GameRunner.finalStage--;
            GameRunner.doorOpen = true;
            // Ten ticks of cooldown; `drawPlayer` blinks the actor during this time and clears
            // `doorOpen` after it.
            GameRunner.hitCooldownUntil = this.frameTick + 10;
            GameRunner.alertUntil = this.frameTick + 10;
         }
      }
      if (GameRunner.finalStage <= 0) {
         // A room's objects are the indices from `roomObjectStart[levelIndex]` up to the next
         // room's start, so the table needs one entry past the last room. The count is held in a
         // byte.
         byte count = (byte) (LevelData.roomObjectStart[this.levelIndex + 1] - LevelData.roomObjectStart[this.levelIndex]);
         for (byte b = 0; b < count; b++) {
            if (LevelData.objectStates[LevelData.roomObjectStart[this.levelIndex] + b] != 5) {
               // Every object not already in state 5 is moved to state 4 when the hits run out.
               LevelData.objectStates[LevelData.roomObjectStart[this.levelIndex] + b] = 4;
            }
         }
         this.actorType = 0;
         // Item 14 is picked only while its flag is still -1; later calls with a flag above 2 move
         // to state 10 instead.
         if (this.itemFlags[14] == -1) {
            selectItem((byte) 14);
            this.barWidth = -1;
         } else if (this.itemFlags[14] > 2) {
            changeState((byte) 10);
         }
      }
   }

   /**
    * Returns true when every object in the current room's slice has state 5; a room with no
    * objects counts as cleared.
    */
   private boolean isRoomCleared() {
      boolean cleared = true;
      byte count = (byte) (LevelData.roomObjectStart[this.levelIndex + 1] - LevelData.roomObjectStart[this.levelIndex]);
      for (byte i = 0; i < count; i++) {
         if (LevelData.objectStates[LevelData.roomObjectStart[this.levelIndex] + i] != 5) {
            cleared = false;
         }
      }
      return cleared;
   }

   /**
    * Each bubble hangs on a line from the top of the screen until the player comes within 5 pixels
    * below it. From then on the static `bossActive` flag switches every bubble to the jittering
    * sprite 39.
    */
   private void drawBubbles(Viewport viewport) {
      for (int i = 0; i < GameRunner.bubbleX.length; i++) {
         if (this.playerY - GameRunner.bubbleY[i] >= 5 && !GameRunner.bossActive) {
            viewport.setColor(0x413F26);
            viewport.drawLine(GameRunner.bubbleX[i], 0, GameRunner.bubbleX[i], GameRunner.bubbleY[i]);
            SpriteSheet.drawSprite(viewport, 35, GameRunner.bubbleX[i], GameRunner.bubbleY[i], 0, false);
         } else {
            if (!GameRunner.bossActive) {
               // Runs only on the first bubble to trigger, because `bossActive` is set right
               // after.
               scheduleAction(0xFFFFFF);
            }
            GameRunner.bossActive = true;
         }
         if (GameRunner.bossActive) {
            // A flag of -1 lets item 12 be picked once, and `finished` is set along with it.
            if (this.itemFlags[12] == -1) {
               selectItem((byte) 12);
               this.finished = true;
            }
            // The bubble's x is compared with the player's screen x (world x minus `cameraX2`) to
            // choose which way sprite 39 faces; its y shakes by 2 pixels either way.
            if (GameRunner.bubbleX[i] < this.playerX - this.cameraX2) {
               SpriteSheet.drawSprite(viewport, 39, GameRunner.bubbleX[i], GameRunner.bubbleY[i] + SceneLoader.random(4) - 2, 0, false);
            } else {
               SpriteSheet.drawSprite(viewport, 39, GameRunner.bubbleX[i], GameRunner.bubbleY[i] + SceneLoader.random(4) - 2, 1, false);
            }
         }
      }
   }

   /**
    * When the room is cleared and the actor stands at the centre, a fixed frame of sprite 38
    * replaces it. Otherwise it is drawn solid while hits remain, blinking during the cooldown, and
    * not at all once `finalStage` is zero and no cooldown runs.
    */
   private void drawPlayer(Viewport viewport) {
      if (!isRoomCleared() || !(abs(GameRunner.doorCenterX - GameRunner.cursorX) <= 6)) {
         if (GameRunner.doorOpen) {
            if (this.frameTick > GameRunner.hitCooldownUntil) {
               // This is the only place the cooldown ends, so hits can land again only while this
               // method keeps being called.
               GameRunner.doorOpen = false;
            }
            // blink while the hit cooldown runs
            if (this.frameTick % 2 == 0) {
               SpriteSheet.drawSprite(viewport, 37, GameRunner.cursorX - this.cameraX2, GameRunner.cursorY, GameRunner.paintNeeded ? 1 : 0, false);
            }
         } else if (GameRunner.finalStage > 0) {
            SpriteSheet.drawSprite(viewport, 37, GameRunner.cursorX - this.cameraX2, GameRunner.cursorY, GameRunner.paintNeeded ? 1 : 0, false);
         }
      } else {
         SpriteSheet.drawSpriteFrame(viewport, 3, 38, GameRunner.cursorX - this.cameraX2, GameRunner.cursorY);
      }
   }

   /**
    * Resets the controller to state 0 and restarts the game before leaving, so the next entry
    * starts fresh.
    */
   private void exitToMenu() {
      this.controller.reset((byte) 0);
      startGame();
      leaveGame();
   }

   private void leaveGame() {
      // Stops the `DisplayHolder` effect only if it is running, then hands control to controller
      // state 3.
      if (DisplayHolder.isActive()) {
         DisplayHolder.trigger(0, false);
      }
      this.controller.switchTo((byte) 3);
   }

   public final void render(Viewport viewport) {
      switch (GameRunner.actionCode) {
         case 0:
            paintList(viewport);
            break;
         case 1:
            paintScene(viewport);
            if (this.hasMoreLines) {
               drawTextPanel(viewport);
            }
            break;
         case 3:
            paintFade(viewport);
            break;
         case 7:
            drawSettingsMenu(viewport);
            break;
         case 6:
         case 12:
            // States 6 and 12 reset `baseY` to -1 on every frame before the scene is painted.
            this.baseY = -1;
            paintScene(viewport);
            drawStatePanel(viewport);
            if (this.hasMoreLines) {
               drawTextPanel(viewport);
            }
            break;
         case 9:
            paintEnd(viewport);
            break;
         case 10:
            paintScene(viewport);
            paintTextBox(viewport);
            break;
         case 11:
            paintHelp(viewport);
            break;
         case 13:
            paintScene(viewport);
            // Unlike states 1, 6 and 12, state 13 always shows the text panel, whatever
            // `hasMoreLines` is.
            drawTextPanel(viewport);
            break;
         case 4:
            paintScene(viewport);
            drawRoomList(viewport);
            break;
         case 5:
            paintScene(viewport);
            drawMap(viewport);
            break;
         default:
            break;
      }
   }

   private void drawTextPanel(Viewport viewport) {
      // Box height allows `lineHeight` plus 2 per wrapped line, but rows are spaced only by
      // `lineHeight`. With 3 lines and a `lineHeight` of 12 the box is 42 pixels tall, unless the
      // portrait needs more.
      int boxH = ((GameRunner.lineHeight + 2) * this.textLineCount);
      if (this.portraitImage != -1) {
         boxH = max(boxH, SpriteSheet.imageHeights[this.portraitImage] + 5);
      }
      viewport.setColor(0x090909);
      viewport.fillRect(0, 30, 175, boxH);
      viewport.setColor(0xFFFFFF);
      viewport.drawRect(0, 30, 175, boxH);
      if (this.portraitImage != -1) {
         // The portrait sits 5 pixels from the right edge of the 176-pixel-wide screen.
         viewport.drawImage(this.portraitImage, 176 - SpriteSheet.imageWidths[this.portraitImage] - 5, 32);
      }
      // Drawing starts at line index `coins` and stops after `ROOM_ROWS` rows or at the last line,
      // whichever comes first.
      for (int i = this.coins, n = 0; i < this.textLineCount && n < ROOM_ROWS; i++, n++) {
         GameRunner.accentStyle.drawAnchored(viewport, 13, 32 + n * GameRunner.lineHeight, this.helpLines[i], (byte) 0);
      }
   }

   /**
    * Draws the shared 130 by 100 box at (23,54); `withShadow` adds a title strip of height
    * `lineHeight` plus 2 directly above it.
    */
   private static void drawFrame(Viewport viewport, boolean withShadow) {
      viewport.setColor(0x071511);
      viewport.fillRect(23, 54, 130, 100);
      viewport.setColor(0x413F26);
      if (withShadow) {
         viewport.fillRect(23, 54 - GameRunner.lineHeight - 2, 130, GameRunner.lineHeight + 2);
         viewport.drawRect(23, 54 - GameRunner.lineHeight - 2, 130, GameRunner.lineHeight + 2);
      }
      viewport.drawRect(23, 54, 130, 100);
   }

   /**
    * Either label may be null to leave that corner empty; the right one is anchored at x 174 so
    * its end lines up with the edge.
    */
   private static void drawLabels(Viewport viewport, String left, String right) {
      if (left != null) {
         GameRunner.accentStyle.drawString(viewport, 2, 208 - GameRunner.accentStyle.getHeight() - 1, left);
      }
      if (right != null) {
         GameRunner.accentStyle.drawAnchored(viewport, 174, 208 - GameRunner.accentStyle.getHeight() - 1, right, (byte) 2);
      }
   }

   private void drawBackdrop(Viewport viewport) {
      // nothing is drawn unless the key check matches
      if (GameRunner.checksumB != hashString(GameRunner.lookupKeys[14]) - GameRunner.timeBase) {
         return;
      }
      viewport.setColor(0x071511);
      viewport.fillRect(0, 0, 176, 208);
      // The two edge images are placed so that they end and begin at this world's floor margin,
      // framing the tiled floor between them.
      viewport.drawImage(9, -(SpriteSheet.imageWidths[9]) + SpriteSheet.floorMargins[this.worldIndex], 150);
      viewport.drawImage(10, 176 - SpriteSheet.floorMargins[this.worldIndex], 150);
      boolean flip = true;
      // Floor tiles alternate 2 pixels above and below y 154 to give an uneven floor line.
      for (int x = SpriteSheet.floorMargins[this.worldIndex]; x < 176 - SpriteSheet.floorMargins[this.worldIndex]; x += SpriteSheet.imageWidths[11]) {
         viewport.drawImage(11, x, 154 + (flip ? 2 : -2));
         flip = !flip;
      }
      SpriteSheet.drawSprite(viewport, 14, 88, 180, 0, false);
   }

   private void drawSettingsMenu(Viewport viewport) {
      String[] options = {"", "", ""};

      // Without settings, all three entries get their labels; with settings, only the first is
      // filled and the other two stay empty strings.
      if (!this.hasSettings) {
         options[0] = "回到游戏";
         options[1] = "设置";
         options[2] = "回到菜单";
      } else {
         options[0] = "回到游戏";
      }
      int count = options.length;
      options[this.menuSelection].toCharArray();
      // Rows are spaced `lineHeight` minus 1 apart from y 74; `rowY` is the top of the highlight
      // for the selected row.
      int rowY = 74 + (GameRunner.lineHeight - 1) * this.menuSelection + 2;
      // The scene behind the menu is repainted only once per `needsRedraw` request; later frames
      // paint just the frame and the text over it.
      if (this.needsRedraw) {
         this.needsRedraw = false;

         paintScene(viewport);
      }
      drawFrame(viewport, false);
      // gradient bar behind the selected entry
      for (int y = rowY - 1, color = 0x413F26; y < rowY - 1 + GameRunner.lineHeight - 1; y++, color += 0x060606) {
         viewport.setColor(color);
         viewport.fillRect(24, y, 129, 1);
      }
      for (int i = 0; i < count; i++) {
         GameRunner.accentStyle.drawAnchored(viewport, 88, 74 + (GameRunner.lineHeight - 1) * i, options[i], (byte) 1);
      }
      GameRunner.accentStyle.drawAnchored(viewport, 25, 154 - GameRunner.lineHeight, "选择", (byte) 0);
      // Image 16 is placed 2 pixels after the measured width of the prompt text.
      viewport.drawImage(16, 27 + GameRunner.accentStyle.charsWidth("选择".toCharArray()), 154 - SpriteSheet.imageHeights[16] - 2);
   }

   private void drawStatePanel(Viewport viewport) {
      // The eight short lines form corner brackets 5 pixels long around the area from (20,60) to
      // (156,150).
      viewport.setRgb(255, 255, 255);
      viewport.drawLine(20, 60, 20, 65);
      viewport.drawLine(20, 60, 25, 60);
      viewport.drawLine(156, 60, 151, 60);
      viewport.drawLine(156, 60, 156, 65);
      viewport.drawLine(20, 150, 25, 150);
      viewport.drawLine(20, 150, 20, 145);
      viewport.drawLine(156, 150, 156, 145);
      viewport.drawLine(156, 150, 151, 150);
      // `direction` picks the scene and the matching item flag gives its progress, which chooses
      // between sprites 38 and 37 or extra images.
      switch (this.direction) {
         case 1:
            if (this.itemFlags[this.direction] < 4) {
               drawSelectorIcon(viewport, 38, 0);
            } else {
               drawSelectorIcon(viewport, 37, 0);
            }
            break;
         case 3:
            if (this.itemFlags[3] < 2) {
               drawSelectorIcon(viewport, 38, 1);
            } else if (this.itemFlags[3] < 4) {
               drawSelectorIcon(viewport, 37, 1);
            }
            else {
               viewport.drawImage(25, GameRunner.cursorX, GameRunner.cursorY - 10);
            }
            break;
         case 4:
            if (this.itemFlags[4] <= 7) {
               drawSelectorIcon(viewport, 38, 0);
            } else if (this.itemFlags[4] <= 8) {
               drawSelectorIcon(viewport, 37, 0);
            }
            break;
         case 5:
            // The side sprite is shown steadily at flag 4 and only on even ticks at flag 5.
            if (this.itemFlags[5] != 4 && (this.itemFlags[5] != 5 || this.frameTick % 2 != 0)) {
               break;
            }
            SpriteSheet.drawSprite(viewport, 2, this.facingLeft ? 20 : 156, this.playerY, this.facingLeft ? 1 : 0, false);
            break;
         case 6:
            if (this.itemFlags[this.direction] <= 12) {
               drawSelectorIcon(viewport, 38, 0);
            } else {
               drawSelectorIcon(viewport, 37, 0);
            }
            if (this.itemFlags[this.direction] == 10) {
               viewport.setColor(0);
               // The message is wrapped to 128 pixels, and its box is pushed down by its own
               // height `h` below the top strip.
               String[] tmp = GameRunner.accentStyle.wrap("女孩,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"".toCharArray(), 128);
               this.textLineCount = tmp.length;
               this.coins = 0;
               int h = max((GameRunner.lineHeight + 2) * this.textLineCount, SpriteSheet.imageHeights[this.portraitImage] + 5);
               viewport.setColor(0x090909);
               viewport.fillRect(0, 30 + h, 176, 15 + h);
               viewport.setColor(0xFFFFFF);
               viewport.drawRect(0, 30 + h, 175, 15 + h);
               viewport.drawImage(56, 176 - SpriteSheet.imageWidths[56] - 5, 32 + h + 2);
               for (int i = this.coins, n = 0; i < this.textLineCount && n < ROOM_ROWS; i++, n++) {
                  GameRunner.accentStyle.drawAnchored(viewport, 13, 32 + h + 2 + n * GameRunner.lineHeight, tmp[i], (byte) 0);
               }
            }
            break;
         case 7:
            if (this.itemFlags[7] >= 3 && this.itemFlags[7] <= 7) {
               drawSelectorIcon(viewport, 38, this.facingLeft ? 0 : 1);
            } else if (this.itemFlags[7] > 7) {
               drawSelectorIcon(viewport, 37, this.facingLeft ? 0 : 1);
            }
            // At flags 5 and 6, image 26 is drawn 10 pixels to the facing side and the method
            // returns straight away.
            if (this.itemFlags[7] == 5 || this.itemFlags[7] == 6) {
               viewport.drawImage(26, this.facingLeft ? GameRunner.cursorX + 10 : GameRunner.cursorX - 10, GameRunner.cursorY - SpriteSheet.spriteHeights[38] / 2);
               return;
            }
            break;
         case 13:
            viewport.setColor(0);
            // Only this case subtracts `cameraX2`, so it draws in screen coordinates while
            // `drawSelectorIcon` uses `cursorX` as it stands.
            viewport.fillArc(GameRunner.cursorX - this.cameraX2 - 15, GameRunner.cursorY - 5, GameRunner.dialSize[2] - 5, GameRunner.dialSize[3], 0, 360);
            SpriteSheet.drawSprite(viewport, 38, GameRunner.cursorX - this.cameraX2, GameRunner.cursorY, 0, false);
            break;
      }
   }

   /**
    * A black ellipse sized by `dialSize[2]` and `dialSize[3]` is drawn under the sprite as a
    * shadow, shifted 15 pixels left for variant 0 and 10 for the other.
    */
   private static void drawSelectorIcon(Viewport viewport, int icon, int variant) {
      viewport.setColor(0);
      viewport.fillArc(GameRunner.cursorX + (variant == 0 ? -15 : -10), GameRunner.cursorY - 5, GameRunner.dialSize[2], GameRunner.dialSize[3], 0, 360);
      SpriteSheet.drawSprite(viewport, icon, GameRunner.cursorX, GameRunner.cursorY, variant, false);
   }

   private void drawRoomList(Viewport viewport) {
      // nothing is drawn unless the key check matches
      if (GameRunner.checksumA != hashString(GameRunner.lookupKeys[7]) - GameRunner.timeBase) {
         return;
      }
      // The box opens around y 104 with half-height `elapsed` times 20. Steps 0, 1 and 2 give 0,
      // 20 and 40, and step 3 gives 60, which is past 50 and shows the full frame with its
      // content.
      this.frameCounter = (this.elapsed * 20);
      // the frame grows open before the content is shown
      if (this.frameCounter <= 50) {
         viewport.setColor(0x071511);
         viewport.fillRect(23, 104 - this.frameCounter, 130, this.frameCounter * 2);
         viewport.setColor(0x413F26);
         viewport.drawRect(23, 104 - this.frameCounter, 130, this.frameCounter * 2);
         return;
      }
      drawFrame(viewport, true);
      GameRunner.accentStyle.drawAnchored(viewport, 88, 54 - GameRunner.lineHeight - 1, this.title, (byte) 1);
      // When the selected item's negated state is 4, the title row gets page arrows. The left
      // arrow shows while an earlier page still has one of its listed items below zero, and the
      // mirrored right arrow does the same for a later page.
      if (-LevelData.itemStates[this.itemTypes[this.selectedSlot]] == 4) {
         if (this.pageIndex == 2 && LevelData.itemStates[20] < 0 || this.pageIndex == 3 && (LevelData.itemStates[48] < 0 || LevelData.itemStates[20] < 0) || this.pageIndex == 4 && (LevelData.itemStates[43] < 0 || LevelData.itemStates[48] < 0 || LevelData.itemStates[20] < 0)) {
            viewport.drawImage(16, 25, 54 - GameRunner.lineHeight);
         }
         if (this.pageIndex == 1 && (LevelData.itemStates[43] < 0 || LevelData.itemStates[48] < 0 || LevelData.itemStates[56] < 0 || LevelData.itemStates[57] < 0 || LevelData.itemStates[58] < 0 || LevelData.itemStates[59] < 0 || LevelData.itemStates[60] < 0) || this.pageIndex == 2 && (LevelData.itemStates[48] < 0 || LevelData.itemStates[56] < 0 || LevelData.itemStates[57] < 0 || LevelData.itemStates[58] < 0 || LevelData.itemStates[59] < 0 || LevelData.itemStates[60] < 0) || this.pageIndex == 3 && (LevelData.itemStates[56] < 0 || LevelData.itemStates[57] < 0 || LevelData.itemStates[58] < 0 || LevelData.itemStates[59] < 0 || LevelData.itemStates[60] < 0)) {
            viewport.drawImageTransformed(16, 151 - SpriteSheet.imageWidths[16], 54 - GameRunner.lineHeight, 1);
         }
      }
      // Page 4 in that state shows one picture for each of items 56 to 60 whose state is below
      // zero, in place of text.
      if (-LevelData.itemStates[this.itemTypes[this.selectedSlot]] == 4 && this.pageIndex == 4) {
         if (LevelData.itemStates[56] < 0) {
            viewport.drawImage(118, 26, 62);
         }
         if (LevelData.itemStates[57] < 0) {
            viewport.drawImage(119, 58, 62);
         }
         if (LevelData.itemStates[58] < 0) {
            viewport.drawImage(120, 100, 64);
         }
         if (LevelData.itemStates[59] < 0) {
            viewport.drawImage(121, 93, 105);
         }
         if (LevelData.itemStates[60] < 0) {
            viewport.drawImage(122, 25, 97);
         }
      } else {
         // Text rows are clipped to the inside of the frame, starting at `currentLine`, with at
         // most `ROOM_ROWS` rows.
         viewport.setClip(23, 54, 130, 100);
         for (int i = this.currentLine, n = 0; i < this.lineCount && n < ROOM_ROWS; i++, n++) {
            GameRunner.accentStyle.drawString(viewport, 25, 55 + n * GameRunner.lineHeight, this.labels[i]);
         }
      }
      // Scroll arrows appear at the top when scrolled down and at the bottom while more than a
      // page of lines remains.
      if (this.pageIndex != 4 || -LevelData.itemStates[this.itemTypes[this.selectedSlot]] == 21) {
         if (this.currentLine != 0) {
            viewport.drawImage(6, 151 - SpriteSheet.imageWidths[6], 56);
         }
         if (this.currentLine < this.lineCount - ROOM_ROWS) {
            viewport.drawImageTransformed(6, 151 - SpriteSheet.imageWidths[6], 152 - SpriteSheet.imageHeights[6], 2);
         }
      }
   }

   private void drawMap(Viewport viewport) {
      drawFrame(viewport, false);
      String stage = "";
      switch (this.worldIndex) {
         case 0:
            stage = "1楼";
            break;
         case 1:
            stage = "2楼";
            break;
         case 2:
            stage = "3楼";
            break;
      }

      // Room number is the world plus 1 times 100, plus the level plus 1; world 1 and level 4 give
      // 205.
      String room = new StringBuffer().append("房间").append((this.worldIndex + 1) * 100 + this.levelIndex + 1).toString();
      GameRunner.currentScreen.drawString(viewport, 28, 57, "M");
      GameRunner.accentStyle.drawString(viewport, 148 - GameRunner.accentStyle.stringWidth(stage), 54, stage);
      GameRunner.accentStyle.drawString(viewport, 148 - GameRunner.accentStyle.stringWidth(room), 64, room);
      viewport.setColor(0xFFFFFF);
      // The map area is 120 by 70 pixels; x is scaled down by 20, y is used as stored, and both
      // are shifted by the static camera offsets.
      viewport.setClip(28, 79, 120, 70);
      for (int i = 0; i < LevelData.roomCounts[this.worldIndex]; i++) {
         // Only rooms marked visited are outlined, each as a box 5 pixels tall.
         if (LevelData.roomVisited[LevelData.floorRoomStart[this.worldIndex] + i] != 0) {
            int px = 28 + LevelData.roomMapX[LevelData.floorRoomStart[this.worldIndex] + i] / 20 + GameRunner.cameraX3;
            int py = 79 + LevelData.roomMapY[LevelData.floorRoomStart[this.worldIndex] + i] + GameRunner.cameraY;
            viewport.setColor(0xFFFFFF);
            viewport.drawRect(px, py, LevelData.roomWidths[i] / 20, 5);
            // doors: blue when open, red otherwise
            for (int i2 = LevelData.roomDoorStart[i]; i2 < LevelData.roomDoorStart[i + 1]; i2++) {
               byte type = SpriteSheet.linkIndices[SpriteSheet.objectSlots[LevelData.doorObjects[i2]]];
               short w = LevelData.linkOffsets[type];
               // Door colour follows the state of the link it belongs to.
               if (LevelData.linkOpen[type]) {
                  viewport.setColor(0x0000FF);
               } else {
                  viewport.setColor(0xFF0000);
               }
               // The object kind picks the side: 15 marks the bottom edge and 18 the top at the
               // door's scaled offset, while 16 and 17 mark the left and right edges.
               switch (SpriteSheet.objectKinds[LevelData.doorObjects[i2]]) {
                  case 15:
                     viewport.drawLine(px + w / 20 - 1, py + 5, px + w / 20 + 1, py + 5);
                     break;
                  case 16:
                     viewport.drawLine(px, py + 1, px, py + 4);
                     break;
                  case 17:
                     viewport.drawLine(px + LevelData.roomWidths[i] / 20, py + 1, px + LevelData.roomWidths[i] / 20, py + 4);
                     break;
                  case 18:
                     viewport.drawLine(px + w / 20 - 1, py, px + w / 20 + 1, py);
                     break;
               }
            }
         }
      }
      viewport.resetClip();
      viewport.setColor(0xFFFFFF);
      viewport.drawRect(28, 79, 120, 70);
      viewport.setColor(0xFFFF00);
      // The player appears as a 4-pixel yellow dot at the room's map x plus `playerX`, both
      // divided by 20, and moved 2 pixels left to centre it.
      viewport.fillArc(28 + (LevelData.roomMapX[LevelData.floorRoomStart[this.worldIndex] + this.levelIndex] + playerX) / 20 + GameRunner.cameraX3 - 2, 79 + LevelData.roomMapY[LevelData.floorRoomStart[this.worldIndex] + this.levelIndex] + GameRunner.cameraY, 4, 4, 0, 360);
   }

}
