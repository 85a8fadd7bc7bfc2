/*
 * Declares the state of a MIDP game screen: it extends the LCDUI Canvas, so it is a drawable
 * screen, and it implements Scene and Runnable. Its fields fall into flags, counters, positions,
 * parallel arrays, strings and a block of numeric static constants. Static fields are shared by
 * every instance, and the public ones are open to other classes, while instance fields belong to
 * one canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extending Canvas makes this a screen the platform can show and ask to paint, and Runnable gives
 * it a run method that a Thread can execute. Fields below with no initializer take Java defaults
 * (0, false, null), so every array here is null until something assigns it.
 */
public final class GameRunner extends Canvas implements Scene, Runnable
{
    /**
     * Public and mutable, so code outside the class can replace this array or change its contents;
     * it is null until assigned.
     */
    public int[]        bounds;
    private SceneLoader controller;
    /**
     * Static and public, so these two FontUtil references are shared by all instances, and any
     * class can read or replace them.
     */
    public static       FontUtil currentScreen;
    public static       FontUtil accentStyle;
    private static final int lineHeight;
    private static int         frameCounter3;
    private static int         offsetY;
    private static boolean     blinkPhase;
    private boolean     paused;
    private boolean     running;
    private boolean     dirty;
    private boolean     downPressed;
    private boolean     dirty2;
    private boolean     flagJump;
    private boolean     hintShown;
    private boolean     flagMenu;
    private boolean     abortRequested;
    private boolean     advanceFlag;
    public static boolean     soundEnabled;
    private int         cursorX2;
    private int         cursorY2;
    private int         frameTick;
    /**
     * Public static bytes are shared state that other classes can read or write directly; both
     * start at 0.
     */
    public static byte        actionCode;
    public static byte        difficulty;
    private int         startTick;
    private int         elapsed;
    private byte        direction;
    private byte[] itemFlags;
    private int         animStart;
    private int         animBase;
    private int         anchorTick;
    private String      hintText;
    private int         barColor;
    private int         barWidth;
    private static final int ROOM_ROWS;
    private boolean     needsRedraw;
    private String[] menuItems;
    private String[] helpLines;
    private String[] labels;
    private int         pageIndex;
    private String title;
    private int         highScore;
    private int         ammo2;
    private int         lineCount;
    private int         cursorY3;
    private int         coins;
    private int         currentLine;
    private int         enemyCount;
    private int         bulletCount;
    private boolean     hasMoreLines;
    private int         linePadding;
    /**
     * With no access modifier, this counter is visible to other classes in the same package,
     * unlike the private counters around it.
     */
    int                 frameCounter;
    private static int         cameraX3;
    private static int         cameraY;
    private boolean     musicOn;
    private int         colorIndex;
    private boolean     actionPending;
    private int         baseX;
    private int         baseY;
    private static String overlayText;
    private static int         encodedLength;
    private static byte[]        frameData;
    private static int[]         frameIds;
    /**
     * Each channel array is declared on its own with no length, so nothing here ties their sizes
     * together. Each stays null until assigned, and indexing one before then throws
     * NullPointerException.
     */
    private static boolean[]     channelMuted;
    private static int[]         channelVolume;
    private static byte[]        channelMode;
    private static boolean     loadingDone;
    private static boolean     failed2;
    private static int         cameraX;
    private static int[]         channelPitch;
    private static int[]         channelPan;
    private static boolean[]     channelActive;
    private static int[]         channelTimer;
    private static int         alertUntil;
    private static int         cycleB;
    private int         actorType;
    private boolean     facingLeft;
    private int         ammo;
    private int         contrast;
    private int         deadlineTick;
    private int         playerX;
    private int         playerY;
    private int         initItemStates;
    private int         savedY;
    private int         menuX;
    private int         roomIndex;
    private byte        levelIndex;
    private byte        worldIndex;
    private byte        buttonMask;
    private int         attackCount;
    private int         animTimer;
    private int         animTick;
    private int         cameraX2;
    private int         cameraY2;
    private static int[]         dialSize;
    private static int         cursorX;
    private static int         cursorY;
    private static int         doorCenterX;
    private static int         frameCounter2;
    private static boolean     paintNeeded;
    private static byte        finalStage;
    private static boolean     doorOpen;
    private static int         hitCooldownUntil;
    private byte[]        itemTypes;
    private int         dataLength;
    private int         selectedSlot;
    private int         anchorX;
    private int         anchorY;
    private byte        cooldown;
    private int         animX;
    private int         animY;
    private byte        dropItem;
    private int         targetX;
    private int         savedX;
    private int         savedY2;
    private int         angle;
    private boolean     blinkPhase2;
    private int         animTick2;
    private int         alertStart;
    private boolean     alertMode;
    private int         attackKind;
    private int         attackEnd;
    private boolean     attackActive;
    private int         attackStart;
    private int         attackDuration;
    private int         effectX;
    private int         effectY;
    private int         effectW;
    private int         effectH;
    private int         gateMinX;
    private int         gateMaxX;
    private int[]         drawOrder;
    private int         nextSlot;
    public static int[]         bubbleX;
    public static int[]         bubbleY;
    public static int[]         hits;
    public static int[]         bestTimes;
    public static boolean     bossActive;
    public static boolean     failed;
    public static boolean     leftPressed;
    private boolean     hasSettings;
    private boolean     finished;
    private boolean     cellarFlag;
    public static boolean     bonusUnlocked;
    private int[]         hitBoxes;
    private static String[]      lookupKeys;
    private static byte[]        encodedTable;
    /**
     * The explicit 0 matches the default an int field would get anyway.
     */
    private int         decodeIndex = 0;
    private int         frameDelay;
    private long        startTime;
    private static long        checkOffset;
    /**
     * Static, so one MIDlet reference is shared across every GameRunner instance; it stays null
     * until assigned.
     */
    private static MIDlet      midlet;
    private Image       backBuffer;
    /**
     * Unlike the other byte fields, gameMode starts at 2 rather than 0 for each new instance.
     */
    private byte        gameMode = 2;
    /**
     * Final fixes the array reference, not its contents. The 256 entries start at 0 and can be
     * rewritten, and any index used must lie between 0 and 255.
     */
    private final byte[]  keyStates = new byte[256];
    private int         frameDelay2;
    private int         leftBound;
    private int         hashWord0;
    private int         bottomBound;
    private int         clipX;
    private int         clipY;
    private int         clipWidth;
    private long        byteCount;
    private int         bufferLen;
    private byte[]        blockBuffer;
    private int[]         animTable;
    /**
     * Has no initializer, so it starts at 0, unlike the seeded statics that follow.
     */
    private static int         checksum;
    /**
     * None of these statics is final, so they can change at run time. Some values repeat:
     * seedLongC and checkB both hold 1610905478, seedIntG and seedLongI both hold 987902690, and
     * checkA and seedLongJ both hold -126577053. Every long here also fits in the int range.
     */
    private static int seedIntA = -624049017;
    private static long checkA = -126577053;
    private static int seedIntB = -531976851;
    private static long keyCheck = 337966546;
    private static int seedIntC = -1620181059;
    private static long seedLongC = 1610905478;
    private static int expectedHashA = -2125584492;
    private static long checksumA = 456141970;
    private static int seedIntE = 408513641;
    private static long checkB = 1610905478;
    private static int expectedHashB = -598366446;
    private static long seedLongF = -282501177;
    private static int seedIntG = 987902690;
    private static long seedLongG = 19526;
    private static int checksumB = -118880052;
    private static long checksumSeed = -1249893607;
    private static int checksum2 = -500986963;
    private static long seedLongI = 987902690;
    private static int checksum3 = -745015639;
    private static long seedLongJ = -126577053;
}
