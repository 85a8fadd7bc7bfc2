/*
 * Runs a side-view exploration game on a 128 by 128 canvas. The host calls update() once per tick
 * and paint() to draw, while keyPressed and keyReleased only set boolean flags that update reads
 * and partly clears. The byte field state picks the updater and painter (0 intro, 1 play, 3 floor
 * change, 4 book, 5 map, 6 scripted event, 7 pause, 9 game over, 10 ending, 11 credits, 12 modal
 * dialog), and setState runs exit work for the old state and entry work for the new one. World
 * data lives in static LevelData and SpriteData arrays that are changed in place and moved by
 * saveGame and loadGame in one fixed order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MansionGame implements Screen {
   private GameCanvas host;
   /**
    * Text renderer built on the big font tables. It draws the single large letters on the map and
    * game over screens and the plain room code of a revisited room.
    */
   public static ScriptEntry trapSpecFirst = new ScriptEntry((short)5, SpriteData.bigFontGlyphs, (byte)14, SpriteData.bigFontMetrics);
   /**
    * Text renderer built on the small font tables. Every wrap call in the class goes through it,
    * so each width passed to wrap is measured in this font's pixels, and nearly all dialog,
    * banner, book and menu text is drawn with it.
    */
   public static ScriptEntry trapSpecSecond = new ScriptEntry((short)2, SpriteData.smallFontGlyphs, (byte)13, SpriteData.smallFontMetrics);
   /**
    * Cached line height of the small font. Book, dialog, banner and menu layouts all step rows by
    * this value, and pageTimer restarts from it each time scrolling text moves up by one whole
    * line.
    */
   private static final int textHeight = trapSpecSecond.getHeight();
   /**
    * Start x of the repeated wall strip. For a non-negative cameraX the expression -cameraX % w -
    * w lies in (-2w, -w] for the wall width w, so the first copy always begins off screen to the
    * left. It is recomputed wherever the camera moves.
    */
   private static int bgOffsetX;
   /**
    * Same as bgOffsetX but for the strip of floor tiles (image 14), which have their own width.
    */
   private static int bgOffsetY;
   /**
    * Whether the first floor tile sits 1 px lower or higher. It comes from which tile index the
    * camera is over, so the zigzag of tiles stays fixed to the room while the view scrolls.
    */
   private static boolean bgParity;
   /**
    * Input flags filled by keyPressed. update clears the one-shot ones (action, menu, confirm and
    * the three item keys) at the end of every tick, so each press acts once. The four direction
    * flags stay set until keyReleased or clearKeys, so holding a direction keeps walking.
    */
   private boolean actionPressed;
   private boolean menuPressed;
   private boolean upPressed;
   private boolean downPressed;
   private boolean leftPressed;
   private boolean rightPressed;
   private boolean confirmPressed;
   private boolean prevItemPressed;
   private boolean nextItemPressed;
   private boolean useItemPressed;
   /**
    * When set from outside, update drops the one-shot presses before it dispatches, so they have
    * no effect that tick. Direction flags are kept.
    */
   public static boolean clearInputs = false;
   /**
    * Countdown of the modal dialog in state 12; callers set it, usually to 60, before
    * setState(12). In play, any positive value keeps showingText on.
    */
   private int messageTimer;
   /**
    * Tick after which play hides the dialog box. The wardrobe search and the refused save set it
    * 40 ticks ahead.
    */
   private int trapEndTime;
   /**
    * Tick when scrolling the inventory showed an item name. Twenty ticks later updateInventory
    * replaces the name with the item description. -1 means nothing is pending.
    */
   private int itemHintTime;
   /**
    * Game clock. Only intro, play, floor change, event, ending and credits advance it. Pause,
    * book, map, game over and the modal dialog therefore freeze every timer based on tick.
    */
   private int tick;
   /**
    * The field starts in play (1); reset moves it to the intro (0).
    */
   private byte state = 1;
   /**
    * State before the last setState call. The modal dialog and the pause menu return to it.
    */
   private byte prevState;
   /**
    * Tick when startEvent began the current scripted event. The first step of an event times
    * itself from this value.
    */
   private int trapStartTick;
   /**
    * Tick when the current event step began; nextStep sets it. It is also reused: the book counts
    * update calls in it, and the ending and the floor change store their start tick in it.
    */
   private int stateStartTick;
   /**
    * Index of the running scripted event, or -1 for none. updateEvent dispatches on it and it
    * indexes trapSteps.
    */
   private byte activeTrap = -1;
   /**
    * Current step of each of the 15 scripted events. -1 means the event has not started yet, and
    * most triggers test for -1, which makes those events run once.
    */
   private byte[] trapSteps = new byte[15];
   /**
    * Tick when the wardrobe puzzle was triggered. The wardrobe is drawn at frame tick -
    * wardrobeTick, capped at its last frame.
    */
   private int wardrobeTick;
   /**
    * Tick when a door drawn with sprite 29 was unlocked. drawRoomObjects shows frame min(2, tick -
    * roomSafeTick), so that door opens over two ticks, and a start value of tick - 2 shows it
    * already open.
    */
   private int roomSafeTick;
   /**
    * The message banner is drawn while textEndTick >= tick. -42 or tick - 1 hides it, and
    * showMessage moves it 40 ticks ahead.
    */
   private int textEndTick = -42;
   /**
    * Progress bar at the top of the screen. promptDuration is its fill from 0 to 100 and is drawn
    * at half width, so 100 gives 50 px. Any value of 0 or below hides the bar and lets the banner
    * show.
    */
   private String promptText;
   private int promptColor;
   private int promptDuration = -1;
   // Number of text lines that fit inside the 67 pixel high book frame.
   private static final int visibleLines = 67 / textHeight;
   /**
    * Set when the pause menu opens the settings screen. The next pause menu paint then redraws the
    * world underneath once and clears the flag.
    */
   private boolean showSettings;
   /**
    * Wrapped lines of the banner, the modal dialog and the book or scrolling page. Each array has
    * its own line count and first shown line.
    */
   private String[] messageLines;
   private String[] dialogLines;
   private String[] pageLines;
   /**
    * Book chapter 1 to 4 that opens when the book item is used: 1 is the family page, 2 and 3 are
    * the two log pages, 4 is the ship puzzle.
    */
   private int chapter;
   private String bookTitle;
   private int messageLineCount;
   private int dialogLineCount;
   private int pageCount;
   private int messageScroll;
   private int dialogScroll;
   private int pageScroll;
   /**
    * Selected row of the pause or game over menu. Entering either state resets it to 0.
    */
   private int menuCursor;
   /**
    * Image index of the dialog portrait, or -1 for a box without one. textStyle says which
    * SpriteData width and height tables describe the portrait: 0 image, 1 portrait, 2 composite.
    */
   private int textGroup = -1;
   private int textStyle;
   private boolean showingText;
   /**
    * Pixel offset of scrolling text, counted down from textHeight. Each time it reaches 0 the text
    * moves up one whole line and the offset restarts.
    */
   private int pageTimer;
   /**
    * Height of the opening book panel, set by drawBook to stateStartTick * 20. updateBook only
    * closes the book once the last painted height is above 33, so presses during the opening
    * animation are ignored.
    */
   int panelHeight = 0;
   /**
    * Pan offset of the floor map. Room x positions are divided by 20 on the map; room y positions
    * are used as they are.
    */
   private static int hudX;
   private static int hudY;
   /**
    * True until the first door is used; that door then shows the save hint once.
    */
   private boolean firstEntry;
   /**
    * Full-screen flash requested for the next drawWorld. flashColor 1 paints red and 16777215
    * paints white; any other value fills with whatever colour is current.
    */
   private int flashColor;
   private boolean flashPending;
   /**
    * Room title style. 1 is the animated wave title of a first visit, which also blocks play input
    * while promptEnd is ahead. 2 is the short plain title of a revisited room.
    */
   private int mapMode;
   /**
    * Tick until which the room title is drawn. -1 and -42 hide it.
    */
   private int promptEnd = -42;
   /**
    * Set by events that hide the room title. The next setState(1) restarts the title for 25 ticks
    * and clears the flag.
    */
   private boolean reloadTitle = false;
   /**
    * Set when a modal dialog interrupted a banner. Leaving state 12 then gives the banner 40 more
    * ticks.
    */
   private boolean noticeShown = false;
   /**
    * Current room label, "R" plus the room number. Its laid-out glyph buffers and the value
    * returned by layoutText are kept with it, and all are passed to SpriteData.drawText for the
    * wave title.
    */
   private static String roomCode;
   private static int roomCodeHash;
   private static byte[] roomCodeBytes = null;
   private static int[] roomCodeInts = null;
   /**
    * One flag per enemy slot on the second floor (floorIndex 1): whether that dormant enemy has
    * been woken by the player coming near.
    */
   private static boolean[] puzzleCaught = new boolean[3];
   /**
    * Wake animation frame of each slot. The enemy starts acting once it reaches the last frame of
    * sprite 35.
    */
   private static int[] chaseTicks = new int[3];
   /**
    * Mode 1 or 2 per slot, chosen by assignEnemyModes. updatePlay only wakes slots with mode 2.
    */
   private static byte[] enemyModes = new byte[3];
   private static boolean firstTrapTip;
   private static boolean ghostSeen;
   /**
    * Enemy count of the current room. In drawOrder the values 0 to pathLength - 1 are enemies,
    * pathLength is the player, pathLength + 1 the trap and pathLength + 2 the boss.
    */
   private static int pathLength;
   /**
    * Movement target of each enemy slot in room pixels. An enemy picks a new target when it
    * reaches the old one.
    */
   private static int[] enemyXs = new int[3];
   private static int[] enemyYs = new int[3];
   /**
    * Facing of each enemy slot. Drawing passes flip 0 when it is true and 1 when it is false.
    */
   private static boolean[] enemyFacingLeft = new boolean[3];
   /**
    * Current frame of each enemy slot within whichever sprite its state uses.
    */
   private static int[] enemyFrame = new int[3];
   /**
    * Tick after which an enemy in the hit state (4) becomes dead (5).
    */
   private static int trapHitTime;
   /**
    * Pixels per tick for walking and for the floor-change walk. It starts at 5; every entry into
    * state 6 raises it to 6, and nothing here lowers it again.
    */
   private static int moveSpeed = 5;
   /**
    * Player mode: 0 idle, 1 walking, 2 setting a trap, 3 grabbed, 5 dying, 6 dead. setPlayerMode
    * performs the side effects of each change.
    */
   private int playerMode;
   private boolean facingLeft;
   private int life;
   /**
    * Struggle meter while grabbed. It starts at 50, loses 2 per tick, gains 10 per confirm press,
    * and frees the player once above 100.
    */
   private int fearMeter;
   /**
    * End tick of the grace period after being freed or continuing. While tick <= noticeEnd,
    * enemies cannot grab and the player sprite blinks.
    */
   private int noticeEnd;
   private int playerX;
   private int playerY;
   /**
    * Position at the start of the tick. It is used to undo a blocked move and to tell standing
    * from walking for the lamp frame.
    */
   private int prevX;
   private int prevY;
   /**
    * Position of the walking sprite on the floor-change screen, in screen pixels.
    */
   private int transitionX;
   private int transitionY;
   /**
    * Current room within the floor and current floor (0 to 2). Shown room numbers are (floorIndex
    * + 1) * 100 + roomIndex + 1.
    */
   private int roomIndex;
   private int floorIndex;
   /**
    * Floor left through the last stair door. Compared with floorIndex, it gives the walk direction
    * of the floor-change screen.
    */
   private int prevFloor;
   /**
    * Lamp position in room pixels, taken from the current walk frame so the lamp stays in the
    * hand.
    */
   private int lampX;
   private int lampY;
   /**
    * Counter for the lamp flicker; the lamp frame toggles every 6 counts.
    */
   private int animTick;
   /**
    * Room x of the left edge of the 128 px view.
    */
   private int cameraX;
   /**
    * Tile value of the object the player last overlapped, as returned by findObjectHit, or -1.
    * search and useItem act on this object.
    */
   private int doorHit;
   /**
    * Player footprint as x, y, width, height, rebuilt by updateHitbox. Its width and height are
    * also reused as shadow ellipse sizes.
    */
   private static int[] hitboxes = new int[4];
   /**
    * Position of the scripted character: the girl in events and the boss in the last room. The
    * girl events keep it in screen pixels and shift it as the camera pans; the boss code keeps it
    * in room pixels. -1 means not placed.
    */
   private static int trapX = -1;
   private static int trapY = -1;
   /**
    * Boss movement target. The boss walks 4 px per tick horizontally in the direction
    * bossMovingLeft gives.
    */
   private static int bossTargetX;
   private static int bossTargetY;
   private static boolean bossMovingLeft = false;
   /**
    * Hits the boss can still take; reset and loadGame set it to 3. bossHurt and bossHurtEnd block
    * further hits for 10 ticks after each one.
    */
   private static byte bossHealth;
   private static boolean bossHurt;
   private static int bossHurtEnd;
   /**
    * Item ids per slot, with -1 for an empty slot. Used slots are packed from index 0, and
    * inventoryCount counts them.
    */
   private byte[] inventory = new byte[30];
   private int inventoryCount;
   private int inventoryCursor;
   /**
    * inventoryScroll eases toward inventoryScrollTarget, which is 32 px per slot, the icon
    * spacing.
    */
   private int inventoryScrollTarget;
   private int inventoryScroll;
   /**
    * Number of kind-13 items stacked in one slot. Using one lowers it, and the slot is removed at
    * 0.
    */
   private byte pagesCollected;
   /**
    * Screen position of the icon flying from the pickup point to the inventory, with the item and
    * the image being flown. heldItem -1 means no icon is flying.
    */
   private int floatX;
   private int floatY;
   private byte heldItem = -1;
   private int heldItemSprite;
   /**
    * Room point where a picked-up item starts flying. findObjectHit sets it to the top centre of
    * the touched object.
    */
   private int dropX;
   private int dropY;
   /**
    * Tick when the full candle animation began, or -1 while the candles loop their idle frames.
    * ghostVisible is the flag passed to animate for that run.
    */
   private int ghostTimer;
   private boolean ghostVisible;
   /**
    * Counts ambient updates; the idle candle frames toggle every 6.
    */
   private int frameCount;
   /**
    * Start tick of the current lightning strike, or -1 when there is none.
    */
   private int ghostAppearTime;
   /**
    * While set, drawWorld paints a pale background and only the room objects flagged for flashes,
    * which draws the lightning effect.
    */
   private boolean inCutscene;
   /**
    * Trap kind (5, 6 or 7), taken from the item kind.
    */
   private int trapType;
   /**
    * Tick when the placed trap fires, or -1 when no trap is on the floor. trapStartTime is when
    * set-up ends and trapDuration is the set-up length.
    */
   private int trapTriggerTime = -1;
   /**
    * Whether the trap can hit. Kind 7 starts false and arms itself when an enemy steps into its
    * area.
    */
   private boolean trapArmed = true;
   private int trapStartTime;
   private int trapDuration;
   /**
    * Trap centre and size in room pixels. They are used for the trap shadow and for the vertical
    * hit tests.
    */
   private int trapCenterX;
   private int trapCenterY;
   private int trapW;
   private int trapH;
   /**
    * Horizontal span of the trap's current animation frame, used for hit tests. -1 when the frame
    * has no hitting part.
    */
   private int trapLeft;
   private int trapRight;
   /**
    * Paint order of the room's actors, sorted by y over several frames. A -1 entry ends the list.
    */
   private int[] drawOrder = new int[6];
   /**
    * Round-robin index into the five falling-object entries. Each such object drawn takes the next
    * entry.
    */
   private int gridSlot;
   /**
    * Falling-object positions in screen pixels, plus a sideways drift and a rise per object. -1
    * means unset. The arrays are public and static and are saved with the game.
    */
   public static int[] sparkX = new int[5];
   public static int[] sparkY = new int[5];
   public static int[] sparkSpeed = new int[5];
   public static int[] sparkRise = new int[5];
   /**
    * Set once a falling object reaches the player's height. From then on the objects cling near
    * the player and the room drains life.
    */
   public static boolean allCleared;
   /**
    * Set by drawRoomObjects when falling objects must be painted this frame. drawWorld paints them
    * after the actors and clears the flag.
    */
   public static boolean needsRedraw;
   /**
    * True until the puppet line at third-floor door 66 has been shown once.
    */
   public static boolean firstShowing = true;
   /**
    * True when pause() opened the menu. Only Resume is then listed and the cursor does not move.
    */
   private boolean pauseMenu = false;
   /**
    * Remembers whether door 44 was open before the lockdown of room 209, so clearing that room can
    * reopen it.
    */
   private boolean hasKnife = false;
   /**
    * True until the ship puzzle hint has been shown on closing the book at chapter 4.
    */
   public static boolean mansionOpen = true;
   /**
    * Horizontal offsets for the wave room title. They are indexed by scanline plus reveal progress
    * and divided by 5 when drawn.
    */
   private final int[] waveOffsets = {100, 77, 22, -26, -40, -18, 15, 30, 17, -9, -25, -17, 5};

   /**
    * Loads the level tables and images and starts the sprite animations. The run itself is set up
    * later by reset or loadGame.
    */
   public MansionGame(GameCanvas host) {
      this.host = host;
      LevelData.init();
      SpriteData.loadImages(-1, true);
      SpriteData.initAnimations();
   }

   /**
    * Integer helpers used instead of Math in most of the class. On a tie, min returns the first
    * argument.
    */
   public static int min(int first, int second) {
      if(first > second) {
         return second;
      }
      return first;
   }

   private static int max(int first, int second) {
      if(first < second) {
         return second;
      }
      return first;
   }

   /**
    * Negating Integer.MIN_VALUE overflows back to itself, so that single input stays negative.
    */
   private static int abs(int value) {
      if(value < 0) {
         return -value;
      }
      return value;
   }

   /**
    * Starts a new game in the intro state. The player stands at (30, 87) in room 101, every item
    * goes back to its room, and doors, puzzles, enemies, events and falling objects are reset. The
    * intro story is then wrapped for scrolling. Every shared LevelData array that the save stores
    * is rewritten here.
    */
   public final void reset() {
      tick = 0;
      playerX = 30;
      playerY = 87;
      trapY = 81;
      facingLeft = false;
      playerMode = 0;
      floorIndex = 0;
      roomIndex = 0;
      noticeEnd = -1;
      life = 100;
      inventoryCount = 0;
      chapter = 1;
      bookTitle = "PEDIGREE";
      SpriteData.loadFloor(floorIndex);
      // Enemy count of room 0, taken as the difference of two entries of the prefix table
      // roomEnemyStart; for example, entries 0 and 2 give two enemies.
      pathLength = LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex];
      // With two enemies the six entries become 0, 1, 2, 3, 4 and -1: two enemies, the player, the
      // trap and the boss, then the end marker.
      for(int i = 0; i < 6; i++) {
         drawOrder[i] = i < pathLength + 2 + 1 ? i : -1;
      }
      updateCamera(true);
      updateHitbox();
      updateLamp();
      animTick = 2;
      promptDuration = -1;
      trapTriggerTime = -1;
      textEndTick = -42;
      promptEnd = -42;
      inventoryCursor = 0;
      inventoryScroll = 0;
      inventoryScrollTarget = 0;
      ghostTimer = -1;
      ghostAppearTime = -1;
      inCutscene = false;
      ghostSeen = false;
      firstTrapTip = true;
      pagesCollected = 0;
      bossHealth = 3;
      firstEntry = true;
      firstShowing = true;
      itemHintTime = -1;
      for(int i = 0; i < trapSteps.length; i++) {
         trapSteps[i] = -1;
      }
      for(int i = 0; i < LevelData.puzzleSolved.length; i++) {
         LevelData.puzzleSolved[i] = false;
         LevelData.puzzleCounter[i] = 0;
      }
      for(int i = 0; i < 30; i++) {
         inventory[i] = -1;
      }
      // Makes every kind positive again, which puts every item back in its room.
      int length = LevelData.itemKind.length;
      for(int i = 0; i < length; i++) {
         LevelData.itemKind[i] = (byte)abs((int)LevelData.itemKind[i]);
      }
      // The player starts with the two items 18 and 19 in the inventory.
      for(byte start = 0; start < 2; start++) {
         int item = start == 0 ? 18 : 19;
         inventory[inventoryCount] = (byte)item;
         inventoryCount++;
         // Negating the kind marks the item as taken, so these two can no longer be picked up in a
         // room.
         LevelData.itemKind[item] = (byte)-LevelData.itemKind[item];
      }
      // Only doors 39 to 43 and 46 to 49 start open; every other door starts locked.
      for(int i = 0; i < LevelData.doorOpen.length; i++) {
         if(i >= 39 && i <= 43 || i >= 46 && i <= 49) {
            LevelData.doorOpen[i] = true;
         } else {
            LevelData.doorOpen[i] = false;
         }
      }
      for(int i = 0; i < LevelData.roomVisitTick.length; i++) {
         LevelData.roomVisitTick[i] = 0;
      }
      // Resets the enemy slots of the first floor to idle at their spawn points.
      for(int i = 0; i < LevelData.floorEnemyCount[floorIndex]; i++) {
         LevelData.enemyState[i] = 0;
         LevelData.enemyPosX[i] = LevelData.enemySpawnX[i];
         LevelData.enemyPosY[i] = LevelData.enemySpawnY[i];
      }
      for(int i = 0; i < puzzleCaught.length; i++) {
         puzzleCaught[i] = false;
      }
      for(int i = 0; i < enemyModes.length; i++) {
         enemyModes[i] = 0;
      }
      for(int i = 0; i < LevelData.enemyAlive.length; i++) {
         LevelData.enemyAlive[i] = true;
      }
      for(int i = 0; i < sparkX.length; i++) {
         sparkX[i] = -1;
      }
      for(int i = 0; i < sparkY.length; i++) {
         sparkY[i] = -1;
      }
      for(int i = 0; i < sparkSpeed.length; i++) {
         sparkSpeed[i] = -1;
      }
      for(int i = 0; i < sparkRise.length; i++) {
         sparkRise[i] = -1;
      }
      allCleared = false;
      needsRedraw = false;
      state = 0;
      mapMode = 1;
      // Room label for the title; floor 0 room 0 gives "R101".
      roomCode = new StringBuffer().append("R").append((floorIndex + 1) * 100 + roomIndex + 1).toString();
      promptEnd = tick + 25;
      int codeLength = roomCode.length();
      // The glyph buffers are reallocated only when the label length changes.
      if(roomCodeBytes == null || roomCodeBytes.length != codeLength) {
         roomCodeBytes = new byte[codeLength];
         roomCodeInts = new int[codeLength];
      }
      roomCodeHash = SpriteData.layoutText(SpriteData.bigFontGlyphs, SpriteData.bigFontMetrics, roomCode, roomCodeBytes, roomCodeInts);
      Sound.play(1, false);
      confirmPressed = false;
      // Wrapped narrower than the 100 px frame to leave room for the scroll arrow image 6.
      pageLines = trapSpecSecond.wrap("<\n>The human mind is unbounded. Recalling a tiny piece of the past is always difficult while tragic memories from it are always there, ready to haunt you. All your memories from the past is what you are today but you seldom notice it. It was 1910, England.....The nightmare happened. Depressed Anna woke up one night and unexplainably found herself inside a haunted mansion with dreadful ghosts and evil spirits trying to prey on her."
            .toCharArray(), 100 - SpriteData.imageWidth[6] - 1);
      pageCount = pageLines.length;
      pageScroll = 0;
      // The first line starts one line lower and moves up pixel by pixel as pageTimer counts down.
      pageTimer = textHeight;
      doorHit = -1;
      SpriteData.currentFrame[39] = 0;
      mansionOpen = true;
      reloadTitle = false;
      noticeShown = false;
      // The frame of a sprite-29 door is then min(2, 2) from the start, so doors that are already
      // open are drawn open.
      roomSafeTick = tick - 2;
      pauseMenu = false;
      hasKnife = false;
   }

   /**
    * Writes the game into record 1 of the record store "DT2_". The order is: player position,
    * life, room, floor, facing, clock, counters, then every item kind, inventory slot, door, event
    * step, room visit tick, puzzle flag and counter, enemy alive flag and falling-object value.
    * loadGame reads the same order, so both must change together.
    */
   private void saveGame() {
      if(!Storage.exists("DT2_")) {
         Storage.create("DT2_");
      }
      // The record is built in memory first so it can be written in one call.
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(stream);
      try {
         out.writeInt(playerX);
         out.writeInt(playerY);
         out.writeInt(life);
         out.writeByte(roomIndex);
         out.writeByte(floorIndex);
         out.writeBoolean(facingLeft);
         out.writeInt(tick);
         out.writeInt(doorHit);
         out.writeBoolean(firstTrapTip);
         out.writeByte(pagesCollected);
         out.writeBoolean(hasKnife);
         for(int i = 0; i < LevelData.itemKind.length; i++) {
            out.writeByte(LevelData.itemKind[i]);
         }
         for(int i = 0; i < inventory.length; i++) {
            out.writeByte(inventory[i]);
         }
         for(int i = 0; i < LevelData.doorOpen.length; i++) {
            out.writeBoolean(LevelData.doorOpen[i]);
         }
         for(byte i = 0; i < trapSteps.length; i++) {
            out.writeByte(trapSteps[i]);
         }
         for(int i = 0; i < LevelData.roomVisitTick.length; i++) {
            out.writeInt(LevelData.roomVisitTick[i]);
         }
         for(int i = 0; i < LevelData.puzzleSolved.length; i++) {
            out.writeBoolean(LevelData.puzzleSolved[i]);
         }
         for(int i = 0; i < LevelData.puzzleCounter.length; i++) {
            out.writeByte(LevelData.puzzleCounter[i]);
         }
         for(int i = 0; i < LevelData.enemyAlive.length; i++) {
            out.writeBoolean(LevelData.enemyAlive[i]);
         }
         for(int i = 0; i < sparkX.length; i++) {
            out.writeInt(sparkX[i]);
         }
         for(int i = 0; i < sparkY.length; i++) {
            out.writeInt(sparkY[i]);
         }
         for(int i = 0; i < sparkSpeed.length; i++) {
            out.writeInt(sparkSpeed[i]);
         }
         for(int i = 0; i < sparkRise.length; i++) {
            out.writeInt(sparkRise[i]);
         }
         out.writeBoolean(allCleared);
         out.writeBoolean(needsRedraw);
         // An empty store receives its first record; otherwise record 1 is overwritten, so there
         // is one save slot.
         if(Storage.recordCount("DT2_") == 0) {
            Storage.addRecord("DT2_", stream.toByteArray());
         } else {
            Storage.setRecord("DT2_", 1, stream.toByteArray());
         }
         return;
      } catch(IOException ex) {
         ex.printStackTrace();
         return;
      }
   }

   /**
    * Restores a save from record 1 and rebuilds the run state around it. Fields the save does not
    * hold, such as boss health, the fear meter, enemy modes and the scroll positions, get fixed
    * starting values. The game resumes in play with the short room title.
    */
   public final void loadGame() {
      // The count is rebuilt from the saved slots below; only slots other than -1 count.
      inventoryCount = 0;
      ByteArrayInputStream stream = new ByteArrayInputStream(Storage.getRecord("DT2_", 1));
      DataInputStream in = new DataInputStream(stream);
      try {
         playerX = in.readInt();
         playerY = in.readInt();
         life = in.readInt();
         roomIndex = in.readByte();
         floorIndex = in.readByte();
         facingLeft = in.readBoolean();
         tick = in.readInt();
         doorHit = in.readInt();
         firstTrapTip = in.readBoolean();
         pagesCollected = in.readByte();
         hasKnife = in.readBoolean();
         // Boss health is not saved, so every load restarts the boss at three hits.
         bossHealth = 3;
         for(int i = 0; i < LevelData.itemKind.length; i++) {
            LevelData.itemKind[i] = in.readByte();
         }
         for(int i = 0; i < inventory.length; i++) {
            inventory[i] = in.readByte();
            if(inventory[i] != -1) {
               inventoryCount++;
            }
         }
         for(int i = 0; i < LevelData.doorOpen.length; i++) {
            LevelData.doorOpen[i] = in.readBoolean();
         }
         for(byte i = 0; i < trapSteps.length; i++) {
            trapSteps[i] = in.readByte();
         }
         for(int i = 0; i < LevelData.roomVisitTick.length; i++) {
            LevelData.roomVisitTick[i] = in.readInt();
         }
         for(int i = 0; i < LevelData.puzzleSolved.length; i++) {
            LevelData.puzzleSolved[i] = in.readBoolean();
         }
         for(int i = 0; i < LevelData.puzzleCounter.length; i++) {
            LevelData.puzzleCounter[i] = in.readByte();
         }
         for(int i = 0; i < LevelData.enemyAlive.length; i++) {
            LevelData.enemyAlive[i] = in.readBoolean();
         }
         for(int i = 0; i < sparkX.length; i++) {
            sparkX[i] = in.readInt();
         }
         for(int i = 0; i < sparkY.length; i++) {
            sparkY[i] = in.readInt();
         }
         for(int i = 0; i < sparkSpeed.length; i++) {
            sparkSpeed[i] = in.readInt();
         }
         for(int i = 0; i < sparkRise.length; i++) {
            sparkRise[i] = in.readInt();
         }
         allCleared = in.readBoolean();
         needsRedraw = in.readBoolean();
         // setState(1) runs inside the try. A read failure therefore leaves the state unchanged,
         // but the rebuild below still runs.
         firstShowing = true;
         setState((byte)1);
      } catch(IOException ex) {
         System.err.println("Load Game Exception");
         ex.printStackTrace();
      }
      // Loads the floor's graphics and sets each enemy slot of this floor from its saved alive
      // flag: alive slots go back to idle (0), dead ones stay dead (5).
      SpriteData.loadFloor(floorIndex);
      int enemy = LevelData.floorEnemyStart[floorIndex];
      int slot = 0;
      while(enemy < LevelData.floorEnemyStart[floorIndex + 1]) {
         if(LevelData.enemyAlive[LevelData.floorEnemyStart[floorIndex] + slot]) {
            LevelData.enemyState[slot] = 0;
         } else {
            LevelData.enemyState[slot] = 5;
         }
         enemy++;
         slot++;
      }
      for(int i = 0; i < 3; i++) {
         puzzleCaught[i] = false;
      }
      for(int i = 0; i < 3; i++) {
         enemyModes[i] = 0;
      }
      // Second-floor enemies are dormant and need freshly drawn wake modes.
      if(floorIndex == 1) {
         assignEnemyModes();
      }
      // A triggered wardrobe gets a start tick far enough back that tick - wardrobeTick is already
      // at the last frame.
      if(LevelData.puzzleCounter[4] == 1) {
         wardrobeTick = -(SpriteData.animFrameCount[9] - 1);
      }
      // Only the first five draw-order entries are set here, from the saved room's enemy count.
      pathLength = LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex];
      for(int i = 0; i < 5; i++) {
         drawOrder[i] = i < pathLength + 2 ? i : -1;
      }
      updateCamera(true);
      updateHitbox();
      updateLamp();
      // A loaded room shows the short title (mapMode 2) for 25 ticks; a textEndTick in the past
      // keeps any banner hidden.
      roomCode = new StringBuffer().append("R").append((floorIndex + 1) * 100 + roomIndex + 1).toString();
      mapMode = 2;
      promptEnd = tick + 25;
      textEndTick = tick - 1;
      showingText = false;
      playerMode = 0;
      noticeEnd = -1;
      fearMeter = 100;
      promptDuration = -1;
      inventoryCursor = 0;
      inventoryScroll = 0;
      inventoryScrollTarget = 0;
      trapStartTime = -1;
      trapTriggerTime = -1;
      ghostSeen = false;
      trapY = 81;
      firstEntry = false;
      itemHintTime = -1;
      for(int i = 0; i < enemyFrame.length; i++) {
         enemyFrame[i] = 0;
      }
      chapter = 1;
      bookTitle = "PEDIGREE";
      SpriteData.currentFrame[39] = 0;
      // The puzzle hint stays pending only while none of the five puzzle parts (items 56 to 60)
      // has been collected, that is, while all five kinds are still positive.
      if(LevelData.itemKind[56] > 0 && LevelData.itemKind[57] > 0 && LevelData.itemKind[58] > 0 && LevelData.itemKind[59] > 0 && LevelData.itemKind[60] > 0) {
         mansionOpen = true;
      } else {
         mansionOpen = false;
      }
      activeTrap = -1;
      reloadTitle = false;
      noticeShown = false;
      roomSafeTick = tick - 2;
      pauseMenu = false;
   }

   /**
    * On resume, switches the host from mode 2 back to mode 0; other modes are left alone.
    */
   public final void resume() {
      switch(host.getMode()) {
      case 2:
         host.setMode((byte)0);
         break;
      default:
         break;
      }
   }

   /**
    * Stops sound and opens the reduced pause menu, which offers only Resume.
    */
   public final void pause() {
      Sound.stop();
      pauseMenu = true;
      setState((byte)7);
   }

   /**
    * Runs one game tick: the current state's updater, then clearing of the one-shot key flags so
    * each press acts on a single tick.
    */
   public final void update() {
      if(clearInputs) {
         nextItemPressed = false;
         prevItemPressed = false;
         useItemPressed = false;
         confirmPressed = false;
         menuPressed = false;
         actionPressed = false;
      }
      switch(state) {
      case 0:
         updateIntro();
         break;
      // Play: the clock advances, the camera eases toward the player and the world updates. The
      // dialog box hides after trapEndTime unless the modal timer is still positive.
      case 1:
         tick++;
         updateCamera(false);
         updatePlay();
         if(tick >= trapEndTime) {
            showingText = false;
         }
         if(messageTimer > 0) {
            showingText = true;
         }
         break;
      case 3:
         tick++;
         updateFloorChange();
         break;
      // Book: stateStartTick counts update calls to drive the opening animation, while the world
      // clock stays still.
      case 4:
         stateStartTick++;
         updateCamera(false);
         updateBook();
         break;
      case 5:
         updateCamera(false);
         updateMap();
         break;
      // Event: the script step runs first and may fake key presses; updatePlay then moves the
      // world with them.
      case 6:
         tick++;
         updateEvent();
         updatePlay();
         break;
      case 7:
         updatePauseMenu();
         break;
      case 9:
         updateGameOver();
         break;
      case 10:
         updateEnding();
         break;
      case 11:
         updateCredits();
         break;
      // Modal dialog. The timer counts down each tick, and confirm is ignored while it is 50 or
      // more. With a start of 60 the first 10 ticks cannot be skipped; without confirm the dialog
      // closes by itself on the 61st tick, when the timer goes below 0.
      case 12:
         messageTimer--;
         if(messageTimer >= 0 && (messageTimer >= 50 || !confirmPressed)) {
            break;
         }
         messageTimer = 0;
         showingText = false;
         // A dialog raised over the pause menu returns to the event state instead.
         if(prevState == 7) {
            prevState = 6;
         }
         // setState(12) stored the interrupted state in prevState, so this returns to play or to
         // the running event.
         setState(prevState);
         break;
      default:
         break;
      }
      nextItemPressed = false;
      prevItemPressed = false;
      useItemPressed = false;
      confirmPressed = false;
      menuPressed = false;
      actionPressed = false;
   }

   /**
    * Two-item menu. Continue revives the player in place with full life and a 30-tick grace
    * period; Back to Title resets the whole game first. The menu key returns to the title without
    * resetting.
    */
   private void updateGameOver() {
      if(upPressed && menuCursor > 0) {
         menuCursor--;
      } else if(downPressed && menuCursor < 1) {
         menuCursor++;
      }
      if(actionPressed || confirmPressed) {
         switch(menuCursor) {
         case 0:
            playerMode = 0;
            noticeEnd = tick + 30;
            life = 100;
            setState((byte)1);
            break;
         case 1:
            restart();
            break;
         default:
            break;
         }
      }
      if(menuPressed) {
         backToTitle();
      }
   }

   private void updateEnding() {
      // Fifteen ticks in, starts track 1 when all five puzzle parts were collected, otherwise
      // track 4.
      if(tick - stateStartTick == 15) {
         if(LevelData.itemKind[56] < 0 && LevelData.itemKind[57] < 0 && LevelData.itemKind[58] < 0 && LevelData.itemKind[59] < 0 && LevelData.itemKind[60] < 0) {
            Sound.play(1, true);
         } else {
            Sound.play(4, true);
         }
      }
      tick++;
      if(pageScroll < pageCount - 1) {
         // tick % 2 * 2 is 0 only on even ticks, so the text moves one pixel every second tick;
         // with a 10 px line, each line takes 20 ticks.
         if(tick % 2 * 2 == 0) {
            pageTimer--;
         }
         if(pageTimer <= 0) {
            pageTimer = textHeight;
            pageScroll++;
         }
      }
      // Once the last line is reached, the credits take over.
      if(pageScroll == pageCount - 1) {
         setState((byte)11);
      }
   }

   /**
    * Scrolls one pixel per tick until the second-last line. Confirm stops the music and hands
    * control back to the host's screen 3.
    */
   private void updateCredits() {
      tick++;
      if(pageScroll < pageCount - 2) {
         pageTimer--;
         if(pageTimer <= 0) {
            pageTimer = textHeight;
            pageScroll++;
         }
      }
      if(confirmPressed) {
         Sound.stop();
         host.setMode((byte)0);
         host.showScreen((byte)3);
      }
   }

   /**
    * Resume, Settings or Back to Title. Direction flags are cleared when used, so a held key moves
    * the cursor once per press; the reduced menu ignores them.
    */
   private void updatePauseMenu() {
      if(!pauseMenu) {
         if(upPressed) {
            upPressed = false;
            if(menuCursor > 0) {
               menuCursor--;
            }
         } else if(downPressed) {
            downPressed = false;
            if(menuCursor < 2) {
               menuCursor++;
            }
         }
      }
      if(confirmPressed || actionPressed) {
         if(pauseMenu) {
            pauseMenu = false;
         }
         actionPressed = false;
         confirmPressed = false;
         menuPressed = false;
         switch(menuCursor) {
         case 0:
            // Pause is not a valid return target, so it maps to play.
            if(prevState == 7) {
               prevState = 1;
            }
            // Resuming an ending whose music had started restarts the matching track, because
            // pause stopped all sound.
            if(prevState == 10 && stateStartTick > 15) {
               if(LevelData.itemKind[56] < 0 && LevelData.itemKind[57] < 0 && LevelData.itemKind[58] < 0 && LevelData.itemKind[59] < 0 && LevelData.itemKind[60] < 0) {
                  Sound.play(1, true);
               } else {
                  Sound.play(4, true);
               }
            }
            setState(prevState);
            return;
         case 1:
            // Settings opens another host screen; showSettings makes the next pause paint redraw
            // the world first.
            showSettings = true;
            Sound.stop();
            host.setMode((byte)1);
            host.showScreen((byte)5);
            return;
         case 2:
            // setState(1) first, so the exit work of the pause state runs before control goes to
            // the title.
            setState((byte)1);
            Sound.stop();
            if(Sound.isMusicOn()) {
               Sound.play(0, false);
            }
            host.setMode((byte)1);
            backToTitle();
            break;
         default:
            break;
         }
      }
   }

   /**
    * Book state. Up and down scroll the page within its lines, and confirm or use closes it. While
    * the book item (id 20) is selected, right and left move between chapters and skip those whose
    * pages are not collected (kind still positive).
    */
   private void updateBook() {
      if(upPressed) {
         if(pageScroll > 0) {
            pageScroll--;
         }
      } else if(downPressed && pageScroll < pageCount - visibleLines) {
         pageScroll++;
      }
      // Closing waits until the panel has opened past 33 px.
      if((confirmPressed || useItemPressed) && panelHeight > 33) {
         textEndTick = -1;
         // Closing on the puzzle chapter shows the puzzle hint once. setState(1) before
         // setState(12) makes the dialog return to play, not to the book.
         if(inventory[inventoryCursor] == 20 && chapter == 4 && mansionOpen) {
            messageTimer = 60;
            setState((byte)1);
            setState((byte)12);
            showDialog("Collect 5 pieces of puzzle to solve the Ship Puzzle. Check out the Log Book for collection status.",
                  -1, -1);
            mansionOpen = false;
         } else {
            setState((byte)1);
         }
      }
      if(inventory[inventoryCursor] == 20) {
         // Right from chapter 1 tries chapter 2, then 3, then 4. For example, with item 43 not
         // collected but item 48 collected, chapter goes to 2, the second log page loads and
         // chapter becomes 3.
         if(rightPressed && chapter < 4) {
            chapter++;
            switch(chapter) {
            case 2:
               if(LevelData.itemKind[43] < 0) {
                  bookTitle = "LOG BOOK";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("23 December 1895\nWeather: Breezy/ 85}\nThe area is subject to a strong south-western wind at night. It is necessary to take this into consideration when picking an anchoring location."
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  break;
               }
               if(LevelData.itemKind[48] < 0) {
                  bookTitle = "LOG BOOK";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("24 December 1895\nWeather: High Clouds/ 57}\nIt was a pale and very cloudy Christmas Eve. The ship speeds down to 4 knots or less. The sea is still raging. The chef prepared a great Christmas dinner for me and the other passengers. "
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  chapter++;
                  break;
               }
               // No puzzle part collected, so the step is undone and the chapter stays where it
               // was.
               if(LevelData.itemKind[56] >= 0 && LevelData.itemKind[57] >= 0 && LevelData.itemKind[58] >= 0 && LevelData.itemKind[59] >= 0 && LevelData.itemKind[60] >= 0) {
                  chapter--;
                  break;
               }
               // Only puzzle parts collected, so both log pages are skipped and chapter 2 becomes
               // 4.
               bookTitle = "SHIP PUZZLE";
               chapter += 2;
               break;
            case 3:
               if(LevelData.itemKind[48] < 0) {
                  bookTitle = "LOG BOOK";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("24 December 1895\nWeather: High Clouds/ 57}\nIt was a pale and very cloudy Christmas Eve. The ship speeds down to 4 knots or less. The sea is still raging. The chef prepared a great Christmas dinner for me and the other passengers. "
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  break;
               }
               if(LevelData.itemKind[56] >= 0 && LevelData.itemKind[57] >= 0 && LevelData.itemKind[58] >= 0 && LevelData.itemKind[59] >= 0 && LevelData.itemKind[60] >= 0) {
                  chapter--;
                  break;
               }
               bookTitle = "SHIP PUZZLE";
               chapter++;
               break;
            case 4:
               if(LevelData.itemKind[56] >= 0 && LevelData.itemKind[57] >= 0 && LevelData.itemKind[58] >= 0 && LevelData.itemKind[59] >= 0 && LevelData.itemKind[60] >= 0) {
                  chapter--;
                  break;
               }
               bookTitle = "SHIP PUZZLE";
               break;
            default:
               break;
            }
            // Every page change restarts at the top of the new page.
            pageCount = pageLines.length;
            pageScroll = 0;
            return;
         }
         // Left mirrors the right search and falls back to an earlier collected page. From chapter
         // 4 it tries the second log page, then the first, then the family page; if none is
         // collected it stays on 4.
         if(leftPressed && chapter > 1) {
            chapter--;
            switch(chapter) {
            case 1:
               if(LevelData.itemKind[20] < 0) {
                  bookTitle = "PEDIGREE";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("The Mansion is belonged to the Browns since 1850.\nThe Browns own a factory. Female members in the Browns family also work in the factory.\nThe Browns love to travel in Christmas time."
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  break;
               }
               chapter++;
               break;
            case 2:
               if(LevelData.itemKind[43] < 0) {
                  bookTitle = "LOG BOOK";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("23 December 1895\nWeather: Breezy/ 85}\nThe area is subject to a strong south-western wind at night. It is necessary to take this into consideration when picking an anchoring location."
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  break;
               }
               bookTitle = "PEDIGREE";
               textEndTick = -1;
               pageLines = trapSpecSecond.wrap("The Mansion is belonged to the Browns since 1850.\nThe Browns own a factory. Female members in the Browns family also work in the factory.\nThe Browns love to travel in Christmas time."
                     .toCharArray(), 98 - SpriteData.imageWidth[6]);
               chapter--;
               break;
            case 3:
               if(LevelData.itemKind[48] < 0) {
                  bookTitle = "LOG BOOK";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("24 December 1895\nWeather: High Clouds/ 57}\nIt was a pale and very cloudy Christmas Eve. The ship speeds down to 4 knots or less. The sea is still raging. The chef prepared a great Christmas dinner for me and the other passengers. "
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  break;
               }
               if(LevelData.itemKind[43] < 0) {
                  bookTitle = "LOG BOOK";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("23 December 1895\nWeather: Breezy/ 85}\nThe area is subject to a strong south-western wind at night. It is necessary to take this into consideration when picking an anchoring location."
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  chapter--;
                  break;
               }
               if(LevelData.itemKind[20] < 0) {
                  bookTitle = "PEDIGREE";
                  textEndTick = -1;
                  pageLines = trapSpecSecond.wrap("The Mansion is belonged to the Browns since 1850.\nThe Browns own a factory. Female members in the Browns family also work in the factory.\nThe Browns love to travel in Christmas time."
                        .toCharArray(), 98 - SpriteData.imageWidth[6]);
                  chapter -= 2;
                  break;
               }
               chapter++;
               break;
            default:
               break;
            }
            pageCount = pageLines.length;
            pageScroll = 0;
         }
      }
   }

   /**
    * Pans the floor map 3 px per tick while the leftmost, rightmost, top and bottom rooms stay
    * inside the 90 by 37 window. Confirm recentres on the player, and use returns to play.
    */
   private void updateMap() {
      if(rightPressed) {
         // The right key moves the map content left, and stops once the leftmost room's map x is
         // no more than 3 px inside the window.
         if(hudX + LevelData.roomMapX[LevelData.floorRoomStart[floorIndex] + LevelData.mapLeftRoom] / 20 > 3) {
            hudX -= 3;
         }
      } else if(leftPressed && hudX + (LevelData.roomMapX[LevelData.floorRoomStart[floorIndex] + LevelData.mapRightRoom] + LevelData.roomWidth[LevelData.mapRightRoom]) / 20 < 87) {
         hudX += 3;
      }
      if(downPressed) {
         if(hudY + LevelData.roomMapY[LevelData.floorRoomStart[floorIndex] + LevelData.mapTopRoom] > 3) {
            hudY -= 3;
         }
      } else if(upPressed && hudY + LevelData.roomMapY[LevelData.floorRoomStart[floorIndex] + LevelData.mapBottomRoom] + 5 < 34) {
         hudY += 3;
      }
      if(confirmPressed) {
         centerMap();
      }
      if(useItemPressed) {
         setState((byte)1);
      }
   }

   /**
    * Puts the player's dot at (45, 18), the middle of the 90 by 37 map window. The room x plus
    * player x is scaled by 1/20; the room y is used directly.
    */
   private void centerMap() {
      hudX = 45 - (LevelData.roomMapX[LevelData.floorRoomStart[floorIndex] + roomIndex] + playerX) / 20;
      hudY = 18 - LevelData.roomMapY[LevelData.floorRoomStart[floorIndex] + roomIndex];
   }

   /**
    * Runs one tick of the active scripted event; events 10 and 11 share the doors-shut script.
    * With no event (-1) or an unknown index it returns to play.
    */
   private void updateEvent() {
      switch(activeTrap) {
      case 0:
         runTutorialEvent();
         return;
      case 1:
         runGirlMeetingEvent();
         return;
      case 2:
         runSwingForceEvent();
         return;
      case 3:
         runPuppetHallEvent();
         return;
      case 4:
         runGirlQuestionEvent();
         return;
      case 5:
         runDeathTrapEvent();
         return;
      case 6:
         runMemoryEvent();
         return;
      case 7:
         runKeyGiftEvent();
         return;
      case 8:
         runEvilReviveEvent();
         return;
      case 9:
         runGhostEvent();
         return;
      case 10:
      case 11:
         runDoorsShutEvent();
         return;
      case 12:
         runPuppetAttackEvent();
         return;
      case 13:
         runLittleAnnaEvent();
         return;
      case 14:
         runFinalWordsEvent();
         return;
      default:
         showingText = messageTimer > 0;
         setState((byte)1);
         return;
      }
   }

   /**
    * Eases the camera by one third of the remaining distance per tick and recomputes the
    * background offsets. Integer division stops it short: from 0 toward 90 it goes 30, 50, 63, 72,
    * 78, 82, 84, 86, 87, 88 and then stays, since 2/3 is 0. That is why events treat a gap below 3
    * as arrived.
    */
   private void panCameraTo(int target) {
      cameraX += (target - cameraX) / 3;
      bgOffsetX = -cameraX % SpriteData.imageWidth[88] - SpriteData.imageWidth[88];
      bgOffsetY = -cameraX % SpriteData.imageWidth[14] - SpriteData.imageWidth[14];
      bgParity = cameraX / SpriteData.imageWidth[14] % 2 == 0;
   }

   /**
    * Tutorial in room 105. The script fakes walking, lets the room's first enemy grab the player,
    * struggles free with fake confirm presses, swaps in the Flying Rings trap and sets it. Keys
    * are cleared first each tick, so only the script's presses reach updatePlay.
    */
   private void runTutorialEvent() {
      clearKeys();
      // Pattern used by every event: a step that shows text sets messageTimer, enters state 12 and
      // advances. State 12 returns here, and the next step hides the box and waits a few ticks
      // counted from stateStartTick.
      switch(trapSteps[activeTrap]) {
      case 0:
         // Walks up-left for 3 ticks, then left until tick 10 of the event, then sends the room's
         // first enemy into the chase state.
         if(tick - trapStartTick < 3) {
            upPressed = true;
            leftPressed = true;
            return;
         }
         if(tick - trapStartTick < 10) {
            leftPressed = true;
            return;
         }
         LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] = 1;
         nextStep();
         return;
      case 1:
         // Follows the enemy with the camera until it grabs the player (state 2).
         panCameraTo(max(LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex]] - 50, 0));
         if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] == 2) {
            nextStep();
            return;
         }
         break;
      case 2:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna, \" Ouch!\"", 16, 0);
         nextStep();
         return;
      case 3:
         showingText = false;
         if(tick - stateStartTick > 10) {
            nextStep();
            return;
         }
         break;
      case 4:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Free yourself from the evil or use the trap NOW or you will die!", 16, 0);
         nextStep();
         return;
      case 5:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Press 5 to free yourself from the evil.", 16, 0);
         nextStep();
         return;
      case 6:
         showingText = false;
         if(tick - stateStartTick > 10) {
            nextStep();
            return;
         }
         break;
      case 7:
         // While grabbed, a confirm every second tick adds 10 to the fear meter, outpacing its
         // loss of 2 per tick, until the player is freed.
         if(playerMode == 3) {
            if(tick % 2 == 0) {
               confirmPressed = true;
               return;
            }
            break;
         }
         nextStep();
         return;
      case 8:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Scroll the inventory list with * or #.", -1, -1);
         nextStep();
         return;
      case 9:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Press 0 to select a trap against the evil.", -1, -1);
         // Advances the clock by one extra tick before nextStep restarts the step timer.
         tick++;
         nextStep();
         return;
      case 10:
         showingText = false;
         if(tick - stateStartTick > 10) {
            nextStep();
            return;
         }
         break;
      case 11:
         {
            // Swap the item 23 in the inventory for the Flying Rings trap (item 25).
            int i = 0;
            while(i < inventoryCount) {
               if(inventory[i] != 23) {
                  i++;
                  continue;
               }
               LevelData.itemKind[25] = (byte)-LevelData.itemKind[25];
               inventory[i] = 25;
               // The cursor is placed on the new trap so the faked use press in step 13 sets it.
               inventoryCursor = i;
               inventoryScrollTarget = inventoryCursor * 32;
               break;
            }
            nextStep();
            return;
         }
      case 12:
         if(tick - stateStartTick > 9) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("The trap, Flying Rings, will fall from the ceiling after a given time.", -1, -1);
            nextStep();
            return;
         }
         break;
      case 13:
         showingText = false;
         // Faces right for 4 ticks, then turns left and uses the selected item, which places the
         // trap on the player's left.
         if(tick - stateStartTick < 4) {
            rightPressed = true;
            return;
         }
         leftPressed = true;
         useItemPressed = true;
         nextStep();
         return;
      case 14:
         if(tick - stateStartTick < 2) {
            rightPressed = true;
         }
         // Waits until the trap has killed the enemy (state 5).
         if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] == 5) {
            nextStep();
            return;
         }
         break;
      case 15:
         // Lets the camera catch up with the player before the last tip.
         updateCamera(false);
         if(tick - stateStartTick > 4) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("You can only use one trap in one occasion.", -1, -1);
            nextStep();
            return;
         }
         break;
      case 16:
         showingText = false;
         setState((byte)1);
         break;
      default:
         break;
      }
   }

   /**
    * Meeting with the girl in room 112. The player steps right, the camera pans, one line is
    * spoken, then the girl runs off the right edge and the event clears activeTrap.
    */
   private void runGirlMeetingEvent() {
      clearKeys();
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick < 2) {
            rightPressed = true;
            trapX -= moveSpeed;
            return;
         }
         nextStep();
         return;
      case 1:
         {
            int target = playerX - 30;
            if(abs(target - cameraX) < 3) {
               nextStep();
            }
            // Subtracting the same step the camera is about to take keeps the girl at a fixed room
            // position while the view pans.
            trapX -= (target - cameraX) / 3;
            panCameraTo(target);
            return;
         }
      case 2:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna, \"Hey girl! Can you tell me how to get out of here?\"", 16, 0);
         nextStep();
         return;
      case 3:
         showingText = false;
         if(tick - stateStartTick > 10) {
            nextStep();
            return;
         }
         break;
      case 4:
         SpriteData.animate(38, false);
         // Alternating 4 and 2 px by animation frame gives a running gait. The step ends once she
         // is a full sprite width past the right edge.
         trapX += SpriteData.currentFrame[38] % 2 == 0 ? 4 : 2;
         if(trapX - SpriteData.animWidth[38] > 128) {
            nextStep();
            return;
         }
         break;
      case 5:
         showingText = false;
         if(tick - stateStartTick > 20) {
            trapX = -1;
            setState((byte)1);
            activeTrap = -1;
            return;
         }
         break;
      default:
         setState((byte)1);
         break;
      }
   }

   /**
    * Tips for the Swing Force trap after it is picked up: three dialogs, then item 33 is selected
    * and set, a last tip, door 24 unlocks and a banner names the trap. noticeShown is cleared
    * before and after, so these dialogs do not bring back an earlier banner.
    */
   private void runSwingForceEvent() {
      clearKeys();
      noticeShown = false;
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick > 10) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("Scroll the inventory list with * or #.", -1, -1);
            nextStep();
         }
         break;
      case 1:
         if(tick - stateStartTick > 10) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("Press 0 to select a trap against the evil.", -1, -1);
            nextStep();
         }
         break;
      case 2:
         if(tick - stateStartTick > 10) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("The trap, Swing Force, will swing after a given time.", -1, -1);
            nextStep();
         }
         break;
      case 3:
         showingText = false;
         // Moves the cursor onto item 33 so the faked use press places that trap.
         for(int i = 0; i < inventoryCount; i++) {
            if(inventory[i] == 33) {
               inventoryCursor = i;
               inventoryScrollTarget = inventoryCursor * 32;
               break;
            }
         }
         useItemPressed = true;
         nextStep();
         break;
      case 4:
         if(tick - stateStartTick > 10) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("You can only use one trap in one occasion.", -1, -1);
            nextStep();
         }
         break;
      case 5:
         unlockDoor(24);
         showingText = false;
         trapX = -1;
         showMessage("You{ve got a trap, Swing Force!");
         setState((byte)1);
         break;
      default:
         setState((byte)1);
         break;
      }
      noticeShown = false;
   }

   /**
    * Puppet hall scene in room 201: a line, a pan across the room, the camera drifting back with
    * the girl, two lightning strikes, then item 14 dropped where she stood.
    */
   private void runPuppetHallEvent() {
      clearKeys();
      switch(trapSteps[activeTrap]) {
      case 0:
         showDialog("Anna, \"OMG! There{re so many puppets hanging here! \"", 16, 0);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 1:
         {
            showingText = false;
            // Target is the right part of the room, capped at roomWidth - 128 so the view stays
            // inside it.
            int target = min(playerX - 128 + 30, LevelData.roomWidth[roomIndex] - 128);
            trapX -= (target - cameraX) / 3;
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
               return;
            }
            break;
         }
      case 2:
         // The camera moves left by moveSpeed while the girl's screen x moves right by moveSpeed -
         // 1, so in room terms she drifts 1 px left per tick.
         cameraX -= moveSpeed;
         cameraX = max(cameraX, 0);
         bgOffsetX = -cameraX % SpriteData.imageWidth[88] - SpriteData.imageWidth[88];
         bgOffsetY = -cameraX % SpriteData.imageWidth[14] - SpriteData.imageWidth[14];
         bgParity = cameraX / SpriteData.imageWidth[14] % 2 == 0;
         SpriteData.animate(38, false);
         trapX = trapX - 1 + moveSpeed;
         leftPressed = true;
         if(tick - stateStartTick > 10) {
            nextStep();
            inCutscene = true;
            return;
         }
         break;
      case 3:
         if(tick - stateStartTick > 2) {
            nextStep();
            // ghostAppearTime together with inCutscene gives a lightning frame, and drawWorld
            // paints white on that exact tick.
            ghostAppearTime = tick;
            return;
         }
         break;
      case 4:
         if(tick - stateStartTick == 4) {
            ghostAppearTime = tick;
            inCutscene = true;
         }
         if(tick - stateStartTick > 10) {
            nextStep();
            return;
         }
         break;
      case 5:
         leftPressed = true;
         if(tick - stateStartTick > 5) {
            // The item starts flying from the girl's room position, her screen x plus cameraX.
            dropX = trapX + cameraX;
            dropY = trapY;
            trapX = -1;
            pickUpItem((byte)14);
            nextStep();
            return;
         }
         break;
      case 6:
         if(tick - stateStartTick > 5) {
            reloadTitle = true;
            activeTrap = -1;
            setState((byte)1);
            return;
         }
         break;
      default:
         setState((byte)1);
         break;
      }
   }

   /**
    * Second meeting with the girl in room 214: an exchange of lines, then she runs off and a white
    * flash ends the scene.
    */
   private void runGirlQuestionEvent() {
      clearKeys();
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick < 5) {
            rightPressed = true;
            return;
         }
         nextStep();
         return;
      case 1:
         {
            int target = max(0, playerX - 30);
            if(abs(target - cameraX) < 3) {
               nextStep();
            }
            trapX -= (target - cameraX) / 3;
            panCameraTo(target);
            return;
         }
      case 2:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The girl, \" Why are you still alive?\"", 27, 1);
         nextStep();
         return;
      case 3:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 4:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna, \" Who are you? \"", 16, 0);
         nextStep();
         return;
      case 5:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 6:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The girl, \"All of them had miserably drowned and their corpses sunk with greatest sorrow.", 27, 1);
         nextStep();
         return;
      case 7:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 8:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Why are you still alive?", 27, 1);
         nextStep();
         return;
      case 9:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 10:
         messageTimer = 60;
         setState((byte)12);
         showDialog("It{s unfair! \"", 27, 1);
         nextStep();
         return;
      case 11:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 12:
         showingText = false;
         trapX += 4;
         // Her run animation only advances while no dialog is open.
         if(state != 12) {
            SpriteData.animate(38, false);
         }
         if(tick - stateStartTick > 20) {
            trapX = -1;
            nextStep();
            flash(16777215);
            return;
         }
         break;
      case 13:
         if(tick - stateStartTick > 1) {
            trapX = -1;
            // Restarting stateStartTick means anything timed from it after the event starts fresh.
            stateStartTick = tick;
            reloadTitle = true;
            setState((byte)1);
            return;
         }
         break;
      default:
         setState((byte)1);
         break;
      }
   }

   /**
    * Death Trap tutorial after its pickup: two tips, then the trap (item 45) is selected and set,
    * the set-up and firing are waited out, and door 56 unlocks.
    */
   private void runDeathTrapEvent() {
      clearKeys();
      noticeShown = false;
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick > 10) {
            messageTimer = 60;
            setState((byte)12);
            showDialog("Scroll the inventory list and press 0 to select a trap against the evil.", -1, -1);
            nextStep();
            return;
         }
         break;
      case 1:
         messageTimer = 60;
         setState((byte)12);
         showDialog("For the trap, Death Trap, the trap will be triggered once there is enemy steps on.", -1, -1);
         nextStep();
         return;
      case 2:
         showingText = false;
         for(int i = 0; i < inventoryCount; i++) {
            if(inventory[i] == 45) {
               inventoryCursor = i;
               inventoryScrollTarget = inventoryCursor * 32;
               break;
            }
         }
         // The step timer restarts before updatePlay processes the faked use press later this
         // tick.
         stateStartTick = tick;
         useItemPressed = true;
         nextStep();
         return;
      case 3:
         if(tick - stateStartTick > 20) {
            nextStep();
            return;
         }
         break;
      case 4:
         if(tick - stateStartTick > 20) {
            nextStep();
            // Forces the placed trap to fire now and armed, instead of waiting for an enemy to
            // step on it.
            trapTriggerTime = tick;
            trapArmed = true;
            return;
         }
         break;
      case 5:
         if(tick - stateStartTick < 20) {
            updateTrap();
            return;
         }
         messageTimer = 60;
         setState((byte)12);
         showDialog("You can only use this single trap at one time.", -1, -1);
         unlockDoor(56);
         nextStep();
         return;
      case 6:
         nextStep();
         return;
      case 7:
         showingText = false;
         showMessage("You{ve got a trap, Death Trap!");
         setState((byte)1);
         return;
      default:
         setState((byte)1);
         break;
      }
   }

   /**
    * Memory scene in room 302: walk in, pan, a chain of lines alternating between the two
    * speakers, the girl leaving, two medical kits (items 46 and 51) given, and door 60 unlocked.
    */
   private void runMemoryEvent() {
      clearKeys();
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick < 10) {
            rightPressed = true;
            return;
         }
         nextStep();
         return;
      case 1:
         {
            int target = max(0, playerX - 30);
            if(abs(target - cameraX) < 3) {
               // A 10-tick modal with no new text gives a pause before the first line.
               messageTimer = 10;
               setState((byte)12);
               nextStep();
            }
            trapX -= (target - cameraX) / 3;
            panCameraTo(target);
            return;
         }
      case 2:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna, \" 15 years ago, I was one of the passengers in the ship, Hope.", 16, 0);
         nextStep();
         return;
      case 3:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 4:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The shipwreck killed all...except me. I was the only survivor.", 16, 0);
         nextStep();
         return;
      case 5:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 6:
         messageTimer = 60;
         setState((byte)12);
         showDialog("I was guilty about it.", 16, 0);
         nextStep();
         return;
      case 7:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 8:
         messageTimer = 60;
         setState((byte)12);
         showDialog("It embedded me with strong depression and sometimes I cannot believe I am still alive in the world.\"",
               16, 0);
         nextStep();
         return;
      case 9:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 10:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The girl, \" I felt scared, lonely and hysteric. ", 27, 1);
         nextStep();
         return;
      case 11:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 12:
         messageTimer = 60;
         setState((byte)12);
         showDialog("I was frozen in the cold seawater searching for hope.\"", 27, 1);
         nextStep();
         return;
      case 13:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 14:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna, \" Yes...I recalled the memory of being in the cold water.... and suddenly, a weak voice nearby whispered...\"",
               16, 0);
         nextStep();
         return;
      case 15:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 16:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna,\"Survive! My girl! Don{t lose hope, you{re still alive!\"", 16, 0);
         nextStep();
         return;
      case 17:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 18:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The girl, \" You finally remember my mom{s words?", 27, 1);
         nextStep();
         return;
      case 19:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 20:
         messageTimer = 60;
         setState((byte)12);
         showDialog(" Be optimistic and treasure your invaluable life. \"", 27, 1);
         nextStep();
         return;
      case 21:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 22:
         // Empty step. drawEvent switches the girl from her standing sprite to her running sprite
         // after step 22.
         nextStep();
         return;
      case 23:
         SpriteData.animate(38, false);
         if(SpriteData.currentFrame[38] % 2 == 0) {
            trapX += 4;
         } else {
            trapX += 2;
         }
         if(tick - stateStartTick > 25) {
            showingText = false;
            nextStep();
            return;
         }
         break;
      case 24:
         if(tick - stateStartTick > 10) {
            pickUpItem((byte)46);
            pickUpItem((byte)51);
            showMessage("You{ve got 2 Medical Kits.");
            nextStep();
            return;
         }
         break;
      case 25:
         if(tick - stateStartTick > 10) {
            unlockDoor(60);
            showMessage("Room 303 is unlocked.");
            trapX = -1;
            reloadTitle = true;
            setState((byte)1);
            return;
         }
         break;
      default:
         setState((byte)1);
         break;
      }
   }

   /**
    * The girl brings the key (item 47) after room 303 is cleared. The player is nudged off the
    * room's outer quarters, she enters from the side the player faces, walks up and speaks, and
    * vanishes in lightning, leaving the key.
    */
   private void runKeyGiftEvent() {
      clearKeys();
      switch(trapSteps[activeTrap]) {
      case 0:
         // Walks the player toward the middle half of the room for three ticks so there is space
         // for her to arrive.
         if(playerX < LevelData.roomWidth[roomIndex] / 4) {
            rightPressed = true;
            facingLeft = false;
         } else if(playerX > LevelData.roomWidth[roomIndex] / 4 * 3) {
            leftPressed = true;
            facingLeft = true;
         }
         if(tick - trapStartTick > 2) {
            nextStep();
            return;
         }
         break;
      case 1:
         // Places her one sprite width off screen on the side the player faces.
         trapX = facingLeft ? -SpriteData.animWidth[38] : 128 + SpriteData.animWidth[38];
         nextStep();
         return;
      case 2:
         SpriteData.animate(38, false);
         trapX += facingLeft ? 4 : -4;
         // Stops once her room position is within 55 px of the player.
         if(abs(playerX - (trapX + cameraX)) < 55) {
            nextStep();
            return;
         }
         break;
      case 3:
         {
            int target = facingLeft ? max(playerX - 128 + 30, 0) : min(playerX - 30, LevelData.roomWidth[roomIndex] - 128);
            if(abs(target - cameraX) < 3) {
               messageTimer = 30;
               setState((byte)12);
               nextStep();
            }
            trapX -= (target - cameraX) / 3;
            panCameraTo(target);
            return;
         }
      case 4:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The girl, \"Here is your key to the future. Good luck!\"", 27, 1);
         nextStep();
         return;
      case 5:
         showingText = false;
         if(tick - stateStartTick > 2) {
            inCutscene = true;
            ghostAppearTime = tick;
            nextStep();
            return;
         }
         break;
      case 6:
         if(facingLeft) {
            leftPressed = true;
         } else {
            rightPressed = true;
         }
         if(tick - stateStartTick > 4) {
            flash(16777215);
            nextStep();
            ghostAppearTime = tick;
            return;
         }
         break;
      case 7:
         if(tick - stateStartTick == 4) {
            ghostAppearTime = tick;
            inCutscene = true;
         }
         if(tick - stateStartTick > 20) {
            flash(16777215);
            dropX = trapX + cameraX;
            // The key drops at floor height 87 below her.
            dropY = 87;
            trapX = -1;
            pickUpItem((byte)47);
            setState((byte)1);
            stateStartTick = tick;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Boss room revival, started once the boss has walked to the centre with all enemies of the
    * room dead. The camera pans to the boss, a line is spoken, the revive animation plays for 20
    * ticks, and every enemy of the room returns to the chase state at its spawn x.
    */
   private void runEvilReviveEvent() {
      switch(trapSteps[activeTrap]) {
      case 0:
         {
            int target = trapX - 64;
            if(abs(target - cameraX) < 3) {
               nextStep();
            }
            panCameraTo(target);
            return;
         }
      case 1:
         messageTimer = 60;
         setState((byte)12);
         showDialog("Anna, \" The evil revives!\"", 27, 1);
         nextStep();
         return;
      case 2:
         showingText = false;
         SpriteData.animate(39, false);
         if(tick - stateStartTick > 20) {
            nextStep();
            return;
         }
         break;
      case 3:
         for(byte i = 0; i < LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex]; i++) {
            LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + i] = 1;
            LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + i] = LevelData.enemySpawnX[LevelData.roomEnemyStart[roomIndex] + i];
         }
         for(int i = 0; i < enemyFrame.length; i++) {
            enemyFrame[i] = 0;
         }
         setState((byte)1);
         break;
      default:
         break;
      }
   }

   /**
    * Friendly ghost in room 108, started by door 13 while the ghost is not yet dead: two lines and
    * a pan to it.
    */
   private void runGhostEvent() {
      switch(trapSteps[activeTrap]) {
      case 0:
         showDialog("Anna, \"Wow! There is a ghost here! It doesn{t attack me!\"", 16, 0);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         break;
      case 1:
         {
            showingText = false;
            int target = max(0, LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex]] - 64);
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
            }
            break;
         }
      case 2:
         showDialog("Ghost, \"Hello! My name is Daniel. I am waiting for Miss Brown here.\"", -1, -1);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         break;
      case 3:
         reloadTitle = true;
         setState((byte)1);
         break;
      default:
         break;
      }
      // Unlike most events, this script clears keys after its step instead of before.
      clearKeys();
   }

   /**
    * Shared by event 10 (second-floor door 43) and event 11 (third-floor door 65): a line, a pan
    * to the room's first enemy, and the rule that defeating the enemies unlocks the doors.
    */
   private void runDoorsShutEvent() {
      switch(trapSteps[activeTrap]) {
      case 0:
         showDialog("Anna, \"It seems all doors had shut.\"", 16, 0);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 1:
         {
            showingText = false;
            int target = max(0, LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex]] - 64);
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
               return;
            }
            break;
         }
      case 2:
         showDialog("Defeat all the evil to unlock the doors.", -1, -1);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 3:
         setState((byte)1);
         break;
      default:
         break;
      }
   }

   /**
    * Started from drawSparks once the falling objects reach the player: two lines, then play
    * resumes.
    */
   private void runPuppetAttackEvent() {
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick > 5) {
            showDialog("All puppets move toward Anna! Evade from their attack!", -1, -1);
            messageTimer = 60;
            setState((byte)12);
            nextStep();
            return;
         }
         break;
      case 1:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 2:
         showDialog("A puppet sits silently on the sofa.", -1, -1);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 3:
         showingText = false;
         if(tick - stateStartTick > 5) {
            nextStep();
            return;
         }
         break;
      case 4:
         // The step is left at 0, not -1, so the -1 test in drawSparks does not start the event
         // again.
         trapSteps[activeTrap] = 0;
         setState((byte)1);
         reloadTitle = true;
         break;
      default:
         break;
      }
   }

   /**
    * Meeting before the boss, through third-floor door 67. The camera swings between the girl and
    * the player for each line, then the fight begins.
    */
   private void runLittleAnnaEvent() {
      switch(trapSteps[activeTrap]) {
      case 0:
         facingLeft = false;
         showDialog("Anna, \" Who are you?\"", 16, 0);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 1:
         {
            showingText = false;
            int target = max(0, trapX - 64);
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
               return;
            }
            break;
         }
      case 2:
         showDialog("The girl, \" I am little Anna. I am your childhood resemblance.\"", 27, 1);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 3:
         {
            showingText = false;
            int target = max(0, playerX - 64);
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
               return;
            }
            break;
         }
      case 4:
         showDialog("Anna, \"......\"", 16, 0);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 5:
         {
            int target = max(0, trapX - 64);
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
               return;
            }
            break;
         }
      case 6:
         showDialog("The girl, \" I am dwelling in the sorrow you gave me. \"", 27, 1);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 7:
         {
            showingText = false;
            int target = max(0, playerX - 64);
            panCameraTo(target);
            if(abs(target - cameraX) <= 3) {
               nextStep();
               return;
            }
            break;
         }
      case 8:
         showDialog("Defeat little Anna and the evil.", -1, -1);
         messageTimer = 60;
         setState((byte)12);
         nextStep();
         return;
      case 9:
         setState((byte)1);
         break;
      default:
         break;
      }
   }

   /**
    * After the boss's last hit: waits 12 ticks, shows one line, then steps to 3 so that
    * updateBoss, seeing trapSteps[14] > 2, switches to the ending.
    */
   private void runFinalWordsEvent() {
      switch(trapSteps[activeTrap]) {
      case 0:
         if(tick - trapStartTick > 12) {
            nextStep();
            bossHurt = false;
            return;
         }
         break;
      case 1:
         messageTimer = 60;
         setState((byte)12);
         showDialog("The girl, \" Be optimistic and treasure your invaluable life. \"", 27, 1);
         nextStep();
         return;
      case 2:
         nextStep();
         setState((byte)1);
         break;
      default:
         break;
      }
   }

   /**
    * Advances the active event and restarts the step timer; every tick - stateStartTick wait in
    * the scripts counts from here.
    */
   private void nextStep() {
      stateStartTick = tick;
      trapSteps[activeTrap]++;
   }

   /**
    * Wraps the dialog text and shows its box. Without a portrait (textGroup -1) lines wrap at 124
    * px. With one, the width is 128 minus the portrait width minus 4, so a 30 px portrait leaves
    * 94 px. showingText makes paint draw the box in play and event states.
    */
   private void showDialog(String text, int textGroup, int textStyle) {
      this.textStyle = textStyle;
      showingText = true;
      this.textGroup = textGroup;
      if(textGroup == -1) {
         dialogLines = trapSpecSecond.wrap(text.toCharArray(), 124);
      } else {
         switch(this.textStyle) {
         case 0:
            dialogLines = trapSpecSecond.wrap(text.toCharArray(), 128 - SpriteData.imageWidth[this.textGroup] - 4);
            break;
         case 1:
            dialogLines = trapSpecSecond.wrap(text.toCharArray(), 128 - SpriteData.portraitWidth[this.textGroup] - 4);
            break;
         case 2:
            dialogLines = trapSpecSecond.wrap(text.toCharArray(), 128 - SpriteData.compositeWidth[this.textGroup] - 4);
            break;
         default:
            break;
         }
      }
      dialogLineCount = dialogLines.length;
      dialogScroll = 0;
   }

   /**
    * Intro scroll. The text moves up one pixel per tick by itself, four per tick while down is
    * held and back four while up is held. Confirm, or reaching the last line, enters play with the
    * opening dialog.
    */
   private void updateIntro() {
      tick++;
      if(upPressed) {
         if(pageScroll > 0) {
            pageTimer += 4;
         }
         // Moving back one line needs pageTimer to climb to textHeight; the offset then restarts
         // at 0 on the previous line.
         if(pageScroll > 0 && pageTimer >= textHeight) {
            pageTimer = 0;
            pageScroll--;
         }
      } else if(downPressed) {
         if(pageScroll < pageCount - 1) {
            pageTimer -= 4;
         }
         if(pageTimer <= 0) {
            pageTimer = textHeight;
            pageScroll++;
         }
      } else if(pageScroll < pageCount - 1) {
         pageTimer--;
         if(pageTimer <= 0) {
            pageTimer = textHeight;
            pageScroll++;
         }
      }
      if(confirmPressed || pageScroll == pageCount - 1) {
         promptEnd = tick + 25;
         // setState(1) first, so the modal stores play as the state to return to; leaving the
         // intro also marks the start room as visited.
         setState((byte)1);
         messageTimer = 50;
         setState((byte)12);
         showDialog("Anna, \" Where am I?\n Let me search for some items and clues.\"", 16, 0);
      }
   }

   /**
    * World update shared by play and events: ambient effects, player mode, search, the flying
    * pickup icon, soft keys, trap, inventory, enemies, draw order, room lockdowns and the boss.
    */
   private void updatePlay() {
      // Input is ignored while a first-visit room title is still playing.
      if(mapMode == 1 && promptEnd > tick) {
         clearKeys();
      }
      updateAmbient();
      prevX = playerX;
      prevY = playerY;
      switch(playerMode) {
      case 0:
         if(isMoving()) {
            setPlayerMode(1);
         }
         break;
      case 1:
         if(isMoving()) {
            movePlayer();
            break;
         }
         setPlayerMode(0);
         break;
      // Setting up a trap. Once the set-up time has passed the player goes idle; moving first
      // cancels the trap and hides its progress bar.
      case 2:
         if(tick > trapStartTime) {
            setPlayerMode(0);
            break;
         }
         if(isMoving()) {
            clearTrap();
            promptDuration = 0;
            setPlayerMode(1);
         }
         break;
      case 3:
         updateGrabbed();
         break;
      // Dying: red flashes while sprite 33 shows its first frame, then the player is dead once its
      // animation has finished.
      case 5:
         if(SpriteData.currentFrame[33] == 0) {
            flash(1);
         }
         if(SpriteData.animFinished[33]) {
            setPlayerMode(6);
            SpriteData.animFinished[33] = false;
         }
         SpriteData.animate(33, false);
         break;
      default:
         break;
      }
      if(life <= 0) {
         setPlayerMode(5);
         promptDuration = 0;
      }
      // Confirm searches the touched object everywhere except the boss room 306.
      if(confirmPressed && (floorIndex != 2 || roomIndex != 5)) {
         confirmPressed = false;
         search();
      }
      if(heldItem != -1) {
         // The icon flies a quarter of the way per tick toward (86, 104); from x 6 the steps are
         // 20, 15 and 11. It stops once within 4 px of y 104, or as soon as an item key is
         // pressed.
         int step = (84 - floatX + 2) / 4;
         floatX += step;
         floatY += (104 - floatY) / 4;
         if(104 - floatY < 4 || prevItemPressed || nextItemPressed) {
            heldItem = -1;
         }
      }
      // The left soft key (action) abandons the game for the title screen; the menu key opens the
      // pause menu.
      if(actionPressed) {
         Sound.stop();
         host.setMode((byte)1);
         backToTitle();
      }
      if(menuPressed) {
         Sound.stop();
         setState((byte)7);
      }
      animTick++;
      updateTrap();
      updateInventory();
      // Frame count of wake animation 35, from the animation start table.
      int wakeFrames = SpriteData.animFrameStart[36] - SpriteData.animFrameStart[35];
      if(mapMode != 1 || promptEnd <= tick) {
         // Second-floor enemies sleep until woken. A mode-2 enemy wakes when the player's x is
         // between 60 px left and 55 px right of it; chaseTicks then count the wake frames while
         // it is held in state 1. Once a slot reaches the last frame, updateEnemies runs for each
         // such slot.
         if(floorIndex == 1) {
            if(state != 6 && state != 12 || activeTrap != 0 || trapSteps[0] != 0 && trapSteps[0] != 9 && trapSteps[0] != 8 || state != 6 || activeTrap != 1
                  || state != 6 && state != 12 || activeTrap != 4 || state != 6 && state != 12 || activeTrap != 7 || state != 6 && state != 12 || activeTrap != 6
                  || state != 6 && state != 12 || activeTrap != 3 || state != 6 && state != 12 || activeTrap != 13 || state != 6 && state != 12 || activeTrap != 9
                  || state != 6 && state != 12 || activeTrap != 10 || state != 6 && state != 12 || activeTrap != 11 || state != 6 && state != 12 || activeTrap != 13) {
               for(int slot = 0; slot < LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex]; slot++) {
                  if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] != 5 && enemyModes[slot] == 2 && playerX < LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + slot] + 55
                        && playerX > LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + slot] - 60) {
                     puzzleCaught[slot] = true;
                  }
                  if(puzzleCaught[slot] && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] != 5) {
                     if(chaseTicks[slot] < wakeFrames - 1) {
                        promptDuration = -1;
                        chaseTicks[slot]++;
                        LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] = 1;
                     }
                     if(chaseTicks[slot] == wakeFrames - 1) {
                        updateEnemies();
                     }
                  }
               }
            }
         } else {
            // On the other floors, enemies act every tick.
            updateEnemies();
         }
      }
      sortDrawOrder();
      // Combat rooms lock their doors while their enemies live; updateEnemies unlocks the doors
      // once the room is clear.
      if(floorIndex == 0 && roomIndex == 2 && LevelData.doorOpen[5] && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] != 5) {
         lockDoor(5);
         return;
      }
      if(floorIndex == 1 && roomIndex == 3 && LevelData.doorOpen[30] && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] != 5) {
         lockDoor(30);
         return;
      }
      if(floorIndex == 1 && roomIndex == 8 && LevelData.doorOpen[42] && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] != 5 && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + 1] != 5) {
         lockDoor(43);
         // Door 44 may already have been opened, so its state is kept for when the room is
         // cleared.
         hasKnife = LevelData.doorOpen[44];
         lockDoor(44);
         return;
      }
      if(floorIndex == 2 && roomIndex == 3 && LevelData.doorOpen[62] && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex]] != 5 && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + 1] != 5) {
         return;
      }
      // The boss moves only outside events, modal dialogs and the first-visit title.
      if(floorIndex == 2 && roomIndex == 5 && state != 6 && state != 12 && (mapMode != 1 || tick >= promptEnd)) {
         updateBoss();
      }
   }

   private boolean isMoving() {
      if(!rightPressed && !leftPressed && !upPressed && !downPressed) {
         return false;
      }
      return true;
   }

   /**
    * Keeps the player 64 px from the left edge, clamped to the room. In a 300 px room with the
    * player at 250 the target is min(172, 186) = 172. With snap the camera jumps there; otherwise
    * it eases by a third of the gap.
    */
   private void updateCamera(boolean snap) {
      int target = min(LevelData.roomWidth[roomIndex] - 128, max(playerX - 64, 0));
      if(snap) {
         cameraX = target;
      } else {
         cameraX += (target - cameraX) / 3;
      }
      bgOffsetX = -cameraX % SpriteData.imageWidth[88] - SpriteData.imageWidth[88];
      bgOffsetY = -cameraX % SpriteData.imageWidth[14] - SpriteData.imageWidth[14];
      bgParity = cameraX / SpriteData.imageWidth[14] % 2 == 0;
   }

   // One bubble sort pass over the draw order, sorted by depth.
   private void sortDrawOrder() {
      // Only one pass runs per frame, so a larger disorder settles over several frames. Entries of
      // -1 are never swapped. The loop ends at pathLength + 1, so the boss entry at pathLength + 2
      // is compared last.
      for(int i = 0; i < pathLength + 1 + 1; i++) {
         if(drawOrder[i] != -1 && drawOrder[i + 1] != -1 && depthOf(drawOrder[i]) > depthOf(drawOrder[i + 1])) {
            int swap = drawOrder[i];
            drawOrder[i] = drawOrder[i + 1];
            drawOrder[i + 1] = swap;
         }
      }
   }

   /**
    * Sort key of a draw-order entry: an enemy's y, the player's y, the trap's y, or trapY for the
    * boss entry.
    */
   private int depthOf(int entry) {
      if(entry < pathLength) {
         return LevelData.enemyPosY[LevelData.roomEnemyStart[roomIndex] + entry];
      }
      if(entry == pathLength) {
         return playerY;
      }
      if(entry == pathLength + 1) {
         return trapCenterY;
      }
      return trapY;
   }

   /**
    * While grabbed, the meter drops 2 per tick and life drops 1 every second tick, and each
    * confirm adds 10. From 50, pressing every tick nets +8, so seven presses reach 106 and free
    * the player. At 0 the meter is held at 1.
    */
   private void updateGrabbed() {
      fearMeter -= 2;
      if(tick % 2 == 0) {
         life--;
      }
      if(confirmPressed) {
         confirmPressed = false;
         fearMeter += 10;
         SpriteData.animate(32, false);
      }
      setProgress(fearMeter, "", 255);
      if(fearMeter <= 0) {
         fearMeter = 1;
         // A bar value of 1 draws an almost empty bar instead of hiding it.
         promptDuration = 1;
         return;
      }
      if(fearMeter > 100) {
         setPlayerMode(0);
         promptDuration = 0;
      }
   }

   /**
    * Moves by moveSpeed on x and then on y, undoing each move whose new footprint overlaps a
    * blocking object. It then tests the door trigger area for entering, and clamps the player to
    * the floor band.
    */
   private void movePlayer() {
      if(leftPressed) {
         playerX -= moveSpeed;
         if(!facingLeft) {
            facingLeft = true;
         }
      } else if(rightPressed) {
         playerX += moveSpeed;
         if(facingLeft) {
            facingLeft = false;
         }
      }
      updateHitbox();
      // Layer floorIndex * 2 holds the floor's object tiles.
      doorHit = findObjectHit(roomIndex, floorIndex * 2, hitboxes, false);
      if(doorHit != -1) {
         playerX = prevX;
      }
      if(upPressed) {
         playerY -= moveSpeed;
         updateHitbox();
      } else if(downPressed) {
         playerY += moveSpeed;
         updateHitbox();
      }
      doorHit = findObjectHit(roomIndex, floorIndex * 2, hitboxes, false);
      if(doorHit != -1) {
         playerY = prevY;
      }
      // With nextFrame true the test uses the door's following frame, so entering is checked
      // against a different area than blocking.
      doorHit = findObjectHit(roomIndex, floorIndex * 2, hitboxes, true);
      if(doorHit != -1) {
         short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
         if(SpriteData.actionStart[objectId] < SpriteData.actionStart[objectId + 1]) {
            switch(SpriteData.actionType[SpriteData.actionStart[objectId]]) {
            case 1:
               // A door is entered only when it is open and the held key points through it: up for
               // sprite 29, down for 4, right for 6, left for 5.
               if(LevelData.doorOpen[SpriteData.actionParam[SpriteData.actionStart[objectId]]]
                     && (upPressed && SpriteData.objectSprite[objectId] == 29 || downPressed && SpriteData.objectSprite[objectId] == 4 || rightPressed && SpriteData.objectSprite[objectId] == 6 || leftPressed && SpriteData.objectSprite[objectId] == 5)) {
                  enterDoor(objectId);
               }
               break;
            default:
               break;
            }
         }
      }
      // Floor depth runs from y 75 to 100, and lower rows let the player reach further out. At y
      // 100 the shift is 12, so x spans 8 to roomWidth - 8; at y 75 it spans 20 to roomWidth - 20.
      playerY = max(75, min(playerY, 100));
      int depthShift = playerY - 75 >> 1;
      playerX = max(20 - depthShift, min(playerX, LevelData.roomWidth[roomIndex] - 20 + depthShift));
      updateHitbox();
      SpriteData.animate(31, false);
      updateLamp();
   }

   /**
    * Returns the tile value of the first object near the player whose chosen frame box overlaps
    * box, or -1. Only map columns within two cells of the player are scanned, and only tiles of
    * kind 9 whose object kind is 3.
    */
   private final int findObjectHit(int room, int layer, int[] box, boolean nextFrame) {
      int startColumn = max(playerX / SpriteData.cellWidth[floorIndex] - 2, 0);
      int endColumn = min(playerX / SpriteData.cellWidth[floorIndex] + 2, LevelData.roomWidth[room] / SpriteData.cellWidth[floorIndex]);
      for(int row = 0; row < SpriteData.mapRows[floorIndex]; row++) {
         for(int col = startColumn; col < endColumn; col++) {
            byte tile;
            if((tile = SpriteData.tileMap[layer][col + LevelData.roomTileOffset[room] + row * SpriteData.mapStride[floorIndex]]) != -1) {
               byte kind = SpriteData.tileKind[layer][tile];
               short objectId = SpriteData.tileObject[layer][tile];
               if(kind == 9 && SpriteData.objectKind[objectId] == 3) {
                  byte sprite = SpriteData.objectSprite[objectId];
                  int y = row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId] - SpriteData.anchorY[sprite];
                  int x = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - SpriteData.anchorX[sprite];
                  // Uses the first frame of the object's sprite, or the one after it when
                  // nextFrame is set. A wardrobe (sprite 9) with door 18 open uses its third frame
                  // instead.
                  int frame = SpriteData.frameIndex[SpriteData.animFrameStart[sprite]] + (nextFrame ? 1 : 0);
                  if(sprite == 9 && LevelData.doorOpen[18]) {
                     frame = SpriteData.frameIndex[SpriteData.animFrameStart[sprite] + 2];
                  }
                  // The frame must still belong to this sprite, and the two boxes must overlap,
                  // edges included, on both axes.
                  if(frame < SpriteData.frameIndex[SpriteData.animFrameStart[sprite + 1]] && x + SpriteData.frameX[frame] + SpriteData.frameWidth[frame] >= box[0] && box[0] + box[2] >= x + SpriteData.frameX[frame]
                        && y + SpriteData.frameY[frame] + SpriteData.frameHeight[frame] >= box[1] && box[1] + box[3] >= y + SpriteData.frameY[frame]) {
                     // Records where a found item will start flying: the top centre of the frame
                     // before the hit one.
                     int previousFrame = frame - 1;
                     dropX = x + SpriteData.frameX[previousFrame] + (SpriteData.frameWidth[previousFrame] >> 1);
                     dropY = y + SpriteData.frameY[previousFrame];
                     return tile;
                  }
               }
            }
         }
      }
      return -1;
   }

   /**
    * Confirm on the touched object. Door actions name the room behind the door, item actions hand
    * over the first listed item still available, text actions show a line, and puzzle actions run
    * their own logic. found holds the outcome of the last action handled, and 0 shows "Nothing
    * special here."
    */
   private void search() {
      int found = 0;
      if(doorHit != -1) {
         short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
         for(int action = SpriteData.actionStart[objectId]; action < SpriteData.actionStart[objectId + 1]; action++) {
            switch(SpriteData.actionType[action]) {
            case 1:
               {
                  // The room behind the door comes from the next action's parameter; a few door
                  // objects have fixed labels.
                  byte targetRoom = LevelData.doorRoom[SpriteData.actionParam[SpriteData.actionStart[objectId] + 1]];
                  if(objectId == 105 && !LevelData.doorOpen[20]) {
                     showMessage(new StringBuffer().append("Door of Room ").append((floorIndex + 1) * 100 + targetRoom + 1)
                           .append("\n").append("The password is lost.").toString());
                  } else if(objectId == 109) {
                     showMessage("Door of Room 202");
                  } else if(objectId == 110) {
                     showMessage("Door of Room 113");
                  } else if(objectId == 141) {
                     showMessage("Door of Room 301");
                  } else if(objectId == 142) {
                     showMessage("Door of Room 215");
                  } else {
                     showMessage(new StringBuffer().append("Door of Room ").append((floorIndex + 1) * 100 + targetRoom + 1).toString());
                  }
                  found = 1;
                  break;
               }
            case 4:
               // Item lists are handled only from the object's first action. Each listed item is
               // tried in turn until one is picked up.
               if(action == SpriteData.actionStart[objectId]) {
                  int offset = 0;
                  do {
                     byte item;
                     if((item = SpriteData.actionParam[SpriteData.actionStart[objectId] + offset]) != -1 && LevelData.itemKind[item] == 9) {
                        messageTimer = 60;
                        setState((byte)12);
                        showDialog("Anna, \" 408-562?\"", 16, 0);
                        found = 1;
                     }
                     if(pickUpItem(item)) {
                        found = 1;
                        break;
                     }
                     offset++;
                  } while(SpriteData.actionStart[objectId] + offset < SpriteData.actionStart[objectId + 1]);
               }
               break;
            case 6:
               showMessage(LevelData.searchText[SpriteData.actionParam[action]]);
               if(objectId == 8 && LevelData.puzzleSolved[1] || objectId == 16 && LevelData.puzzleSolved[2] || objectId == 18 && LevelData.puzzleSolved[3]) {
                  showMessage("Anna, \" It looks neat now. \"");
               }
               found = 1;
               break;
            case 8:
               found = 1;
               // A solved puzzle falls through to found = 0. Within the switch, continue keeps
               // found at 1 and moves on to the next action.
               if(!LevelData.puzzleSolved[SpriteData.actionParam[action]]) {
                  switch(SpriteData.actionParam[action]) {
                  case 0:
                     found = 0;
                     continue;
                  case 4:
                     // Wardrobe: starts its animation, unlocks door 18 and shows a dialog only
                     // while the door was still shut.
                     wardrobeTick = tick;
                     if(!LevelData.doorOpen[18]) {
                        messageTimer = 60;
                        setState((byte)12);
                        showDialog("Anna, \" Gosh! The wardrobe is swaying!\"\nRoom 112 is unlocked!", 16, 0);
                     }
                     LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
                     trapEndTime = tick + 40;
                     unlockDoor(18);
                     LevelData.puzzleSolved[4] = true;
                     continue;
                  case 5:
                     showMessage("Anna, \" There{s something entangled in the spider web...Let me try to cut it off.\"");
                     continue;
                  case 6:
                     showMessage("Anna, \" It{s hard to open. I should pry it with something else. \"");
                     continue;
                  case 7:
                     showMessage("\"Timeless Moment.\n Analogy of Time.\"");
                     continue;
                  case 8:
                     showMessage("Anna, \" There{s no puppet for this rope. \"");
                     continue;
                  case 9:
                     showMessage("The Warrior{s Sword of Faith goes rusted without the shield.");
                     continue;
                  case 10:
                     showMessage("Anna, \" It{s hard to open. I should pry it with something else. \"");
                     continue;
                  case 11:
                     {
                        pickUpItem((byte)40);
                        LevelData.puzzleCounter[11]++;
                        LevelData.puzzleSolved[11] = true;
                        continue;
                     }
                  // Repeated searches count up: the first two fail, the third gives item 22, and
                  // the fourth gives item 28 and solves the puzzle.
                  case 12:
                     LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] < 3) {
                        showMessage("It is locked! Try again!");
                        continue;
                     }
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] == 3) {
                        pickUpItem((byte)22);
                        continue;
                     }
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] == 4) {
                        pickUpItem((byte)28);
                        LevelData.puzzleSolved[12] = true;
                     }
                     continue;
                  // Same pattern: the third search gives item 15, and any later one marks the
                  // puzzle solved.
                  case 14:
                     LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] < 3) {
                        showMessage("There should be something here! Try again!");
                        continue;
                     }
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] == 3) {
                        pickUpItem((byte)15);
                        continue;
                     }
                     LevelData.puzzleSolved[14] = true;
                     continue;
                  // The first search gives item 34; the second gives item 32 and solves the
                  // puzzle.
                  case 15:
                     LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] == 1) {
                        pickUpItem((byte)34);
                        continue;
                     }
                     if(LevelData.puzzleCounter[SpriteData.actionParam[action]] == 2) {
                        pickUpItem((byte)32);
                        LevelData.puzzleSolved[15] = true;
                     }
                     continue;
                  default:
                     continue;
                  }
               }
               found = 0;
               break;
            default:
               found = 0;
               break;
            }
         }
      }
      if(found == 0) {
         showMessage("Nothing special here.");
      }
   }

   // Item kinds are positive while the item lies in the room and negative once it has been taken.
   private boolean pickUpItem(byte item) {
      // Returns false when the item is already taken or all 30 slots are full. Otherwise the item
      // is marked taken, its icon starts flying from dropX, dropY, and a banner names it.
      if(LevelData.itemKind[item] > 0 && inventoryCount < 30) {
         if(LevelData.itemKind[item] == 13) {
            pagesCollected++;
         }
         if(LevelData.itemKind[item] == 4) {
            bookTitle = "PEDIGREE";
            messageTimer = 60;
            setState((byte)12);
            showDialog("Anna, \"Some pages are missing. \"", 16, 0);
         }
         // Log pages (kinds 24 and 25) and puzzle parts (27) take no slot of their own. They open
         // the book (kind 4) at the matching chapter by setting useItemPressed with the cursor on
         // the book.
         if(LevelData.itemKind[item] != 25 && LevelData.itemKind[item] != 24) {
            if(LevelData.itemKind[item] == 27) {
               chapter = 4;
               heldItem = item;
               heldItemSprite = iconFor(26);
               floatX = dropX - cameraX;
               floatY = dropY;
               LevelData.itemKind[item] = (byte)-LevelData.itemKind[item];
               for(int i = 0; i < inventoryCount; i++) {
                  if(-LevelData.itemKind[inventory[i]] == 4) {
                     inventoryCursor = i;
                  }
               }
               bookTitle = "SHIP PUZZLE";
               useItemPressed = true;
               inventoryScrollTarget = inventoryCursor * 32;
            } else if(LevelData.itemKind[item] == 13 && pagesCollected > 1) {
               heldItem = item;
               heldItemSprite = iconFor(LevelData.itemKind[item]);
               floatX = dropX - cameraX;
               floatY = dropY;
               LevelData.itemKind[item] = (byte)-LevelData.itemKind[item];
               for(int i = 0; i < inventoryCount; i++) {
                  if(-LevelData.itemKind[inventory[i]] == 13) {
                     inventoryCursor = i;
                  }
               }
               inventoryScrollTarget = inventoryCursor * 32;
            } else {
               if(heldItem != -1) {
                  inventory[inventoryCount - 1] = heldItem;
               }
               heldItem = item;
               heldItemSprite = iconFor(LevelData.itemKind[item]);
               floatX = dropX - cameraX;
               floatY = dropY;
               // A normal item takes the next free slot, and the cursor moves onto it.
               inventory[inventoryCount] = item;
               inventoryCursor = inventoryCount;
               inventoryScrollTarget = inventoryCursor * 32;
               inventoryCount++;
               LevelData.itemKind[item] = (byte)-LevelData.itemKind[item];
            }
         } else {
            chapter = LevelData.itemKind[item] == 25 ? 3 : 2;
            heldItem = item;
            heldItemSprite = iconFor(26);
            floatX = dropX - cameraX;
            floatY = dropY;
            LevelData.itemKind[item] = (byte)-LevelData.itemKind[item];
            for(int i = 0; i < inventoryCount; i++) {
               if(-LevelData.itemKind[inventory[i]] == 4) {
                  inventoryCursor = i;
               }
            }
            bookTitle = "LOG BOOK";
            useItemPressed = true;
            inventoryScrollTarget = inventoryCursor * 32;
         }
         // The kind is negative now, so the banner chooses by its negation. Picking up kinds 6 and
         // 7 starts their trap tutorials, each only while its step is still -1.
         switch(-LevelData.itemKind[item]) {
         case 1:
         case 2:
         case 3:
            showMessage(new StringBuffer().append("You{ve got ").append(LevelData.itemName[item]).append("!").toString());
            break;
         case 4:
            showMessage(new StringBuffer().append("You{ve got a torn ").append(LevelData.itemName[item]).append("!").toString());
            break;
         case 5:
         case 14:
            showMessage(new StringBuffer().append("You{ve got a trap, ").append(LevelData.itemDescription[item]).append("!").toString());
            break;
         case 6:
            if(trapSteps[2] == -1) {
               startEvent((byte)2);
            }
            break;
         case 7:
            if(trapSteps[5] == -1) {
               startEvent((byte)5);
            }
            break;
         case 20:
            showMessage("You{ve got a piece of Wire!");
            break;
         case 21:
            showMessage("You{ve got a piece of newspaper!");
            break;
         case 24:
         case 25:
            showMessage("You{ve got a page of the Log Book!");
            break;
         case 27:
            switch(item) {
            case 56:
               showMessage("You{ve got Part 1 of the Ship Puzzle!");
               break;
            case 57:
               showMessage("You{ve got Part 2 of the Ship Puzzle!");
               break;
            case 58:
               showMessage("You{ve got Part 3 of the Ship Puzzle!");
               break;
            case 59:
               showMessage("You{ve got Part 4 of the Ship Puzzle!");
               break;
            case 60:
               showMessage("You{ve got Part 5 of the Ship Puzzle!");
               break;
            default:
               showMessage(new StringBuffer().append("You{ve got ").append(LevelData.itemName[item]).append(" of the Ship Puzzle!")
                     .toString());
               break;
            }
            break;
         default:
            showMessage(new StringBuffer().append("You{ve got a ").append(LevelData.itemName[item]).append("!").toString());
            break;
         }
         if(Sound.isVibrationOn()) {
            Sound.vibrate();
         }
         return true;
      }
      return false;
   }

   /**
    * A 20 by 8 footprint centred on the player's x and 3 px above the feet, used for collisions,
    * door tests and the shadow.
    */
   private void updateHitbox() {
      hitboxes[0] = playerX + (facingLeft ? -10 : -10);
      hitboxes[1] = playerY - 3;
      hitboxes[2] = 20;
      hitboxes[3] = 8;
   }

   /**
    * Takes the lamp point from the current walk frame's offset to the sprite anchor, mirrored when
    * facing left.
    */
   private void updateLamp() {
      short frame = SpriteData.frameIndex[SpriteData.animFrameStart[31] + SpriteData.currentFrame[31]];
      lampX = playerX + (facingLeft ? SpriteData.anchorX[31] - SpriteData.frameX[frame] : SpriteData.frameX[frame] - SpriteData.anchorX[31]);
      lampY = playerY + SpriteData.frameY[frame] - SpriteData.anchorY[31];
   }

   /**
    * Opens a door together with its partner on the other side (doorPair) and plays the unlock
    * sound. lockDoor below closes both without sound.
    */
   private static void unlockDoor(int door) {
      Sound.play(2, false);
      LevelData.doorOpen[door] = true;
      LevelData.doorOpen[LevelData.doorPair[door]] = true;
   }

   private static void lockDoor(int door) {
      LevelData.doorOpen[door] = false;
      LevelData.doorOpen[LevelData.doorPair[door]] = false;
   }

   /**
    * Starts a scripted event at step 0 in state 6 with all key flags cleared.
    */
   private void startEvent(byte event) {
      clearKeys();
      activeTrap = event;
      trapSteps[activeTrap] = 0;
      trapStartTick = tick;
      setState((byte)6);
   }

   /**
    * Moves the player through a door. Stair doors switch floor, some doors start events, the new
    * room's enemies are reset, and the room title and visit ticks are updated.
    */
   private void enterDoor(int objectId) {
      noticeShown = false;
      doorHit = -1;
      ghostSeen = false;
      Sound.stop();
      showingText = false;
      short action = SpriteData.actionStart[objectId];
      byte door = SpriteData.actionParam[action + 1];
      // The room being left records the current tick. A later return with a non-zero gap puts its
      // enemies back at spawn.
      LevelData.roomVisitTick[roomIndex + LevelData.floorRoomStart[floorIndex]] = tick;
      // Stair doors: 25 and 24 link the first two floors, 57 and 56 the second and third.
      // changeFloor loads the new floor and enters the floor-change state.
      if(floorIndex == 0 && door == 25) {
         prevFloor = 0;
         floorIndex = 1;
         roomIndex = 1;
         changeFloor(floorIndex);
      } else if(floorIndex == 1 && door == 24) {
         prevFloor = 1;
         floorIndex = 0;
         roomIndex = 12;
         changeFloor(floorIndex);
      } else if(floorIndex == 1 && door == 57) {
         prevFloor = 1;
         floorIndex = 2;
         roomIndex = 0;
         changeFloor(floorIndex);
      } else if(floorIndex == 2 && door == 56) {
         roomIndex = 14;
         prevFloor = 2;
         floorIndex = 1;
         changeFloor(floorIndex);
      }
      // On the third floor, every enemy comes back to life whenever a door is used.
      if(floorIndex == 2) {
         int enemy = LevelData.floorEnemyStart[floorIndex];
         int slot = 0;
         while(enemy < LevelData.floorEnemyStart[floorIndex + 1]) {
            LevelData.enemyAlive[LevelData.floorEnemyStart[floorIndex] + slot] = true;
            LevelData.enemyState[slot] = 0;
            enemy++;
            slot++;
         }
      }
      if(floorIndex == 0 && door == 13 && LevelData.enemyState[LevelData.roomEnemyStart[7]] != 5) {
         startEvent((byte)9);
         reloadTitle = true;
      } else if(floorIndex == 1 && door == 43 && trapSteps[10] == -1) {
         startEvent((byte)10);
         reloadTitle = true;
      } else if(floorIndex == 2 && door == 65 && trapSteps[11] == -1) {
         lockDoor(65);
         startEvent((byte)11);
         reloadTitle = true;
      } else if(floorIndex == 2 && door == 66 && firstShowing) {
         showDialog("Anna, \"OMG! There{re so many puppets hanging here! \"", 16, 0);
         messageTimer = 60;
         setState((byte)12);
         showingText = true;
         firstShowing = false;
      } else if(floorIndex == 2 && door == 67 && trapSteps[13] == -1) {
         if(trapX == -1 || trapY == -1) {
            trapX = LevelData.roomWidth[roomIndex] / 2;
            bossTargetX = trapX;
            trapY = 81;
            bossTargetY = trapY;
         }
         startEvent((byte)13);
         reloadTitle = true;
         lockDoor(67);
      }
      // The destination room comes from the door table.
      roomIndex = LevelData.doorRoom[door];
      pathLength = LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex];
      for(int i = 0; i < 6; i++) {
         drawOrder[i] = i < pathLength + 2 + 1 ? i : -1;
      }
      // A first visit (visit tick 0) passes 0, which leaves the enemies where they stand.
      resetEnemyPositions(LevelData.roomVisitTick[roomIndex + LevelData.floorRoomStart[floorIndex]] == 0 ? 0 : tick - LevelData.roomVisitTick[roomIndex + LevelData.floorRoomStart[floorIndex]]);
      int enemy = LevelData.roomEnemyStart[roomIndex];
      int slot = 0;
      while(enemy < LevelData.roomEnemyStart[roomIndex + 1]) {
         // Enemies that are neither hit nor dead go back to idle, with their target set to where
         // they stand.
         if(LevelData.enemyState[enemy] <= 3) {
            LevelData.enemyState[enemy] = 0;
            enemyFrame[slot] = 0;
            enemyXs[slot] = LevelData.enemyPosX[enemy];
            enemyYs[slot] = LevelData.enemyPosY[enemy];
         }
         enemy++;
         slot++;
      }
      if(floorIndex == 1) {
         assignEnemyModes();
      }
      playerX = LevelData.doorX[door];
      playerY = LevelData.doorY[door];
      roomCode = new StringBuffer().append("R").append((floorIndex + 1) * 100 + roomIndex + 1).toString();
      // First visit: wave title; entering room 105 starts the tutorial.
      if(LevelData.roomVisitTick[roomIndex + LevelData.floorRoomStart[floorIndex]] == 0) {
         mapMode = 1;
         promptEnd = tick + 25;
         int length = roomCode.length();
         if(roomCodeBytes == null || roomCodeBytes.length != length) {
            roomCodeBytes = new byte[length];
            roomCodeInts = new int[length];
         }
         roomCodeHash = SpriteData.layoutText(SpriteData.bigFontGlyphs, SpriteData.bigFontMetrics, roomCode, roomCodeBytes, roomCodeInts);
         if((floorIndex + 1) * 100 + roomIndex + 1 == 105) {
            startEvent((byte)0);
            reloadTitle = true;
            promptEnd = -1;
         }
      } else {
         mapMode = 2;
         promptEnd = tick + 25;
      }
      LevelData.roomVisitTick[roomIndex + LevelData.floorRoomStart[floorIndex]] = tick;
      clearTrap();
      textEndTick = tick - 1;
      noticeEnd = tick - 1;
      updateCamera(true);
      // The save hint is a dialog with portrait 40, and reloadTitle defers the room title until
      // play resumes.
      if(firstEntry) {
         firstEntry = false;
         messageTimer = 60;
         setState((byte)12);
         showDialog("To save current status, select Vault Book & press 0.", 40, 0);
         promptEnd = trapEndTime + 25;
         reloadTitle = true;
      }
      itemHintTime = -1;
      // promptEnd -1 hides the title for now; setState(1) restarts it later.
      if(reloadTitle) {
         promptEnd = -1;
      }
   }

   /**
    * In rooms 3, 8 and 13 every enemy gets mode 2 and is woken by proximity. Elsewhere each slot
    * gets mode 1 or 2 from GameCanvas.random(2), and updatePlay does not wake mode-1 slots. Wake
    * progress is reset.
    */
   private void assignEnemyModes() {
      for(int i = 0; i < LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex]; i++) {
         if(roomIndex != 3 && roomIndex != 8 && roomIndex != 13) {
            if(GameCanvas.random(2) == 0) {
               enemyModes[i] = 1;
               puzzleCaught[i] = false;
            } else {
               enemyModes[i] = 2;
               puzzleCaught[i] = false;
            }
         } else {
            enemyModes[i] = 2;
            puzzleCaught[i] = false;
         }
         chaseTicks[i] = 0;
      }
   }

   /**
    * Handles the use and cursor keys and the delayed description, then eases the strip scroll.
    */
   private void updateInventory() {
      if(useItemPressed) {
         useItemPressed = false;
         if(inventory[inventoryCursor] != -1) {
            // The strip snaps to the cursor before the use takes effect.
            inventoryScroll = inventoryScrollTarget;
            useItem(inventoryCursor);
         }
         inCutscene = false;
      }
      if(prevItemPressed) {
         prevItemPressed = false;
         if(inventoryCursor > 0) {
            inventoryCursor--;
            inventoryScrollTarget = inventoryCursor * 32;
         }
         // Shows the item name, with a count for a stack of pages, and starts the 20-tick
         // description timer.
         if(inventory[inventoryCursor] != -1) {
            if(-LevelData.itemKind[inventory[inventoryCursor]] == 13 && pagesCollected > 1) {
               showMessage(new StringBuffer().append(LevelData.itemName[inventory[inventoryCursor]]).append(" x ").append(pagesCollected).toString());
            } else {
               showMessage(LevelData.itemName[inventory[inventoryCursor]]);
            }
            itemHintTime = tick;
         }
      } else if(nextItemPressed) {
         nextItemPressed = false;
         if(inventoryCursor < inventoryCount - 1) {
            inventoryCursor++;
            inventoryScrollTarget = inventoryCursor * 32;
         }
         if(inventory[inventoryCursor] != -1) {
            if(-LevelData.itemKind[inventory[inventoryCursor]] == 13 && pagesCollected > 1) {
               showMessage(new StringBuffer().append(LevelData.itemName[inventory[inventoryCursor]]).append(" x ").append(pagesCollected).toString());
            } else {
               showMessage(LevelData.itemName[inventory[inventoryCursor]]);
            }
            itemHintTime = tick;
         }
      }
      // showMessage clears itemHintTime itself, so the description appears once.
      if(itemHintTime != -1 && tick - itemHintTime > 20) {
         showMessage(LevelData.itemDescription[inventory[inventoryCursor]]);
         if(tick - itemHintTime > 20) {
            itemHintTime = -1;
         }
      }
      // Moves a third of the gap and at least 1 px, so from 0 to 32 the steps are 10, 7, 5, 3, 2,
      // 1 and so on.
      if(inventoryScrollTarget > inventoryScroll) {
         inventoryScroll += max((inventoryScrollTarget - inventoryScroll) / 3, 1);
         return;
      }
      if(inventoryScrollTarget < inventoryScroll) {
         inventoryScroll += min((inventoryScrollTarget - inventoryScroll) / 3, -1);
      }
   }

   /**
    * Applies the item in the given slot according to its kind (the negated item kind), often to
    * the touched object. Consumed items are removed and the list closes up. Nothing happens while
    * grabbed, dying or dead (mode 3 and above).
    */
   private void useItem(int slot) {
      if(playerMode >= 3) {
         return;
      }
      int consumed = 0;
      switch(-LevelData.itemKind[inventory[slot]]) {
      case 1:
      case 2:
      case 3:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(SpriteData.actionStart[objectId + 1] == SpriteData.actionStart[objectId]) {
               return;
            }
            if(SpriteData.actionType[action] == 1) {
               // A key opens the door whose action parameter equals the key's itemParam.
               if(LevelData.itemParam[inventory[slot]] == SpriteData.actionParam[action]) {
                  if(SpriteData.objectSprite[objectId] == 29) {
                     roomSafeTick = tick;
                  }
                  unlockDoor(SpriteData.actionParam[action]);
                  byte targetRoom = LevelData.doorRoom[SpriteData.actionParam[SpriteData.actionStart[objectId] + 1]];
                  showMessage(new StringBuffer().append("Room ").append((floorIndex + 1) * 100 + targetRoom + 1).append(" is unlocked.")
                        .toString());
                  consumed = 1;
                  break;
               }
               if(LevelData.itemParam[inventory[slot]] == 34 && SpriteData.actionParam[action] == 31) {
                  showDialog("Anna, \"The key does not match! Is there another door for Room 205?\"", 16, 0);
                  messageTimer = 60;
                  setState((byte)12);
                  break;
               }
               if(!LevelData.doorOpen[SpriteData.actionParam[action]]) {
                  showMessage("Locked.");
               }
            }
         }
         break;
      case 4:
         // Book: opens the page of the current chapter.
         textEndTick = -1;
         promptEnd = -1;
         switch(chapter) {
         case 1:
            bookTitle = "PEDIGREE";
            openBook("The Mansion is belonged to the Browns since 1850.\nThe Browns own a factory. Female members in the Browns family also work in the factory.\nThe Browns love to travel in Christmas time.");
            break;
         case 2:
            bookTitle = "LOG BOOK";
            openBook("23 December 1895\nWeather: Breezy/ 85}\nThe area is subject to a strong south-western wind at night. It is necessary to take this into consideration when picking an anchoring location.");
            break;
         case 3:
            bookTitle = "LOG BOOK";
            openBook("24 December 1895\nWeather: High Clouds/ 57}\nIt was a pale and very cloudy Christmas Eve. The ship speeds down to 4 knots or less. The sea is still raging. The chef prepared a great Christmas dinner for me and the other passengers. ");
            break;
         case 4:
            bookTitle = "SHIP PUZZLE";
            openBook("PUZZLE COLLECTION");
            break;
         default:
            break;
         }
         break;
      case 5:
      case 6:
      case 7:
         placeTrap(inventory[slot]);
         break;
      case 8:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(SpriteData.actionType[action] == 8 && SpriteData.actionParam[action] == 0) {
               LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
               consumed = 1;
               // Puzzle 0 counts uses; the second use gives item 2.
               if(LevelData.puzzleCounter[SpriteData.actionParam[action]] == 2) {
                  pickUpItem((byte)2);
               }
            }
         }
         break;
      case 9:
         showMessage(LevelData.itemDescription[31]);
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 105) {
               consumed = 1;
               unlockDoor(SpriteData.actionParam[action]);
               byte targetRoom = LevelData.doorRoom[SpriteData.actionParam[SpriteData.actionStart[objectId] + 1]];
               showMessage(new StringBuffer().append("Room ").append((floorIndex + 1) * 100 + targetRoom + 1).append(" is unlocked.")
                     .toString());
            }
         }
         break;
      case 10:
         setState((byte)5);
         break;
      case 11:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 32) {
               consumed = 1;
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               pickUpItem((byte)9);
            }
         }
         break;
      case 12:
         {
            // Save: refused on the third floor and in any room with a living enemy (state below
            // 4).
            if(floorIndex == 2) {
               showDialog("You are not allowed to save on 3/F. Please go to 2/F if you want to save.", 40, 0);
               trapEndTime = tick + 40;
               showingText = true;
               return;
            }
            showMessage("Game Status Saved");
            int enemy = LevelData.roomEnemyStart[roomIndex];
            for(; enemy < LevelData.roomEnemyStart[roomIndex + 1]; enemy++) {
               if(LevelData.enemyState[enemy] < 4) {
                  showMessage("It is not allowed to save in room with evils.");
                  return;
               }
            }
            saveGame();
            break;
         }
      case 13:
         // Medical pages heal 50 each, capped at 100 (70 becomes 100). The slot is freed when the
         // last page is used. At full life nothing happens.
         if(life < 100) {
            pagesCollected--;
            showMessage("Life Retrieved.");
            life = min(100, life + 50);
            if(pagesCollected == 0) {
               consumed = 1;
            }
         }
         break;
      case 15:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 37) {
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
               consumed = 1;
               if(!LevelData.doorOpen[27]) {
                  showDialog("Anna, \"It seems like a door nearby opened.\"", 16, 0);
                  messageTimer = 60;
                  setState((byte)12);
               }
               unlockDoor(27);
               showMessage("Room 201 is unlocked!");
            }
         }
         break;
      case 16:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 29) {
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
               consumed = 1;
               pickUpItem((byte)41);
               messageTimer = 60;
               setState((byte)12);
               showDialog("Evil Puppet, \" Death! A fool{s excuse for sins. DIE TODAY! \"", 28, 0);
            }
         }
         break;
      case 17:
      case 18:
      case 19:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 8 || objectId == 16 || objectId == 18) {
               // Bookshelf puzzles 1 to 3 each take the book of kind 16 plus the puzzle number;
               // kind 18 fits puzzle 2.
               if(SpriteData.actionParam[action] == -LevelData.itemKind[inventory[slot]] - 17 + 1) {
                  LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
                  consumed = 1;
                  LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
                  showMessage("Anna, \" It looks neat now. \"");
               } else if(LevelData.puzzleSolved[SpriteData.actionParam[action]]) {
                  showMessage("Anna, \" It looks neat now. \"");
               } else {
                  showMessage("Anna,  \" The book is not very right here. \"");
               }
            }
            // Once all three shelves are solved, items 6, 7 and 30 are given; later uses find them
            // already taken.
            if(LevelData.puzzleSolved[1] && LevelData.puzzleSolved[2] && LevelData.puzzleSolved[3]) {
               pickUpItem((byte)6);
               pickUpItem((byte)7);
               pickUpItem((byte)30);
               showMessage("All bookshelves are neat now.\nYou{ve got Key 108, Key 113!\n+You{ve got a knife!");
               textEndTick = tick + 120;
            }
         }
         break;
      case 20:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 20) {
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               pickUpItem((byte)11);
               pickUpItem((byte)12);
               showMessage("You{ve got Key 204, Key 205!");
               break;
            }
            if(objectId == 44) {
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               pickUpItem((byte)16);
            }
         }
         break;
      case 21:
         openBook("26 December 1895\n500 died in the Christmas Shipwreck.\n\nThe ship, named Hope, rapidly filled with water, the cargo shifted, spilling some of it into the sea. ...The captain and passengers took refuge in a small rowboat... but it also sunk... 500 people died. Only a 8 year old girl had survived. ");
         bookTitle = "Newspaper";
         break;
      case 22:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 40) {
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
               consumed = 1;
               unlockDoor(44);
               showMessage("Room 210 is unlocked!");
               messageTimer = 60;
               setState((byte)12);
               showDialog("Anna, \" It seems like a door nearby opened.\"", 16, 0);
               unlockDoor(44);
            }
         }
         break;
      case 23:
         if(doorHit != -1) {
            short objectId = SpriteData.tileObject[floorIndex * 2][doorHit];
            short action = SpriteData.actionStart[objectId];
            if(objectId == 53) {
               flash(16777215);
               showDialog("The summit of the puppet is bound. The crisis of puppets is settled.", -1, -1);
               messageTimer = 60;
               setState((byte)12);
               LevelData.puzzleSolved[SpriteData.actionParam[action]] = true;
               LevelData.puzzleCounter[SpriteData.actionParam[action]]++;
               consumed = 1;
               pickUpItem((byte)55);
               System.out.println(new StringBuffer().append("reloadtitle ").append(reloadTitle).toString());
               reloadTitle = false;
            }
         }
         break;
      case 24:
         openBook("24 December 1895\nWeather: High Clouds/ 57}\nIt was a pale and very cloudy Christmas Eve. The ship speeds down to 4 knots or less. The sea is still raging. The chef prepared a great Christmas dinner for me and the other passengers. ");
         break;
      case 25:
         openBook("23 December 1895\nWeather: Breezy/ 85}\nThe area is subject to a strong south-western wind at night. It is necessary to take this into consideration when picking an anchoring location.");
         break;
      case 26:
         // The ghost item works on an enemy less than 36 px away in x and 5 px in y. That enemy
         // enters the hit state and gives item 8.
         for(int enemy = LevelData.roomEnemyStart[roomIndex]; enemy < LevelData.roomEnemyStart[roomIndex + 1]; enemy++) {
            if(playerX - 20 < LevelData.enemyPosX[enemy] + 16 && playerX + 20 > LevelData.enemyPosX[enemy] - 16 && playerY < LevelData.enemyPosY[enemy] + 5 && playerY > LevelData.enemyPosY[enemy] - 5) {
               LevelData.enemyState[enemy] = 4;
               trapHitTime = tick + 10;
               consumed = 1;
               pickUpItem((byte)8);
               showDialog("Ghost, \"Thanks! I hope I will meet Miss Brown in another world.\"", -1, -1);
               messageTimer = 60;
               setState((byte)12);
               showingText = true;
            }
         }
         break;
      default:
         break;
      }
      // Removal shifts later slots down by one, clears the last, and moves the cursor back one
      // slot when it can.
      if(consumed != 0) {
         int i;
         for(i = slot; i < inventoryCount - 1; i++) {
            inventory[i] = inventory[i + 1];
         }
         inventory[i] = -1;
         inventoryCount--;
         if(inventoryCursor > 0) {
            inventoryCursor--;
            inventoryScrollTarget = inventoryCursor * 32;
         }
      }
   }

   /**
    * Places the trap of the given item in front of the player and enters set-up mode. With
    * itemParam 3010, set-up lasts 10 ticks and the trap fires 3 ticks after that.
    */
   private void placeTrap(int item) {
      clearTrap();
      trapType = -LevelData.itemKind[item];
      // The item parameter holds the set-up time below 1000 and the trigger delay in thousands.
      trapDuration = LevelData.itemParam[item] % 1000;
      trapStartTime = tick + trapDuration;
      trapTriggerTime = trapStartTime + LevelData.itemParam[item] / 1000;
      trapArmed = true;
      switch(trapType) {
      case 5:
         trapW = SpriteData.animWidth[0];
         trapH = 10;
         break;
      case 6:
         trapW = SpriteData.animWidth[1];
         trapH = 14;
         break;
      case 7:
         trapW = SpriteData.animWidth[2];
         trapH = 10;
         // Kind 7 waits unarmed until an enemy steps into it.
         trapArmed = false;
         break;
      default:
         break;
      }
      // The centre lies trapW / 2 beyond the footprint on the side the player faces.
      trapCenterX = hitboxes[0] + (facingLeft ? -trapW / 2 : hitboxes[2] + trapW / 2);
      trapCenterY = playerY;
      setPlayerMode(2);
   }

   /**
    * Wraps the text to fit beside the scroll arrows and opens the book state at its top.
    */
   private void openBook(String text) {
      pageLines = trapSpecSecond.wrap(text.toCharArray(), 98 - SpriteData.imageWidth[6]);
      pageCount = pageLines.length;
      pageScroll = 0;
      setState((byte)4);
   }

   /**
    * Shows a full-width banner for 40 ticks, hiding the room title and any pending item
    * description.
    */
   private void showMessage(String text) {
      messageLines = trapSpecSecond.wrap(text.toCharArray(), 128);
      messageLineCount = messageLines.length;
      messageScroll = 0;
      textEndTick = tick + 40;
      promptEnd = -1;
      itemHintTime = -1;
   }

   private void setProgress(int value, String text, int color) {
      promptDuration = value;
      promptText = text;
      promptColor = color;
   }

   /**
    * Drops every input flag; events call it so only the script's presses act.
    */
   private void clearKeys() {
      menuPressed = false;
      actionPressed = false;
      downPressed = false;
      upPressed = false;
      confirmPressed = false;
      rightPressed = false;
      leftPressed = false;
      useItemPressed = false;
      nextItemPressed = false;
      prevItemPressed = false;
   }

   private void flash(int color) {
      flashColor = color;
      flashPending = true;
   }

   /**
    * Records the old state as prevState, runs exit work for it and entry work for the new one,
    * then switches.
    */
   public final void setState(byte newState) {
      prevState = state;
      switch(prevState) {
      // Leaving the intro marks the start room as visited (value 1) and stops the intro music.
      case 0:
         LevelData.roomVisitTick[LevelData.floorRoomStart[floorIndex] + 0] = 1;
         Sound.stop();
         break;
      case 4:
         // Pages are kept when going to pause so the book can reopen where it was.
         if(newState != 7) {
            pageLines = null;
         }
         break;
      case 12:
         // A banner hidden by the dialog gets 40 more ticks.
         if(noticeShown) {
            textEndTick = tick + 40;
            noticeShown = false;
         }
         break;
      default:
         break;
      }
      switch(newState) {
      case 1:
         // Play: a deferred room title restarts for 25 ticks, and keys are cleared so presses from
         // the previous state do not carry over.
         if(reloadTitle) {
            promptEnd = tick + 25;
            reloadTitle = false;
         }
         clearKeys();
         break;
      case 3:
         // Coming from pause, the wipe is skipped by backdating 10 ticks.
         if(prevState == 7) {
            stateStartTick = tick - 10;
         } else {
            stateStartTick = tick;
         }
         // Going up starts the walk at the bottom left; going down starts at the top right.
         transitionX = prevFloor < floorIndex ? 0 : 128;
         transitionY = prevFloor < floorIndex ? 87 : 48;
         inCutscene = false;
         break;
      case 4:
         // Coming from pause, the book opens at full height (20 * 20 px); otherwise its animation
         // starts at 0.
         if(prevState == 7) {
            stateStartTick = 20;
         } else {
            panelHeight = 0;
            stateStartTick = 0;
         }
         inCutscene = false;
         flashPending = false;
         break;
      case 5:
         inCutscene = false;
         flashPending = false;
         centerMap();
         break;
      case 6:
         // Events other than 0, 3, 6 and 7 snap the inventory strip to its target.
         if(activeTrap != 0 && activeTrap != 3 && activeTrap != 6 && activeTrap != 7) {
            inventoryScroll = inventoryScrollTarget;
         }
         // Events raise the walking speed to 6.
         moveSpeed = 6;
         itemHintTime = -1;
         textEndTick = -1;
         break;
      case 7:
         menuCursor = 0;
         break;
      case 8:
         pageLines = trapSpecSecond.wrap("Escape from the Mansion and fight against the evils. Collect clues and items to unfold the plot and evoke Anna{s lost memory.\n\n2/Up : Move Up\n8/ Down: Move Down\n4/ Left: Move Left\n6/ Right: Move Righ\n5/Fire : Struggle to Free from Attack/ Search\n\n*: Previous Item\n#: Next Item\n0:  Use Item/ Apply Trap\n\nLeft Soft Key: Back to Title\nRight Softkey : Pause"
               .toCharArray(), 98);
         pageCount = pageLines.length;
         pageScroll = 0;
         break;
      case 9:
         menuCursor = 0;
         break;
      case 10:
         {
            // Coming from pause, the ending skips its delay and wipe by backdating 30 ticks and
            // keeps its scroll position.
            if(prevState == 7) {
               stateStartTick = tick - 30;
            } else {
               stateStartTick = tick;
               pageScroll = 0;
            }
            String ending;
            // The ending text depends on whether all five puzzle parts were collected.
            if(LevelData.itemKind[56] < 0 && LevelData.itemKind[57] < 0 && LevelData.itemKind[58] < 0 && LevelData.itemKind[59] < 0 && LevelData.itemKind[60] < 0) {
               ending = "\nAnna got out of the Mansion safely.\nHer memory of her tragic past in the shipwreck was awakened.\nShe could not believe how lucky she was to be alive today. She became very positive and treasured her invaluable life.\nShe still could not believe her surreal experience in the Mansions...and the Mansion could no longer be found!\n\n   Thanks for Playing!";
            } else {
               ending = "\n Anna was dragged into tangled thoughts about her past, present and the future.\nShe lost her memory in the morning and recalled it at night.\nHer misery continues every day.\nAnna was locked in the Mansions and could not leave....forever.\n\n   Thanks for Playing!";
            }
            pageTimer = textHeight;
            pageLines = trapSpecSecond.wrap(ending.toCharArray(), 118);
            pageCount = pageLines.length;
            break;
         }
      case 11:
         confirmPressed = false;
         pageTimer = textHeight;
         pageLines = trapSpecSecond.wrap("CREDITS\n\nPublisher & Developer:\nExample Games\n\nGame Design:\nAlex Reed\n\nGame Development:\nSam Porter\nJo Carter\nMax Hale\n\nGraphic Design:\nAlex Reed\nLee Morgan\n\nMusic:\nPat Quinn\n\nScript:\nDana Fox\n\n\nThank you for playing.\nExample Games ( c ) 2007."
               .toCharArray(), 98);
         pageCount = pageLines.length;
         // Credits keep their scroll position unless they come from play, an event or the ending.
         if(prevState != 1 && prevState != 6 && prevState != 10) {
            break;
         }
         pageScroll = 0;
         break;
      case 12:
         inCutscene = false;
         itemHintTime = -1;
         // A banner still showing when a dialog opens is hidden and, unless the dialog comes from
         // an event, flagged to return afterwards.
         if(textEndTick - tick > 0) {
            textEndTick = -1;
            if(prevState != 6) {
               noticeShown = true;
            }
         }
         break;
      default:
         break;
      }
      state = newState;
   }

   /**
    * Changes the player mode with its side effects.
    */
   private void setPlayerMode(int mode) {
      switch(mode) {
      case 0:
         // Freed from a grab: hides the bar and starts a 30-tick grace period.
         if(playerMode == 3) {
            promptDuration = 0;
            noticeEnd = tick + 30;
         }
         SpriteData.currentFrame[31] = 3;
         updateLamp();
         break;
      case 1:
         SpriteData.currentFrame[31] = 3;
         // Starting to walk already moves on the same tick.
         movePlayer();
         break;
      case 3:
         fearMeter = 50;
         // A grab during set-up loses the trap.
         if(tick < trapStartTime) {
            clearTrap();
         }
         break;
      case 5:
         clearTrap();
         break;
      case 6:
         SpriteData.currentFrame[33] = 0;
         // Dead: the game over screen takes over.
         setState((byte)9);
         break;
      default:
         break;
      }
      playerMode = mode;
   }

   private void updateAmbient() {
      SpriteData.animate(4, false);
      frameCount++;
      if(ghostTimer == -1) {
         // The idle candle frames alternate between 3 and 4 every 6 updates. When
         // GameCanvas.random(100) returns below 1, their full animation starts and runs until it
         // finishes.
         SpriteData.currentFrame[21] = 3 + frameCount / 6 % 2;
         SpriteData.currentFrame[22] = 3 + frameCount / 6 % 2;
         if(GameCanvas.random(100) < 1) {
            ghostTimer = tick;
            ghostVisible = tick % 2 == 0;
         }
      } else {
         if(SpriteData.animFinished[21]) {
            ghostTimer = -1;
            SpriteData.restartAnimation(21);
            SpriteData.currentFrame[21] = 3 + frameCount / 6 % 2;
         }
         if(SpriteData.animFinished[22]) {
            ghostTimer = -1;
            SpriteData.restartAnimation(22);
            SpriteData.currentFrame[22] = 3 + frameCount / 6 % 2;
         }
         SpriteData.animate(21, ghostVisible);
         SpriteData.animate(22, ghostVisible);
      }
      // Random lightning flashes.
      if(ghostAppearTime == -1) {
         // A strike starts when random(200) returns below 1. While it lasts, a value below 30 from
         // random(100) re-strikes, and it ends two ticks after the last strike.
         if(GameCanvas.random(200) < 1) {
            ghostAppearTime = tick;
            inCutscene = true;
            return;
         }
      } else {
         if(tick - ghostAppearTime > 2) {
            ghostAppearTime = -1;
            inCutscene = false;
            return;
         }
         if(GameCanvas.random(100) < 30) {
            ghostAppearTime = tick;
            inCutscene = true;
         }
      }
   }

   /**
    * Trap timing. During set-up it shows a countdown bar. Once the firing tick arrives while
    * armed, the animation plays once and the hit span follows its frames; at the end the trap is
    * removed.
    */
   private void updateTrap() {
      if(trapTriggerTime != -1) {
         if(tick <= trapStartTime) {
            // The bar counts down; with 10 ticks of set-up ending at tick 110, tick 105 shows (5 *
            // 100) / 10 = 50.
            setProgress((trapStartTime - tick) * 100 / trapDuration, "Setting up trap", 16776960);
            return;
         }
         if(tick >= trapTriggerTime && trapArmed) {
            int anim = -1;
            switch(trapType) {
            case 5:
               anim = 0;
               break;
            case 6:
               anim = 1;
               break;
            case 7:
               anim = 2;
               break;
            default:
               break;
            }
            // The animation restarts on the exact firing tick.
            if(tick == trapTriggerTime) {
               SpriteData.restartAnimation(anim);
            } else if(SpriteData.animFinished[anim]) {
               clearTrap();
               SpriteData.currentFrame[anim] = 0;
               trapArmed = false;
            } else {
               SpriteData.animate(anim, false);
            }
            short frame;
            if((frame = SpriteData.frameIndex[SpriteData.animFrameStart[anim] + SpriteData.currentFrame[anim]]) < SpriteData.frameIndex[SpriteData.animFrameStart[anim] + SpriteData.currentFrame[anim] + 1]) {
               trapLeft = trapCenterX - SpriteData.anchorX[anim] + SpriteData.frameX[frame];
               trapRight = trapLeft + SpriteData.frameWidth[frame];
            }
            // Frame 8 of trap animation 0 has no hitting part.
            if(anim == 0 && SpriteData.currentFrame[anim] == 8) {
               trapRight = -1;
               trapLeft = -1;
            }
         }
      }
   }

   /**
    * A trapTriggerTime of -1 means no trap is on the floor.
    */
   private void clearTrap() {
      trapCenterY = -1;
      trapCenterX = -1;
      trapTriggerTime = -1;
      trapRight = -1;
      trapLeft = -1;
   }

   /**
    * Enemy logic for the current room: 0 wander, 1 chase, 2 grabbing, 3 retreat, 4 hit, 5 dead.
    * Enemies freeze during the listed events and their dialogs, and during tutorial steps 0, 8 and
    * 9.
    */
   private void updateEnemies() {
      if((state != 6 && state != 12 || activeTrap != 0 || trapSteps[0] != 0 && trapSteps[0] != 9 && trapSteps[0] != 8) && (state != 6 && state != 12
            || activeTrap != 9 && activeTrap != 1 && activeTrap != 3 && activeTrap != 10 && activeTrap != 4 && activeTrap != 6 && activeTrap != 7 && activeTrap != 11 && activeTrap != 12 && activeTrap != 13)) {
         int enemy = LevelData.roomEnemyStart[roomIndex];
         int slot = 0;
         while(enemy < LevelData.roomEnemyStart[roomIndex + 1]) {
            // On the second floor, only awake slots act.
            if(floorIndex != 1 || puzzleCaught[slot]) {
               // In the ghost room 108 the enemy is held idle, and the tests below never let it
               // chase or grab.
               if(floorIndex == 0 && roomIndex == 7 && LevelData.enemyState[enemy] != 4 && LevelData.enemyState[enemy] != 5) {
                  LevelData.enemyState[enemy] = 0;
               }
               int speed = 0;
               switch(LevelData.enemyState[enemy]) {
               case 0:
                  // An idle enemy starts chasing when the player is not grabbed and is within 64
                  // px in the direction the enemy faces.
                  if(playerMode <= 2 && (floorIndex != 0 || roomIndex != 7) && (LevelData.enemyPosX[enemy] > playerX && enemyFacingLeft[slot] && LevelData.enemyPosX[enemy] < playerX + 64
                        || LevelData.enemyPosX[enemy] < playerX && !enemyFacingLeft[slot] && LevelData.enemyPosX[enemy] > playerX - 64)) {
                     LevelData.enemyState[enemy] = 1;
                     enemyXs[slot] = facingLeft ? max(0, playerX) : min(LevelData.roomWidth[roomIndex], playerX);
                     enemyYs[slot] = playerY;
                     speed = 2;
                     break;
                  }
                  // On reaching its target, a wanderer picks a new x in a 42 px window around
                  // itself, kept inside the room, and a new y.
                  if(LevelData.enemyPosX[enemy] == enemyXs[slot] && LevelData.enemyPosY[enemy] == enemyYs[slot]) {
                     enemyXs[slot] = GameCanvas.random(42) + min(max(LevelData.enemyPosX[enemy] - 21, 0), LevelData.roomWidth[roomIndex] - 42);
                     enemyYs[slot] = 75 + GameCanvas.random(25);
                  }
                  speed = 1;
                  break;
               case 1:
                  // Chasers give up once the player is already grabbed.
                  if(playerMode >= 3) {
                     LevelData.enemyState[enemy] = 0;
                  }
                  if(LevelData.enemyPosX[enemy] == enemyXs[slot] && LevelData.enemyPosY[enemy] == enemyYs[slot]) {
                     enemyXs[slot] = facingLeft ? max(0, playerX) : min(LevelData.roomWidth[roomIndex] - 16, playerX);
                     enemyYs[slot] = playerY;
                  }
                  speed = 2;
                  break;
               case 2:
                  enemyXs[slot] = LevelData.enemyPosX[enemy];
                  enemyYs[slot] = LevelData.enemyPosY[enemy];
                  // When the player is freed or dying, the grabber retreats.
                  if(playerMode <= 2) {
                     LevelData.enemyState[enemy] = 3;
                     enemyFrame[slot] = 0;
                  }
                  if(playerMode == 5) {
                     LevelData.enemyState[enemy] = 3;
                     enemyFrame[slot] = 0;
                  }
                  break;
               case 3:
                  LevelData.enemyPosX[enemy] = (short)(enemyFacingLeft[slot] ? max(0, LevelData.enemyPosX[enemy] + 4) : min(LevelData.roomWidth[roomIndex], LevelData.enemyPosX[enemy] - 4));
                  break;
               case 4:
                  if(tick > trapHitTime) {
                     LevelData.enemyState[enemy] = 5;
                     LevelData.enemyAlive[LevelData.floorEnemyStart[floorIndex] + enemy] = false;
                  }
                  break;
               default:
                  break;
               }
               // Enemies in room 303 move twice as fast.
               if(floorIndex == 2 && roomIndex == 2) {
                  speed *= 2;
               }
               // Trap hit test, with the enemy's x shifted by an offset that depends on the trap
               // kind and the enemy's facing.
               if(trapTriggerTime != -1 && LevelData.enemyState[enemy] <= 3 && (floorIndex != 0 || roomIndex != 7)) {
                  int trapOffset = 0;
                  switch(trapType) {
                  case 5:
                     trapOffset = enemyFacingLeft[slot] ? 2 : -2;
                     break;
                  case 6:
                     trapOffset = enemyFacingLeft[slot] ? -5 : 5;
                     break;
                  case 7:
                     trapOffset = enemyFacingLeft[slot] ? 12 : -12;
                     break;
                  default:
                     break;
                  }
                  // The death trap arms when an enemy's shifted x and its y fall within half the
                  // trap's size of its centre, and it fires on the next tick.
                  if(trapType == 7 && tick > trapTriggerTime && !trapArmed) {
                     if(abs(LevelData.enemyPosX[enemy] + trapOffset - trapCenterX) < trapW / 2 && abs(LevelData.enemyPosY[enemy] - trapCenterY) < trapH / 2) {
                        trapArmed = true;
                        trapTriggerTime = tick + 1;
                     }
                  } else if(tick >= trapTriggerTime && trapArmed && LevelData.enemyPosX[enemy] + trapOffset + (trapType == 6 ? 0 : 10) >= trapLeft
                        && LevelData.enemyPosX[enemy] + trapOffset - (trapType == 6 ? 0 : 10) <= trapRight && abs(LevelData.enemyPosY[enemy] - trapCenterY) < trapH / 2
                        && (floorIndex != 2 || trapType == 7)) {
                     Sound.play(3, false);
                     if(LevelData.enemyState[enemy] == 2) {
                        setPlayerMode(0);
                     }
                     LevelData.enemyState[enemy] = 4;
                     trapHitTime = tick + 10;
                  }
               }
               switch(LevelData.enemyState[enemy]) {
               case 0:
               case 1:
                  {
                     if(abs(LevelData.enemyPosX[enemy] - playerX) < 80 & !ghostSeen) {
                        ghostSeen = true;
                     }
                     // During the grace period, chasers aim 15 px beyond the player on the side
                     // the player faces.
                     if(tick <= noticeEnd) {
                        enemyXs[slot] = facingLeft ? max(0, playerX - 15) : min(LevelData.roomWidth[roomIndex] - 16, playerX + 15);
                        enemyYs[slot] = playerY;
                     }
                     // The enemy moves at most speed px per axis toward its target.
                     int stepX = enemyXs[slot] > LevelData.enemyPosX[enemy] ? min(enemyXs[slot] - LevelData.enemyPosX[enemy], speed) : max(enemyXs[slot] - LevelData.enemyPosX[enemy], -speed);
                     int stepY = enemyYs[slot] > LevelData.enemyPosY[enemy] ? min(enemyYs[slot] - LevelData.enemyPosY[enemy], speed) : max(enemyYs[slot] - LevelData.enemyPosY[enemy], -speed);
                     LevelData.enemyPosX[enemy] += stepX;
                     LevelData.enemyPosY[enemy] = max(75, min(LevelData.enemyPosY[enemy] + stepY, 100)) + GameCanvas.random(2) - 1;
                     if(stepX != 0) {
                        enemyFacingLeft[slot] = stepX < 0;
                     }
                     // Grab: within 16 px in x and 5 px in y, outside the grace period. The enemy
                     // is placed 25 px beside the player (left when it came from the left and
                     // there is room, otherwise right), the player turns to face it and becomes
                     // grabbed.
                     if(playerMode <= 2 && tick > noticeEnd && (floorIndex != 0 || roomIndex != 7) && playerX < LevelData.enemyPosX[enemy] + 16 && playerX > LevelData.enemyPosX[enemy] - 16
                           && playerY < LevelData.enemyPosY[enemy] + 5 && playerY > LevelData.enemyPosY[enemy] - 5) {
                        LevelData.enemyState[enemy] = 2;
                        enemyFrame[slot] = 0;
                        if(LevelData.enemyPosX[enemy] < playerX && playerX - 10 >= 0 || LevelData.enemyPosX[enemy] >= playerX && playerX + 10 > LevelData.roomWidth[roomIndex]) {
                           LevelData.enemyPosX[enemy] = (short)(playerX - 25);
                           LevelData.enemyPosY[enemy] = playerY - 2;
                           enemyFacingLeft[slot] = false;
                        } else {
                           LevelData.enemyPosX[enemy] = (short)(playerX + 25);
                           LevelData.enemyPosY[enemy] = playerY - 2;
                           enemyFacingLeft[slot] = true;
                        }
                        facingLeft = !enemyFacingLeft[slot];
                        updateHitbox();
                        updateLamp();
                        setPlayerMode(3);
                     }
                     // An enemy that did not move keeps its frame.
                     if(stepX == 0 && stepY == 0) {
                        break;
                     }
                     // Frame counts are the sprite lengths from the animation start table: 36
                     // walking, 34 grabbing, 37 retreating. The retreat ends after one loop.
                     enemyFrame[slot]++;
                     if(enemyFrame[slot] == SpriteData.animFrameStart[37] - SpriteData.animFrameStart[36]) {
                        enemyFrame[slot] = 0;
                     }
                     break;
                  }
               case 2:
                  enemyFrame[slot]++;
                  if(enemyFrame[slot] == SpriteData.animFrameStart[35] - SpriteData.animFrameStart[34]) {
                     enemyFrame[slot] = 0;
                  }
                  break;
               case 3:
                  enemyFrame[slot]++;
                  if(enemyFrame[slot] == SpriteData.animFrameStart[38] - SpriteData.animFrameStart[37]) {
                     enemyFrame[slot] = 0;
                     LevelData.enemyState[enemy] = 0;
                  }
                  break;
               default:
                  break;
               }
               // Room-clear rewards, tested on every pass of the loop: keys 106 and 107, unlocked
               // doors, and the key-gift event of room 303.
               if(floorIndex == 0 && roomIndex == 2 && allEnemiesDefeated() && LevelData.itemKind[4] > 0) {
                  pickUpItem((byte)4);
                  pickUpItem((byte)5);
                  unlockDoor(5);
                  showMessage("You{ve got  Key 106, Key 107!");
               } else if(floorIndex == 1 && roomIndex == 3 && allEnemiesDefeated() && !LevelData.doorOpen[30]) {
                  unlockDoor(32);
                  unlockDoor(36);
               } else if(floorIndex == 1 && roomIndex == 13 && allEnemiesDefeated() && !LevelData.doorOpen[54]) {
                  unlockDoor(54);
                  showMessage("Room 215 Unlocked.");
               } else if(floorIndex == 1 && roomIndex == 8 && allEnemiesDefeated() && !LevelData.doorOpen[42]) {
                  unlockDoor(42);
                  if(hasKnife) {
                     unlockDoor(44);
                  }
               } else if(floorIndex == 2 && roomIndex == 3 && allEnemiesDefeated() && !LevelData.doorOpen[62]) {
                  unlockDoor(62);
                  unlockDoor(63);
               } else if(floorIndex == 2 && roomIndex == 0) {
                  // In room 301, the first grab shows the death trap tip once.
                  if(LevelData.enemyState[enemy] == 2 && firstTrapTip) {
                     messageTimer = 60;
                     setState((byte)12);
                     showDialog("Use Death Trap against the powerful evil!", 39, 0);
                     firstTrapTip = false;
                  } else if(!LevelData.doorOpen[58] && allEnemiesDefeated()) {
                     unlockDoor(58);
                     showMessage("Room 302 is unlocked.");
                  }
               } else if(floorIndex == 2 && roomIndex == 2 && allEnemiesDefeated() && trapSteps[7] == -1) {
                  startEvent((byte)7);
               }
            }
            enemy++;
            slot++;
         }
         return;
      }
   }

   /**
    * Puts the room's enemies back at spawn when elapsed is non-zero; 0 marks a first visit.
    */
   private void resetEnemyPositions(int elapsed) {
      if(elapsed != 0) {
         for(int enemy = LevelData.roomEnemyStart[roomIndex]; enemy < LevelData.roomEnemyStart[roomIndex + 1]; enemy++) {
            LevelData.enemyPosX[enemy] = LevelData.enemySpawnX[enemy];
            LevelData.enemyPosY[enemy] = LevelData.enemySpawnY[enemy];
         }
      }
   }

   /**
    * Boss of room 306. It drifts between random targets, takes one hit per trap strike, walks to
    * the room centre to revive its helpers once they are dead, and ends the fight at zero health.
    */
   private void updateBoss() {
      if(trapX == -1 || trapY == -1) {
         trapX = LevelData.roomWidth[roomIndex] / 2;
         bossTargetX = trapX;
         trapY = 81;
         bossTargetY = trapY;
      }
      // Moves 4 px per tick horizontally and 1 px per tick toward a random y target.
      trapX += bossMovingLeft ? -4 : 4;
      trapY += bossTargetY > trapY ? 1 : -1;
      if(abs(bossTargetY - trapY) <= 1) {
         bossTargetY = 75 + GameCanvas.random(25);
      }
      // Within 4 px of the x target it turns and picks a new target up to random(200) px away in
      // the new direction, kept inside the room.
      if(abs(bossTargetX - trapX) <= 4) {
         bossMovingLeft = !bossMovingLeft;
         bossTargetX = max(0, min(trapX + GameCanvas.random(200) * (bossMovingLeft ? -1 : 1), LevelData.roomWidth[roomIndex]));
      }
      if(!allEnemiesDefeated()) {
         SpriteData.animate(38, false);
      } else {
         bossTargetX = LevelData.roomWidth[roomIndex] / 2;
         bossMovingLeft = bossTargetX < trapX;
         SpriteData.animate(38, false);
         if(abs(bossTargetX - trapX) <= 4) {
            startEvent((byte)8);
         }
      }
      if(trapTriggerTime != -1) {
         if(trapType == 7 && tick > trapTriggerTime && !trapArmed) {
            if(abs(trapX - trapCenterX) < trapW / 2 && abs(trapY - trapCenterY) < trapH / 2) {
               trapArmed = true;
               trapTriggerTime = tick + 1;
            }
         } else if(trapArmed && trapX >= trapLeft && trapX <= trapRight && abs(trapY - trapCenterY) < trapH / 2 && (floorIndex != 2 || trapType == 7) && !bossHurt) {
            Sound.play(3, false);
            bossHealth--;
            bossHurt = true;
            bossHurtEnd = tick + 10;
            trapHitTime = tick + 10;
         }
      }
      // At zero health the remaining enemies are set to the hit state and the final-words event
      // runs; once its step passes 2, the ending starts.
      if(bossHealth <= 0) {
         byte enemyCount = (byte)(LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex]);
         for(byte i = 0; i < enemyCount; i++) {
            if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + i] != 5) {
               LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + i] = 4;
            }
         }
         playerMode = 0;
         if(trapSteps[14] == -1) {
            startEvent((byte)14);
            promptDuration = -1;
            return;
         }
         if(trapSteps[14] > 2) {
            setState((byte)10);
         }
      }
   }

   /**
    * True when every enemy of the room is dead (5), which includes a room with no enemies at all.
    */
   private boolean allEnemiesDefeated() {
      boolean defeated = true;
      byte enemyCount = (byte)(LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex]);
      for(byte i = 0; i < enemyCount; i++) {
         if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + i] != 5) {
            defeated = false;
         }
      }
      return defeated;
   }

   /**
    * Draws the falling objects of room 305 on lines from the ceiling until one reaches 5 px above
    * the player's feet. That sets allCleared with a white flash, starts event 12 once after the
    * title, and from then on the objects hang beside the player, turned toward it.
    */
   private void drawSparks(Painter g) {
      for(int i = 0; i < sparkX.length; i++) {
         if(playerY - sparkY[i] >= 5 && !allCleared) {
            g.setColor(6969913);
            g.drawLine(sparkX[i], 0, sparkX[i], sparkY[i]);
            SpriteData.drawAnimation(g, 18, sparkX[i], sparkY[i], 0, false);
         } else {
            if(!allCleared) {
               flash(16777215);
            }
            allCleared = true;
         }
         if(allCleared) {
            if(trapSteps[12] == -1 && tick > promptEnd) {
               startEvent((byte)12);
            }
            if(sparkX[i] < playerX - cameraX) {
               SpriteData.drawAnimation(g, 19, sparkX[i], sparkY[i] + GameCanvas.random(4) - 2, 0, false);
            } else {
               SpriteData.drawAnimation(g, 19, sparkX[i], sparkY[i] + GameCanvas.random(4) - 2, 1, false);
            }
         }
      }
   }

   /**
    * Draws the revive pose at the centre, a blink on even ticks while hurt, and the normal sprite
    * otherwise; after death only the revive case draws.
    */
   private void drawBoss(Painter g) {
      if(allEnemiesDefeated() && abs(bossTargetX - trapX) <= 4) {
         SpriteData.drawAnimation(g, 39, trapX - cameraX, trapY, 0, false);
         return;
      }
      if(bossHurt) {
         if(tick > bossHurtEnd) {
            bossHurt = false;
         }
         if(tick % 2 == 0) {
            SpriteData.drawAnimation(g, 38, trapX - cameraX, trapY, bossMovingLeft ? 1 : 0, false);
            return;
         }
      } else if(bossHealth > 0) {
         SpriteData.drawAnimation(g, 38, trapX - cameraX, trapY, bossMovingLeft ? 1 : 0, false);
      }
   }

   /**
    * Resets the whole game, then returns to the title.
    */
   private void restart() {
      host.setMode((byte)0);
      reset();
      backToTitle();
   }

   private void backToTitle() {
      if(Sound.isMusicOn()) {
         Sound.play(0, false);
      }
      host.showScreen((byte)3);
   }

   /**
    * Draws the current state. States set in the world draw the room first and then their overlay,
    * and play and event states add the dialog box while showingText is set.
    */
   public final void paint(Painter g) {
      switch(state) {
      case 0:
         drawIntro(g);
         return;
      case 1:
         drawWorld(g);
         if(showingText) {
            drawDialog(g);
            return;
         }
         break;
      case 3:
         drawFloorChange(g);
         break;
      case 4:
         drawWorld(g);
         drawBook(g);
         return;
      case 5:
         drawWorld(g);
         drawMap(g);
         return;
      case 6:
      case 12:
         drawWorld(g);
         drawEvent(g);
         if(showingText) {
            drawDialog(g);
            return;
         }
         break;
      case 7:
         drawWorld(g);
         drawPauseMenu(g);
         return;
      case 9:
         drawGameOver(g);
         return;
      case 10:
         drawWorld(g);
         drawEnding(g);
         return;
      case 11:
         drawCredits(g);
         return;
      default:
         break;
      }
   }

   /**
    * The box starts at y 18 and is tall enough for all lines or for the portrait plus 5, whichever
    * is larger; the portrait sits at the right edge.
    */
   private void drawDialog(Painter g) {
      short portraitWidth = -1;
      int boxHeight = textHeight * dialogLineCount + 4;
      if(textGroup != -1) {
         if(textStyle == 0) {
            portraitWidth = SpriteData.imageWidth[textGroup];
            boxHeight = max(textHeight * dialogLineCount + 4, SpriteData.imageHeight[textGroup] + 5);
         } else if(textStyle == 1) {
            portraitWidth = SpriteData.portraitWidth[textGroup];
            boxHeight = max(textHeight * dialogLineCount + 4, SpriteData.portraitHeight[textGroup] + 5);
         } else if(textStyle == 2) {
            portraitWidth = SpriteData.compositeWidth[textGroup];
            boxHeight = max(textHeight * dialogLineCount + 4, SpriteData.compositeHeight[textGroup] + 5);
         }
      }
      g.setColor(592137);
      g.fillRect(0, 18, 127, boxHeight);
      g.setColor(16777215);
      g.drawRect(0, 18, 127, boxHeight);
      if(textGroup != -1) {
         SpriteData.drawSprite(g, textStyle, textGroup, 128 - portraitWidth - 2, 20);
      }
      g.resetClip();
      int line = dialogScroll;
      int row = 0;
      for(; line < dialogLineCount && row < 127; line++, row++) {
         trapSpecSecond.drawString(g, 4, 20 + row * textHeight, dialogLines[line], (byte)0);
      }
   }

   /**
    * Book panel of 100 by 67 px at (14, 30), with an optional title bar above it.
    */
   private static void drawBookFrame(Painter g, boolean withTitle) {
      g.setColor(464145);
      g.fillRect(14, 30, 100, 67);
      g.setColor(6969913);
      if(withTitle) {
         g.fillRect(14, 30 - textHeight - 2, 100, textHeight + 2);
         g.drawRect(14, 30 - textHeight - 2, 100, textHeight + 2);
      }
      g.drawRect(14, 30, 100, 67);
   }

   /**
    * Draws the left label left-aligned at the bottom and the right label with alignment 2 at x
    * 126.
    */
   private static void drawSoftKeys(Painter g, String left, String right) {
      if(left != null) {
         trapSpecSecond.drawText(g, 2, 128 - trapSpecSecond.getHeight() - 1, left);
      }
      if(right != null) {
         trapSpecSecond.drawString(g, 126, 128 - trapSpecSecond.getHeight() - 1, right, (byte)2);
      }
   }

   /**
    * Title backdrop: two side images and a floor strip whose tiles alternate 1 px up and down.
    */
   private void drawTitleBackground(Painter g) {
      g.setColor(464145);
      g.fillRect(0, 0, 128, 128);
      g.drawImage(12, -SpriteData.imageWidth[12] + 30, 128 - SpriteData.imageHeight[12] - 4);
      g.drawImage(13, 98, 128 - SpriteData.imageHeight[12] - 4);
      int raised = 1;
      for(int x = SpriteData.cellWidth[floorIndex]; x < 128 - SpriteData.cellWidth[floorIndex]; x += SpriteData.imageWidth[14]) {
         g.drawImage(14, x, 128 - SpriteData.imageHeight[12] + (raised != 0 ? 1 : -1));
         raised = raised == 0 ? 1 : 0;
      }
      SpriteData.drawAnimation(g, 3, 64, 120, 0, false);
      g.resetClip();
   }

   /**
    * Menu panel with a gradient bar behind the selected row.
    */
   private void drawPauseMenu(Painter g) {
      String[] items = {"", "", ""};
      if(!pauseMenu) {
         items[0] = "Resume Game";
         items[1] = "Settings";
         items[2] = "Back to Title";
      } else {
         items[0] = "Resume Game";
      }
      int length = items.length;
      int cursorY = 35 + (textHeight - 1) * menuCursor + 2;
      if(showSettings) {
         showSettings = false;
         drawWorld(g);
      }
      g.setColor(464145);
      g.fillRect(14, 30, 100, 57);
      g.setColor(6969913);
      g.drawRect(14, 30, 100, 57);
      int y = cursorY - 1;
      int color = 6969913;
      // The bar is textHeight - 1 rows tall, and its colour grows by a fixed step on every row.
      while(y < cursorY - 1 + textHeight - 1) {
         g.setColor(color);
         g.fillRect(15, y, 99, 1);
         y++;
         color += 394758;
      }
      for(int i = 0; i < length; i++) {
         trapSpecSecond.drawString(g, 64, 35 + (textHeight - 1) * i, items[i], (byte)1);
      }
      String select = "Select";
      trapSpecSecond.drawString(g, 16, 87 - textHeight, select, (byte)0);
      g.drawImage(19, 18 + trapSpecSecond.charsWidth(select.toCharArray()), 87 - SpriteData.imageHeight[19] - 2);
   }

   /**
    * Corner brackets frame the scene, then the event's extra figures are drawn; trapX is in screen
    * pixels here.
    */
   private void drawEvent(Painter g) {
      g.setColorRgb(255, 255, 255);
      g.drawLine(10, 12, 10, 17);
      g.drawLine(10, 12, 15, 12);
      g.drawLine(118, 12, 113, 12);
      g.drawLine(118, 12, 118, 17);
      g.drawLine(10, 88, 15, 88);
      g.drawLine(10, 88, 10, 83);
      g.drawLine(118, 88, 118, 83);
      g.drawLine(118, 88, 113, 88);
      switch(activeTrap) {
      case 1:
         if(trapSteps[activeTrap] < 4) {
            drawGirl(g, 39, 0);
            return;
         }
         drawGirl(g, 38, 0);
         return;
      case 3:
         if(trapSteps[3] < 2) {
            drawGirl(g, 39, 1);
            return;
         }
         if(trapSteps[3] < 4) {
            drawGirl(g, 38, 1);
            return;
         }
         g.drawImage(35, trapX, trapY - 10);
         return;
      case 4:
         if(trapSteps[4] <= 11) {
            drawGirl(g, 39, 0);
            return;
         }
         if(trapSteps[4] <= 12) {
            drawGirl(g, 38, 0);
            return;
         }
         break;
      case 5:
         // Event 5 shows sprite 36 at the screen edge at step 4 and blinks it at step 5.
         if(trapSteps[5] != 4 && (trapSteps[5] != 5 || tick % 2 != 0)) {
            break;
         }
         SpriteData.drawAnimation(g, 36, facingLeft ? 20 : 108, playerY, facingLeft ? 1 : 0, false);
         return;
      case 6:
         if(trapSteps[activeTrap] <= 22) {
            drawGirl(g, 39, 0);
         } else {
            drawGirl(g, 38, 0);
         }
         // Step 17 of the memory event draws a second box at the bottom with the girl's portrait.
         if(trapSteps[activeTrap] == 17) {
            g.resetClip();
            g.setColor(0);
            String[] lines = trapSpecSecond.wrap("The girl,\"Survive! My girl! Don{t lose hope, you{re still alive!\""
                  .toCharArray(), 128 - SpriteData.portraitWidth[27] - 4);
            int length = lines.length;
            dialogScroll = 0;
            int boxHeight = max(textHeight * length, SpriteData.imageHeight[textGroup] + 5);
            g.setColor(592137);
            g.fillRect(0, 73, 128, boxHeight + 15);
            g.setColor(16777215);
            g.drawRect(0, 73, 127, boxHeight + 14);
            SpriteData.drawPortrait(g, 27, 128 - SpriteData.portraitWidth[27] - 5, 77, 0);
            int line = dialogScroll;
            int row = 0;
            for(; line < length && row < visibleLines; line++, row++) {
               trapSpecSecond.drawString(g, 4, 77 + row * textHeight, lines[line], (byte)0);
            }
         }
         break;
      case 7:
         if(trapSteps[7] >= 3 && trapSteps[7] <= 7) {
            drawGirl(g, 39, facingLeft ? 0 : 1);
         } else if(trapSteps[7] > 7) {
            drawGirl(g, 38, facingLeft ? 0 : 1);
         }
         if(trapSteps[7] != 5 && trapSteps[7] != 6) {
            break;
         }
         g.drawImage(36, facingLeft ? trapX + 10 : trapX - 10, trapY - SpriteData.animHeight[39] / 2);
         return;
      case 8:
         drawBoss(g);
         return;
      case 13:
         g.setColor(0);
         g.fillArc(trapX - cameraX - 15, trapY - 5, hitboxes[2] - 5, hitboxes[3], 0, 360);
         SpriteData.drawAnimation(g, 39, trapX - cameraX, trapY, 0, false);
         break;
      default:
         break;
      }
   }

   /**
    * Draws a shadow ellipse under the girl, then her sprite at the screen position (trapX, trapY).
    */
   private static void drawGirl(Painter g, int sprite, int flip) {
      g.setColor(0);
      g.fillArc(trapX + (flip == 0 ? -10 : -10), trapY - 4, hitboxes[2], hitboxes[3], 0, 360);
      SpriteData.drawAnimation(g, sprite, trapX, trapY, flip, false);
      g.resetClip();
   }

   /**
    * Opening animation, then the frame, title, chapter arrows, and either the page lines or the
    * collected puzzle pieces.
    */
   private void drawBook(Painter g) {
      // stateStartTick counts updates in state 4, so the panel grows 20 px per tick and is fully
      // open from 40.
      panelHeight = stateStartTick * 20;
      if(panelHeight <= 33) {
         g.setColor(464145);
         g.fillRect(14, 63 - panelHeight, 100, panelHeight * 2);
         g.setColor(6969913);
         g.drawRect(14, 63 - panelHeight, 100, panelHeight * 2);
         return;
      }
      drawBookFrame(g, true);
      trapSpecSecond.drawString(g, 64, 30 - textHeight - 1, bookTitle, (byte)1);
      // An arrow shows on the left when an earlier collected chapter exists, and on the right when
      // a later one does.
      if(-LevelData.itemKind[inventory[inventoryCursor]] == 4) {
         if(chapter == 2 && LevelData.itemKind[20] < 0 || chapter == 3 && (LevelData.itemKind[48] < 0 || LevelData.itemKind[20] < 0)
               || chapter == 4 && (LevelData.itemKind[43] < 0 || LevelData.itemKind[48] < 0 || LevelData.itemKind[20] < 0)) {
            g.drawImage(19, 16, 30 - textHeight + 2);
         }
         if(chapter == 1 && (LevelData.itemKind[43] < 0 || LevelData.itemKind[48] < 0 || LevelData.itemKind[56] < 0 || LevelData.itemKind[57] < 0 || LevelData.itemKind[58] < 0 || LevelData.itemKind[59] < 0
               || LevelData.itemKind[60] < 0) || chapter == 2
               && (LevelData.itemKind[48] < 0 || LevelData.itemKind[56] < 0 || LevelData.itemKind[57] < 0 || LevelData.itemKind[58] < 0 || LevelData.itemKind[59] < 0 || LevelData.itemKind[60] < 0)
               || chapter == 3 && (LevelData.itemKind[56] < 0 || LevelData.itemKind[57] < 0 || LevelData.itemKind[58] < 0 || LevelData.itemKind[59] < 0 || LevelData.itemKind[60] < 0)) {
            g.drawImageTransformed(19, 112 - SpriteData.imageWidth[19], 30 - textHeight + 2, 1);
         }
      }
      // The puzzle chapter draws each collected part (items 56 onward) as its piece of composite
      // image 0.
      if(-LevelData.itemKind[inventory[inventoryCursor]] == 4 && chapter == 4) {
         int left = 64 - (SpriteData.compositeWidth[0] >> 1);
         int part = SpriteData.compositePartStart[0];
         int piece = 0;
         while(part < SpriteData.compositePartStart[1]) {
            if(LevelData.itemKind[56 + piece] < 0) {
               g.drawImage(SpriteData.compositePartImage[0 + part], left + SpriteData.compositePartX[0 + part], 34 + SpriteData.compositePartY[0 + part]);
            }
            part++;
            piece++;
         }
      } else {
         g.setClip(14, 30, 100, 67);
         int line = pageScroll;
         int row = 0;
         for(; line < pageCount && row < visibleLines; line++, row++) {
            trapSpecSecond.drawText(g, 16, 31 + row * textHeight, pageLines[line]);
         }
      }
      // Scroll arrows show only for text pages.
      if(chapter != 4 || -LevelData.itemKind[inventory[inventoryCursor]] == 21) {
         if(pageScroll != 0) {
            g.drawImage(6, 112 - SpriteData.imageWidth[6], 32);
         }
         if(pageScroll < pageCount - visibleLines) {
            g.drawImageTransformed(6, 112 - SpriteData.imageWidth[6], 95 - SpriteData.imageHeight[6], 2);
         }
      }
   }

   /**
    * Floor map: visited rooms as outlines at 1/20 width and 5 px tall, each door marked on its
    * wall in one colour when open and another when locked, and a dot for the player.
    */
   private void drawMap(Painter g) {
      drawBookFrame(g, false);
      String floorName = "";
      switch(floorIndex) {
      case 0:
         floorName = "1st Floor";
         break;
      case 1:
         floorName = "2nd Floor";
         break;
      case 2:
         floorName = "3rd Floor";
         break;
      default:
         break;
      }
      String roomName = new StringBuffer().append("Room ").append((floorIndex + 1) * 100 + roomIndex + 1).toString();
      trapSpecFirst.drawText(g, 19, 33, "M");
      trapSpecSecond.drawText(g, 109 - trapSpecSecond.stringWidth(floorName), 30, floorName);
      trapSpecSecond.drawText(g, 109 - trapSpecSecond.stringWidth(roomName), 40, roomName);
      g.setColor(16777215);
      g.setClip(19, 55, 90, 37);
      for(int room = 0; room < LevelData.floorRoomCount[floorIndex]; room++) {
         if(LevelData.roomVisitTick[LevelData.floorRoomStart[floorIndex] + room] != 0) {
            int roomX = hudX + 19 + LevelData.roomMapX[LevelData.floorRoomStart[floorIndex] + room] / 20;
            int roomY = hudY + 55 + LevelData.roomMapY[LevelData.floorRoomStart[floorIndex] + room];
            g.setColor(16777215);
            g.drawRect(roomX, roomY, LevelData.roomWidth[room] / 20, 5);
            for(int door = LevelData.roomDoorStart[room]; door < LevelData.roomDoorStart[room + 1]; door++) {
               byte doorId = SpriteData.actionParam[SpriteData.actionStart[LevelData.roomDoorObject[door]]];
               short doorX = LevelData.doorX[doorId];
               g.setColor(LevelData.doorOpen[doorId] ? 255 : 16711680);
               // The door sprite picks the wall: 4 bottom, 5 left, 6 right, 29 top, matching the
               // entering keys in movePlayer.
               switch(SpriteData.objectSprite[LevelData.roomDoorObject[door]]) {
               case 4:
                  {
                     int x = roomX + doorX / 20;
                     int y = roomY + 5;
                     g.drawLine(x - 1, y, x + 1, y);
                     break;
                  }
               case 5:
                  {
                     int x = roomX;
                     int y = roomY + 1;
                     g.drawLine(x, y, x, y + 3);
                     break;
                  }
               case 6:
                  {
                     int x = roomX + LevelData.roomWidth[room] / 20;
                     int y = roomY + 1;
                     g.drawLine(x, y, x, y + 3);
                     break;
                  }
               case 29:
                  {
                     int x = roomX + doorX / 20;
                     int y = roomY;
                     g.drawLine(x - 1, y, x + 1, y);
                     break;
                  }
               default:
                  break;
               }
            }
         }
      }
      g.resetClip();
      g.setColor(16777215);
      g.drawRect(19, 55, 90, 37);
      g.setColor(16776960);
      g.fillArc(19 + (LevelData.roomMapX[LevelData.floorRoomStart[floorIndex] + roomIndex] + playerX) / 20 + hudX - 2, 55 + LevelData.roomMapY[LevelData.floorRoomStart[floorIndex] + roomIndex] + hudY, 3, 3, 0, 360);
   }

   /**
    * Room frame in layers: flash, background, floor, objects, shadows, actors in draw order, then
    * banner, title, bar, falling objects, life and inventory.
    */
   private void drawWorld(Painter g) {
      // A pending flash replaces the whole frame once.
      if(flashPending) {
         flashPending = false;
         switch(flashColor) {
         case 1:
            g.setColorRgb(255, 0, 0);
            break;
         case 16777215:
            g.setColorRgb(255, 255, 255);
            break;
         default:
            break;
         }
         g.fillRect(0, 0, 128, 128);
         return;
      }
      if(inCutscene) {
         // Lightning paints white on the strike tick and a pale colour afterwards.
         g.setColor(ghostAppearTime == tick ? 16777215 : 15066623);
      } else {
         g.setColor(464145);
      }
      g.fillRect(0, 0, 128, 128);
      if(inCutscene) {
         drawRoomObjects(g);
      } else {
         if(floorIndex == 2) {
            drawFloor(g, (byte)2);
         } else {
            drawFloor(g, (byte)1);
         }
         drawRoomObjects(g);
         g.resetClip();
         g.setColorRgb(0, 0, 0);
         if(playerMode != 6 && playerMode != 5) {
            g.fillArc(hitboxes[0] - cameraX, hitboxes[1], hitboxes[2], hitboxes[3], 0, 360);
         } else {
            g.fillArc(hitboxes[0] - cameraX + (facingLeft ? -hitboxes[2] : 0), hitboxes[1], hitboxes[2] * 2, hitboxes[3], 0, 360);
         }
         for(int i = 0; i < LevelData.roomEnemyStart[roomIndex + 1] - LevelData.roomEnemyStart[roomIndex]; i++) {
            if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + i] != 5) {
               // Sleeping or just-woken second-floor enemies get a wider shadow.
               if(floorIndex == 1 && (!puzzleCaught[i] || puzzleCaught[i] && chaseTicks[i] == 0)) {
                  g.fillArc(LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + i] - SpriteData.animWidth[36] / 2 - cameraX + (enemyFacingLeft[i] ? -18 : 5), LevelData.enemyPosY[LevelData.roomEnemyStart[roomIndex] + i] - 4, 55,
                        hitboxes[3], 0, 360);
               } else {
                  g.fillArc(LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + i] - SpriteData.animWidth[36] / 2 - cameraX + (enemyFacingLeft[i] ? 5 : 5), LevelData.enemyPosY[LevelData.roomEnemyStart[roomIndex] + i] - 2, 35, hitboxes[3],
                        0, 360);
               }
            }
         }
         if(floorIndex == 2 && roomIndex == 5 && bossHealth > 0) {
            g.fillArc(trapX - 10 - cameraX, trapY - 4, hitboxes[2], hitboxes[3], 0, 360);
         }
         if(trapTriggerTime != -1 && tick > trapStartTime) {
            g.resetClip();
            g.setColor(16777215);
            g.fillArc(trapCenterX - trapW / 2 - cameraX, trapCenterY - trapH / 2, trapW, trapH, 0, 360);
         }
      }
      // Actors are drawn in sorted order, and a -1 entry stops the loop.
      for(int i = 0; i < pathLength + 2 + 1; i++) {
         if(drawOrder[i] < pathLength) {
            if(drawOrder[i] == -1) {
               break;
            }
            int slot = drawOrder[i];
            int wakeFrames = SpriteData.animFrameStart[36] - SpriteData.animFrameStart[35];
            if(floorIndex == 1) {
               if(puzzleCaught[slot]) {
                  // Awake enemies draw normally; waking ones show frame chaseTicks of sprite 35.
                  if(chaseTicks[slot] == wakeFrames - 1) {
                     drawEnemy(g, drawOrder[i]);
                  } else if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] != 5 && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] != 4) {
                     SpriteData.drawAnimationFrame(g, 35, chaseTicks[slot], LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + slot] - cameraX, LevelData.enemyPosY[LevelData.roomEnemyStart[roomIndex] + slot], enemyFacingLeft[slot] ? 0 : 1, false);
                  }
               } else if(LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] != 5 && LevelData.enemyState[LevelData.roomEnemyStart[roomIndex] + slot] != 4) {
                  SpriteData.drawAnimationFrame(g, 35, chaseTicks[slot], LevelData.enemyPosX[LevelData.roomEnemyStart[roomIndex] + slot] - cameraX, LevelData.enemyPosY[LevelData.roomEnemyStart[roomIndex] + slot], enemyFacingLeft[slot] ? 0 : 1, false);
               }
            } else {
               drawEnemy(g, drawOrder[i]);
            }
         } else if(drawOrder[i] == pathLength) {
            drawPlayer(g, false);
            // The flying item icon is drawn together with the player.
            if(heldItem != -1) {
               g.resetClip();
               g.drawImage(heldItemSprite, floatX - SpriteData.imageWidth[heldItemSprite] / 2, floatY);
            }
         } else if(drawOrder[i] == pathLength + 1) {
            if(trapTriggerTime != -1) {
               g.resetClip();
               if(tick >= trapTriggerTime && trapArmed) {
                  switch(trapType) {
                  case 5:
                     SpriteData.drawAnimation(g, 0, trapCenterX - cameraX, trapCenterY, 0, false);
                     break;
                  case 6:
                     SpriteData.drawAnimation(g, 1, trapCenterX - cameraX, trapCenterY, 0, false);
                     break;
                  case 7:
                     SpriteData.clipRect[0] = trapCenterX - cameraX - SpriteData.anchorX[2];
                     SpriteData.clipRect[1] = trapCenterY - SpriteData.anchorY[2] - 20;
                     SpriteData.clipRect[2] = SpriteData.animWidth[2];
                     SpriteData.clipRect[3] = SpriteData.animHeight[2] / 4 + 20;
                     SpriteData.drawAnimation(g, 2, trapCenterX - cameraX, trapCenterY, 0, true);
                     g.resetClip();
                     break;
                  default:
                     break;
                  }
               }
            }
         } else if(floorIndex == 2 && roomIndex == 5 && (state != 6 || activeTrap != 13) && state != 12 && state != 10) {
            drawBoss(g);
         }
      }
      // The banner shows only when no progress bar is up and no modal dialog is open.
      if(promptDuration <= 0 && textEndTick >= tick && state != 12) {
         drawMessage(g);
      }
      if(promptEnd >= tick) {
         drawRoomTitle(g);
      }
      if(promptDuration > 0) {
         g.resetClip();
         g.setColor(6969913);
         g.fillRect(39, 5, 50, 5);
         g.setColor(promptColor);
         g.fillRect(39, 5, promptDuration >> 1, 5);
         trapSpecSecond.drawString(g, 64, 10, promptText, (byte)1);
      }
      if(needsRedraw) {
         drawSparks(g);
         needsRedraw = false;
      }
      if(inCutscene) {
         g.resetClip();
         g.setColor(464145);
         g.fillRect(0, 100, 128, 128);
      }
      g.resetClip();
      if(life > 65) {
         g.drawImage(16, 2, 128 - SpriteData.imageHeight[16]);
      } else if(life > 30) {
         g.drawImage(17, 2, 128 - SpriteData.imageHeight[16]);
      } else {
         g.drawImage(18, 2, 128 - SpriteData.imageHeight[16]);
      }
      // The visible part of image 25 scales with life, imageHeight[25] * life / 100 px, so 50 life
      // shows half.
      g.drawRegion(25, 22, 128 - SpriteData.imageHeight[25] * life / 100, SpriteData.imageWidth[20], SpriteData.imageHeight[25], 0, -(SpriteData.imageHeight[25] - SpriteData.imageHeight[25] * life / 100), 0);
      drawInventory(g);
   }

   /**
    * One sprite per enemy state; hit enemies blink on odd ticks, and dead ones are not drawn.
    */
   private void drawEnemy(Painter g, int slot) {
      int enemy = LevelData.roomEnemyStart[roomIndex] + slot;
      switch(LevelData.enemyState[enemy]) {
      case 0:
      case 1:
         SpriteData.drawAnimationFrame(g, 36, enemyFrame[slot], LevelData.enemyPosX[enemy] - cameraX, LevelData.enemyPosY[enemy], enemyFacingLeft[slot] ? 0 : 1, false);
         return;
      case 2:
         SpriteData.drawAnimationFrame(g, 34, enemyFrame[slot], LevelData.enemyPosX[enemy] - cameraX, LevelData.enemyPosY[enemy], enemyFacingLeft[slot] ? 0 : 1, false);
         return;
      case 3:
         SpriteData.drawAnimationFrame(g, 37, enemyFrame[slot], LevelData.enemyPosX[enemy] - cameraX, LevelData.enemyPosY[enemy], enemyFacingLeft[slot] ? 0 : 1, false);
         return;
      case 4:
         if(tick % 2 == 1) {
            SpriteData.drawAnimationFrame(g, 36, enemyFrame[slot], LevelData.enemyPosX[enemy] - cameraX, LevelData.enemyPosY[enemy], enemyFacingLeft[slot] ? 0 : 1, false);
         }
         break;
      default:
         break;
      }
   }

   /**
    * With reflected set, draws the mirror copy 3 px right and 3 px up.
    */
   private void drawPlayer(Painter g, boolean reflected) {
      int x = playerX - cameraX + (reflected ? 3 : 0);
      int y = playerY - (reflected ? 3 : 0);
      switch(playerMode) {
      case 0:
      case 1:
      case 2:
         // The test reduces to: during the grace period, skip odd ticks.
         if(noticeEnd >= tick && (noticeEnd < tick || tick % 2 != 0)) {
            break;
         }
         SpriteData.drawAnimation(g, 31, x, y, facingLeft ? 1 : 0, reflected);
         if(ghostTimer == -1) {
            // The lamp shows frames 2 and 3 while standing and 0 and 1 while walking, toggling
            // every 6 animTicks. While the full candle animation runs, sprite 21 is drawn instead.
            SpriteData.drawAnimationFrame(g, 20, abs((prevX == playerX ? 2 : 0) + animTick / 6 % 2), lampX - cameraX + (reflected ? 3 : 0), lampY + (reflected ? -3 : 0),
                  facingLeft ? 1 : 0, reflected);
            return;
         }
         if(reflected) {
            SpriteData.drawAnimationFrame(g, 21, abs((facingLeft ? -7 : 0) + SpriteData.currentFrame[21]), lampX - cameraX + (reflected ? 3 : 0), lampY - 5, facingLeft ? 1 : 0, reflected);
            return;
         }
         SpriteData.drawAnimationFrame(g, 21, abs((facingLeft ? -7 : 0) + SpriteData.currentFrame[21]), lampX - cameraX + (reflected ? 3 : 0), lampY, facingLeft ? 1 : 0, reflected);
         return;
      case 3:
      case 4:
         SpriteData.drawAnimation(g, 32, x, y, facingLeft ? 1 : 0, reflected);
         return;
      case 5:
         SpriteData.drawAnimation(g, 33, x, y, facingLeft ? 1 : 0, reflected);
         break;
      default:
         break;
      }
   }

   /**
    * 10 ticks of wipe, then a walk of 128 / moveSpeed ticks (21 at speed 6) that climbs 3 px per
    * tick after x 65, then 10 more ticks, then play. Arriving on the third floor adds a line.
    */
   private void updateFloorChange() {
      int elapsed = tick - stateStartTick;
      promptEnd = -1;
      if(elapsed <= 10) {
         return;
      }
      if(elapsed <= 10 + 128 / moveSpeed) {
         SpriteData.animate(31, false);
         transitionX += prevFloor < floorIndex ? moveSpeed : -moveSpeed;
         if(transitionX > 65) {
            transitionY += prevFloor < floorIndex ? -3 : 3;
            return;
         }
      } else if(elapsed > 10 + 128 / moveSpeed + 10) {
         promptEnd = tick + 25;
         setState((byte)1);
         if(floorIndex == 2) {
            messageTimer = 40;
            setState((byte)12);
            showDialog("Anna, \" This is the last floor. I cannot waste my time anymore!\"", 16, 0);
            reloadTitle = true;
         }
      }
   }

   private void drawFloorChange(Painter g) {
      g.setColor(-16380657);
      int elapsed;
      if((elapsed = tick - stateStartTick) <= 10) {
         // Thirteen bars 10 px apart grow 1 px per tick and close the screen at 10.
         for(int i = 0; i < 13; i++) {
            g.fillRect(0, i * 10, 128, elapsed);
         }
      } else if(elapsed <= 10 + 128 / moveSpeed) {
         g.fillRect(0, 0, 128, 128);
         if(prevFloor == 0 && floorIndex == 1 || prevFloor == 1 && floorIndex == 0) {
            drawFloor(g, (byte)1);
         } else {
            drawFloor(g, (byte)2);
         }
         g.drawImage(74, 30, 25);
         g.drawImage(74, 98 - SpriteData.imageWidth[74], 25);
         SpriteData.drawAnimationFrame(g, 22, tick % 5 == 0 ? 3 : 4, 10, 10, 0, false);
         SpriteData.drawAnimationFrame(g, 22, tick % 5 == 0 ? 3 : 4, 64, 10, 0, false);
         SpriteData.drawAnimationFrame(g, 22, tick % 5 == 0 ? 3 : 4, 118, 10, 0, false);
         g.drawImage(75, 5, 40);
         SpriteData.drawAnimation(g, 31, transitionX, transitionY, prevFloor < floorIndex ? 0 : 1, false);
         SpriteData.drawAnimation(g, 20, transitionX + (prevFloor < floorIndex ? 12 : -12), transitionY - 28, prevFloor < floorIndex ? 0 : 1, false);
         int stepX = 60 + SpriteData.animWidth[30];
         int stepY = 90;
         // Stair steps are drawn each 16 px higher and overlapping by 2 px.
         while(stepX < 128 + SpriteData.animWidth[30]) {
            g.fillRect(stepX - SpriteData.animWidth[30], stepY, SpriteData.animWidth[30], 128 - stepY);
            SpriteData.drawAnimation(g, 30, stepX, stepY, 1, false);
            stepX += SpriteData.animWidth[30] - 2;
            stepY -= 16;
         }
      } else {
         drawWorld(g);
         g.setColor(464145);
         for(int i = 0; i < 13; i++) {
            // The bars shrink back; at speed 6 they are 9 px at elapsed 32 and 0 at 41.
            g.fillRect(0, i * 10, 128, 20 + 128 / moveSpeed - elapsed);
         }
      }
   }

   /**
    * Lines are offset by pageTimer for per-pixel scrolling; one line fewer than visibleLines is
    * drawn to allow for the partial line.
    */
   private void drawIntro(Painter g) {
      drawTitleBackground(g);
      g.setColor(464145);
      g.fillRect(14, 10, 100, 67);
      g.setColor(6969913);
      g.drawRect(14, 10, 100, 67);
      g.setClip(14, 10, 100, 67);
      int line = pageScroll;
      int row = 0;
      for(; line < pageCount && row < visibleLines - 1; line++, row++) {
         trapSpecSecond.drawText(g, 16, 11 + row * textHeight + pageTimer, pageLines[line]);
      }
      g.drawImage(6, 114 - SpriteData.imageWidth[6] - 1, 12);
      g.drawImageTransformed(6, 114 - SpriteData.imageWidth[6] - 1, 69 - SpriteData.imageHeight[6] - 2, 2);
   }

   /**
    * The selected option gets arrows on both sides, placed from its text width.
    */
   private void drawGameOver(Painter g) {
      g.setColor(464145);
      g.fillRect(0, 0, 128, 128);
      trapSpecFirst.drawString(g, 64, 64 - SpriteData.imageHeight[5] - 5, "G", (byte)1);
      g.drawImage(20, 14, 64 - SpriteData.imageHeight[20]);
      g.drawImageTransformed(20, 114 - SpriteData.imageWidth[20], 64 - SpriteData.imageHeight[20], 1);
      g.drawImage(75, 27, 47);
      g.drawImage(75, 89, 27);
      String[] items = new String[]{"Continue", "Back to Title"};
      int length = items.length;
      for(int i = 0; i < length; i++) {
         trapSpecSecond.drawString(g, 64, 70 + (textHeight - 1) * i, items[i], (byte)1);
      }
      g.drawImage(19, 64 + trapSpecSecond.stringWidth(items[menuCursor]) / 2 + 5, 73 + menuCursor * (textHeight - 1));
      g.drawImageTransformed(19, 64 - trapSpecSecond.stringWidth(items[menuCursor]) / 2 - 5 - SpriteData.imageWidth[19], 73 + menuCursor * (textHeight - 1), 1);
      drawSoftKeys(g, "Confirm", "Back");
   }

   /**
    * Blank for 20 ticks, then a 10-tick wipe, then the ending picture with two lines of scrolling
    * text.
    */
   private void drawEnding(Painter g) {
      if(tick - stateStartTick <= 20) {
         return;
      }
      if(tick - stateStartTick > 20 && tick - stateStartTick <= 30) {
         g.setColor(0);
         for(int i = 0; i < 13; i++) {
            g.fillRect(0, i * 10, 128, tick - stateStartTick - 20);
         }
      } else {
         g.setColor(464145);
         g.fillRect(0, 0, 128, 128);
         if(LevelData.itemKind[56] < 0 && LevelData.itemKind[57] < 0 && LevelData.itemKind[58] < 0 && LevelData.itemKind[59] < 0 && LevelData.itemKind[60] < 0) {
            g.drawImage(7, (128 - SpriteData.imageWidth[7]) / 2, 5);
         } else {
            g.drawImage(8, (128 - SpriteData.imageWidth[8]) / 2, 5);
         }
         SpriteData.drawAnimation(g, 7, 64, 5 + SpriteData.animHeight[7], 0, false);
         g.drawImage(22, (128 - SpriteData.imageWidth[21]) / 2, 10);
         g.setClip(16, 31, 100, 67);
         int line = pageScroll;
         int row = 0;
         for(; line < pageCount && row < 2; line++, row++) {
            trapSpecSecond.drawString(g, 64, 108 - textHeight * 2 + 1 + row * textHeight + pageTimer, pageLines[line], (byte)1);
         }
      }
   }

   private void drawCredits(Painter g) {
      drawTitleBackground(g);
      g.setColor(464145);
      g.fillRect(14, 30, 100, 40);
      SpriteData.drawAnimation(g, 7, 64, 5 + SpriteData.animHeight[7], 0, false);
      g.drawImage(21, (128 - SpriteData.imageWidth[21]) / 2, 10);
      g.setColor(6969913);
      g.drawRect(14, 30, 100, 40);
      g.setClip(14, 30, 100, 40);
      int line = pageScroll;
      int row = 0;
      // Rows fit the 40 px frame less one line.
      for(; line < pageCount && row < 40 / trapSpecSecond.getHeight() - 1; line++, row++) {
         trapSpecSecond.drawText(g, 16, 31 + row * textHeight + pageTimer, pageLines[line]);
      }
   }

   /**
    * For a first visit the room code is revealed one scanline per tick: rows = 25 - (promptEnd -
    * tick) is 0 at the start and grows by 1 each tick.
    */
   private void drawRoomTitle(Painter g) {
      switch(mapMode) {
      case 1:
         {
            SpriteData.clipRect[0] = 0;
            SpriteData.clipRect[2] = 128;
            SpriteData.clipRect[3] = 1;
            int rows = 25 - promptEnd + tick;
            // The room name is drawn one scanline at a time with a wave offset.
            for(int row = 0; row < rows; row++) {
               // Each row has a one-pixel clip. row + rows indexes the wave table, so the wave
               // moves down as rows appear; with rows 4, row 0 reads -40 and shifts -8 px. Rows
               // past the table end are drawn straight.
               SpriteData.clipRect[1] = row + 44;
               if(row + rows < waveOffsets.length) {
                  SpriteData.drawText(g, 5, 64 + waveOffsets[row + rows] / 5, 44, (byte)1, SpriteData.clipRect, roomCodeHash, roomCodeInts, roomCodeBytes);
               } else {
                  SpriteData.drawText(g, 5, 64, 44, (byte)1, SpriteData.clipRect, roomCodeHash, roomCodeInts, roomCodeBytes);
               }
            }
            if(promptEnd - tick < 25) {
               SpriteData.drawAnimation(g, 7, 64, 64, 0, false);
               return;
            }
            break;
         }
      case 2:
         // Revisits show the code and sprite 7 without animation.
         trapSpecFirst.drawString(g, 64, 12, roomCode, (byte)1);
         SpriteData.drawAnimation(g, 7, 64, 30, 0, false);
         break;
      default:
         break;
      }
   }

   /**
    * The banner's height grows with its line count.
    */
   private void drawMessage(Painter g) {
      g.resetClip();
      g.setColor(5791833);
      g.fillRect(0, 0, 128, 2 + textHeight * messageLineCount);
      for(int line = messageScroll; line < messageLineCount; line++) {
         trapSpecSecond.drawString(g, 64, 1 + line * textHeight, messageLines[line], (byte)1);
      }
   }

   /**
    * Icons sit 32 px apart, with the selected one centred at x 84. Drawing starts one slot before
    * the scrolled one and shows up to four icons; the last slot is left out while its icon is
    * still flying in.
    */
   private void drawInventory(Painter g) {
      int arrowY = 128 - (SpriteData.imageHeight[25] + SpriteData.imageHeight[19]) / 2;
      g.setClip(36, 100, 96, 30);
      int index = inventoryScroll / 32;
      if(index != 0) {
         index--;
      }
      int shown = 0;
      for(; index < (heldItem != -1 ? inventoryCount - 1 : inventoryCount) && shown <= 3; index++, shown++) {
         if(inventory[index] >= 0) {
            int icon = iconFor(-LevelData.itemKind[inventory[index]]);
            g.drawImage(icon, 84 - SpriteData.imageWidth[icon] / 2 + index * 32 - inventoryScroll, 104);
         }
      }
      g.resetClip();
      g.drawImage(19, 65, arrowY);
      g.drawImageTransformed(19, 95, arrowY, 1);
   }

   /**
    * Maps an item kind to its icon image; unknown kinds give -1.
    */
   private static int iconFor(int kind) {
      int icon = -1;
      switch(kind) {
      case 1:
         icon = 34;
         break;
      case 2:
         icon = 35;
         break;
      case 3:
         icon = 36;
         break;
      case 4:
         icon = 33;
         break;
      case 5:
      case 14:
         icon = 37;
         break;
      case 6:
         icon = 38;
         break;
      case 7:
         icon = 39;
         break;
      case 8:
         icon = 49;
         break;
      case 9:
      case 26:
         icon = 41;
         break;
      case 10:
         icon = 42;
         break;
      case 11:
         icon = 45;
         break;
      case 12:
         icon = 40;
         break;
      case 13:
         icon = 46;
         break;
      case 15:
         icon = 47;
         break;
      case 16:
         icon = 28;
         break;
      case 17:
         icon = 26;
         break;
      case 18:
         icon = 31;
         break;
      case 19:
         icon = 29;
         break;
      case 20:
         icon = 44;
         break;
      case 21:
         icon = 41;
         break;
      case 22:
         icon = 48;
         break;
      case 23:
         icon = 43;
         break;
      case 24:
      case 25:
         icon = 40;
         break;
      default:
         break;
      }
      return icon;
   }

   /**
    * During an event only codes -1 and -4 are accepted. Digit codes are the ASCII codes of the
    * keypad keys in the help text (54 is '6', right), and each shares its flag with a negative
    * code.
    */
   public final void keyPressed(int keyCode) {
      if(state == 6 && keyCode != -1 && keyCode != -4) {
         return;
      }
      switch(keyCode) {
      case -62:
      case 54:
         rightPressed = true;
         return;
      case -61:
      case 52:
         leftPressed = true;
         return;
      case -60:
      case 56:
         downPressed = true;
         return;
      case -59:
      case 50:
         upPressed = true;
         return;
      case -26:
      case 53:
         confirmPressed = true;
         return;
      case -4:
         menuPressed = true;
         return;
      case -1:
         actionPressed = true;
         return;
      case 35:
         nextItemPressed = true;
         return;
      case 42:
         prevItemPressed = true;
         return;
      case 48:
         useItemPressed = true;
         break;
      default:
         break;
      }
   }

   /**
    * Only the direction keys hold state, so only they are cleared on release.
    */
   public final void keyReleased(int keyCode) {
      switch(keyCode) {
      case -62:
      case 54:
         rightPressed = false;
         break;
      case -61:
      case 52:
         leftPressed = false;
         return;
      case -60:
      case 56:
         downPressed = false;
         return;
      case -59:
      case 50:
         upPressed = false;
         return;
      default:
         break;
      }
   }

   /**
    * Repeats the wall image from bgOffsetX and the floor tiles from bgOffsetY, alternating 1 px.
    * bgParity is restored afterwards so every frame starts from the camera's value.
    */
   private void drawFloor(Painter g, byte style) {
      for(int x = bgOffsetX; x < 128; x += floorIndex == 2 ? SpriteData.imageWidth[88] : SpriteData.imageWidth[88]) {
         g.drawImage(style == 2 ? 89 : 88, x, 75 - SpriteData.imageHeight[88]);
      }
      boolean savedParity = bgParity;
      for(int x = bgOffsetY; x < 128; x += SpriteData.imageWidth[14]) {
         g.drawImage(14, x, 75 + (bgParity ? 1 : -1));
         bgParity = !bgParity;
      }
      bgParity = savedParity;
   }

   /**
    * Draws the room's objects in the visible columns plus two on each side. Each object is drawn
    * according to its first action: plain and item objects, doors with open frames, mirrors, and
    * puzzle objects by their state. Object 84 marks where the girl events start and is not drawn.
    */
   private void drawRoomObjects(Painter g) {
      int startColumn = Math.max(cameraX / SpriteData.cellWidth[floorIndex] - 2, 0);
      int endColumn = Math.min((cameraX + 128) / SpriteData.cellWidth[floorIndex] + 2, LevelData.roomWidth[roomIndex] / SpriteData.cellWidth[floorIndex]);
      for(int row = 0; row < SpriteData.mapRows[floorIndex]; row++) {
         for(int col = startColumn; col < endColumn; col++) {
            byte tile;
            if((tile = SpriteData.tileMap[floorIndex * 2][col + LevelData.roomTileOffset[roomIndex] + row * SpriteData.mapStride[floorIndex]]) != -1) {
               byte kind = SpriteData.tileKind[floorIndex * 2][tile];
               short objectId = SpriteData.tileObject[floorIndex * 2][tile];
               g.resetClip();
               if(kind == 9) {
                  if(!inCutscene || inCutscene && SpriteData.objectVisibleInFlash[objectId]) {
                     byte actionKind = -1;
                     if(SpriteData.actionStart[objectId] < SpriteData.actionStart[objectId + 1]) {
                        actionKind = SpriteData.actionType[SpriteData.actionStart[objectId]];
                     }
                     switch(actionKind) {
                     case -1:
                     case 0:
                     case 4:
                        // Objects 56 and 57 swing on a line; in room 305 they become the falling
                        // objects.
                        if(objectId != 56 && objectId != 57) {
                           if(objectId == 84) {
                              if(floorIndex == 0 && roomIndex == 11 && trapSteps[1] == -1) {
                                 trapX = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX;
                                 trapY = 81;
                                 startEvent((byte)1);
                                 break;
                              }
                              if(floorIndex == 1 && roomIndex == 0 && trapSteps[3] == -1) {
                                 // This event starts only once the marker is at least half on
                                 // screen.
                                 trapX = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX;
                                 trapY = 81;
                                 if(col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + SpriteData.animWidth[SpriteData.objectSprite[objectId]] / 2 > 0) {
                                    startEvent((byte)3);
                                    promptEnd = -1;
                                    reloadTitle = true;
                                 }
                                 break;
                              }
                              if(floorIndex == 2 && roomIndex == 1 && trapSteps[6] == -1) {
                                 trapX = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX;
                                 trapY = 81;
                                 startEvent((byte)6);
                                 promptEnd = -1;
                                 reloadTitle = true;
                                 break;
                              }
                              if(floorIndex == 1 && roomIndex == 13 && trapSteps[4] == -1) {
                                 trapX = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX;
                                 trapY = 81;
                                 SpriteData.currentFrame[38] = 0;
                                 startEvent((byte)4);
                                 promptEnd = -1;
                                 reloadTitle = true;
                              }
                              break;
                           }
                           if(SpriteData.objectSprite[objectId] == 28) {
                              SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], SpriteData.currentFrame[28], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                              SpriteData.animate(28, false);
                              break;
                           }
                           SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                           break;
                        }
                        g.setColor(6969913);
                        if(floorIndex == 2 && roomIndex == 4 && (mapMode != 1 || tick > promptEnd)) {
                           if(LevelData.puzzleSolved[13]) {
                              g.drawLine(col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, 0, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                              SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                              break;
                           }
                           // After the objects reach the player, life drops by 1 on every tenth
                           // tick for each such object drawn.
                           if(state == 1 && allCleared && (mapMode != 1 || tick > promptEnd) && tick % 10 == 0) {
                              life--;
                           }
                           // Each object takes the next slot. Its x is set when first seen, with a
                           // drift from GameCanvas.random(8) - 4, and then it follows the player.
                           if(sparkX[gridSlot] == -1) {
                              sparkX[gridSlot] = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX;
                              sparkSpeed[gridSlot] = GameCanvas.random(8) - 4;
                           } else if(playerY - sparkY[gridSlot] < 5) {
                              sparkX[gridSlot] += (playerX - cameraX - sparkX[gridSlot]) / 5 + sparkSpeed[gridSlot];
                              sparkX[gridSlot] = max(0, sparkX[gridSlot]);
                           }
                           if(sparkY[gridSlot] == -1) {
                              sparkY[gridSlot] = row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId];
                              sparkRise[gridSlot] = 0;
                              stateStartTick = tick;
                           }
                           // The fall speeds up, since each frame adds the ticks elapsed since the
                           // object appeared; after contact the object homes in on the player's
                           // height.
                           if(playerY - sparkY[gridSlot] >= 5 && !allCleared) {
                              sparkY[gridSlot] += tick - stateStartTick;
                              needsRedraw = true;
                           } else {
                              if(!allCleared) {
                                 flash(0);
                              }
                              sparkY[gridSlot] += (playerY + 2 - sparkY[gridSlot]) / 2 + sparkRise[gridSlot];
                           }
                           if(allCleared) {
                              needsRedraw = true;
                           }
                           SpriteData.animate(19, false);
                           gridSlot++;
                           if(gridSlot > sparkX.length - 1) {
                              gridSlot = 0;
                           }
                           break;
                        }
                        g.setColor(6969913);
                        g.drawLine(col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, 0,
                              col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20) - 5,
                              row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                        SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId],
                              col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20) - 5,
                              row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                        break;
                     case 1:
                        {
                           byte door = SpriteData.actionParam[SpriteData.actionStart[objectId]];
                           if(SpriteData.objectSprite[objectId] == 29) {
                              // Door frames: sprite 29 opens over two ticks from roomSafeTick,
                              // sprite 4 loops its animation while open, and other doors show
                              // frame 1 when open.
                              SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.doorOpen[door] ? min(2, tick - roomSafeTick) : 0, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                              break;
                           }
                           if(SpriteData.objectSprite[objectId] == 4) {
                              SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.doorOpen[door] ? SpriteData.currentFrame[4] : 0, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                              break;
                           }
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.doorOpen[door] ? 1 : 0, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           break;
                        }
                     case 7:
                        // Mirror: the player is drawn again inside its frame.
                        SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                        // The mirror's reflection is clipped inside its frame and drawn only when
                        // the player's screen x plus 5 is within it.
                        SpriteData.clipRect[0] = col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] + 4 - cameraX + 4;
                        SpriteData.clipRect[1] = row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId] + 3;
                        SpriteData.clipRect[2] = SpriteData.imageWidth[59] - 8;
                        SpriteData.clipRect[3] = SpriteData.imageHeight[59] - 3;
                        if(playerX - cameraX + 5 > SpriteData.clipRect[0] && playerX - cameraX + 5 < SpriteData.clipRect[0] + SpriteData.clipRect[2]) {
                           drawPlayer(g, true);
                        }
                        g.resetClip();
                        break;
                     case 8:
                        switch(SpriteData.actionParam[SpriteData.actionStart[objectId]]) {
                        // Puzzle 0 shows one image at counter 1 and two at counter 2; continue
                        // skips the outer break.
                        case 0:
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], SpriteData.currentFrame[28], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           SpriteData.animate(28, false);
                           g.resetClip();
                           switch(LevelData.puzzleCounter[SpriteData.actionParam[SpriteData.actionStart[objectId]]]) {
                           case 1:
                              break;
                           case 2:
                              g.drawImage(67, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + SpriteData.animWidth[28] - SpriteData.imageWidth[67],
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId] - SpriteData.imageHeight[67] + 1);
                              break;
                           default:
                              continue;
                           }
                           g.drawImage(67, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId] - SpriteData.imageHeight[67] + 1);
                           continue;
                        case 1:
                        case 2:
                        case 3:
                        case 9:
                        case 11:
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.puzzleSolved[SpriteData.actionParam[SpriteData.actionStart[objectId]]] ? 1 : 0, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           continue;
                        case 4:
                           // The wardrobe frame follows wardrobeTick once triggered.
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.puzzleCounter[SpriteData.actionParam[SpriteData.actionStart[objectId]]] == 0 ? 0 : min(SpriteData.animFrameCount[9] - 1, tick - wardrobeTick),
                                 col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           continue;
                        case 5:
                           if(!LevelData.puzzleSolved[5]) {
                              SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                           }
                           continue;
                        case 7:
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], SpriteData.currentFrame[28], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           SpriteData.animate(28, false);
                           if(LevelData.puzzleCounter[SpriteData.actionParam[SpriteData.actionStart[objectId]]] == 1) {
                              g.drawImage(47, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + SpriteData.animWidth[28] / 2 - SpriteData.imageWidth[47] / 2,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId] - SpriteData.imageHeight[47]);
                           }
                           continue;
                        case 8:
                           g.setColor(6969913);
                           g.drawLine(col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, 0,
                                 col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20),
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.puzzleCounter[SpriteData.actionParam[SpriteData.actionStart[objectId]]],
                                 col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + (tick % 20 < 10 ? tick % 20 : 20 - tick % 20),
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           continue;
                        case 13:
                           g.setColorRgb(65, 65, 53);
                           if(LevelData.puzzleCounter[13] == 1) {
                              g.drawLine(col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, 0, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                           }
                           SpriteData.drawAnimationFrame(g, SpriteData.objectSprite[objectId], LevelData.puzzleCounter[SpriteData.actionParam[SpriteData.actionStart[objectId]]], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX,
                                 row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId], 0, false);
                           continue;
                        case 15:
                           SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                           if(!LevelData.puzzleSolved[15]) {
                              g.drawImage(47, col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX + SpriteData.animWidth[28] / 2 - SpriteData.imageWidth[47] / 2,
                                    row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId] - SpriteData.imageHeight[47]);
                           }
                           continue;
                        default:
                           SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                           continue;
                        }
                     default:
                        SpriteData.drawSprite(g, SpriteData.objectKind[objectId], SpriteData.objectSprite[objectId], col * SpriteData.cellWidth[floorIndex] + SpriteData.objectX[objectId] - cameraX, row * SpriteData.cellHeight[floorIndex] + SpriteData.objectY[objectId]);
                        break;
                     }
                  }
               } else {
                  SpriteData.drawSprite(g, kind, objectId, col * SpriteData.cellWidth[floorIndex] - cameraX, row * SpriteData.cellHeight[floorIndex]);
               }
            }
         }
      }
   }

   /**
    * Loads the floor graphics, sets each enemy slot from its alive flag, clears keys and enters
    * the floor-change state.
    */
   private void changeFloor(int floor) {
      SpriteData.loadFloor(floor);
      int enemy = LevelData.floorEnemyStart[floorIndex];
      int slot = 0;
      while(enemy < LevelData.floorEnemyStart[floorIndex + 1]) {
         if(LevelData.enemyAlive[LevelData.floorEnemyStart[floorIndex] + slot]) {
            LevelData.enemyState[slot] = 0;
         } else {
            LevelData.enemyState[slot] = 5;
         }
         enemy++;
         slot++;
      }
      clearKeys();
      setState((byte)3);
   }
}
