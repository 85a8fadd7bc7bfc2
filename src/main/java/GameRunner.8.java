/*
 * Runs the game screen on a J2ME Canvas: changeState is a state machine that copies the old state
 * into difficulty, sets up wrapped text pages, timers and camera for the new state, and only then
 * writes the new state into actionCode. Player traps start in beginAttack, which unpacks timings
 * from GameData. updateAttack counts down the setup bar, plays the trap animation and turns its
 * current frame part into a horizontal gate. updateEnemies walks each enemy of the current room,
 * steering it toward a per-slot target kept in static arrays. It tests the enemy against that
 * gate, grabs the player on contact and unlocks room events once the room is cleared. enterPhase
 * sets actorType, the player phase that these enemy checks read.
 */
import javax.microedition.lcdui.Canvas;

public final class GameRunner extends Canvas implements Scene, Runnable {
   public int[] bounds;
   private SceneLoader controller;

   public static FontUtil currentScreen;
   public static FontUtil accentStyle;

   private static final int lineHeight;

   private boolean paused;
   private boolean running;
   private boolean dirty;
   private boolean downPressed;
   private boolean dirty2;
   private boolean flagJump;
   private boolean hintShown;
   private boolean flagMenu;
   private boolean abortRequested;
   private boolean advanceFlag;
   public static boolean soundEnabled;
   private int cursorX2;
   private int frameTick;
   /**
    * Current state code. changeState writes it as its very last step.
    */
   public static byte actionCode;
   /**
    * Holds the state that was current before the latest changeState call. changeState and
    * updateEnemies-adjacent setup branch on it to vary entry behaviour by where the game came
    * from.
    */
   public static byte difficulty;
   private int elapsed;
   private byte direction;
   private byte[] itemFlags;
   private int anchorTick;
   private String hintText;
   private int barColor;
   private int barWidth;
   private String[] menuItems;
   private String[] labels;
   private int highScore;
   private int lineCount;
   private int cursorY3;
   private int currentLine;
   private int enemyCount;
   private boolean hasMoreLines;
   private int linePadding;
   int frameCounter;
   private int colorIndex;
   private boolean actionPending;
   private int baseY;
   /**
    * Indexed by enemy slot within the room. In world 1, only slots whose entry is true are updated
    * by updateEnemies.
    */
   private static boolean[] channelMuted;
   /**
    * One-shot latch for the world 2, room 0 weapon dialog. It is cleared as soon as that dialog is
    * shown.
    */
   private static boolean loadingDone;
   /**
    * Latched true the first time any enemy comes within 80 px horizontally. After that, the near
    * test in updateEnemies is always false.
    */
   private static boolean failed2;
   /**
    * Per-slot target x that the enemy steps toward, at most speed px per tick.
    */
   private static int[] channelPitch;
   /**
    * Per-slot target y. Movement toward it is clamped to the 140–170 band.
    */
   private static int[] channelPan;
   /**
    * Per-slot facing: it is set to true when the enemy last moved left (stepX < 0). The chase
    * test, the knockback direction and the trap offsets all read it.
    */
   private static boolean[] channelActive;
   /**
    * Per-slot animation frame counter. It wraps at the length of the animation for the enemy's
    * state.
    */
   private static int[] channelTimer;
   /**
    * Tick after which an enemy caught in a trap (state 4) is removed (state 5).
    */
   private static int alertUntil;
   private static int cycleB;
   /**
    * Player phase set by enterPhase. Enemies only start a chase or a grab while it is 2 or less,
    * and they drop a chase when it is 3 or more.
    */
   private int actorType;
   private boolean facingLeft;
   private int contrast;
   /**
    * Until this tick, enemies re-target to a spot 15 px beside the player and cannot grab.
    * enterPhase(0) sets it 30 ticks ahead when leaving phase 3.
    */
   private int deadlineTick;
   private int playerX;
   private int playerY;
   private int menuX;
   private int menuY;
   private byte levelIndex;
   private byte worldIndex;
   private byte buttonMask;
   private int attackCount;
   private int animTimer;
   private int animTick;
   /**
    * Index 0 is the x and index 2 the width offset that beginAttack uses to place the trap beside
    * the player.
    */
   private static int[] dialSize;
   private int anchorX;
   private int anchorY;
   /**
    * -1 while the eyes are not blinking. Otherwise it holds the tick at which the blink began.
    */
   private int angle;
   private boolean blinkPhase2;
   private int animTick2;
   /**
    * -1 while no alert flicker is running. Otherwise it holds the tick it last restarted.
    */
   private int alertStart;
   private boolean alertMode;
   private int attackKind;
   /**
    * -1 means no trap is placed. clearAttack resets it, and updateAttack and updateEnemies both
    * skip trap work while it is -1.
    */
   private int attackEnd;
   private boolean attackActive;
   private int attackStart;
   private int attackDuration;
   private int effectX;
   private int effectY;
   private int effectW;
   private int effectH;
   /**
    * gateMinX and gateMaxX bound the x range of the trap's current hit part. Both are -1 when no
    * part is live.
    */
   private int gateMinX;
   private int gateMaxX;
   private boolean finished;
   private boolean cellarFlag;
   private static String[] lookupKeys;
   private static long checkOffset;
   private static long checksumA = 456141970L;

   /**
    * Places a trap from inventory slot item, discarding any earlier trap first. itemTimings packs
    * two durations: value % 1000 is the setup delay and value / 1000 is the active length. For
    * example, 25030 gives attackStart = frameTick + 30 and attackEnd = attackStart + 25.
    * attackKind is the negated item value, so the kinds 5–7 handled below come from values -5 to
    * -7. Ending with enterPhase(2) only records actorType 2, since that phase has no setup case.
    */
   private void beginAttack(int item) {
      this.clearAttack();
      this.attackKind = -GameData.itemValues[item];
      this.attackDuration = GameData.itemTimings[item] % 1000;
      this.attackStart = this.frameTick + this.attackDuration;
      this.attackEnd = this.attackStart + GameData.itemTimings[item] / 1000;
      this.attackActive = true;
      switch (this.attackKind) {
         case 5:
            this.effectW = Sprites.spriteWidths[7];
            this.effectH = 10;
            break;
         case 6:
            this.effectW = Sprites.spriteWidths[8];
            this.effectH = 14;
            break;
         case 7:
            this.effectW = Sprites.spriteWidths[9];
            this.effectH = 10;
            // Kind 7 starts unarmed. updateEnemies arms it later, when an enemy walks into its box
            // after attackEnd.
            this.attackActive = false;
            break;
      }

      // The effect is centred half its width beside the player on the facing side. Facing left
      // gives dialSize[0] - effectW/2; facing right gives dialSize[0] + dialSize[2] + effectW/2.
      this.effectX = dialSize[0] + (this.facingLeft ? -this.effectW / 2 : dialSize[2] + this.effectW / 2);
      this.effectY = this.playerY;
      this.enterPhase(2);
   }

   /**
    * Wraps text to the text area width minus the icon, rewinds paging to the first line, and
    * enters state 4 to display it.
    */
   private void showText(String text) {
      this.labels = accentStyle.wrap(text.toCharArray(), 128 - Sprites.iconWidths[3]);
      this.lineCount = this.labels.length;
      this.currentLine = 0;
      this.changeState((byte)4);
   }

   /**
    * Wraps a short message into menuItems at 166 px, with highScore holding the line count and
    * cursorY3 the first line. It sets anchorTick 40 ticks ahead and does not change state.
    */
   private void showSubtitle(String text) {
      this.menuItems = accentStyle.wrap(text.toCharArray(), 166);
      this.highScore = this.menuItems.length;
      this.cursorY3 = 0;
      this.anchorTick = this.frameTick + 40;
   }

   /**
    * Width is a percentage. updateAttack passes the remaining setup time, so a 30-tick delay with
    * 15 ticks left gives 50.
    */
   private void setHint(int width, String text, int color) {
      this.barWidth = width;
      this.hintText = text;
      this.barColor = color;
   }

   private void clearFlags() {
      this.running = false;
      this.paused = false;
      this.downPressed = false;
      this.dirty = false;
      this.hintShown = false;
      this.flagJump = false;
      this.dirty2 = false;
      this.advanceFlag = false;
      this.abortRequested = false;
      this.flagMenu = false;
   }

   private void scheduleAction(int index) {
      this.colorIndex = index;
      this.actionPending = true;
   }

   /**
    * The first switch runs exit work for the state being left, and the second runs entry work for
    * the new state. Both can read the old state through difficulty.
    */
   public final void changeState(byte state) {
      difficulty = actionCode;
      switch (difficulty) {
         case 0:
            // Leaving state 0 marks this world's first worldData entry and stops the sound.
            GameData.worldData[GameData.worldDataOffset[worldIndex] + 0] = 1;
            Sound.stop();
            break;
         case 4:
            // Leaving state 4 drops the wrapped text, except when going to 7. State 7 keeps the
            // pages so that 4 can resume them.
            if (state != 7) {
               this.labels = null;
            }
      }

      switch (state) {
         case 1:
            if (this.finished) {
               // A finished flag is consumed here, and baseY is set 40 ticks ahead.
               this.baseY = this.frameTick + 40;
               this.finished = false;
            }

            this.clearFlags();
            break;
         case 3:
            if (difficulty == 7) {
               // Coming from state 7 backdates the start by 10 ticks. Any timer measured from
               // elapsed is therefore already 10 ticks in.
               this.elapsed = this.frameTick - 10;
            } else {
               this.elapsed = this.frameTick;
            }

            // Both menu coordinates use the same buttonMask < worldIndex test, giving either (0,
            // 155) or (176, 100).
            this.menuX = this.buttonMask < this.worldIndex ? 0 : 176;
            this.menuY = this.buttonMask < this.worldIndex ? 155 : 100;
            this.alertMode = false;
            break;
         case 4:
            if (difficulty == 7) {
               // Returning from 7 keeps frameCounter and sets elapsed to 20. Any other entry
               // restarts both counters from zero.
               this.elapsed = 20;
            } else {
               this.frameCounter = 0;
               this.elapsed = 0;
            }

            this.alertMode = false;
            this.actionPending = false;
            break;
         case 5:
            this.alertMode = false;
            this.actionPending = false;
            this.centerCamera();
            break;
         case 6:
            // anchorY takes anchorX for every direction except 0, 3, 6 and 7.
            if (this.direction != 0
               && this.direction != 3
               && this.direction != 6
               && this.direction != 7) {
               this.anchorY = this.anchorX;
            }

            cycleB = 6;
            this.baseY = -1;
            break;
         case 7:
            this.enemyCount = 0;
            break;
         case 8:
            // Help text page, wrapped to 128 px and shown from its first line.
            this.labels = accentStyle.wrap("逃出公寓,打倒恶魔. 搜集线索和物品来展开剧情和唤醒安娜遗失的记忆.\n\n2/ 方向键上 : 向上移动\n8/ 方向键下: 向下移动n\n4/ 方向键左: 向左移动\n6/ 方向键右: 向右移动\n5/ 确认键 : 奋力挣脱攻击/ 搜索\n\n*号键: 前一物品\n#号键: 后一物品\n0号键: 使用物品/ 运用陷阱\n\n左软键: 回到菜单\n右软键: 暂停".toCharArray(), 128);
            this.lineCount = this.labels.length;
            this.currentLine = 0;
            break;
         case 9:
            this.enemyCount = 0;
            break;
         case 10:
            {
               if (difficulty != 1 && difficulty != 6) {
                  this.elapsed = this.frameTick - 30;
               } else {
                  this.elapsed = this.frameTick;
                  this.currentLine = 0;
               }

               Object unusedValue = null;
               String ending;
               // all of these items gone picks the good ending
               if (GameData.itemValues[56] < 0
                  && GameData.itemValues[57] < 0
                  && GameData.itemValues[58] < 0
                  && GameData.itemValues[59] < 0
                  && GameData.itemValues[60] < 0) {
                  ending = "\n\n\n安娜安全的离开了豪宅.\n她过去的有关船难的记忆被唤醒.\n她不能相信她是多么的幸运能活到今天. 她变得开朗享受着自己无价的生命.\n她仍然不能相信她在豪宅里不可思议的经历...豪宅消失了, 再也找不到了a!\n\n   感谢赏玩!";
               } else {
                  ending = "\n\n\n安娜一直被过去,现在和将来的想法所纠缠.\n她早上失去记忆, 晚上又得到记忆.\n她的悲惨命运一天天的持续着.\n安娜一直被困在豪宅里永远不能离开.....\n\n   感谢赏玩!";
               }

               // Ending and credits both set linePadding from lineHeight before wrapping at 128
               // px.
               this.linePadding = lineHeight;
               this.labels = accentStyle.wrap(ending.toCharArray(), 128);
               this.lineCount = this.labels.length;
               break;
            }
         case 11:
            this.hintShown = false;
            this.linePadding = lineHeight;
            this.labels = accentStyle.wrap((new String("游戏信息\nsamplegroup汉化组\nsampleuser汉化\n更多精彩游戏尽在\nforum.samplegroup.example\n\n出品发行:\nexamplestudio\n\n游戏设计:\nSam Carter\n\n游戏发展:\nPat Miller\nRobin Hale\nJo Baker\n\n图像设计:\nSam Carter\nLee Morgan\n\n声音:\nDana Fox\n\n剧本:\nKim Porter\n\n\n感谢赏玩.\nexamplestudio ( c ) 2007.")).toCharArray(), 128);
            this.lineCount = this.labels.length;
            // The scroll position is only rewound when coming from states 1, 6 or 10. Other
            // entries keep currentLine where it was.
            if (difficulty != 1 && difficulty != 6 && difficulty != 10) {
               break;
            }

            this.currentLine = 0;
            break;
         case 12:
            this.alertMode = false;
            break;
         case 13:
            this.baseY = -1;
      }

      // Written last, so every branch above still sees the old state through both actionCode and
      // difficulty.
      actionCode = state;
   }

   /**
    * Runs entry work for a player phase, then records it in actorType. Writing actorType last lets
    * phase 0 test whether the previous phase was 3.
    */
   private void enterPhase(int phase) {
      switch (phase) {
         case 0:
            // Leaving the grabbed phase clears the struggle bar and gives a 30-tick grace period.
            // During it, enemies cannot grab again.
            if (this.actorType == 3) {
               this.barWidth = 0;
               this.deadlineTick = this.frameTick + 30;
            }

            Sprites.frames[4] = 3;
            this.updateScreenPos();
            break;
         case 1:
            Sprites.frames[4] = 3;
            this.updateMovement();
            break;
         case 3:
            this.contrast = 50;
            // Being grabbed while a trap is still in its setup delay cancels that trap. A trap
            // that is already active stays.
            if (this.frameTick < this.attackStart) {
               this.clearAttack();
            }
            break;
         case 5:
            this.clearAttack();
            break;
         case 6:
            Sprites.frames[6] = 0;
            // Phase 6 also switches the game state to 9.
            this.changeState((byte)9);
      }

      this.actorType = phase;
   }

   /**
    * Drives two random idle effects each tick. The first is an eye blink on sprites 11 and 12,
    * which starts with a 1-in-100 chance while idle. The second is the alertMode flicker, which
    * starts with a 1-in-200 chance.
    */
   private void updateAlerts() {
      Sprites.animate(15, false);
      ++this.animTick2;
      if (this.angle == -1) {
         // Between blinks, the eyes alternate between frames 3 and 4 every 6 ticks of animTick2.
         Sprites.frames[11] = 3 + this.animTick2 / 6 % 2;
         Sprites.frames[12] = 3 + this.animTick2 / 6 % 2;
         if (SceneLoader.random(100) < 1) {
            this.angle = this.frameTick;
            this.blinkPhase2 = this.frameTick % 2 == 0;
         }
      } else {
         // Either eye finishing its animation ends the blink. That eye is then reset to the idle
         // frame pair.
         if (Sprites.animDone[11]) {
            this.angle = -1;
            Sprites.restart(11);
            Sprites.frames[11] = 3 + this.animTick2 / 6 % 2;
         }

         if (Sprites.animDone[12]) {
            this.angle = -1;
            Sprites.restart(12);
            Sprites.frames[12] = 3 + this.animTick2 / 6 % 2;
         }

         Sprites.animate(11, this.blinkPhase2);
         Sprites.animate(12, this.blinkPhase2);
      }

      if (this.alertStart == -1) {
         if (SceneLoader.random(200) < 1) {
            this.alertStart = this.frameTick;
            this.alertMode = true;
         }
      } else if (this.frameTick - this.alertStart > 2) {
         this.alertStart = -1;
         this.alertMode = false;
      } else if (SceneLoader.random(100) < 30) {
         this.alertStart = this.frameTick;
         this.alertMode = false;
      }
   }

   /**
    * Advances the placed trap. Before attackStart it shows a countdown bar. After attackEnd, while
    * the trap is active, it steps the trap animation and derives the hit gate from the current
    * frame.
    */
   private void updateAttack() {
      if (this.attackEnd != -1) {
         if (this.frameTick <= this.attackStart) {
            this.setHint(
               (this.attackStart - this.frameTick) * 100 / this.attackDuration, "设置陷阱", 16776960
            );
         } else {
            // Kind 7 only reaches this branch after updateEnemies arms it by setting attackActive
            // and moving attackEnd to the next tick.
            if (this.frameTick >= this.attackEnd && this.attackActive) {
               int anim = -1;
               switch (this.attackKind) {
                  case 5:
                     anim = 7;
                     break;
                  case 6:
                     anim = 8;
                     break;
                  case 7:
                     anim = 9;
               }

               // On the exact end tick the animation restarts. Once it reports done, the trap is
               // cleared and its frame reset, so the trap fires only once.
               if (this.frameTick == this.attackEnd) {
                  Sprites.restart(anim);
               } else if (Sprites.animDone[anim]) {
                  this.clearAttack();
                  Sprites.frames[anim] = 0;
                  this.attackActive = false;
               } else {
                  Sprites.animate(anim, false);
               }

               short part;
               // A frame has parts when its start index in framePartIndex is below the next
               // frame's start. The gate is the first part's span. For example, effectX 60,
               // originX 12, partOffsetX 4 and width 20 give a gate of 52..72.
               if ((part = Sprites.framePartIndex[Sprites.animFirstFrame[anim] + Sprites.frames[anim]])
                  < Sprites.framePartIndex[Sprites.animFirstFrame[anim] + Sprites.frames[anim] + 1]) {
                  this.gateMinX = this.effectX - Sprites.originX[anim] + Sprites.partOffsetX[part];
                  this.gateMaxX = this.gateMinX + Sprites.partWidths[part];
               }

               // Frame 8 of the kind-5 animation has no hit area, so the gate is switched off
               // there.
               if (anim == 7 && Sprites.frames[anim] == 8) {
                  this.gateMaxX = this.gateMinX = -1;
               }
            }
         }
      }
   }

   /**
    * Marks the trap as absent. attackEnd == -1 stops both updateAttack and the trap tests in
    * updateEnemies.
    */
   private void clearAttack() {
      this.effectY = -1;
      this.effectX = -1;
      this.attackEnd = -1;
      this.gateMaxX = -1;
      this.gateMinX = -1;
   }

   /**
    * Updates each enemy of the current room once per tick. It sets the enemy's state (0 wander, 1
    * chase, 2 grabbing, 3 knocked back, 4 trapped, 5 removed), applies trap hits and moves it
    * toward its slot target. It then fires room-clear events.
    */
   private void updateEnemies() {
      // Enemies freeze entirely in state 6 with direction 0 when itemFlags[0] is 0, 8 or 9. They
      // also freeze in states 6 or 12 for any of the listed directions.
      if (actionCode != 6
            || direction != 0
            || itemFlags[0] != 0 && itemFlags[0] != 9 && itemFlags[0] != 8) {
         if ((actionCode != 6 && actionCode != 12)
            || direction != 9
               && direction != 1
               && direction != 3
               && direction != 10
               && direction != 4
               && direction != 6
               && direction != 7
               && direction != 11
               && direction != 12
               && direction != 13) {
            // Enemies of room levelIndex occupy GameData indices roomEnemyStart[levelIndex] up to
            // roomEnemyStart[levelIndex + 1] - 1. slot counts from 0 alongside them to index the
            // per-slot static arrays.
            int enemy = GameData.roomEnemyStart[this.levelIndex];

            for (int slot = 0; enemy < GameData.roomEnemyStart[this.levelIndex + 1]; ++slot) {
               if (this.worldIndex != 1 || channelMuted[slot]) {
                  // In world 0, room 7, enemies are held idle unless they are trapped or removed.
                  // Every chase and grab test below also excludes this room.
                  if (this.worldIndex == 0 && this.levelIndex == 7) {
                     if (GameData.enemyState[enemy] != 4 && GameData.enemyState[enemy] != 5) {
                        GameData.enemyState[enemy] = 0;
                     }
                  }

                  boolean near = false;
                  int speed = 0;
                  switch (GameData.enemyState[enemy]) {
                     case 0:
                        // A chase starts only when the enemy faces the player from at most 88 px
                        // away. It must be right of the player and facing left, or left of the
                        // player and facing right.
                        if (this.actorType <= 2
                           && (this.worldIndex != 0 || this.levelIndex != 7)
                           && (
                              GameData.enemyX[enemy] > this.playerX
                                    && channelActive[slot]
                                    && GameData.enemyX[enemy] < this.playerX + 88
                                 || GameData.enemyX[enemy] < this.playerX
                                    && !channelActive[slot]
                                    && GameData.enemyX[enemy] > this.playerX - 88
                           )) {
                           GameData.enemyState[enemy] = 1;
                           channelPitch[slot] = this.facingLeft
                              ? max(0, this.playerX)
                              : min(GameData.roomWidth[this.levelIndex], this.playerX);
                           channelPan[slot] = this.playerY;
                           speed = 3;
                        } else {
                           // target reached: wander to a new random spot nearby
                           if (GameData.enemyX[enemy] == channelPitch[slot]
                              && GameData.enemyY[enemy] == channelPan[slot]) {
                              // The new wander x is random(42) plus a base that keeps a 42 px
                              // window inside the room. For example, x 100 in a 300 px room gives
                              // base min(max(79, 0), 258) = 79.
                              channelPitch[slot] =
                                 SceneLoader.random(42)
                                       + min(
                                          max(GameData.enemyX[enemy] - 21, 0),
                                          GameData.roomWidth[this.levelIndex] - 42
                                       );
                              channelPan[slot] = 140 + SceneLoader.random(30);
                           }

                           speed = 1;
                        }
                        break;
                     case 1:
                        // When the player leaves the catchable phases, the enemy drops to
                        // wandering. It still moves at chase speed for this tick.
                        if (this.actorType >= 3) {
                           GameData.enemyState[enemy] = 0;
                        }

                        if (GameData.enemyX[enemy] == channelPitch[slot]
                           && GameData.enemyY[enemy] == channelPan[slot]) {
                           channelPitch[slot] = this.facingLeft
                              ? max(0, this.playerX)
                              : min(GameData.roomWidth[this.levelIndex] - 20, this.playerX);
                           channelPan[slot] = this.playerY;
                        }

                        speed = 3;
                        break;
                     case 2:
                        // A grabbing enemy targets its own position, so it does not move. It is
                        // released into knockback once the player phase is back to 2 or less, or
                        // reaches 5.
                        channelPitch[slot] = GameData.enemyX[enemy];
                        channelPan[slot] = GameData.enemyY[enemy];
                        if (this.actorType <= 2) {
                           GameData.enemyState[enemy] = 3;
                           channelTimer[slot] = 0;
                        }

                        if (this.actorType == 5) {
                           GameData.enemyState[enemy] = 3;
                           channelTimer[slot] = 0;
                        }
                        break;
                     case 3:
                        // Knockback pushes the enemy 4 px per tick. It moves right when
                        // channelActive is true and left otherwise.
                        GameData.enemyX[enemy] = (short)(
                           channelActive[slot]
                              ? max(0, GameData.enemyX[enemy] + 4)
                              : min(GameData.roomWidth[this.levelIndex], GameData.enemyX[enemy] - 4)
                        );
                        break;
                     case 4:
                        if (frameTick > alertUntil) {
                           GameData.enemyState[enemy] = 5;
                           // enemyActive is indexed across the whole world by adding the world's
                           // enemy offset to the room-level index.
                           GameData.enemyActive[GameData.worldEnemyOffset[this.worldIndex] + enemy] = false;
                        }
                        break;
                     case 5:
                  }

                  byte trapOffset;
                  byte stepX;
                  byte stepY;
                  if (this.worldIndex == 2 && this.levelIndex == 2) {
                     // Enemies in world 2, room 2 move at double speed.
                     speed *= 2;
                  }

                  if (this.attackEnd != -1
                     && GameData.enemyState[enemy] <= 3
                     && (this.worldIndex != 0 || this.levelIndex != 7)) {
                     trapOffset = 0;
                     switch (this.attackKind) {
                        case 5:
                           // The offset shifts the enemy's x before the trap test, and its sign
                           // depends on the enemy's facing. Kind 7 uses the largest shift, 12 px.
                           trapOffset = (byte)(channelActive[slot] ? 2 : -2);
                           break;
                        case 6:
                           trapOffset = (byte)(channelActive[slot] ? -5 : 5);
                           break;
                        case 7:
                           trapOffset = (byte)(channelActive[slot] ? 12 : -12);
                     }

                     if (this.attackKind == 7 && frameTick > this.attackEnd
                        && !this.attackActive) {
                        // The unarmed kind-7 trap arms when the shifted enemy centre lies inside
                        // half its box in both axes. attackEnd then becomes the next tick, so
                        // updateAttack restarts its animation.
                        if (abs(GameData.enemyX[enemy] + trapOffset - this.effectX) < this.effectW / 2
                           && abs(GameData.enemyY[enemy] - this.effectY) < this.effectH / 2) {
                           this.attackActive = true;
                           this.attackEnd = this.frameTick + 1;
                        }
                     } else if (frameTick >= this.attackEnd
                        && this.attackActive
                        && GameData.enemyX[enemy]
                              + trapOffset
                              + (
                                 this.attackKind == 6
                                    ? 0
                                    : 10
                              )
                           >= this.gateMinX
                        && GameData.enemyX[enemy]
                              + trapOffset
                              - (
                                 this.attackKind == 6
                                    ? 0
                                    : 10
                              )
                           <= this.gateMaxX
                        && abs(GameData.enemyY[enemy] - this.effectY) < this.effectH / 2
                        && (this.worldIndex != 2 || this.attackKind == 7)) {
                        Sound.play(3, false);
                        // Trapping the enemy that is holding the player frees the player through
                        // phase 0.
                        if (GameData.enemyState[enemy] == 2) {
                           this.enterPhase(0);
                        }

                        GameData.enemyState[enemy] = 4;
                        alertUntil = this.frameTick + 10;
                     }
                  }

                  label1141: switch (GameData.enemyState[enemy]) {
                     case 0:
                     case 1:
                        near =
                           abs(GameData.enemyX[enemy] - this.playerX) < 80 & !failed2;
                        if (near) {
                           failed2 = true;
                        }

                        // During the grace period, every nearby enemy re-targets 15 px beside the
                        // player on the facing side.
                        if (this.frameTick <= this.deadlineTick) {
                           channelPitch[slot] = this.facingLeft
                              ? max(0, this.playerX - 15)
                              : min(GameData.roomWidth[this.levelIndex] - 20, this.playerX + 15);
                           channelPan[slot] = this.playerY;
                        }

                        // Each step moves toward the target by at most speed. For example, target
                        // 110 from x 100 at speed 3 steps +3, and from x 109 it steps +1.
                        stepX = (byte)(
                           channelPitch[slot] > GameData.enemyX[enemy]
                              ? min(channelPitch[slot] - GameData.enemyX[enemy], speed)
                              : max(channelPitch[slot] - GameData.enemyX[enemy], -speed)
                        );
                        stepY = (byte)(
                           channelPan[slot] > GameData.enemyY[enemy]
                              ? min(channelPan[slot] - GameData.enemyY[enemy], speed)
                              : max(channelPan[slot] - GameData.enemyY[enemy], -speed)
                        );
                        GameData.enemyX[enemy] = (short)(GameData.enemyX[enemy] + stepX);
                        // y stays clamped to 140..170 before the random jitter is added.
                        GameData.enemyY[enemy] = (short)(
                           max(140, min(GameData.enemyY[enemy] + stepY, 170))
                              + SceneLoader.random(2)
                              - 1
                        );
                        if (stepX != 0) {
                           channelActive[slot] = stepX < 0;
                        }

                        // enemy touches the player: grab from the side that fits in the room
                        if (this.actorType <= 2
                           && this.frameTick > this.deadlineTick
                           && (this.worldIndex != 0 || this.levelIndex != 7)
                           && this.playerX < GameData.enemyX[enemy] + 20
                           && this.playerX > GameData.enemyX[enemy] - 20
                           && this.playerY < GameData.enemyY[enemy] + 5
                           && this.playerY > GameData.enemyY[enemy] - 5) {
                           GameData.enemyState[enemy] = 2;
                           channelTimer[slot] = 0;
                           // The enemy grabs from its own side if the player has 22 px of room
                           // there. It is put on the left when it came from the left and playerX -
                           // 22 >= 0, or when it came from the right but playerX + 22 would pass
                           // the room width. Otherwise it goes on the right.
                           if (GameData.enemyX[enemy] < this.playerX
                                 && this.playerX - 22 >= 0
                              || GameData.enemyX[enemy] >= this.playerX
                                 && this.playerX + 22
                                    > GameData.roomWidth[this.levelIndex]) {
                              GameData.enemyX[enemy] = (short)(this.playerX - 22);
                              GameData.enemyY[enemy] = (short)(this.playerY + 1);
                              channelActive[slot] = false;
                           } else {
                              GameData.enemyX[enemy] = (short)(this.playerX + 22);
                              GameData.enemyY[enemy] = (short)(this.playerY + 1);
                              channelActive[slot] = true;
                           }

                           // The player is turned to face the grabbing enemy before hit boxes and
                           // screen position are recomputed.
                           this.facingLeft = !channelActive[slot];
                           this.updateHitBoxes();
                           this.updateScreenPos();
                           this.enterPhase(3);
                        }

                        // An enemy that did not move keeps its walk frame instead of advancing the
                        // animation counter.
                        if (stepX == 0 && stepY == 0) {
                           break label1141;
                        }

                        channelTimer[slot]++;
                        // The counter wraps at the frame count of animation 2. That count is the
                        // difference between the first frames of animations 3 and 2.
                        if (channelTimer[slot] == Sprites.animFirstFrame[3] - Sprites.animFirstFrame[2]) {
                           channelTimer[slot] = 0;
                        }
                        break;
                     case 2:
                        channelTimer[slot]++;
                        if (channelTimer[slot] == Sprites.animFirstFrame[1] - Sprites.animFirstFrame[0]) {
                           channelTimer[slot] = 0;
                        }
                        break;
                     case 3:
                        channelTimer[slot]++;
                        // Knockback lasts one full run of animation 3, then the enemy returns to
                        // wandering.
                        if (channelTimer[slot] == Sprites.animFirstFrame[4] - Sprites.animFirstFrame[3]) {
                           channelTimer[slot] = 0;
                           GameData.enemyState[enemy] = 0;
                        }
                  }

                  // These room events are checked once per enemy iteration. Each one-shot event is
                  // guarded by its own event flag or item test.
                  if (this.worldIndex == 0 && this.levelIndex == 2
                     && this.isRoomCleared()
                     && GameData.itemValues[4] > 0) {
                     this.addItem((byte)4);
                     this.addItem((byte)5);
                     unlockFlag(5);
                     this.showSubtitle("你得到了钥匙106, 钥匙107!");
                  } else if (this.worldIndex == 1
                     && this.levelIndex == 3
                     && this.isRoomCleared()
                     && !GameData.eventFlags[30]) {
                     unlockFlag(32);
                     unlockFlag(36);
                  } else if (this.worldIndex == 1
                     && this.levelIndex == 13
                     && this.isRoomCleared()
                     && !GameData.eventFlags[54]) {
                     unlockFlag(54);
                     this.showSubtitle("房间215已打开.");
                  } else if (this.worldIndex == 1
                     && this.levelIndex == 8
                     && this.isRoomCleared()
                     && !GameData.eventFlags[42]) {
                     unlockFlag(42);
                     if (this.cellarFlag) {
                        unlockFlag(44);
                     }
                  } else if (this.worldIndex == 2
                     && this.levelIndex == 3
                     && this.isRoomCleared()
                     && !GameData.eventFlags[62]) {
                     unlockFlag(62);
                     unlockFlag(63);
                  } else if (this.worldIndex == 2 && this.levelIndex == 0) {
                     // The first grab in world 2, room 0 shows the weapon dialog once and switches
                     // to state 13. baseY is pulled back to 40 ticks after cursorX2 if it lay in
                     // the future.
                     if (GameData.enemyState[enemy] == 2 && loadingDone) {
                        this.showDialog("使用武器来对付恶魔!", 29);
                        loadingDone = false;
                        this.changeState((byte)13);
                        this.hasMoreLines = true;
                        if (this.baseY > this.frameTick) {
                           this.baseY = this.cursorX2 + 40;
                        }
                     } else if (!GameData.eventFlags[58] && this.isRoomCleared()) {
                        unlockFlag(58);
                        this.showSubtitle("房间302已打开.");
                     }
                  } else if (this.worldIndex == 2
                     && this.levelIndex == 2
                     && this.isRoomCleared()
                     && this.itemFlags[7] == -1) {
                     this.selectItem((byte)7);
                  }
               }

               // enemy advances here while slot advances in the loop header, so the two stay in
               // step.
               enemy++;
            }
         }
      }
   }

   private void restoreEnemies(int reset) {
      // integrity check against the stored key
      if (checksumA != hashString(lookupKeys[7]) - checkOffset) {
         return;
      }

      // A nonzero reset returns every enemy of the current room to its home coordinates. States
      // and slot arrays are left unchanged.
      if (reset != 0) {
         for (int index = GameData.roomEnemyStart[this.levelIndex]; index < GameData.roomEnemyStart[this.levelIndex + 1]; ++index) {
            GameData.enemyX[index] = GameData.enemyHomeX[index];
            GameData.enemyY[index] = GameData.enemyHomeY[index];
         }
      }

   }
}
