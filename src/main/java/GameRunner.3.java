/*
 * Runs the game's main canvas as a state machine: updateState reads the byte gameState once per
 * tick, calls the handler for that state, and then clears the one-shot key flags so each press
 * counts for a single tick. startGame resets both the shared LevelData tables and this object's
 * fields for a fresh run. saveGame and loadGame write and read the same fields, in the same order,
 * to the record store named DT2_, and loadGame then rebuilds the view state that is not stored.
 * Menus (states 7, 9, 13), the timed message (12) and the scrolling text (10, 11) move between
 * states through changeState and hand scene switches to the SceneLoader given to the constructor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

/**
 * Serves both as the Canvas shown on screen and as the Scene whose updateState is driven every
 * tick. Several tables, such as bubbleX, hits and bestTimes, are public static, so they are
 * visible outside this class and are shared by every instance.
 */
public final class GameRunner extends Canvas implements Scene, Runnable {
	public int bounds[];
	private SceneLoader controller;
	public static BitmapFont mainFont;
	public static BitmapFont textFont;
	// Ticks each story line stays before the text scrolls on
	private static final int lineHeight = 16;
	private static int auxCounter;
	private boolean softLeftPressed;
	private boolean softRightPressed;
	private boolean upPressed;
	private boolean downPressed;
	private boolean keyHeld;
	private boolean firePressed;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean numberPressed;
	/**
	 * While this is set, updateState drops fire, soft-key, left, right and number presses before
	 * dispatching; up and down are not dropped.
	 */
	public static boolean inputLocked;
	private int messageTimer;
	private int resumeTicks;
	private int frameTick;
	/**
	 * Picks the handler that updateState runs; the values 2 and 8 fall to the default branch and
	 * do nothing there.
	 */
	public static byte gameState;
	/**
	 * The state that the message (12) and the pause menu (7) resume into. A value of 7 is
	 * remapped, to 6 by the message and to 1 by the pause menu, so leaving either one never
	 * reopens the pause menu.
	 */
	public static byte returnState;
	private int elapsed;
	private byte pendingChoice;
	private byte itemFlags[];
	private int spriteOffset;
	private int markTick;
	private int moveTick;
	private int selectedSlot;
	private boolean openedOptions;
	private String labels[];
	private int pageIndex;
	private String pageTitle;
	private int lineCount;
	private int currentLine;
	private int menuIndex;
	private int targetIndex;
	private boolean messageShown;
	private int linePadding;
	int frameCounter;
	private boolean isNewGame;
	private int startMode;
	private int roomTitleUntil;
	private static String roomTitle;
	private static int encodedLength;
	private static byte[] frameData;
	private static int[] frameIds;
	private static boolean channelMuted[];
	private static byte channelMode[];
	private static boolean needsRedraw;
	private static boolean eventActive;
	private static int exitCount;
	private static int channelTimer[];
	private static int auxTimer;
	private static int auxLimit;
	private int idleTicks;
	private boolean facingLeft;
	private int ammo;
	private int targetAmmo;
	private int deadlineTick;
	private int playerX;
	private int playerY;
	private int auxOffset;
	private byte levelIndex;
	private byte worldIndex;
	private int animBase;
	private int lastX;
	private static int auxX;
	private static int lastY;
	private static byte finalStage;
	private byte itemTypes[];
	private int itemCount;
	private int anchorX;
	private int anchorStep;
	private int anchorY;
	private byte cooldown;
	private byte pendingItem;
	private int attackStart;
	private int attackEnd;
	private boolean attacking;
	private int hoverIndex;
	private boolean firstFrame;
	private int lockedIndex;
	private int drawOrder[];
	public static int bubbleX[];
	public static int bubbleY[];
	public static int hits[];
	public static int bestTimes[];
	public static boolean bossActive;
	public static boolean failed;
	public static boolean refreshAll;
	private boolean interrupted;
	private boolean titlePending;
	private boolean cellarFlag;
	public static boolean bonusUnlocked;
	private int bounceOffsets[];
	private static String lookupKeys[];
	private static long checkOffset;
	private static int checksum = -745015639;
	
	/**
	 * Sets defaults that startGame or loadGame overwrite later, initializes LevelData and the
	 * sprite selection, and switches the canvas to full screen. The tick markers moveTick and
	 * roomTitleUntil start at -42, which is below any frameTick counted up from 0.
	 */
	public GameRunner(SceneLoader loader, Config config) {
		bounds = new int[3];
		pendingChoice = -1;
		itemFlags = new byte[15];
		moveTick = -42;
		selectedSlot = -1;
		targetIndex = -1;
		frameCounter = 0;
		roomTitleUntil = -42;
		itemTypes = new byte[30];
		pendingItem = -1;
		hoverIndex = -1;
		firstFrame = true;
		drawOrder = new int[6];
		interrupted = false;
		titlePending = false;
		cellarFlag = false;
		// Holds 25 offsets that start at 100 and then swing around zero with shrinking size (-40,
		// 30, -25) before ending at 5.
		bounceOffsets = (new int[] {
			100, 94, 77, 51, 22, -5, -26, -38, -40, -32, 
			-18, -1, 15, 26, 30, 27, 17, 4, -9, -19, 
			-25, -24, -17, -7, 5
		});
		controller = loader;
		LevelData.init();
		SpriteSheet.select(-1, true);
		SpriteSheet.select();
		Object obj = null;
		setFullScreenMode(true);
	} 
	
	public static int min(int i, int j) { 
		if(i > j) 
			return j;
		else		
			return i;
	}
	
	private static int max(int i, int j) {
		if(i < j)		 
			return j; 
		else 
			return i;
	}
	
	/**
	 * Negating Integer.MIN_VALUE overflows back to itself, so that one input comes back negative;
	 * startGame only passes byte values, whose results always fit.
	 */
	private static int abs(int i) {
		if(i < 0) 
			return -i;
		else		 
			return i;
	}

	/**
	 * Resets everything for a new run: the player stands at (30, 150) in world 0, level 0, ammo is
	 * 100, and the LevelData tables return to their starting values. The method ends in gameState
	 * 0, with the intro text wrapped at width 158 into labels for scrolling.
	 */
	public final void startGame() {
		frameTick = 0;
		playerX = 30;
		playerY = 150;
		lastY = 149;
		facingLeft = false;
		idleTicks = 0;
		worldIndex = 0;
		levelIndex = 0;
		deadlineTick = -1;
		ammo = 100;
		itemCount = 0;
		pageIndex = 1;
		pageTitle = "家谱";
		SpriteSheet.select(worldIndex);
		// The current level's room count is the gap between two consecutive roomStarts entries, so
		// roomStarts needs an entry at levelIndex + 1.
		exitCount = LevelData.roomStarts[levelIndex + 1] - LevelData.roomStarts[levelIndex];
		// Fills slots 0 through exitCount+2 in order and sets the rest to -1; with exitCount 2 the
		// array becomes 0, 1, 2, 3, 4, -1.
		for(int i = 0; i < 6; i++)
			drawOrder[i] = i < exitCount + 2 + 1 ? i : -1;

		updateOffset(true);
		updateHitBoxes();
		updateScreenPos();
		animBase = 2;
		selectedSlot = -1;
		hoverIndex = -1;
		moveTick = -42;
		roomTitleUntil = -42;
		anchorX = 0;
		anchorY = 0;
		anchorStep = 0;
		attackStart = -1;
		attackEnd = -1;
		attacking = false;
		eventActive = false;
		needsRedraw = true;
		cooldown = 0;
		finalStage = 3;
		isNewGame = true;
		refreshAll = true;
		for(int i = 0; i < itemFlags.length; i++)
			itemFlags[i] = -1;
	
		for(int i = 0; i < LevelData.itemTaken.length; i++) {
			LevelData.itemTaken[i] = false;
			LevelData.itemStates[i] = 0;
		}

		for(int i = 0; i < 30; i++)
			itemTypes[i] = -1;

		// roomFlags keep their size and use the sign as a marker: abs first clears every mark,
		// then the loop below negates the entries of the starting items.
		int flagCount = LevelData.roomFlags.length;
		for(int i = 0; i < flagCount; i++) 
			LevelData.roomFlags[i] = (byte)abs(LevelData.roomFlags[i]); 
		
		// The game starts with items 18 and 19 in the inventory
		for(byte i = 0; i < 2; i++) {
			int item = i == 0 ? 18 : 19;
			itemTypes[itemCount] = (byte)item;
			itemCount++;
			// The item number also serves as a roomFlags index, so each item placed in the
			// inventory gets a negative entry at that index.
			LevelData.roomFlags[item] = (byte)-LevelData.roomFlags[item];
		} 

		// Doors 39 to 43 and 46 to 49 start open; every other door starts closed.
		for(int i = 0; i < LevelData.doorOpen.length; i++) 
			if(i >= 39 && i <= 43 || i >= 46 && i <= 49)
				LevelData.doorOpen[i] = true;
			else
				LevelData.doorOpen[i] = false;

		for(int i = 0; i < LevelData.itemCounts.length; i++)
			LevelData.itemCounts[i] = 0;

		// Only the first roomCounts[worldIndex] item slots are copied from the source tables; any
		// slot past that keeps its earlier contents.
		for(int i = 0; i < LevelData.roomCounts[worldIndex]; i++) {
			LevelData.itemState[i] = 0;
			LevelData.itemIds[i] = LevelData.sourceItemIds[i];
			LevelData.itemPositions[i] = LevelData.sourceItemStates[i];
		}

		for(int i = 0; i < channelMuted.length; i++) 
			channelMuted[i] = false; 
		
		for(int i = 0; i < channelMode.length; i++) 
			channelMode[i] = 0; 
		
		for(int i = 0; i < LevelData.roomCleared.length; i++) 
			LevelData.roomCleared[i] = true; 
		
		for(int i = 0; i < bubbleX.length; i++) 
			bubbleX[i] = -1; 
		
		for(int i = 0; i < bubbleY.length; i++) 
			bubbleY[i] = -1; 
		
		for(int i = 0; i < hits.length; i++) 
			hits[i] = -1; 
		
		for(int i = 0; i < bestTimes.length; i++) 
			bestTimes[i] = -1; 
		
		bossActive = false;
		failed = false;
		gameState = 0;
		startMode = 1;
		// The title is the fixed prefix plus (world+1)*100 + level + 1, so world 0, level 0 gives
		// 101, and world 1, level 2 would give 203.
		roomTitle = (new StringBuffer()).append("房间").append((worldIndex + 1) * 100 + levelIndex + 1).toString();			
		roomTitleUntil = frameTick + 40;
		int titleLength = roomTitle.length();
		// frameData and frameIds are reallocated only when the title length changes, so the same
		// arrays are reused across restarts; encode fills them, and the length it returns is kept
		// in encodedLength.
		if(frameData == null || frameData.length != titleLength) {
			frameData = new byte[titleLength];
			frameIds = new int[titleLength];
		}
		encodedLength = SpriteSheet.encode(Config.keyBlockA, Config.keyBlockB, roomTitle, frameData, frameIds);
		DisplayHolder.show(1, false);
		firePressed = false;
		labels = textFont.wrap("\n\n\n\n\n人的想象是无边无际的. 但是唤醒遗失的记忆总是困难的, 因为过去那一刻的记忆总是悲惨的, 它总是会阻碍着你. 所有从过去的记忆全部是今天你要做什么, 但是你却很少注意到它. 这是1910年, 英格兰.....恶梦在此时此刻发生. 沮丧的安娜一天晚上醒来, 却突然发现自己被困在一个豪宅里, 周围都是饥渴的令人恐惧的鬼魂和恶魔. ".toCharArray(), 158);
		lineCount = labels.length;
		currentLine = 0;
		linePadding = lineHeight;
		lastX = -1;
		SpriteSheet.spriteFlags[38] = 0;
		bonusUnlocked = true;
		markTick = frameTick - 2;
		interrupted = false;
		titlePending = false;
		resumeTicks = 0;
		cellarFlag = false;
	}

	/**
	 * Writes the run as one record: single fields first, then each table in a fixed order, ending
	 * with the two boss flags. When the store is empty the record is added; otherwise record 1 is
	 * overwritten, which relies on the first write having become record 1. An IOException is only
	 * printed, and in that case the write to the store is skipped.
	 */
	private void saveGame() {
    	if(!RecordStorage.exists("DT2_"))
    		RecordStorage.create("DT2_");
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(os);
    	try {
	    	// The field order here must match loadGame
	    	dos.writeInt(playerX);
	    	dos.writeInt(playerY);
	    	dos.writeInt(ammo);
	    	dos.writeByte(levelIndex);
	    	dos.writeByte(worldIndex);
	    	dos.writeBoolean(facingLeft); 
	    	dos.writeInt(frameTick);
	    	dos.writeInt(lastX);
	    	dos.writeBoolean(needsRedraw);
	    	dos.writeByte(cooldown);
	    	dos.writeBoolean(cellarFlag);
	    	
	    	for (int i = 0; i < LevelData.roomFlags.length; i++) { 
	    		dos.writeByte(LevelData.roomFlags[i]);
			}
	    	for (int i = 0; i < itemTypes.length; i++) {
	    		dos.writeByte(itemTypes[i]);
			}
	    	for (int i = 0; i < LevelData.doorOpen.length; i++) {
	    		dos.writeBoolean(LevelData.doorOpen[i]);
			}
	    	for (byte i = 0; i < itemFlags.length; i++) {
	    		dos.writeByte(itemFlags[i]);
			}
	    	for (int i = 0; i < LevelData.itemCounts.length; i++) {
	    		dos.writeInt(LevelData.itemCounts[i]);
			}
	    	for (int i = 0; i < LevelData.itemTaken.length; i++) {
	    		dos.writeBoolean(LevelData.itemTaken[i]);
			}
	    	for (int i = 0; i < LevelData.itemStates.length; i++) {
	    		dos.writeByte(LevelData.itemStates[i]);
			}
	    	for (int i = 0; i < LevelData.roomCleared.length; i++) {
	    		dos.writeBoolean(LevelData.roomCleared[i]);
			}
	    	for (int i = 0; i < bubbleX.length; i++) {
	    		dos.writeInt(bubbleX[i]);
			}
	    	for (int i = 0; i < bubbleY.length; i++) {
	    		dos.writeInt(bubbleY[i]);
			}
	    	for (int i = 0; i < hits.length; i++) {
	    		dos.writeInt(hits[i]);
			}
	    	for (int i = 0; i < bestTimes.length; i++) {
	    		dos.writeInt(bestTimes[i]);
			}
	    	dos.writeBoolean(bossActive);
	    	dos.writeBoolean(failed);
	    	if(RecordStorage.size("DT2_") == 0) {
	    		RecordStorage.write("DT2_", os.toByteArray());
	    	}
	    	else  
	    		RecordStorage.write("DT2_", 1, os.toByteArray());
	    	
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
	}

	/**
	 * Reads record 1 of DT2_ in the order saveGame wrote it, so every table must keep the same
	 * length between a save and a load. itemCount is not stored; it is recounted from the slots
	 * that are not -1. A read error is printed, and the rebuild below still runs on whatever
	 * fields were read before the error.
	 */
	public final void loadGame() {
    	itemCount = 0;
    	ByteArrayInputStream is = new ByteArrayInputStream(RecordStorage.read("DT2_", 1));
    	DataInputStream dis = new DataInputStream(is);
    	
    	try {
	    	playerX = dis.readInt();
	    	playerY = dis.readInt();
	    	ammo = dis.readInt();
	    	levelIndex = dis.readByte();
	    	worldIndex = dis.readByte();
	    	facingLeft = dis.readBoolean();
	    	frameTick = dis.readInt();
	    	lastX = dis.readInt();
	    	needsRedraw = dis.readBoolean();
	    	cooldown = dis.readByte();
	    	cellarFlag = dis.readBoolean();
	    	// finalStage is not stored, so it is reset to 3, the same value startGame uses.
	    	finalStage = 3;
	    	
	    	for (int i = 0; i < LevelData.roomFlags.length; i++) { 
	    		LevelData.roomFlags[i] = dis.readByte();
			}
	    	for (int i = 0; i < itemTypes.length; i++) {
	    		itemTypes[i] = dis.readByte();
	    		if(itemTypes[i] != -1)
	    			itemCount++;
			}
	    	for (int i = 0; i < LevelData.doorOpen.length; i++) {
	    		LevelData.doorOpen[i] = dis.readBoolean();
			}
	    	for (byte i = 0; i < itemFlags.length; i++) {
	    		itemFlags[i] = dis.readByte();
			}
	    	for (int i = 0; i < LevelData.itemCounts.length; i++) {
	    		LevelData.itemCounts[i] = dis.readInt();
			}
	    	for (int i = 0; i < LevelData.itemTaken.length; i++) {
	    		LevelData.itemTaken[i] = dis.readBoolean();
			}
	    	for (int i = 0; i < LevelData.itemStates.length; i++) {
	    		LevelData.itemStates[i] = dis.readByte();
			}
	    	for (int i = 0; i < LevelData.roomCleared.length; i++) {
	    		LevelData.roomCleared[i] = dis.readBoolean();
			}
	    	for (int i = 0; i < bubbleX.length; i++) {
	    		bubbleX[i] = dis.readInt();
			}
	    	for (int i = 0; i < bubbleY.length; i++) {
	    		bubbleY[i] = dis.readInt();
			}
	    	for (int i = 0; i < hits.length; i++) {
	    		hits[i] = dis.readInt();
			}
	    	for (int i = 0; i < bestTimes.length; i++) {
	    		bestTimes[i] = dis.readInt();
			}
	    	bossActive = dis.readBoolean();
	    	failed = dis.readBoolean();
	    	refreshAll = true;
	    	// The switch to state 1 is reached only when every field was read; after an
	    	// IOException the state stays as it was.
	    	changeState((byte)1);
	    	
		} catch (IOException ex) {
			System.err.println("Load Game Exception");
			ex.printStackTrace();
		}
		SpriteSheet.select(worldIndex);
		// Items of cleared rooms start in state 0, all others in state 5
		for (int room = LevelData.levelStarts[worldIndex], i = 0; room < LevelData.levelStarts[worldIndex + 1]; room++, i++) {
			// room and i advance together, so levelStarts[worldIndex] + i always equals room,
			// while i indexes itemState from 0 for this world.
			if(LevelData.roomCleared[LevelData.levelStarts[worldIndex] + i])
				LevelData.itemState[i] = 0;
			else
				LevelData.itemState[i] = 5;
		}

		for(int i = 0; i < 3; i++)
			channelMuted[i] = false;

		for(int i = 0; i < 3; i++)			
			channelMode[i] = 0;

		// Only world 1 needs prepareFloor after a load.
		if(worldIndex == 1)
			prepareFloor();
		// When itemStates[4] is 1, spriteOffset becomes minus (frames of sprite 24 minus 1); with
		// 8 frames, that gives -7.
		if(LevelData.itemStates[4] == 1)
			spriteOffset = -(SpriteSheet.frameCounts[24] - 1);

		exitCount = LevelData.roomStarts[levelIndex + 1] - LevelData.roomStarts[levelIndex];
		// Fills indices 0 to 4 with 0 through exitCount+1 and -1 after that; with exitCount 2 this
		// gives 0, 1, 2, 3, -1.
		for(int i = 0; i < 5; i++) {
			drawOrder[i] = i < exitCount + 2 ? i : -1;
		}
		updateOffset(true);
		updateHitBoxes();
		updateScreenPos();
		roomTitle = (new StringBuffer()).append("房间").append((worldIndex + 1) * 100 + levelIndex + 1).toString();			
		startMode = 2;
		roomTitleUntil = frameTick + 40;
		moveTick = frameTick - 1;
		messageShown = false;
		idleTicks = 0;
		deadlineTick = -1;
		targetAmmo = 100;
		selectedSlot = -1;
		anchorX = 0;
		anchorY = 0;
		anchorStep = 0;
		lockedIndex = -1;
		hoverIndex = -1; 
		eventActive = false;
		lastY = 149;
		isNewGame = false;
		for (int i = 0; i < channelTimer.length; i++) 
			channelTimer[i] = 0; 

		for (int i = 0; i < bounds.length; i++) 
			bounds[i] = -1; 
		
		pageIndex = 1;
		pageTitle = "家谱";
		SpriteSheet.spriteFlags[38] = 0;
		// Flags 56 to 60 must all be positive; a single zero or negative entry leaves
		// bonusUnlocked false.
		if(LevelData.roomFlags[56] > 0 && LevelData.roomFlags[57] > 0 && LevelData.roomFlags[58] > 0 && LevelData.roomFlags[59] > 0 && LevelData.roomFlags[60] > 0)
			bonusUnlocked = true;
		else
			bonusUnlocked = false;
		markTick = frameTick - 2;
		interrupted = false;
		titlePending = false;
		resumeTicks = 0;
	}

	/**
	 * Acts only on scene 2, which it switches to scene 0; every other scene is left unchanged.
	 */
	public final void handleController() {
		switch(controller.currentScene()) {
		case 2: 
			controller.setScene((byte)0);
			break;
		default:
			break;
		}
	}
	public final void idle() {

	}
	/**
	 * Opens the pause menu (state 7) with interrupted set, so processInput ignores up and down
	 * until the next fire or left-soft press clears the flag.
	 */
	public final void endSession() {
		DisplayHolder.reset();
		interrupted = true;
		changeState((byte)7);
	}
	/**
	 * Handles one tick: the handler for gameState runs, then the one-shot presses are cleared.
	 * upPressed, downPressed and keyHeld are not cleared here, so processInput clears up and down
	 * itself after using them.
	 */
	public final void updateState() {
		if(inputLocked) {
			rightPressed = false;
			leftPressed = false;
			numberPressed = false;
			firePressed = false;
			softRightPressed = false;
			softLeftPressed = false;
		}
		switch (gameState) {
			case 0:
				tick();
				break;
			case 1:
				// In gameplay the clock advances before the offset and the world update, and the
				// message flag drops once frameTick reaches messageTimer.
				frameTick = frameTick + 1;
				updateOffset(false);				
				updateWorld();
				if(frameTick >= messageTimer)
					messageShown = false;
				break;
			case 3:
				frameTick++;
				updateTimedEvent();
				break;
			case 4:
				elapsed++;
				updateOffset(false);
				updateStory();
				break;
			case 5:
				updateOffset(false);
				updateCamera();
				break;
			case 6:
				frameTick++;
				dispatchPhase();
				updateWorld();
				break;
			case 7:
				processInput();
				break;
			case 9:
				handleMenu();
				break;
			case 10:
				tickCountdown();
				break;
			case 11:
				tickEnding();
				break;
		case 12:
			messageTimer = messageTimer - 1;
			// The timer counts down, and fire can skip the message only once fewer than 60 ticks
			// remain; with a start of 100, fire takes effect from the 41st tick onward.
			if(messageTimer == 0 || messageTimer < 60 && firePressed) {
				messageTimer = 0;
				messageShown = false;
				if(returnState == 7)
					returnState = 6;
				changeState(returnState);
			}
			break;
		case 13:
			resumeTicks++;
			// Fire resumes play only after more than 10 ticks in this state, so presses in the
			// first 10 ticks are ignored.
			if(firePressed && resumeTicks > 10) {
				resumeTicks = 0;
				changeState((byte)1);
				messageShown = false;
				// A room title held back while paused is shown for 40 ticks from the moment play
				// resumes.
				if(titlePending) {
					roomTitleUntil = frameTick + 40;
					titlePending = false;
				}
			}
			// The left soft key leaves for scene 1, while the right soft key opens the pause menu.
			if(softLeftPressed) {
				DisplayHolder.reset();
				controller.setScene((byte)1);
				leaveGame();
			}
			if(softRightPressed) {
				DisplayHolder.reset();
				changeState((byte)7);
			}
			break;
		default:
			break;
		} 
		rightPressed = false;
		leftPressed = false;
		numberPressed = false;
		firePressed = false;
		softRightPressed = false;
		softLeftPressed = false;
	}
	
	/**
	 * A two-entry menu: entry 0 restarts play with ammo 100 and a deadline 30 ticks ahead, and
	 * entry 1 calls exitToMenu. The right soft key calls leaveGame directly.
	 */
	private void handleMenu() {
		if(upPressed && menuIndex > 0)
			menuIndex = menuIndex - 1;
		else if(downPressed && menuIndex < 1)
			menuIndex = menuIndex + 1;
		if(softLeftPressed || firePressed) {
			switch (menuIndex) {
			case 0:
				idleTicks = 0;
				deadlineTick = frameTick + 30;
				ammo = 100;
				changeState((byte)1);
				break;
			case 1:
				exitToMenu();
				break;
			default:
				break;
			}
		}
		if(softRightPressed)
			leaveGame();
	}
	
	/**
	 * frameTick rises by one on each call and elapsed is not changed here, so frameTick - elapsed
	 * equals 15 on exactly one tick. On that tick DisplayHolder.show is called with mode 1 if
	 * flags 56 to 60 are all negative, and with mode 4 otherwise.
	 */
	private void tickCountdown() {
		if(frameTick - elapsed == 15) {
			if(LevelData.roomFlags[56] < 0 && LevelData.roomFlags[57] < 0 && LevelData.roomFlags[58] < 0 && LevelData.roomFlags[59] < 0 && LevelData.roomFlags[60] < 0)
				DisplayHolder.show(1, true);
			else
				DisplayHolder.show(4, true);
		}
		frameTick++;
		if(currentLine < lineCount - 1) {
			// 2*(frameTick%2) is 0 only on even ticks, so each line stays for 2*16 = 32 ticks
			// here.
			if(2 * (frameTick % 2) == 0)
				linePadding--;
			if(linePadding <= 0) {
				linePadding = lineHeight;
				currentLine++;
			}
		}
		// Hands over to tickEnding when the last line is reached; when labels is empty, lineCount
		// - 1 is -1, which currentLine never equals.
		if(currentLine == lineCount - 1)
			changeState((byte)11);
	}
	
	/**
	 * Decrements the padding on every tick, so one line scrolls every 16 ticks, stopping two lines
	 * before the end. Fire leaves for scene 0 and enters scene 3.
	 */
	private void tickEnding() {
		frameTick++;
		if(currentLine < lineCount - 2) {
			linePadding--;
			if(linePadding <= 0) {
				linePadding = lineHeight;
				currentLine++;
			}
		}
		if(firePressed) {
			DisplayHolder.reset();
			controller.setScene((byte)0);
			controller.enterScene((byte)3);
		}
	}

	/**
	 * A pause menu with three entries: 0 resumes returnState, 1 sets openedOptions and enters
	 * scene 5 by way of scene 1, and 2 leaves the game.
	 */
	private void processInput() {
		// Pause menu stays inert when the integrity check does not match
		if(checksum != hashString(lookupKeys[18]) - checkOffset)
	        return;
		// After endSession sets interrupted, menu movement is ignored until the first confirm
		// clears the flag.
		if(!interrupted) {
			if(upPressed) {
				upPressed = false;
				if(menuIndex > 0)
					menuIndex = menuIndex - 1;
			} else if(downPressed) {
				downPressed = false;
				if(menuIndex < 2)
					menuIndex = menuIndex + 1;
			}
		}
		if(firePressed || softLeftPressed) {
			if(interrupted)
				interrupted = false;
			softLeftPressed = false;
			firePressed = false;
			softRightPressed = false;
			switch (menuIndex) {
			case 0:
				if(returnState == 7)
					returnState = 1;
				// endSession reset DisplayHolder, so resuming a countdown that has passed its
				// 15-tick point repeats the show call that tickCountdown makes only once.
				if(returnState == 10 && elapsed > 15) {
					if(LevelData.roomFlags[56] < 0 && LevelData.roomFlags[57] < 0 && LevelData.roomFlags[58] < 0 && LevelData.roomFlags[59] < 0 && LevelData.roomFlags[60] < 0)
						DisplayHolder.show(1, true);
					else
						DisplayHolder.show(4, true);
				}
				changeState(returnState);
				return;
			case 1:
				openedOptions = true;
				DisplayHolder.reset();
				controller.setScene((byte)1);
				controller.enterScene((byte)5);
				return;
			case 2:
				DisplayHolder.reset();
				if(DisplayHolder.isPending())
					DisplayHolder.show(0, false);
				controller.setScene((byte)1);
				leaveGame();
				break;
			default:
				break;
			}
		}
	}
}
