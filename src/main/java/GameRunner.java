/*
 * Declares the state of a MIDP game screen: it extends the LCDUI Canvas, so it is a drawable
 * screen, and it implements GameScreen2 and Runnable. Its fields fall into flags, counters, positions,
 * parallel arrays, strings and a block of numeric static constants. Static fields are shared by
 * every instance, and the public ones are open to other classes, while instance fields belong to
 * one canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extending Canvas makes this a screen the platform can show and ask to paint, and Runnable gives
 * it a run method that a Thread can execute. Fields below with no initializer take Java defaults
 * (0, false, null), so every array here is null until something assigns it.
 */
public final class GameRunner extends Canvas implements GameScreen2, Runnable
{
    /**
     * Public and mutable, so code outside the class can replace this array or change its contents;
     * it is null until assigned.
     */
    public int[]        bounds;
    private GameController controller;
    /**
     * Static and public, so these two FontUtil references are shared by all instances, and any
     * class can read or replace them.
     */
    public static       FontUtil titleFont;
    public static       FontUtil textFont;
    private static final int lineHeight;
    private static int         backdropStartX;
    private static int         floorStartX;
    private static boolean     stripePhase;
    private boolean     softLeftPressed;
    private boolean     softRightPressed;
    private boolean     upPressed;
    private boolean     downPressed;
    private boolean     leftPressed;
    private boolean     rightPressed;
    private boolean     firePressed;
    private boolean     prevItemPressed;
    private boolean     nextItemPressed;
    private boolean     useItemPressed;
    public static boolean     inputLocked;
    private int         dialogTimer;
    private int         resumeTicks;
    private int         frameTick;
    /**
     * Public static bytes are shared state that other classes can read or write directly; both
     * start at 0.
     */
    public static byte        gameState;
    public static byte        previousState;
    private int         eventStartTick;
    private int         stateStartTick;
    private byte        currentEvent;
    private byte[] eventSteps;
    private int         animStart;
    private int         animBase;
    private int         textEndTick;
    private String      hintText;
    private int         barColor;
    private int         barWidth;
    private static final int VISIBLE_ROWS;
    private boolean     needsRedraw;
    private String[] subtitleLines;
    private String[] dialogLines;
    private String[] pageLines;
    private int         pageIndex;
    private String title;
    private int         subtitleLineCount;
    private int         dialogLineCount;
    private int         lineCount;
    private int         subtitleScroll;
    private int         dialogScroll;
    private int         currentLine;
    private int         menuIndex;
    private int         dialogPortrait;
    private boolean     dialogShown;
    private int         lineOffset;
    /**
     * With no access modifier, this counter is visible to other classes in the same package,
     * unlike the private counters around it.
     */
    int                 panelHalfHeight;
    private static int         mapScrollX;
    private static int         mapScrollY;
    private boolean     firstEntry;
    private int         flashColor;
    private boolean     flashPending;
    private int         roomTitleStyle;
    private int         roomTitleUntil;
    private static String roomTitle;
    private static int         roomTitleWidth;
    private static byte[]        roomTitleGlyphWidths;
    private static int[]         roomTitleGlyphOffsets;
    /**
     * Each channel array is declared on its own with no length, so nothing here ties their sizes
     * together. Each stays null until assigned, and indexing one before then throws
     * NullPointerException.
     */
    private static boolean[]     enemyWoken;
    private static int[]         wakeFrame;
    private static byte[]        enemyModes;
    private static boolean     firstTrapTip;
    private static boolean     ghostSeen;
    private static int         roomEnemyCount;
    private static int[]         enemyTargetX;
    private static int[]         enemyTargetY;
    private static boolean[]     enemyFacingLeft;
    private static int[]         enemyFrame;
    private static int         trappedUntil;
    private static int         moveSpeed;
    private int         playerMode;
    private boolean     facingLeft;
    private int         life;
    private int         struggleMeter;
    private int         graceUntil;
    private int         playerX;
    private int         playerY;
    private int         prevX;
    private int         prevY;
    private int         transitionX;
    private int         transitionY;
    private byte        roomIndex;
    private byte        floorIndex;
    private byte        prevFloor;
    private int         lampX;
    private int         lampY;
    private int         animTick;
    private int         cameraX;
    private int         hitTile;
    private static int[]         playerBox;
    private static int         figureX;
    private static int         figureY;
    private static int         bossTargetX;
    private static int         bossTargetY;
    private static boolean     bossMovingLeft;
    private static byte        bossHealth;
    private static boolean     bossHurt;
    private static int         hitCooldownUntil;
    private byte[]        inventory;
    private int         inventoryCount;
    private int         selectedSlot;
    private int         inventoryScrollTarget;
    private int         inventoryScroll;
    private byte        herbalKitCount;
    private int         flyingX;
    private int         flyingY;
    private byte        flyingItem;
    private int         flyingIcon;
    private int         dropX;
    private int         dropY;
    private int         ghostTimer;
    private boolean     ghostReverse;
    private int         ambientTick;
    private int         lightningTick;
    private boolean     lightningOn;
    private int         trapType;
    private int         trapTriggerTime;
    private boolean     trapArmed;
    private int         trapStartTime;
    private int         trapSetupTime;
    private int         trapCenterX;
    private int         trapCenterY;
    private int         trapWidth;
    private int         trapHeight;
    private int         trapLeft;
    private int         trapRight;
    private int[]         drawOrder;
    private int         nextSlot;
    /**
     * Parallel arrays indexed by nextSlot: each slot holds one bubble's screen position, x drift
     * (puppetDrift) and y offset (puppetRise).
     */
    public static int[]         puppetX;
    public static int[]         puppetY;
    public static int[]         puppetDrift;
    public static int[]         puppetRise;
    public static boolean     puppetsLanded;
    public static boolean     puppetsToDraw;
    public static boolean     firstShowing;
    private boolean     interrupted;
    private boolean     titlePending;
    private boolean     room210WasOpen;
    public static boolean     puzzleHintPending;
    private int[]         bounceOffsets;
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
	private static int auxCounter;
	private boolean keyHeld;
	private int auxOffset;
   private static int globalState;
	private int score;
	private int timer;
    private static int tickCount;

/*
 * Declares the shared state of a MIDP Canvas game class and sets it up once, in the static
 * initializer, which runs when the class is first initialized. The initializer builds two FontUtil
 * instances from SpriteSheet data. It derives a fixed line height and a row count from the second
 * instance, and allocates fixed-size arrays for three channels, four dial entries and five bubble
 * slots. It then writes the 519-byte table one index at a time. Almost every field is static, so
 * all code that uses GameRunner reads and writes a single shared copy; only softRightPressed belongs to
 * each instance. Later values are computed from earlier ones, so the statements in the initializer
 * must keep their present order.
 */

// Static state of the game canvas, including the encoded lookup table filled in the static initializer.
    static {
        // These allocations come first. Because of this, the arrays exist before any later
        // statement in the block could reference them.
        lookupKeys = new String[20];
        encodedTable = new byte[519];
        checksum = 0;
        // Reading SpriteSheet's static fields triggers SpriteSheet's own class initialization first
        // if it has not already run. Its font data and metrics must therefore be ready before this
        // constructor is called.
        titleFont = new FontUtil((short) 5, SpriteSheet.bigFontGlyphs, (byte) 20, SpriteSheet.bigFontMetrics);
        textFont = new FontUtil((short) 2, SpriteSheet.smallFontGlyphs, (byte) 13, SpriteSheet.smallFontMetrics);
        // This line must come after textFont is assigned. Otherwise the call would be made on
        // null and class initialization would fail with NullPointerException.
        lineHeight = textFont.getHeight();
        inputLocked = false;
        gameState = 1;
        // This depends on lineHeight from the statement above. With a line height of 10, the
        // result is 10; with 12, it is 8 (100 / 12 truncates from 8.33).
        VISIBLE_ROWS = 100 / lineHeight;
        roomTitleGlyphWidths = null;
        roomTitleGlyphOffsets = null;
        // The three-entry arrays are created here in the same order their fields are declared. All
        // booleans start false and all numbers start at 0.
        enemyWoken = new boolean[3];
        wakeFrame = new int[3];
        enemyModes = new byte[3];
        enemyTargetX = new int[3];
        enemyTargetY = new int[3];
        enemyFacingLeft = new boolean[3];
        enemyFrame = new int[3];
        moveSpeed = 7;
        // After this line, playerBox's four zeros and the cursor's -1 values set the starting state
        // until other code changes them.
        playerBox = new int[4];
        figureX = -1;
        figureY = -1;
        bossMovingLeft = false;
        // The five-entry arrays are allocated here, and their elements start at 0.
        puppetX = new int[5];
        puppetY = new int[5];
        puppetDrift = new int[5];
        puppetRise = new int[5];
        // These two flags are set to true after everything else is allocated. The order does not
        // matter for them, because nothing in the block reads them.
        firstShowing = true;
        puzzleHintPending = true;
        // Entries are written in ascending index order, one per statement, starting at 0. Each
        // literal lies in the range -128 to 127, so the (byte) cast leaves it unchanged; for
        // example, -74 stays -74. A literal outside that range would wrap, as in (byte) 200, which
        // becomes -56.
        encodedTable[0] = (byte) 2;
        encodedTable[1] = (byte) -74;
        encodedTable[2] = (byte) 54;
        encodedTable[3] = (byte) -36;
        encodedTable[4] = (byte) 30;
        encodedTable[5] = (byte) -45;
        encodedTable[6] = (byte) 76;
        encodedTable[7] = (byte) -53;
        encodedTable[8] = (byte) -40;
        encodedTable[9] = (byte) 56;
        encodedTable[10] = (byte) -45;
        encodedTable[11] = (byte) -118;
        encodedTable[12] = (byte) 49;
        encodedTable[13] = (byte) -65;
        encodedTable[14] = (byte) -106;
        encodedTable[15] = (byte) 3;
        encodedTable[16] = (byte) -55;
        encodedTable[17] = (byte) -48;
        encodedTable[18] = (byte) 120;
        encodedTable[19] = (byte) 39;
        encodedTable[20] = (byte) -78;
        encodedTable[21] = (byte) -18;
        encodedTable[22] = (byte) -14;
        encodedTable[23] = (byte) 57;
        encodedTable[24] = (byte) 3;
        encodedTable[25] = (byte) -82;
        encodedTable[26] = (byte) 48;
        encodedTable[27] = (byte) -43;
        encodedTable[28] = (byte) 76;
        encodedTable[29] = (byte) 43;
        encodedTable[30] = (byte) -107;
        encodedTable[31] = (byte) -115;
        encodedTable[32] = (byte) 61;
        encodedTable[33] = (byte) -34;
        encodedTable[34] = (byte) -39;
        encodedTable[35] = (byte) -67;
        encodedTable[36] = (byte) 85;
        encodedTable[37] = (byte) 99;
        encodedTable[38] = (byte) -93;
        encodedTable[39] = (byte) -5;
        encodedTable[40] = (byte) 65;
        encodedTable[41] = (byte) -69;
        encodedTable[42] = (byte) 20;
        encodedTable[43] = (byte) -58;
        encodedTable[44] = (byte) 105;
        encodedTable[45] = (byte) 81;
        encodedTable[46] = (byte) -48;
        encodedTable[47] = (byte) -29;
        encodedTable[48] = (byte) 37;
        encodedTable[49] = (byte) 46;
        encodedTable[50] = (byte) 117;
        encodedTable[51] = (byte) 51;
        encodedTable[52] = (byte) -51;
        encodedTable[53] = (byte) 109;
        encodedTable[54] = (byte) -27;
        encodedTable[55] = (byte) 120;
        encodedTable[56] = (byte) -13;
        encodedTable[57] = (byte) -60;
        encodedTable[58] = (byte) 48;
        encodedTable[59] = (byte) 69;
        encodedTable[60] = (byte) 25;
        encodedTable[61] = (byte) 73;
        encodedTable[62] = (byte) -99;
        encodedTable[63] = (byte) -16;
        encodedTable[64] = (byte) 54;
        encodedTable[65] = (byte) 103;
        encodedTable[66] = (byte) 79;
        encodedTable[67] = (byte) 50;
        encodedTable[68] = (byte) -117;
        encodedTable[69] = (byte) -114;
        encodedTable[70] = (byte) 23;
        encodedTable[71] = (byte) 91;
        encodedTable[72] = (byte) -56;
        encodedTable[73] = (byte) -104;
        encodedTable[74] = (byte) 4;
        encodedTable[75] = (byte) 68;
        encodedTable[76] = (byte) -67;
        encodedTable[77] = (byte) -28;
        encodedTable[78] = (byte) 100;
        encodedTable[79] = (byte) -104;
        encodedTable[80] = (byte) 118;
        encodedTable[81] = (byte) 86;
        encodedTable[82] = (byte) -7;
        encodedTable[83] = (byte) -43;
        encodedTable[84] = (byte) 123;
        encodedTable[85] = (byte) 29;
        encodedTable[86] = (byte) -26;
        encodedTable[87] = (byte) -6;
        encodedTable[88] = (byte) 65;
        encodedTable[89] = (byte) 38;
        encodedTable[90] = (byte) 18;
        encodedTable[91] = (byte) 20;
        encodedTable[92] = (byte) -71;
        encodedTable[93] = (byte) 31;
        encodedTable[94] = (byte) 32;
        encodedTable[95] = (byte) 81;
        encodedTable[96] = (byte) 66;
        encodedTable[97] = (byte) 19;
        encodedTable[98] = (byte) -71;
        encodedTable[99] = (byte) -102;
        encodedTable[100] = (byte) -112;
        encodedTable[101] = (byte) -76;
        encodedTable[102] = (byte) -97;
        encodedTable[103] = (byte) -24;
        encodedTable[104] = (byte) -83;
        encodedTable[105] = (byte) -45;
        encodedTable[106] = (byte) 55;
        encodedTable[107] = (byte) 41;
        encodedTable[108] = (byte) 93;
        encodedTable[109] = (byte) -111;
        encodedTable[110] = (byte) -92;
        encodedTable[111] = (byte) 60;
        encodedTable[112] = (byte) -20;
        encodedTable[113] = (byte) -71;
        encodedTable[114] = (byte) -39;
        encodedTable[115] = (byte) -122;
        encodedTable[116] = (byte) -121;
        encodedTable[117] = (byte) 30;
        encodedTable[118] = (byte) 34;
        encodedTable[119] = (byte) 45;
        encodedTable[120] = (byte) -121;
        encodedTable[121] = (byte) 77;
        encodedTable[122] = (byte) 53;
        encodedTable[123] = (byte) 107;
        encodedTable[124] = (byte) -40;
        encodedTable[125] = (byte) -77;
        encodedTable[126] = (byte) 107;
        encodedTable[127] = (byte) 22;
        encodedTable[128] = (byte) 94;
        encodedTable[129] = (byte) 9;
        encodedTable[130] = (byte) -57;
        encodedTable[131] = (byte) 60;
        encodedTable[132] = (byte) -127;
        encodedTable[133] = (byte) -58;
        encodedTable[134] = (byte) 3;
        encodedTable[135] = (byte) 60;
        encodedTable[136] = (byte) -21;
        encodedTable[137] = (byte) -9;
        encodedTable[138] = (byte) -96;
        encodedTable[139] = (byte) 65;
        encodedTable[140] = (byte) -45;
        encodedTable[141] = (byte) 5;
        encodedTable[142] = (byte) 117;
        encodedTable[143] = (byte) 120;
        encodedTable[144] = (byte) 46;
        encodedTable[145] = (byte) -10;
        encodedTable[146] = (byte) 98;
        encodedTable[147] = (byte) -34;
        encodedTable[148] = (byte) 94;
        encodedTable[149] = (byte) -33;
        encodedTable[150] = (byte) 11;
        encodedTable[151] = (byte) -55;
        encodedTable[152] = (byte) -34;
        encodedTable[153] = (byte) -97;
        encodedTable[154] = (byte) 53;
        encodedTable[155] = (byte) -14;
        encodedTable[156] = (byte) -50;
        encodedTable[157] = (byte) -67;
        encodedTable[158] = (byte) -66;
        encodedTable[159] = (byte) 8;
        encodedTable[160] = (byte) 17;
        encodedTable[161] = (byte) -126;
        encodedTable[162] = (byte) 61;
        encodedTable[163] = (byte) 17;
        encodedTable[164] = (byte) -72;
        encodedTable[165] = (byte) -79;
        encodedTable[166] = (byte) -100;
        encodedTable[167] = (byte) 103;
        encodedTable[168] = (byte) 29;
        encodedTable[169] = (byte) -88;
        encodedTable[170] = (byte) 84;
        encodedTable[171] = (byte) -60;
        encodedTable[172] = (byte) -21;
        encodedTable[173] = (byte) 127;
        encodedTable[174] = (byte) 46;
        encodedTable[175] = (byte) 68;
        encodedTable[176] = (byte) 60;
        encodedTable[177] = (byte) -57;
        encodedTable[178] = (byte) -96;
        encodedTable[179] = (byte) 25;
        encodedTable[180] = (byte) 89;
        encodedTable[181] = (byte) 77;
        encodedTable[182] = (byte) 44;
        encodedTable[183] = (byte) 100;
        encodedTable[184] = (byte) -103;
        encodedTable[185] = (byte) -52;
        encodedTable[186] = (byte) 32;
        encodedTable[187] = (byte) 27;
        encodedTable[188] = (byte) -17;
        encodedTable[189] = (byte) 5;
        encodedTable[190] = (byte) -35;
        encodedTable[191] = (byte) 78;
        // This writes 0, which the slot already held after allocation. The same is true of the
        // zero entries at indexes 267 and 354. These statements leave the contents unchanged, but
        // every index from 0 upward still appears exactly once.
        encodedTable[192] = (byte) 122;
        encodedTable[193] = (byte) 37;
        encodedTable[194] = (byte) 81;
        encodedTable[195] = (byte) -31;
        encodedTable[196] = (byte) 42;
        encodedTable[197] = (byte) 61;
        encodedTable[198] = (byte) 35;
        encodedTable[199] = (byte) -74;
        encodedTable[200] = (byte) -53;
        encodedTable[201] = (byte) 113;
        encodedTable[202] = (byte) -43;
        encodedTable[203] = (byte) 110;
        encodedTable[204] = (byte) -10;
        encodedTable[205] = (byte) 32;
        encodedTable[206] = (byte) -80;
        encodedTable[207] = (byte) -81;
        encodedTable[208] = (byte) -57;
        encodedTable[209] = (byte) -83;
        encodedTable[210] = (byte) 76;
        encodedTable[211] = (byte) 6;
        encodedTable[212] = (byte) -115;
        encodedTable[213] = (byte) 53;
        encodedTable[214] = (byte) -15;
        encodedTable[215] = (byte) 28;
        encodedTable[216] = (byte) -19;
        encodedTable[217] = (byte) 20;
        encodedTable[218] = (byte) 71;
        encodedTable[219] = (byte) 119;
        encodedTable[220] = (byte) -72;
        encodedTable[221] = (byte) -124;
        encodedTable[222] = (byte) -64;
        encodedTable[223] = (byte) 54;
        encodedTable[224] = (byte) 85;
        encodedTable[225] = (byte) 59;
        encodedTable[226] = (byte) -16;
        encodedTable[227] = (byte) -70;
        encodedTable[228] = (byte) 83;
        encodedTable[229] = (byte) -108;
        encodedTable[230] = (byte) -7;
        encodedTable[231] = (byte) 86;
        encodedTable[232] = (byte) -57;
        encodedTable[233] = (byte) 51;
        encodedTable[234] = (byte) -8;
        encodedTable[235] = (byte) -53;
        encodedTable[236] = (byte) -93;
        encodedTable[237] = (byte) -126;
        encodedTable[238] = (byte) -127;
        encodedTable[239] = (byte) -121;
        encodedTable[240] = (byte) -14;
        encodedTable[241] = (byte) -26;
        encodedTable[242] = (byte) 96;
        encodedTable[243] = (byte) 70;
        encodedTable[244] = (byte) -127;
        encodedTable[245] = (byte) -31;
        encodedTable[246] = (byte) 113;
        encodedTable[247] = (byte) 49;
        encodedTable[248] = (byte) -29;
        encodedTable[249] = (byte) 113;
        encodedTable[250] = (byte) 6;
        encodedTable[251] = (byte) -23;
        encodedTable[252] = (byte) 53;
        encodedTable[253] = (byte) 104;
        encodedTable[254] = (byte) 13;
        encodedTable[255] = (byte) -14;
        encodedTable[256] = (byte) 85;
        encodedTable[257] = (byte) 24;
        encodedTable[258] = (byte) 60;
        encodedTable[259] = (byte) -13;
        encodedTable[260] = (byte) 87;
        encodedTable[261] = (byte) 46;
        encodedTable[262] = (byte) 0;
        encodedTable[263] = (byte) -73;
        encodedTable[264] = (byte) -29;
        encodedTable[265] = (byte) 97;
        encodedTable[266] = (byte) -35;
        encodedTable[267] = (byte) 0;
        encodedTable[268] = (byte) 86;
        encodedTable[269] = (byte) 59;
        encodedTable[270] = (byte) -73;
        encodedTable[271] = (byte) -50;
        encodedTable[272] = (byte) 110;
        encodedTable[273] = (byte) 105;
        encodedTable[274] = (byte) -110;
        encodedTable[275] = (byte) -125;
        encodedTable[276] = (byte) -125;
        encodedTable[277] = (byte) -111;
        encodedTable[278] = (byte) -100;
        encodedTable[279] = (byte) 48;
        encodedTable[280] = (byte) 75;
        encodedTable[281] = (byte) -46;
        encodedTable[282] = (byte) -53;
        encodedTable[283] = (byte) 85;
        encodedTable[284] = (byte) -39;
        encodedTable[285] = (byte) -58;
        encodedTable[286] = (byte) 17;
        encodedTable[287] = (byte) 18;
        encodedTable[288] = (byte) -85;
        encodedTable[289] = (byte) 24;
        encodedTable[290] = (byte) -102;
        encodedTable[291] = (byte) -11;
        encodedTable[292] = (byte) -5;
        encodedTable[293] = (byte) -111;
        encodedTable[294] = (byte) 90;
        encodedTable[295] = (byte) -104;
        encodedTable[296] = (byte) -88;
        encodedTable[297] = (byte) 119;
        encodedTable[298] = (byte) -103;
        encodedTable[299] = (byte) -2;
        encodedTable[300] = (byte) -72;
        encodedTable[301] = (byte) 50;
        encodedTable[302] = (byte) -22;
        encodedTable[303] = (byte) 126;
        encodedTable[304] = (byte) -76;
        encodedTable[305] = (byte) 103;
        encodedTable[306] = (byte) -35;
        encodedTable[307] = (byte) -35;
        encodedTable[308] = (byte) 1;
        encodedTable[309] = (byte) -25;
        encodedTable[310] = (byte) -121;
        encodedTable[311] = (byte) 63;
        encodedTable[312] = (byte) 113;
        encodedTable[313] = (byte) -23;
        encodedTable[314] = (byte) 41;
        encodedTable[315] = (byte) -30;
        encodedTable[316] = (byte) 110;
        encodedTable[317] = (byte) 32;
        encodedTable[318] = (byte) -61;
        encodedTable[319] = (byte) -89;
        encodedTable[320] = (byte) 28;
        encodedTable[321] = (byte) 55;
        encodedTable[322] = (byte) -127;
        encodedTable[323] = (byte) 11;
        encodedTable[324] = (byte) 70;
        encodedTable[325] = (byte) 13;
        encodedTable[326] = (byte) 122;
        encodedTable[327] = (byte) -18;
        encodedTable[328] = (byte) 118;
        encodedTable[329] = (byte) -13;
        encodedTable[330] = (byte) -30;
        encodedTable[331] = (byte) 102;
        encodedTable[332] = (byte) -22;
        encodedTable[333] = (byte) 2;
        encodedTable[334] = (byte) 34;
        encodedTable[335] = (byte) -72;
        encodedTable[336] = (byte) 123;
        encodedTable[337] = (byte) -104;
        encodedTable[338] = (byte) -56;
        encodedTable[339] = (byte) -60;
        encodedTable[340] = (byte) 120;
        encodedTable[341] = (byte) -48;
        encodedTable[342] = (byte) 94;
        encodedTable[343] = (byte) 4;
        encodedTable[344] = (byte) 57;
        encodedTable[345] = (byte) 53;
        encodedTable[346] = (byte) -25;
        encodedTable[347] = (byte) 64;
        encodedTable[348] = (byte) -80;
        encodedTable[349] = (byte) 81;
        encodedTable[350] = (byte) -6;
        encodedTable[351] = (byte) 75;
        encodedTable[352] = (byte) -82;
        encodedTable[353] = (byte) -91;
        encodedTable[354] = (byte) 0;
        encodedTable[355] = (byte) 56;
        encodedTable[356] = (byte) 101;
        encodedTable[357] = (byte) -59;
        encodedTable[358] = (byte) 83;
        encodedTable[359] = (byte) -88;
        encodedTable[360] = (byte) -66;
        encodedTable[361] = (byte) 56;
        encodedTable[362] = (byte) 27;
        encodedTable[363] = (byte) 28;
        encodedTable[364] = (byte) -51;
        encodedTable[365] = (byte) 37;
        encodedTable[366] = (byte) -64;
        encodedTable[367] = (byte) 49;
        encodedTable[368] = (byte) 83;
        encodedTable[369] = (byte) 108;
        encodedTable[370] = (byte) 93;
        encodedTable[371] = (byte) 40;
        encodedTable[372] = (byte) 7;
        encodedTable[373] = (byte) 119;
        encodedTable[374] = (byte) 80;
        encodedTable[375] = (byte) -8;
        encodedTable[376] = (byte) 22;
        encodedTable[377] = (byte) -113;
        encodedTable[378] = (byte) -99;
        encodedTable[379] = (byte) 3;
        encodedTable[380] = (byte) -68;
        encodedTable[381] = (byte) -98;
        encodedTable[382] = (byte) -93;
        encodedTable[383] = (byte) 28;
        encodedTable[384] = (byte) 19;
        encodedTable[385] = (byte) 109;
        encodedTable[386] = (byte) -6;
        encodedTable[387] = (byte) -91;
        encodedTable[388] = (byte) 18;
        encodedTable[389] = (byte) 35;
        encodedTable[390] = (byte) -43;
        encodedTable[391] = (byte) -82;
        encodedTable[392] = (byte) -42;
        encodedTable[393] = (byte) -127;
        encodedTable[394] = (byte) -55;
        encodedTable[395] = (byte) 37;
        encodedTable[396] = (byte) 10;
        encodedTable[397] = (byte) -6;
        encodedTable[398] = (byte) -97;
        encodedTable[399] = (byte) 37;
        encodedTable[400] = (byte) -50;
        encodedTable[401] = (byte) 85;
        encodedTable[402] = (byte) -108;
        encodedTable[403] = (byte) 126;
        encodedTable[404] = (byte) 18;
        encodedTable[405] = (byte) 45;
        encodedTable[406] = (byte) 45;
        encodedTable[407] = (byte) 53;
        encodedTable[408] = (byte) 99;
        encodedTable[409] = (byte) 32;
        encodedTable[410] = (byte) 87;
        encodedTable[411] = (byte) 16;
        encodedTable[412] = (byte) -96;
        encodedTable[413] = (byte) -99;
        encodedTable[414] = (byte) -19;
        encodedTable[415] = (byte) -38;
        encodedTable[416] = (byte) -28;
        encodedTable[417] = (byte) 1;
        encodedTable[418] = (byte) 87;
        encodedTable[419] = (byte) -77;
        encodedTable[420] = (byte) -21;
        encodedTable[421] = (byte) -79;
        encodedTable[422] = (byte) -77;
        encodedTable[423] = (byte) -25;
        encodedTable[424] = (byte) 85;
        encodedTable[425] = (byte) -51;
        encodedTable[426] = (byte) 82;
        encodedTable[427] = (byte) -13;
        encodedTable[428] = (byte) 22;
        encodedTable[429] = (byte) -15;
        encodedTable[430] = (byte) -67;
        encodedTable[431] = (byte) -24;
        encodedTable[432] = (byte) 87;
        encodedTable[433] = (byte) -93;
        encodedTable[434] = (byte) -1;
        encodedTable[435] = (byte) -95;
        encodedTable[436] = (byte) 63;
        encodedTable[437] = (byte) 52;
        encodedTable[438] = (byte) 88;
        encodedTable[439] = (byte) 102;
        encodedTable[440] = (byte) 84;
        encodedTable[441] = (byte) -85;
        encodedTable[442] = (byte) -93;
        encodedTable[443] = (byte) 41;
        encodedTable[444] = (byte) -110;
        encodedTable[445] = (byte) -15;
        encodedTable[446] = (byte) 113;
        encodedTable[447] = (byte) -56;
        encodedTable[448] = (byte) 42;
        encodedTable[449] = (byte) -125;
        encodedTable[450] = (byte) -73;
        encodedTable[451] = (byte) -5;
        encodedTable[452] = (byte) -71;
        encodedTable[453] = (byte) 112;
        encodedTable[454] = (byte) 96;
        encodedTable[455] = (byte) 126;
        encodedTable[456] = (byte) 52;
        encodedTable[457] = (byte) 59;
        encodedTable[458] = (byte) 39;
        encodedTable[459] = (byte) -15;
        encodedTable[460] = (byte) -28;
        encodedTable[461] = (byte) -72;
        encodedTable[462] = (byte) -22;
        encodedTable[463] = (byte) 105;
        encodedTable[464] = (byte) -18;
        encodedTable[465] = (byte) 121;
        encodedTable[466] = (byte) -121;
        encodedTable[467] = (byte) -13;
        encodedTable[468] = (byte) 16;
        encodedTable[469] = (byte) -126;
        encodedTable[470] = (byte) -23;
        encodedTable[471] = (byte) -77;
        encodedTable[472] = (byte) 116;
        encodedTable[473] = (byte) -39;
        encodedTable[474] = (byte) -94;
        encodedTable[475] = (byte) -18;
        encodedTable[476] = (byte) 78;
        encodedTable[477] = (byte) 101;
        encodedTable[478] = (byte) -23;
        encodedTable[479] = (byte) 46;
        encodedTable[480] = (byte) 115;
        encodedTable[481] = (byte) -11;
        encodedTable[482] = (byte) 117;
        encodedTable[483] = (byte) 65;
        encodedTable[484] = (byte) 79;
        encodedTable[485] = (byte) -14;
        encodedTable[486] = (byte) -73;
        encodedTable[487] = (byte) 76;
        encodedTable[488] = (byte) -31;
        encodedTable[489] = (byte) -65;
        encodedTable[490] = (byte) 107;
        encodedTable[491] = (byte) -57;
        encodedTable[492] = (byte) 113;
        encodedTable[493] = (byte) -57;
        encodedTable[494] = (byte) 11;
        encodedTable[495] = (byte) -36;
        encodedTable[496] = (byte) 36;
        encodedTable[497] = (byte) -86;
        encodedTable[498] = (byte) 53;
        encodedTable[499] = (byte) 3;
        encodedTable[500] = (byte) 61;
        encodedTable[501] = (byte) -45;
        encodedTable[502] = (byte) 110;
        encodedTable[503] = (byte) 9;
        encodedTable[504] = (byte) 47;
        encodedTable[505] = (byte) -38;
        encodedTable[506] = (byte) -92;
        encodedTable[507] = (byte) -29;
        encodedTable[508] = (byte) -35;
        encodedTable[509] = (byte) -96;
        encodedTable[510] = (byte) -103;
        encodedTable[511] = (byte) 98;
        encodedTable[512] = (byte) -126;
        encodedTable[513] = (byte) 50;
        encodedTable[514] = (byte) 84;
        encodedTable[515] = (byte) -114;
        encodedTable[516] = (byte) 124;
        encodedTable[517] = (byte) 2;
        // Index 518 is the array length minus one, so this statement completes the 519-slot
        // allocation and no slot is left unwritten. An extra entry at index 519 would throw
        // ArrayIndexOutOfBoundsException during class initialization unless the allocation in the
        // initializer were enlarged to match.
        encodedTable[518] = (byte) -24;
    }

/*
 * Runs the game's main canvas as a state machine: update reads the byte gameState once per
 * tick, calls the handler for that state, and then clears the one-shot key flags so each press
 * counts for a single tick. startGame resets both the shared GameData tables and this object's
 * fields for a fresh run. saveGame and loadGame write and read the same fields, in the same order,
 * to the record store named DT2_, and loadGame then rebuilds the view state that is not stored.
 * Menus (states 7, 9, 13), the timed message (12) and the scrolling text (10, 11) move between
 * states through changeState and hand scene switches to the GameController given to the constructor.
 */


/**
 * Serves both as the Canvas shown on screen and as the GameScreen2 whose update is driven every
 * tick. Several tables, such as puppetX, puppetDrift and puppetRise, are public static, so they are
 * visible outside this class and are shared by every instance.
 */
	/**
	 * Sets defaults that startGame or loadGame overwrite later, initializes GameData and the
	 * sprite selection, and switches the canvas to full screen. The tick markers textEndTick and
	 * roomTitleUntil start at -42, which is below any frameTick counted up from 0.
	 */
	public GameRunner(GameController loader, SpriteSheet config) {
		bounds = new int[3];
		currentEvent = -1;
		eventSteps = new byte[15];
		textEndTick = -42;
		barWidth = -1;
		dialogPortrait = -1;
		panelHalfHeight = 0;
		roomTitleUntil = -42;
		inventory = new byte[30];
		flyingItem = -1;
		trapTriggerTime = -1;
		trapArmed = true;
		drawOrder = new int[6];
		interrupted = false;
		titlePending = false;
		room210WasOpen = false;
		// Holds 25 offsets that start at 100 and then swing around zero with shrinking size (-40,
		// 30, -25) before ending at 5.
		bounceOffsets = (new int[] {
			100, 94, 77, 51, 22, -5, -26, -38, -40, -32, 
			-18, -1, 15, 26, 30, 27, 17, 4, -9, -19, 
			-25, -24, -17, -7, 5
		});
		controller = loader;
		GameData.init();
		SpriteSheet.loadImages(-1, true);
		SpriteSheet.initAnimations();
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
	 * Resets everything for a new run: the player stands at (30, 150) in world 0, level 0, life is
	 * 100, and the GameData tables return to their starting values. The method ends in gameState
	 * 0, with the intro text wrapped at width 158 into pageLines for scrolling.
	 */
	public final void startGame() {
		frameTick = 0;
		playerX = 30;
		playerY = 150;
		figureY = 149;
		facingLeft = false;
		playerMode = 0;
		floorIndex = 0;
		roomIndex = 0;
		graceUntil = -1;
		life = 100;
		inventoryCount = 0;
		pageIndex = 1;
		title = "家谱";
		SpriteSheet.loadFloor(floorIndex);
		// The current level's room count is the gap between two consecutive roomStarts entries, so
		// roomStarts needs an entry at roomIndex + 1.
		roomEnemyCount = GameData.roomEnemyStart[roomIndex + 1] - GameData.roomEnemyStart[roomIndex];
		// Fills slots 0 through roomEnemyCount+2 in order and sets the rest to -1; with roomEnemyCount 2 the
		// array becomes 0, 1, 2, 3, 4, -1.
		for(int i = 0; i < 6; i++)
			drawOrder[i] = i < roomEnemyCount + 2 + 1 ? i : -1;

		followPlayer(true);
		updateHitBoxes();
		updateLamp();
		animTick = 2;
		barWidth = -1;
		trapTriggerTime = -1;
		textEndTick = -42;
		roomTitleUntil = -42;
		selectedSlot = 0;
		inventoryScroll = 0;
		inventoryScrollTarget = 0;
		ghostTimer = -1;
		lightningTick = -1;
		lightningOn = false;
		ghostSeen = false;
		firstTrapTip = true;
		herbalKitCount = 0;
		bossHealth = 3;
		firstEntry = true;
		firstShowing = true;
		for(int i = 0; i < eventSteps.length; i++)
			eventSteps[i] = -1;
	
		for(int i = 0; i < GameData.puzzleSolved.length; i++) {
			GameData.puzzleSolved[i] = false;
			GameData.puzzleCounter[i] = 0;
		}

		for(int i = 0; i < 30; i++)
			inventory[i] = -1;

		// GameData.itemTypes use the sign as a found mark: abs first clears every mark,
		// then the loop below negates the entries of the starting items.
		for(int i = 0; i < GameData.itemTypes.length; i++)
			GameData.itemTypes[i] = (byte)abs(GameData.itemTypes[i]); 
		
		// The game starts with items 18 and 19 in the inventory
		for(byte i = 0; i < 2; i++) {
			int item = i == 0 ? 18 : 19;
			inventory[inventoryCount] = (byte)item;
			inventoryCount++;
			// The item number also serves as a GameData.itemTypes index, so each item placed in the
			// inventory gets a negative entry at that index.
			GameData.itemTypes[item] = (byte)-GameData.itemTypes[item];
		} 

		// Doors 39 to 43 and 46 to 49 start open; every other door starts closed.
		for(int i = 0; i < GameData.doorOpen.length; i++) 
			if(i >= 39 && i <= 43 || i >= 46 && i <= 49)
				GameData.doorOpen[i] = true;
			else
				GameData.doorOpen[i] = false;

		for(int i = 0; i < GameData.roomVisitTick.length; i++)
			GameData.roomVisitTick[i] = 0;

		// Only the first floorEnemyCount[floorIndex] enemy slots are copied from the source tables; any
		// slot past that keeps its earlier contents.
		for(int i = 0; i < GameData.floorEnemyCount[floorIndex]; i++) {
			GameData.enemyStates[i] = 0;
			GameData.enemyX[i] = GameData.enemySpawnX[i];
			GameData.enemyY[i] = GameData.enemySpawnY[i];
		}

		for(int i = 0; i < enemyWoken.length; i++) 
			enemyWoken[i] = false; 
		
		for(int i = 0; i < enemyModes.length; i++) 
			enemyModes[i] = 0; 
		
		for(int i = 0; i < GameData.enemyAlive.length; i++) 
			GameData.enemyAlive[i] = true; 
		
		for(int i = 0; i < puppetX.length; i++) 
			puppetX[i] = -1; 
		
		for(int i = 0; i < puppetY.length; i++) 
			puppetY[i] = -1; 
		
		for(int i = 0; i < puppetDrift.length; i++) 
			puppetDrift[i] = -1; 
		
		for(int i = 0; i < puppetRise.length; i++) 
			puppetRise[i] = -1; 
		
		puppetsLanded = false;
		puppetsToDraw = false;
		gameState = 0;
		roomTitleStyle = 1;
		// The title is the fixed prefix plus (world+1)*100 + level + 1, so world 0, level 0 gives
		// 101, and world 1, level 2 would give 203.
		roomTitle = "房间" + ((floorIndex + 1) * 100 + roomIndex + 1);			
		roomTitleUntil = frameTick + 40;
		int titleLength = roomTitle.length();
		// roomTitleGlyphWidths and roomTitleGlyphOffsets are reallocated only when the title length changes, so the same
		// arrays are reused across restarts; encode fills them, and the length it returns is kept
		// in roomTitleWidth.
		if(roomTitleGlyphWidths == null || roomTitleGlyphWidths.length != titleLength) {
			roomTitleGlyphWidths = new byte[titleLength];
			roomTitleGlyphOffsets = new int[titleLength];
		}
		roomTitleWidth = SpriteSheet.layoutText(SpriteSheet.bigFontGlyphs, SpriteSheet.bigFontMetrics, roomTitle, roomTitleGlyphWidths, roomTitleGlyphOffsets);
		DisplayHolder.play(1, false);
		firePressed = false;
		pageLines = textFont.wrap("\n\n\n\n\n人的想象是无边无际的. 但是唤醒遗失的记忆总是困难的, 因为过去那一刻的记忆总是悲惨的, 它总是会阻碍着你. 所有从过去的记忆全部是今天你要做什么, 但是你却很少注意到它. 这是1910年, 英格兰.....恶梦在此时此刻发生. 沮丧的安娜一天晚上醒来, 却突然发现自己被困在一个豪宅里, 周围都是饥渴的令人恐惧的鬼魂和恶魔. ".toCharArray(), 158);
		lineCount = pageLines.length;
		currentLine = 0;
		lineOffset = lineHeight;
		hitTile = -1;
		SpriteSheet.currentFrames[38] = 0;
		puzzleHintPending = true;
		animBase = frameTick - 2;
		interrupted = false;
		titlePending = false;
		resumeTicks = 0;
		room210WasOpen = false;
	}

	/**
	 * Writes the run as one record: single fields first, then each table in a fixed order, ending
	 * with the two boss flags. When the store is empty the record is added; otherwise record 1 is
	 * overwritten, which relies on the first write having become record 1. An IOException is only
	 * printed, and in that case the write to the store is skipped.
	 */
	private void saveGame() {
    	if(!RecordStoreUtil.recordStoreExists("DT2_"))
    		RecordStoreUtil.createRecordStore("DT2_");
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	DataOutputStream dos = new DataOutputStream(os);
    	try {
	    	// The field order here must match loadGame
	    	dos.writeInt(playerX);
	    	dos.writeInt(playerY);
	    	dos.writeInt(life);
	    	dos.writeByte(roomIndex);
	    	dos.writeByte(floorIndex);
	    	dos.writeBoolean(facingLeft); 
	    	dos.writeInt(frameTick);
	    	dos.writeInt(hitTile);
	    	dos.writeBoolean(firstTrapTip);
	    	dos.writeByte(herbalKitCount);
	    	dos.writeBoolean(room210WasOpen);
	    	
	    	for (int i = 0; i < GameData.itemTypes.length; i++) { 
	    		dos.writeByte(GameData.itemTypes[i]);
			}
	    	for (int i = 0; i < inventory.length; i++) {
	    		dos.writeByte(inventory[i]);
			}
	    	for (int i = 0; i < GameData.doorOpen.length; i++) {
	    		dos.writeBoolean(GameData.doorOpen[i]);
			}
	    	for (byte i = 0; i < eventSteps.length; i++) {
	    		dos.writeByte(eventSteps[i]);
			}
	    	for (int i = 0; i < GameData.roomVisitTick.length; i++) {
	    		dos.writeInt(GameData.roomVisitTick[i]);
			}
	    	for (int i = 0; i < GameData.puzzleSolved.length; i++) {
	    		dos.writeBoolean(GameData.puzzleSolved[i]);
			}
	    	for (int i = 0; i < GameData.puzzleCounter.length; i++) {
	    		dos.writeByte(GameData.puzzleCounter[i]);
			}
	    	for (int i = 0; i < GameData.enemyAlive.length; i++) {
	    		dos.writeBoolean(GameData.enemyAlive[i]);
			}
	    	for (int i = 0; i < puppetX.length; i++) {
	    		dos.writeInt(puppetX[i]);
			}
	    	for (int i = 0; i < puppetY.length; i++) {
	    		dos.writeInt(puppetY[i]);
			}
	    	for (int i = 0; i < puppetDrift.length; i++) {
	    		dos.writeInt(puppetDrift[i]);
			}
	    	for (int i = 0; i < puppetRise.length; i++) {
	    		dos.writeInt(puppetRise[i]);
			}
	    	dos.writeBoolean(puppetsLanded);
	    	dos.writeBoolean(puppetsToDraw);
	    	if(RecordStoreUtil.getRecordCount("DT2_") == 0) {
	    		RecordStoreUtil.addRecord("DT2_", os.toByteArray());
	    	}
	    	else  
	    		RecordStoreUtil.setRecord("DT2_", 1, os.toByteArray());
	    	
		} catch (IOException ex) {
			ex.printStackTrace();
		} 
	}

	/**
	 * Reads record 1 of DT2_ in the order saveGame wrote it, so every table must keep the same
	 * length between a save and a load. inventoryCount is not stored; it is recounted from the slots
	 * that are not -1. A read error is printed, and the rebuild below still runs on whatever
	 * fields were read before the error.
	 */
	public final void loadGame() {
    	inventoryCount = 0;
    	ByteArrayInputStream is = new ByteArrayInputStream(RecordStoreUtil.readRecord("DT2_", 1));
    	DataInputStream dis = new DataInputStream(is);
    	
    	try {
	    	playerX = dis.readInt();
	    	playerY = dis.readInt();
	    	life = dis.readInt();
	    	roomIndex = dis.readByte();
	    	floorIndex = dis.readByte();
	    	facingLeft = dis.readBoolean();
	    	frameTick = dis.readInt();
	    	hitTile = dis.readInt();
	    	firstTrapTip = dis.readBoolean();
	    	herbalKitCount = dis.readByte();
	    	room210WasOpen = dis.readBoolean();
	    	// bossHealth is not stored, so it is reset to 3, the same value startGame uses.
	    	bossHealth = 3;
	    	
	    	for (int i = 0; i < GameData.itemTypes.length; i++) { 
	    		GameData.itemTypes[i] = dis.readByte();
			}
	    	for (int i = 0; i < inventory.length; i++) {
	    		inventory[i] = dis.readByte();
	    		if(inventory[i] != -1)
	    			inventoryCount++;
			}
	    	for (int i = 0; i < GameData.doorOpen.length; i++) {
	    		GameData.doorOpen[i] = dis.readBoolean();
			}
	    	for (byte i = 0; i < eventSteps.length; i++) {
	    		eventSteps[i] = dis.readByte();
			}
	    	for (int i = 0; i < GameData.roomVisitTick.length; i++) {
	    		GameData.roomVisitTick[i] = dis.readInt();
			}
	    	for (int i = 0; i < GameData.puzzleSolved.length; i++) {
	    		GameData.puzzleSolved[i] = dis.readBoolean();
			}
	    	for (int i = 0; i < GameData.puzzleCounter.length; i++) {
	    		GameData.puzzleCounter[i] = dis.readByte();
			}
	    	for (int i = 0; i < GameData.enemyAlive.length; i++) {
	    		GameData.enemyAlive[i] = dis.readBoolean();
			}
	    	for (int i = 0; i < puppetX.length; i++) {
	    		puppetX[i] = dis.readInt();
			}
	    	for (int i = 0; i < puppetY.length; i++) {
	    		puppetY[i] = dis.readInt();
			}
	    	for (int i = 0; i < puppetDrift.length; i++) {
	    		puppetDrift[i] = dis.readInt();
			}
	    	for (int i = 0; i < puppetRise.length; i++) {
	    		puppetRise[i] = dis.readInt();
			}
	    	puppetsLanded = dis.readBoolean();
	    	puppetsToDraw = dis.readBoolean();
	    	firstShowing = true;
	    	// The switch to state 1 is reached only when every field was read; after an
	    	// IOException the state stays as it was.
	    	changeState((byte)1);
	    	
		} catch (IOException ex) {
			System.err.println("Load Game Exception");
			ex.printStackTrace();
		}
		SpriteSheet.loadFloor(floorIndex);
		// Living enemies of this floor start in state 0, dead ones in state 5
		for (int room = GameData.floorEnemyStart[floorIndex], i = 0; room < GameData.floorEnemyStart[floorIndex + 1]; room++, i++) {
			// room and i advance together, so floorEnemyStart[floorIndex] + i always equals room,
			// while i indexes enemyStates from 0 for this floor.
			if(GameData.enemyAlive[GameData.floorEnemyStart[floorIndex] + i])
				GameData.enemyStates[i] = 0;
			else
				GameData.enemyStates[i] = 5;
		}

		for(int i = 0; i < 3; i++)
			enemyWoken[i] = false;

		for(int i = 0; i < 3; i++)			
			enemyModes[i] = 0;

		// Only world 1 needs assignEnemyModes() after a load.
		if(floorIndex == 1)
			assignEnemyModes();
		// When puzzleCounter[4] is 1, animStart becomes minus (frames of sprite 24 minus 1); with
		// 8 frames, that gives -7.
		if(GameData.puzzleCounter[4] == 1)
			animStart = -(SpriteSheet.frameCounts[24] - 1);

		roomEnemyCount = GameData.roomEnemyStart[roomIndex + 1] - GameData.roomEnemyStart[roomIndex];
		// Fills indices 0 to 4 with 0 through roomEnemyCount+1 and -1 after that; with roomEnemyCount 2 this
		// gives 0, 1, 2, 3, -1.
		for(int i = 0; i < 5; i++) {
			drawOrder[i] = i < roomEnemyCount + 2 ? i : -1;
		}
		followPlayer(true);
		updateHitBoxes();
		updateLamp();
		roomTitle = "房间" + ((floorIndex + 1) * 100 + roomIndex + 1);			
		roomTitleStyle = 2;
		roomTitleUntil = frameTick + 40;
		textEndTick = frameTick - 1;
		dialogShown = false;
		playerMode = 0;
		graceUntil = -1;
		struggleMeter = 100;
		barWidth = -1;
		selectedSlot = 0;
		inventoryScroll = 0;
		inventoryScrollTarget = 0;
		trapStartTime = -1;
		trapTriggerTime = -1; 
		ghostSeen = false;
		figureY = 149;
		firstEntry = false;
		for (int i = 0; i < enemyFrame.length; i++) 
			enemyFrame[i] = 0; 

		for (int i = 0; i < bounds.length; i++) 
			bounds[i] = -1; 
		
		pageIndex = 1;
		title = "家谱";
		SpriteSheet.currentFrames[38] = 0;
		// Flags 56 to 60 must all be positive; a single zero or negative entry leaves
		// puzzleHintPending false.
		if(GameData.itemTypes[56] > 0 && GameData.itemTypes[57] > 0 && GameData.itemTypes[58] > 0 && GameData.itemTypes[59] > 0 && GameData.itemTypes[60] > 0)
			puzzleHintPending = true;
		else
			puzzleHintPending = false;
		animBase = frameTick - 2;
		interrupted = false;
		titlePending = false;
		resumeTicks = 0;
	}

	/**
	 * Acts only on scene 2, which it switches to scene 0; every other scene is left unchanged.
	 */
	public final void buildMenu() {
		switch(controller.getMode()) {
		case 2: 
			controller.setMode((byte)0);
			break;
		default:
			break;
		}
	}
	public final void onLeave() {

	}
	/**
	 * Opens the pause menu (state 7) with interrupted set, so updatePauseMenu ignores up and down
	 * until the next fire or left-soft press clears the flag.
	 */
	public final void stopSound() {
		DisplayHolder.stop();
		interrupted = true;
		changeState((byte)7);
	}
	/**
	 * Handles one tick: the handler for gameState runs, then the one-shot presses are cleared.
	 * upPressed, downPressed and keyHeld are not cleared here, so updatePauseMenu clears up and down
	 * itself after using them.
	 */
	public final void update() {
		if(inputLocked) {
			nextItemPressed = false;
			prevItemPressed = false;
			useItemPressed = false;
			firePressed = false;
			softRightPressed = false;
			softLeftPressed = false;
		}
		switch (gameState) {
			case 0:
				updateIntro();
				break;
			case 1:
				// In gameplay the clock advances before the offset and the world update, and the
				// message flag drops once frameTick reaches dialogTimer.
				frameTick = frameTick + 1;
				followPlayer(false);				
				updatePlay();
				if(frameTick >= dialogTimer)
					dialogShown = false;
				break;
			case 3:
				frameTick++;
				updateFloorChange();
				break;
			case 4:
				stateStartTick++;
				followPlayer(false);
				updateStory();
				break;
			case 5:
				followPlayer(false);
				updateMap();
				break;
			case 6:
				frameTick++;
				stepScene();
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
		case 12:
			dialogTimer = dialogTimer - 1;
			// The timer counts down, and fire can skip the message only once fewer than 60 ticks
			// remain; with a start of 100, fire takes effect from the 41st tick onward.
			if(dialogTimer == 0 || dialogTimer < 60 && firePressed) {
				dialogTimer = 0;
				dialogShown = false;
				if(previousState == 7)
					previousState = 6;
				changeState(previousState);
			}
			break;
		case 13:
			resumeTicks++;
			// Fire resumes play only after more than 10 ticks in this state, so presses in the
			// first 10 ticks are ignored.
			if(firePressed && resumeTicks > 10) {
				resumeTicks = 0;
				changeState((byte)1);
				dialogShown = false;
				// A room title held back while paused is shown for 40 ticks from the moment play
				// resumes.
				if(titlePending) {
					roomTitleUntil = frameTick + 40;
					titlePending = false;
				}
			}
			// The left soft key leaves for scene 1, while the right soft key opens the pause menu.
			if(softLeftPressed) {
				DisplayHolder.stop();
				controller.setMode((byte)1);
				leaveGame();
			}
			if(softRightPressed) {
				DisplayHolder.stop();
				changeState((byte)7);
			}
			break;
		default:
			break;
		} 
		nextItemPressed = false;
		prevItemPressed = false;
		useItemPressed = false;
		firePressed = false;
		softRightPressed = false;
		softLeftPressed = false;
	}
	
	/**
	 * A two-entry menu: entry 0 restarts play with life 100 and a deadline 30 ticks ahead, and
	 * entry 1 calls exitToMenu. The right soft key calls leaveGame directly.
	 */
	private void updateGameOver() {
		if(upPressed && menuIndex > 0)
			menuIndex = menuIndex - 1;
		else if(downPressed && menuIndex < 1)
			menuIndex = menuIndex + 1;
		if(softLeftPressed || firePressed) {
			switch (menuIndex) {
			case 0:
				playerMode = 0;
				graceUntil = frameTick + 30;
				life = 100;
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
	 * frameTick rises by one on each call and stateStartTick is not changed here, so frameTick - stateStartTick
	 * equals 15 on exactly one tick. On that tick DisplayHolder.play is called with mode 1 if
	 * flags 56 to 60 are all negative, and with mode 4 otherwise.
	 */
	private void updateEnding() {
		if(frameTick - stateStartTick == 15) {
			if(GameData.itemTypes[56] < 0 && GameData.itemTypes[57] < 0 && GameData.itemTypes[58] < 0 && GameData.itemTypes[59] < 0 && GameData.itemTypes[60] < 0)
				DisplayHolder.play(1, true);
			else
				DisplayHolder.play(4, true);
		}
		frameTick++;
		if(currentLine < lineCount - 1) {
			// 2*(frameTick%2) is 0 only on even ticks, so each line stays for 2*16 = 32 ticks
			// here.
			if(2 * (frameTick % 2) == 0)
				lineOffset--;
			if(lineOffset <= 0) {
				lineOffset = lineHeight;
				currentLine++;
			}
		}
		// Hands over to updateCredits when the last line is reached; when pageLines is empty, lineCount
		// - 1 is -1, which currentLine never equals.
		if(currentLine == lineCount - 1)
			changeState((byte)11);
	}
	
	/**
	 * Decrements the padding on every tick, so one line scrolls every 16 ticks, stopping two lines
	 * before the end. Fire leaves for scene 0 and enters scene 3.
	 */
	private void updateCredits() {
		frameTick++;
		if(currentLine < lineCount - 2) {
			lineOffset--;
			if(lineOffset <= 0) {
				lineOffset = lineHeight;
				currentLine++;
			}
		}
		if(firePressed) {
			DisplayHolder.stop();
			controller.setMode((byte)0);
			controller.setScreen((byte)3);
		}
	}

	/**
	 * A pause menu with three entries: 0 resumes previousState, 1 sets needsRedraw and enters
	 * scene 5 by way of scene 1, and 2 leaves the game.
	 */
	private void updatePauseMenu() {
		// Pause menu stays inert when the integrity check does not match
		if(checksum3 != hashString(lookupKeys[18]) - checkOffset)
	        return;
		// After stopSound sets interrupted, menu movement is ignored until the first confirm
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
				if(previousState == 7)
					previousState = 1;
				// stopSound reset DisplayHolder, so resuming a countdown that has passed its
				// 15-tick point repeats the show call that updateEnding makes only once.
				if(previousState == 10 && stateStartTick > 15) {
					if(GameData.itemTypes[56] < 0 && GameData.itemTypes[57] < 0 && GameData.itemTypes[58] < 0 && GameData.itemTypes[59] < 0 && GameData.itemTypes[60] < 0)
						DisplayHolder.play(1, true);
					else
						DisplayHolder.play(4, true);
				}
				changeState(previousState);
				return;
			case 1:
				needsRedraw = true;
				DisplayHolder.stop();
				controller.setMode((byte)1);
				controller.setScreen((byte)5);
				return;
			case 2:
				DisplayHolder.stop();
				if(DisplayHolder.isEnabled())
					DisplayHolder.play(0, false);
				controller.setMode((byte)1);
				leaveGame();
				break;
			default:
				break;
			}
		}
	}

/*
 * Runs a game's reading screens and scripted scenes on a Canvas: a journal viewer that pages and
 * scrolls wrapped text, a map view panned by key flags, and per-scene scripts chosen by currentEvent.
 * The booleans upPressed, downPressed, leftPressed, rightPressed, firePressed and useItemPressed are read as key
 * states by updateStory and updateMap. Each script calls clearFlags first and then sets some of
 * these flags itself to play input for the player. A script reads its step from
 * eventSteps[currentEvent], waits on frameTick measured against eventStartTick or stateStartTick, and moves on
 * through advanceScriptStep. changeState switches to a dialog state (12) or back to state 1.
 */
    /**
     * Scrolls the journal with upPressed/downPressed, leaves it after frame 50 on firePressed or
     * useItemPressed, and pages with rightPressed/leftPressed when the selected item is type 20. A page is
     * shown only while its flag in GameData.itemTypes is negative: page 1 uses flag 20, page 2 flag
     * 43, page 3 flag 48, page 4 any of flags 56 to 60. Otherwise pageIndex is stepped on until it
     * reaches a shown page.
     */
    private void updateStory() {
        // Up wins over down when both flags are set; currentLine never drops below 0.
        if (upPressed) {
            if (currentLine > 0) {
                currentLine--;
            }
        } else if (downPressed
                && currentLine < lineCount - VISIBLE_ROWS) {
            currentLine++;
        }

        if ((firePressed || useItemPressed)
                && panelHalfHeight > 50) {
            // textEndTick is reset to -1 here and every time a new page's text is loaded.
            textEndTick = -1;

            // Any of flags 56 to 60 still negative means the puzzle pieces are not all in hand, so
            // a one-time hint is shown and puzzleHintPending is cleared to stop it repeating.
            if (puzzleHintPending
                    && (GameData.itemTypes[56] < 0 || GameData.itemTypes[57] < 0
                    || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0)) {
                showDialog("搜集谜题的5部分来解开船的谜题. 查看日志来了解搜集的状态.", -1);
                puzzleHintPending = false;
                changeState((byte) 13);
            } else {
                changeState((byte) 1);
            }
        }

        if (inventory[selectedSlot] == 20) {
            // Forward paging stops at page 4; back paging below needs page > 1.
            if (rightPressed && pageIndex < 4) {
                pageIndex++;

                switch (pageIndex) {
                    case 2:
                        if (GameData.itemTypes[43] < 0) {
                            title = "日志";
                            textEndTick = -1;
                            // Each page wraps to 128 minus imageWidths[3] pixels, leaving room for
                            // that sprite beside the text.
                            pageLines = textFont.wrap(("1895年12月23日\n天气: 微风\n"
                                            + "这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.")
                                            .toCharArray(),
                                    128 - SpriteSheet.imageWidths[3]);
                        } else if (GameData.itemTypes[48] < 0) {
                            title = "日志";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("1895年12月24日\n天气: 多云\n"
                                            + "这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                            // Page 2 skipped: the December 24 entry belongs to page 3, so
                            // pageIndex goes 2 to 3.
                            pageIndex++;
                        } else if (GameData.itemTypes[56] < 0
                                || GameData.itemTypes[57] < 0 || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0) {
                            title = "船只谜题";
                            showSubtitle("搜集谜题的5部分来解开船的谜题.");
                            // The puzzle page sets only title and a subtitle, so pageLines keeps the
                            // text already shown and the jump is 2 to 4.
                            pageIndex += 2;
                        } else {
                            // No later page to show, so the page stays where it was.
                            pageIndex--;   // push back to 1
                        }
                        break;

                    case 3:
                        if (GameData.itemTypes[48] < 0) {
                            title = "日志";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("1895年12月24日\n天气: 多云\n"
                                            + "这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                        } else if (GameData.itemTypes[56] < 0
                                || GameData.itemTypes[57] < 0 || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0) {
                            title = "船只谜题";
                            showSubtitle("搜集谜题的5部分来解开船的谜题.");
                            pageIndex++;
                        } else {
                            pageIndex--;   // push back to 2
                        }
                        break;

                    case 4:
                        if (GameData.itemTypes[56] < 0
                                || GameData.itemTypes[57] < 0 || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0) {
                            title = "船只谜题";
                            showSubtitle("搜集谜题的5部分来解开船的谜题.");
                        } else {
                            pageIndex--;   // push back to 3
                        }
                        break;
                }

                // Reset the scroll for the new page; if pageIndex was pushed back, this still
                // restarts the same text at its top.
                lineCount = pageLines.length;
                currentLine = 0;

            } else if (leftPressed && pageIndex > 1) {
                pageIndex--;

                // Back paging never reaches case 4: from at most 4 the decrement yields 1 to 3.
                switch (pageIndex) {
                    case 1:
                        if (GameData.itemTypes[20] < 0) {
                            title = "家谱";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("这栋豪宅从1850年开始属于布朗一家.\n"
                                    + "布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n"
                                    + "布朗一家喜欢在圣诞节期间出去旅行.")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                        } else {
                            // Family tree hidden, so the step back is undone and paging stays on
                            // 2.
                            pageIndex++;   // push forward to 2
                        }
                        break;

                    case 2:
                        if (GameData.itemTypes[43] < 0) {
                            title = "日志";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("1895年12月23日\n天气: 微风\n"
                                            + "这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.")
                                            .toCharArray(),
                                    128 - SpriteSheet.imageWidths[3]);
                        } else {
                            // Falls back to the family tree without checking flag 20.
                            title = "家谱";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("这栋豪宅从1850年开始属于布朗一家.\n"
                                    + "布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n"
                                    + "布朗一家喜欢在圣诞节期间出去旅行.")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                            pageIndex--;   // skip back to 1
                        }
                        break;

                    case 3:
                        if (GameData.itemTypes[48] < 0) {
                            title = "日志";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("1895年12月24日\n天气: 多云\n"
                                            + "这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                        } else if (GameData.itemTypes[43] < 0) {
                            title = "日志";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("1895年12月23日\n天气: 微风\n"
                                            + "这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                            // With flag 48 not negative but flag 43 negative, the jump is 3 to 2
                            // and the December 23 text shows.
                            pageIndex--;   // skip back to 2
                        } else if (GameData.itemTypes[20] < 0) {
                            title = "家谱";
                            textEndTick = -1;
                            pageLines = textFont.wrap(("这栋豪宅从1850年开始属于布朗一家.\n"
                                    + "布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n"
                                    + "布朗一家喜欢在圣诞节期间出去旅行.")
                                    .toCharArray(), 128 - SpriteSheet.imageWidths[3]);
                            pageIndex -= 2;   // skip back to 1
                        } else {
                            // Nothing earlier to show, so the page returns to 4.
                            pageIndex++;   // push forward to 4
                        }
                        break;
                }

                // lineCount must follow pageLines so the scroll bound in the first block uses this
                // page's length.
                lineCount = pageLines.length;
                currentLine = 0;
            }
        }
    }

    /**
     * Pans the map 3 units per tick while the level's edge stays inside the bounds. Level
     * coordinates are scaled by 1/20 on x only. Left/right need the edge at x > 3 or x < 117,
     * up/down the edge at y > 3 or y + 5 < 67. The level is GameData.floorRoomStart[floorIndex] plus
     * an offset index.
     */
    private void updateMap() {
        if (rightPressed) {
            // Horizontal pan is checked first, so rightPressed overrides leftPressed in the same tick.
            if (mapScrollX + GameData.roomMapX[GameData.floorRoomStart[floorIndex]
                    + GameData.mapLeftRoom]
                    / 20 > 3) {
                mapScrollX -= 3;
            }
        } else if (leftPressed
                && mapScrollX + (GameData.roomMapX[GameData.floorRoomStart[floorIndex]
                + GameData.mapRightRoom] + GameData.roomWidth[GameData.mapRightRoom])
                / 20 < 117) {
            mapScrollX += 3;
        }

        if (downPressed) {
            if (mapScrollY + GameData.roomMapY[(GameData.floorRoomStart[floorIndex]
                    + GameData.mapTopRoom)] > 3) {
                mapScrollY -= 3;
            }
        } else if (upPressed && mapScrollY
                + GameData.roomMapY[GameData.floorRoomStart[floorIndex]
                + GameData.mapBottomRoom]
                + 5 < 67) {
            mapScrollY += 3;
        }
        // firePressed recenters on the current level; useItemPressed leaves the map.
        if (firePressed) {
            centerMap();
        }
        if (useItemPressed) {
            changeState((byte) 1);
        }
    }

    /**
     * Centres the current level entry at (60, 35); for example roomMapX 400 and playerX 200 give
     * mapScrollX = 60 - 600/20 = 30.
     */
    private void centerMap() {
        mapScrollX = 60 - (GameData.roomMapX[GameData.floorRoomStart[floorIndex]
                + roomIndex] + playerX)
                / 20;
        mapScrollY = 35 - GameData.roomMapY[GameData.floorRoomStart[floorIndex]
                + roomIndex];
    }


    /**
     * Selects the scene script for currentEvent; 10 and 11 share one script and any other value
     * returns to state 1.
     */
    private void stepScene() {
        switch (currentEvent) {
            case 0:
                stepTutorialScene();
                break;
            case 1:
                stepGirlMeetingScene();
                break;
            case 2:
                stepSwingForceScene();
                break;
            case 3:
                stepPuppetHallScene();
                break;
            case 4:
                stepGirlQuestionScene();
                break;
            case 5:
                stepDeathTrapScene();
                break;
            case 6:
                stepRescueScene();
                break;
            case 7:
                stepKeyGiftScene();
                break;
            case 8:
                stepEvilReviveScene();
                break;
            case 9:
                stepGhostScene();
                break;
            case 10:
            case 11:
                stepDoorQuestScene();
                break;
            case 12:
                stepPuppetScene();
                break;
            case 13:
                stepAnnieScene();
                break;
            case 14:
                stepFinaleScene();
                break;
            default:
                changeState((byte) 1);
                break;
        }
    }

    /**
     * Eases cameraX toward target by a third of the gap each call; for example, 0 toward 90 gives
     * 30, 50, 63. Integer division stops moving once the gap is under 3. It then derives the start
     * offsets of two tiled backgrounds from the scroll: with tile size 16 and cameraX 20, -20 %
     * 16 - 16 = -20, so drawing starts up to one tile before the left edge.
     */
    private void panCameraTo(int target) {
        cameraX += (target - cameraX) / 3;
        backdropStartX = -cameraX % SpriteSheet.imageWidths[110] - SpriteSheet.imageWidths[110];
        floorStartX = -cameraX % SpriteSheet.imageWidths[11] - SpriteSheet.imageWidths[11];
        // stripePhase flips every imageWidths[11] pixels of scroll, by the parity of the tile index.
        stripePhase = (cameraX / SpriteSheet.imageWidths[11]) % 2 == 0;
    }

    // ---------------------------------------------------------------
    // Scripted scene steps for directions 0-3
    // ---------------------------------------------------------------

    private void stepTutorialScene() {
        // Scripted opening scene: holds keys for the player, pans to a slot, runs dialog steps,
        // swaps in a weapon, and ends in state 1. Steps that return right after advanceScriptStep
        // do nothing more this tick.
        clearFlags();

        switch (eventSteps[currentEvent]) {
            case 0:
                // Both flags for the first 3 ticks, then only leftPressed up to tick 10, and the slot
                // is started (state 1).
                if (frameTick - eventStartTick < 3) {
                    upPressed = true;
                    leftPressed = true;
                    return;
                } else if (frameTick - eventStartTick < 10) {
                    leftPressed = true;
                    return;
                } else {
                    GameData.enemyStates[GameData.roomEnemyStart[roomIndex]] = 1;
                    advanceScriptStep();
                }
                break;
            case 1:
                // Pans so the slot sits 50 pixels in from the left edge, never scrolling past 0;
                // it waits until the slot's state becomes 2.
                panCameraTo(max(
                        GameData.enemyX[GameData.roomEnemyStart[roomIndex]] - 50, 0));
                if (GameData.enemyStates[GameData.roomEnemyStart[roomIndex]] == 2) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 2:
                // Every dialog step follows this order: set dialogTimer, enter state 12, queue the
                // text, then advance so that returning to the scene resumes at the next step.
                dialogTimer = 60;
                changeState((byte) 12);
                showDialog("安娜, \" 哎哟!\"", 13);
                advanceScriptStep();
                return;
            case 3:
                dialogTimer = 60;
                changeState((byte) 12);
                showDialog("从恶魔手中逃离, 现在使用武器, 否则你会死去!", 13);
                advanceScriptStep();
                return;
            case 4:
                dialogTimer = 60;
                changeState((byte) 12);
                showDialog("按5号键从恶魔手里逃脱.", 13);
                advanceScriptStep();
                return;
            case 5:
                // While playerMode is 3, firePressed is pressed on even ticks only; any other actor
                // type ends the step.
                if (playerMode == 3) {
                    if (frameTick % 2 == 0)
                        firePressed = true;
                } else {
                    advanceScriptStep();
                    return;
                }
                break;
            case 6:
                dialogTimer = 60;
                changeState((byte) 12);
                showDialog("按 *号键 和 #号键在物品栏中移动.", -1);
                advanceScriptStep();
                return;
            case 7:
                dialogTimer = 60;
                changeState((byte) 12);
                showDialog("按0号键选择一种武器来对付恶魔.", -1);
                // The extra frameTick++ shifts the tick count used by later waits.
                frameTick++;
                advanceScriptStep();
                return;
            case 8: // swap the first item of type 23 for type 25
                // Only the first type 23 item is swapped; if none exists nothing changes and the
                // step still advances. flags[25] is negated along with the swap.
                for (int i = 0; i < inventoryCount; i++) {
                    if (inventory[i] == 23) {
                        GameData.itemTypes[25] = (byte) -GameData.itemTypes[25];
                        inventory[i] = 25;
                        selectedSlot = i;
                        inventoryScrollTarget = selectedSlot * 40;
                        break;
                    }
                }
                advanceScriptStep();
                return;
            case 9:
                if (frameTick - stateStartTick > 10) {
                    dialogTimer = 60;
                    changeState((byte) 12);
                    showDialog("武器, 吊环, 将会在一定的时间后从天花板上掉下.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 10:
                // rightPressed for 4 ticks, then leftPressed and useItemPressed together for one tick.
                if (frameTick - stateStartTick < 4) {
                    rightPressed = true;
                } else {
                    leftPressed = true;
                    useItemPressed = true;
                    advanceScriptStep();
                    return;
                }
                break;
            case 11:
                if (frameTick - stateStartTick < 2)
                    rightPressed = true;
                // Waits for the slot's state to reach 5.
                if (GameData.enemyStates[GameData.roomEnemyStart[roomIndex]] == 5) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 12:
                followPlayer(false);
                if (frameTick - stateStartTick > 6) {
                    dialogTimer = 60;
                    changeState((byte) 12);
                    showDialog("在一个地点只能使用一种武器.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 13:
                // Never advances, so re-entering the scene repeats this ending step.
                dialogShown = false;
                changeState((byte) 1);
                break;
        }
    }

    /**
     * Scripted meeting scene: walks the figure, pans the camera onto the player, shows a line,
     * then runs the figure off the right edge.
     */
    private void stepGirlMeetingScene() {
        clearFlags();
        switch (eventSteps[currentEvent]) {
            case 0:
                if (frameTick - eventStartTick < 5) {
                    rightPressed = true;
                    // Moves the figure by moveSpeed per tick while rightPressed is held.
                    figureX -= moveSpeed;
                } else {
                    advanceScriptStep();
                    return;
                }
                break;
            case 1:
            {
                // Aims the scroll 30 pixels left of the player. The step advances when within 3
                // but still applies this tick's pan, as there is no return.
                int target = playerX - 30;
                if (abs(target - cameraX) < 3) {
                    advanceScriptStep();
                }
                // Shifts figureX by the same amount panCameraTo adds to cameraX, so the figure
                // keeps its scene position.
                figureX -= (target - cameraX) / 3;
                panCameraTo(target);
            }
            break;
            case 2:
                dialogTimer = 60;
                changeState((byte) 12);
                showDialog("安娜, \"嘿, 女孩! 你能告诉我怎么离开这里吗?\"", 13);
                advanceScriptStep();
                return;
            case 3:
                advanceScriptStep();
                break;
            case 4:
                SpriteSheet.animate(37, false);
                // Alternates 6 and 3 pixels per tick by the parity of sprite 37's frame flags,
                // until the sprite's left edge passes x 176.
                figureX += ((SpriteSheet.currentFrames[37] % 2 == 0) ? 6 : 3);
                if (figureX - SpriteSheet.animWidths[37] > 176) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 5:
                dialogShown = false;
                if (frameTick - stateStartTick > 10) {
                    figureX = -1;
                    changeState((byte) 1);
                    return;
                }
                break;
            default:
                changeState((byte) 1);
                break;
        }
    }

    /**
     * Scripted tutorial scene: three timed hints, selection of the type 33 item, a last hint, then
     * unlocking flag 24 and returning to state 1.
     */
    private void stepSwingForceScene() {
        clearFlags();

        switch (eventSteps[currentEvent]) {
            case 0:
                // The first hint waits more than 5 ticks from eventStartTick; the later ones wait more
                // than 20 ticks from stateStartTick.
                if (frameTick - eventStartTick > 5) {
                    dialogTimer = 60;
                    changeState((byte) 12);
                    showDialog("按 *号键 和 #号键在物品栏中移动.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 1:
                if (frameTick - stateStartTick > 20) {
                    dialogTimer = 60;
                    changeState((byte) 12);
                    showDialog("按0号键选择一种武器来对付恶魔.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 2:
                if (frameTick - stateStartTick > 20) {
                    dialogTimer = 60;
                    changeState((byte) 12);
                    showDialog("武器, 摇摆之斧, 将会在一定的时间后摆动.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 3: // select the first item of type 33
                dialogShown = false;
                // Selects the first type 33 item if any; without one the selection is unchanged
                // but useItemPressed is still pressed.
                for (int i = 0; i < inventoryCount; i++) {
                    if (inventory[i] == 33) {
                        selectedSlot = i;
                        inventoryScrollTarget = selectedSlot * 40;
                        break;
                    }
                }
                useItemPressed = true;
                advanceScriptStep();
                return;
            case 4:
                if (frameTick - stateStartTick > 20) {
                    dialogTimer = 60;
                    changeState((byte) 12);
                    showDialog("在一个地点只能使用一种武器.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 5:
                // Unlock, clear dialogShown, set figureX to -1 and change state, in that order,
                // before returning.
                unlockDoor(24);
                dialogShown = false;
                figureX = -1;
                changeState((byte) 1);
                return;
            default:
                changeState((byte) 1);
                break;
        }
    }

    private void stepPuppetHallScene() {
        // Scripted puppet scene: a line of dialog, a pan to the player, a scroll back with the
        // figure walking, two timed alert starts, then saving the figure's position and picking up
        // item 14.
        clearFlags();
        switch (eventSteps[currentEvent]) {
            case 0:
                showDialog("安娜, \"哦, 上帝! 这里悬挂着这么多木偶! \"", 13);
                dialogTimer = 60;
                changeState((byte) 12);
                advanceScriptStep();
                return;
            case 1:
            {
                dialogShown = false;
                // Aims the scroll so the player sits 30 pixels in from the right of a 176-wide
                // view: player x minus 146.
                int target = playerX - 176 + 30;
                figureX -= (target - cameraX) / 3;
                panCameraTo(target);

                // Allows a gap of exactly 3 as done, one pixel looser than the meeting scene.
                if (abs(target - cameraX) <= 3) {
                    advanceScriptStep();
                    return;
                }
            }
            break;
            case 2:
                // Scrolls back by moveSpeed per tick, clamped at 0, and recomputes the background
                // offsets inline the same way panCameraTo does.
                cameraX -= moveSpeed;
                cameraX = max(cameraX, 0);
                backdropStartX = -cameraX % SpriteSheet.imageWidths[110] - SpriteSheet.imageWidths[110];
                floorStartX = -cameraX % SpriteSheet.imageWidths[11] - SpriteSheet.imageWidths[11];
                stripePhase = (cameraX / SpriteSheet.imageWidths[11]) % 2 == 0;

                SpriteSheet.animate(37, false);
                // figureX gains moveSpeed - 2 while cameraX loses moveSpeed, so unless clamped the
                // figure's scene position moves left 2 per tick.
                figureX = figureX - 2 + moveSpeed;

                leftPressed = true;
                if (frameTick - stateStartTick > 20) {
                    advanceScriptStep();
                    // lightningOn is set after advanceScriptStep; lightningTick is first set in the
                    // next step.
                    lightningOn = true;
                    return;
                }
                break;
            case 3:
                if (frameTick - stateStartTick > 2) {
                    advanceScriptStep();
                    lightningTick = frameTick;
                    return;
                }
                break;
            case 4:
                // Fires once, when exactly 4 ticks have passed, restarting the alert.
                if (frameTick - stateStartTick == 4) {
                    lightningTick = frameTick;
                    lightningOn = true;
                }
                if (frameTick - stateStartTick > 10) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 5: // remember the position, then leave the scene
                leftPressed = true;
                if (frameTick - stateStartTick > 5) {
                    // Records the scene position before figureX is set to -1, so it must come
                    // first.
                    dropX = figureX + cameraX;
                    dropY = figureY;
                    figureX = -1;
                    changeState((byte) 1);
                    pickUpItem((byte) 14);
                    return;
                }
                break;
            default:
                changeState((byte) 1);
                break;
        }
    }

/*
 * Drives scripted in-game cutscenes and a scrolling text intro on a J2ME Canvas. Each scene
 * stepper reads a step counter from eventSteps[currentEvent] and runs one branch per call, usually
 * once per frame. Branches move on through advanceScriptStep, which records frameTick in stateStartTick,
 * so later branches wait for a number of frames measured from that moment. Dialogue branches wrap
 * text through showDialog and switch to state 12; camera-pan branches drive panCameraTo toward a
 * target. Finishing a script returns to state 1. updateIntro advances frameTick and scrolls the intro
 * lines.
 */
		/**
		 * A step counter outside the listed cases sends control straight back to state 1 instead
		 * of stalling.
		 */
		private void stepGirlQuestionScene() {
		clearFlags();

		switch (eventSteps[currentEvent]) {
			default :
				changeState((byte) 1);
				break;

			case 0 :
				// The first 5 frames after eventStartTick only set rightPressed; after that the counter
				// moves on to the camera pan.
				if (frameTick - eventStartTick < 5) {
					rightPressed = true;
				} else
					advanceScriptStep();
				break;

			case 1 :
				// Pans toward a camera target 30 left of the player and steps on once it is within
				// 3 pixels. Subtracting a third of the gap from figureX keeps the cursor at a
				// steady world position while the camera moves. Example: cameraX = 100 and panTarget =
				// 130 give a gap of 30, so figureX drops by 10.
				final int panTarget = playerX - 30;
				if (abs(panTarget - cameraX) < 3) {
					advanceScriptStep();
				}

				figureX -= (panTarget - cameraX) / 3;
				panCameraTo(panTarget);
				break;


			case 3 :
				dialogTimer = 60;
				changeState((byte) 12);
				// The second argument is passed through showDialog as a speaker value; -1
				// wraps the text wider.
				showDialog("安娜, \"你是谁? \"",
						13);
				advanceScriptStep();
				break;

			case 4 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog(
						"女孩, \"他们都悲惨溺水身亡了, 他们的尸体带着巨大的悲痛缓缓下沉.",
						56);
				advanceScriptStep();
				break;

			case 5 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("为什么你仍然活着?",
						56);
				advanceScriptStep();
				break;

			case 6 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("这是不公平的! \"",
						56);
				advanceScriptStep();

				break;

			case 2 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog(
						"女孩, \"为什么你还活着?\""
						,
						56
				);
				advanceScriptStep();
				break;
			case 7 :
				advanceScriptStep();
				break;

			case 8 :
				dialogShown = false;
				// Moves figureX 6 pixels per frame. After more than 20 frames since the last
				// step it is set to -1 and the next step runs.
				figureX += 6;

				if (gameState != 12)
					SpriteSheet.animate(37, false);

				if (frameTick - stateStartTick > 20) {
					figureX = -1;
					advanceScriptStep();

					flashScreen(0xFFFFFF);
				}
				break;
			case 9 :
				// Waits one more frame before ending the script and resetting stateStartTick for whatever
				// state 1 does next.
				if (frameTick - stateStartTick > 1) {
					figureX = -1;
					stateStartTick = frameTick;
					changeState((byte) 1);
				}
				break;
		}
	}

		private void stepDeathTrapScene() {
		clearFlags();

		switch (eventSteps[currentEvent]) {
			default :
				changeState((byte) 1);
				break;

			case 0 :
				// The hint dialogue appears only after more than 10 frames have passed since
				// eventStartTick.
				if (frameTick - eventStartTick > 10) {
					dialogTimer = 60;
					changeState((byte) 12);
					showDialog(
							"在物品栏中移动选择一个武器按 0号键使用来对付恶魔." ,
							-1);
					advanceScriptStep();
				}
				break;

			case 1 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog(
						"死亡陷阱, 陷阱将会在敌人走在上面后触发." ,
						-1);
				advanceScriptStep();
				break;

			case 2 :
				dialogShown = false;

				// Selects the first inventory slot of type 45 among the first inventoryCount
				// entries. inventoryScrollTarget is 40 pixels per slot, so slot 3 gives 120. If no such item
				// exists, the selection stays as it was.
				for (int i = 0; i < inventoryCount; i++)
					if (inventory[i] == 45) {
						selectedSlot = i;
						inventoryScrollTarget = selectedSlot * 40;
						break;
					}

				stateStartTick = frameTick;
				// useItemPressed is set together with a fresh stateStartTick, so the 20-frame waits in
				// steps 3 to 5 are measured from this selection.
				useItemPressed = true;

				advanceScriptStep();
				break;

			case 3 :
				if (frameTick - stateStartTick > 20)
					advanceScriptStep();
				break;

			case 4 :
				if (frameTick - stateStartTick > 20) {
					advanceScriptStep();
					// Marks when the attack begins. Step 5 then calls updateTrap on every
					// frame until 20 frames after this step.
					trapTriggerTime = frameTick;
					trapArmed = true;
				}
				break;

			case 5 :
				if (frameTick - stateStartTick < 20)
					updateTrap();
				else {
					dialogTimer = 60;
					changeState((byte) 12);
					showDialog("你一次只能使用一种武器." ,
							-1);
					// The next dialogue appears only after the demonstration attack window has run
					// out, and flag 56 is unlocked at the same time.
					unlockDoor(56);
					advanceScriptStep();
				}
				break;

			case 6 :
				advanceScriptStep();
				break;

			case 7 :
				dialogShown = false;
				changeState((byte) 1);
				break;
		}
	}

		private void stepRescueScene() {
		clearFlags();
		switch (eventSteps[currentEvent]) {
			default :
				changeState((byte) 1);
				break;

			case 0 :
				if (frameTick - eventStartTick < 10) {
					rightPressed = true;
				} else
					advanceScriptStep();
				break;

			case 1 :
				// Same pan as the intro, but the target is clamped at 0 so a player near the left
				// edge never asks for a negative camera position. On arrival this step also enters
				// state 12, with dialogTimer = 10.
				final int panTarget = max(0, playerX - 30);
				if (abs(panTarget - cameraX) < 3) {
					dialogTimer = 10;
					changeState((byte) 12);
					advanceScriptStep();
				}

				figureX -= (panTarget - cameraX) / 3;
				panCameraTo(panTarget);
				break;

			case 3 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("船难所有人都死了...除了我. 我是唯一的幸存者.",
						13);
				advanceScriptStep();

				break;

			case 4 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("对此我是有罪的.",
						13);
				advanceScriptStep();
				break;

			case 5 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("它让我变得消沉, 有时候我甚至不相信我还活在这世上.\"",
						13);
				advanceScriptStep();
				break;

			case 6 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("女孩, \" 我感到惊吓, 孤独和歇斯底里.",
						56);
				advanceScriptStep();
				break;

			case 7 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("我在结冰的海水里寻找希望.\"",
						56);
				advanceScriptStep();
				break;

			case 8 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("安娜, \" 是...我恢复了在冷水里的记忆.... 突然, 一阵微弱的声音在我附近耳语...\"",
						13);
				advanceScriptStep();
				break;

			case 9 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("安娜,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"",
						13);
				advanceScriptStep();
				break;

			case 10 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("女孩, \" 你最后记住我妈妈的话了吗? ",
						56);
				advanceScriptStep();
				break;


			case 2 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("安娜, \" 15年前, 我是船上的一名乘客, 那艘船叫做希望号." ,
						13);
				advanceScriptStep();
				break;

			case 11 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("乐观点, 珍惜你无价的生活. \"",
						56);
				advanceScriptStep();
				break;

			case 12 :
				advanceScriptStep();
				break;
			case 13 :
				SpriteSheet.animate(37, false);
				// Moves 6 pixels per frame while SpriteSheet.currentFrames[37] is even and 3 while it is odd.
				// After more than 15 frames the dialogue is closed and the script steps on.
				if (SpriteSheet.currentFrames[37] % 2 == 0)
					figureX += 6;
				else
					figureX += 3;
				if (frameTick - stateStartTick > 15) {

					dialogShown = false;
					advanceScriptStep();
				}

				break;
			case 14 :
				if (frameTick - stateStartTick > 20) {
					// The two pickUpItem calls and the subtitle run once, more than 20 frames
					// after the previous step.
					pickUpItem((byte) 46);
					pickUpItem((byte) 51);
					showSubtitle("你得到了2瓶中药试剂.");

					advanceScriptStep();
				}
				break;

			case 15 :
				if (frameTick - stateStartTick > 20) {
					// Unlocks flag 60, clears the cursor and ends the script.
					unlockDoor(60);
					showSubtitle("房间303已打开.");
					figureX = -1;
					changeState((byte) 1);
				}
				break;
		}
	}

		private void stepKeyGiftScene() {
		clearFlags();

		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				// Picks the side from which the cursor enters, from where the player stands in the
				// level. With a width of 400, a player left of 100 sets rightPressed and faces right,
				// and a player right of 300 sets leftPressed and faces left. In the middle
				// quarter-to-three-quarters band facingLeft keeps its previous value.
				if (playerX < GameData.roomWidth[roomIndex] / 4) {
					rightPressed = true;
					facingLeft = false;
				} else if (playerX > GameData.roomWidth[roomIndex] / 4 * 3) {
					leftPressed = true;
					facingLeft = true;
				}
				if (frameTick - eventStartTick > 2) {
					advanceScriptStep();
				}
				break;

			case 1 :
				// Places the cursor just outside the 0..176 span on the side given by facingLeft,
				// offset by SpriteSheet.animWidths[37].
				figureX = facingLeft
						? -SpriteSheet.animWidths[37]
						: 176 + SpriteSheet.animWidths[37];
				advanceScriptStep();
				break;

			case 2 :
				SpriteSheet.animate(37, false);
				// Moves 6 pixels per frame toward the player and stops once the cursor's world
				// position (figureX + cameraX) is within 55 of playerX.
				figureX += facingLeft ? 6 : -6;
				if (abs(playerX - (figureX + cameraX)) < 55) {
					advanceScriptStep();
				}
				break;


			case 3 :
				// The camera target is clamped at both ends: at least 0 when facing left, and at
				// most the level width minus 176 when facing right.
				final int panTarget = facingLeft
						? max(playerX - 176 + 30, 0)
						: min(playerX - 30, GameData.roomWidth[roomIndex]
								- 176);
				if (abs(panTarget - cameraX) < 3) {
					dialogTimer = 30;
					changeState((byte) 12);
					advanceScriptStep();
				}

				figureX -= (panTarget - cameraX) / 3;
				panCameraTo(panTarget);
				break;

			case 4 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog("女孩, \"这是你通往将来的钥匙. 好运!\"",
						56);
				advanceScriptStep();
				break;

			case 5 :
				dialogShown = false;
				// Once the dialogue is closed, alert mode starts more than 2 frames later.
				if (frameTick - stateStartTick > 2) {
					lightningOn = true;
					lightningTick = frameTick;
					advanceScriptStep();
				}
				break;

			case 6 :
				if (facingLeft) {
					leftPressed = true;
				} else {
					rightPressed = true;
				}

				if (frameTick - stateStartTick > 4) {
					flashScreen(0xFFFFFF);
					advanceScriptStep();
					lightningTick = frameTick;
				}
				break;

			case 7 :
				// The equality check fires exactly once, at frame 4 of this step, and restarts the
				// alert. After more than 20 frames the cursor's world position is saved, item 47
				// is granted and the script ends.
				if (frameTick - stateStartTick == 4) {
					lightningTick = frameTick;
					lightningOn = true;
				}
				if (frameTick - stateStartTick > 20) {
					flashScreen(0xFFFFFF);
					dropX = figureX + cameraX;
					dropY = 155;
					figureX = -1;
					pickUpItem((byte) 47);
					changeState((byte) 1);
					stateStartTick = frameTick;
				}
				break;
		}
	}

		/**
		 * Unlike the steppers above, this one never calls clearFlags, and an unknown step does
		 * nothing instead of returning to state 1.
		 */
		private void stepEvilReviveScene() {
		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				// Centres the camera 88 pixels left of the cursor. The target is not clamped here.
				final int panTarget = figureX - 88;
				if (abs(panTarget - cameraX) < 3) {
					advanceScriptStep();
				}
				panCameraTo(panTarget);
				break;

			case 1 :
				// The dialogue and the dialogTimer deadline are set again on every frame until more
				// than 20 frames have passed.
				showDialog("安娜, \" 恶魔复活了!\"",
						56);
				dialogTimer = frameTick + 20;
				SpriteSheet.animate(38, false);

				if (frameTick - stateStartTick > 20) {
					dialogShown = false;
					advanceScriptStep();
				}
				break;

			case 2 :
				// Walks every room of the current level, from roomStarts[roomIndex] up to
				// roomStarts[roomIndex + 1]. Each room is marked cleared and put back at its
				// origin, which makes roomStarts hold one more entry than there are levels.
				for (byte b = 0; b < GameData.roomEnemyStart[roomIndex + 1]
						- GameData.roomEnemyStart[roomIndex]; b++) {
					GameData.enemyStates[GameData.roomEnemyStart[roomIndex] + b] = 1;
					GameData.enemyX[GameData.roomEnemyStart[roomIndex]
							+ b] = GameData.enemySpawnX[GameData.roomEnemyStart[roomIndex]
							+ b];
				}

				// Zeroes every channel timer before gameplay resumes.
				for (int i = 0; i < enemyFrame.length; i++)
					enemyFrame[i] = 0;

				changeState((byte) 1);
				break;
		}
	}

		private void stepGhostScene() {
		// Skips the scene unless the stored checksum matches.
		if (checksum2 != hashString(lookupKeys[16]) - checkOffset) {
			return;
		}

		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				showDialog(
						"安娜, \"哦! 这里有鬼魂! 它不攻击我!\"",
						13);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();

				break;

			case 1 :
				dialogShown = false;
				// Pans the camera to 88 left of the first room's position in this level, clamped
				// at 0. This pan uses a tolerance of at most 3 pixels, while the earlier pans use
				// less than 3.
				final int panTarget = max(0, GameData.enemyX[GameData.roomEnemyStart[roomIndex]]
						- 88);
				panCameraTo(panTarget);

				if (abs(panTarget - cameraX) <= 3)
					advanceScriptStep();
				break;

			case 2 :
				showDialog(
						"鬼魂, \"嗨! 我的名字叫丹尼尔. 我在这里等着布朗小姐.\"",
						-1);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;
			case 3 :
				changeState((byte) 1);
				break;
		}
	}

		private void stepDoorQuestScene() {
		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				showDialog("安娜, \"似乎所有的门都关着了.\"",
						13);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 1 :
				dialogShown = false;
				final int panTarget = max(0, GameData.enemyX[GameData.roomEnemyStart[roomIndex]]
						- 88);
				panCameraTo(panTarget);
				if (abs(panTarget - cameraX) <= 3)
					advanceScriptStep();
				break;

			case 2 :
				showDialog(
						"打败所有的恶魔来打开门.",
						-1);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;
			case 3 :
				changeState((byte) 1);
				break;
		}
	}

		private void stepPuppetScene() {
		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				showDialog("所有的木偶向安娜这边移动! 躲避它们的攻击!",
						-1);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();

				break;

			case 1 :
				showDialog("一个木偶静静的坐在沙发上.",
						-1);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 2 :
				// Resets the counter to 0 rather than leaving it past the end, so the next time
				// this script is entered it starts again from the first dialogue.
				eventSteps[currentEvent] = 0;
				changeState((byte) 1);
				break;
		}
	}

		private void stepAnnieScene() {
		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				facingLeft = false;
				showDialog("安娜, \"你是谁? \"",
						13);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 1 :
				dialogShown = false;
				// Steps 1, 3, 5 and 7 pan back and forth between the cursor and the player so that
				// each speaker is centred before their line is shown.
				final int panToGirl = max(0, figureX - 88);
				panCameraTo(panToGirl);
				if (abs(panToGirl - cameraX) <= 3)
					advanceScriptStep();
				break;

			case 2 :
				showDialog(
						"女孩, \" 我是小安娜. 我是你童年的缩影.\"",
						56);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 3 :
				dialogShown = false;
				final int panToAnna = max(0, playerX - 88);
				panCameraTo(panToAnna);
				if (abs(panToAnna - cameraX) <= 3)
					advanceScriptStep();
				break;

			case 4 :
				showDialog("安娜, \"......\"",
						13);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 5 :
				final int panBackToGirl = max(0, figureX - 88);
				panCameraTo(panBackToGirl);
				if (abs(panBackToGirl - cameraX) <= 3)
					advanceScriptStep();
				break;

			case 6 :
				showDialog(
						"女孩, \" 我居住在你给我的悲伤中. \"",
						56);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 7 :
				dialogShown = false;
				final int panBackToAnna = max(0, playerX - 88);
				panCameraTo(panBackToAnna);
				if (abs(panBackToAnna - cameraX) <= 3)
					advanceScriptStep();
				break;

			case 8 :
				showDialog("打败小安娜和恶魔.",
						-1);
				dialogTimer = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;
			case 9 :
				changeState((byte) 1);
				break;
		}
	}

		private void stepFinaleScene() {
		switch (eventSteps[currentEvent]) {
			default :
				break;

			case 0 :
				// After more than 12 frames from eventStartTick, bossHurt is cleared as the script
				// steps on.
				if (frameTick - eventStartTick > 12) {
					advanceScriptStep();
					bossHurt = false;
				}
				break;
			case 1 :
				dialogTimer = 60;
				changeState((byte) 12);
				showDialog(
						"女孩, \" 乐观点, 珍惜你无价的生活. \"",
						56);
				advanceScriptStep();
				break;
			case 2 :
				advanceScriptStep();
				changeState((byte) 1);
				break;
		}
	}

		/**
		 * Every timed wait in the scene steppers is measured from the stateStartTick value set here, so a
		 * step that advances without calling this would measure from an older frame.
		 */
		private void advanceScriptStep() {
		stateStartTick = frameTick;
		eventSteps[currentEvent]++;
	}

		/**
		 * Wraps to 128 pixels when a speaker value is given and to 156 when it is -1. The speaker
		 * value is kept in dialogPortrait and the number of wrapped lines in dialogLineCount, and dialogScroll is
		 * reset to 0 for the new text.
		 */
		private void showDialog(final String text, final int portraitImage) {
		dialogShown = true;
		dialogPortrait = portraitImage;

		if (portraitImage != -1)
			dialogLines = textFont.wrap(text.toCharArray(), 128);
		else
			dialogLines = textFont.wrap(text.toCharArray(), 156);

		dialogLineCount = dialogLines.length;
		dialogScroll = 0;
	}

	private void updateIntro() {
		// With upPressed set, the lines scroll back 4 pixels per frame, and currentLine drops once
		// lineOffset reaches lineHeight. With downPressed set, they scroll forward 4 pixels per
		// frame. Otherwise they advance 1 pixel per frame until the last line.
		frameTick++;
		if (upPressed) {
			if (currentLine > 0) {
				lineOffset += 4;
			}
			// At currentLine 0 the text is at its top, so there is no line to drop back to.
			if (currentLine > 0 && lineOffset >= lineHeight) {
				lineOffset = 0;
				currentLine--;
			}
		} else if (downPressed) {
			if (currentLine < lineCount - 1) {
				lineOffset -= 4;
			}
			if (lineOffset <= 0) {
				lineOffset = lineHeight;
				currentLine++;
			}
		} else if (currentLine < lineCount - 1) {
			lineOffset--;
			if (lineOffset <= 0) {
				lineOffset = lineHeight;
				currentLine++;
			}
		}

		// Runs on every tick once firePressed is set or the last line is reached. It restarts the
		// Anna dialogue, sets the deadline to 50 frames ahead with roomTitleUntil 40 beyond it, enters
		// state 13 and sets titlePending.
		if (firePressed || currentLine == lineCount - 1) {
			showDialog("安娜, \"我在哪里?\n 先寻找一些物品和线索吧.\"",
					13);
			dialogTimer = frameTick + 50;
			roomTitleUntil = dialogTimer + 40;
			changeState((byte) 13);
			titlePending = true;
		}
	}


/*
 * Runs one frame of the exploration scene on a canvas. updatePlay drives a phase machine in playerMode
 * that moves the player, tests the player's box against tile-map objects, triggers door, container
 * and puzzle interactions, and advances countdowns and the pickup fly-in animation. Movement
 * refreshes the shared box in playerBox, which findObjectHit tests. findObjectHit also leaves
 * dropX/dropY and, through hitTile, the hit tile, which searchObject and pickUpItem read
 * later. Game progress lives in the static GameData flag, item and puzzle arrays, and
 * unlockDoor/lockDoor always change a flag together with its linked flag.
 */
    private void updatePlay() {
        updateAmbient();
        // Snapshot taken before any movement this tick; it serves as the revert point for
        // collisions.
        prevX = playerX;
        prevY = playerY;
        // Phase 0 waits for a held direction, 1 walks, 2 falls back to 0 once frameTick passes
        // trapStartTime or returns to walking on a key, 3 runs the countdown, and 5 plays animation
        // 6 and then moves to phase 6.
        switch(playerMode) {
        case 0: 
            if (isUnlocked()) { enterPhase(1); }
            break;
        case 1:
            if (!isUnlocked()) {
                enterPhase(0);
            } else {
                updateMovement();
            }
            break;
        case 2:
            if (frameTick > trapStartTime) {
                enterPhase(0);
            } else if (isUnlocked()) {
                clearTrap();
                barWidth = 0;
                enterPhase(1);
            }
            break;
        case 3:
            updateGrabbed();
            break;
        case 5:
            // This runs on every tick that animation 6 is still on its first frame, not only on
            // the first such tick.
            if (SpriteSheet.currentFrames[6] == 0) { flashScreen(1); }
            if (SpriteSheet.animDone[6]) {
                enterPhase(6);
                // The done flag is cleared so the next tick does not treat the finished animation
                // as finishing again.
                SpriteSheet.animDone[6] = false;
            }
            SpriteSheet.animate(6, false);
            break;
        }

        // Checked after the switch, so running out overrides whatever phase the switch picked this
        // tick.
        if (life <= 0) {
            enterPhase(5);
            barWidth = 0;
        }

        // In phase 3 updateGrabbed has already consumed the flag this tick; in world 2 room 5 it
        // is left set instead of opening a room message.
        if (firePressed && (floorIndex != 2 || roomIndex != 5)) {
            firePressed = false;
            searchObject();
        }

        // flyingItem -1 means no animation. Each tick the icon covers a quarter of the remaining
        // distance toward 108,188; for example flyingX 20 moves by (108-20+2)/4 = 22 to 42. It
        // stops once it is within 4 pixels vertically, or when the inventory cursor moves.
        if (flyingItem != -1) {
            flyingX += (108 - flyingX + 2) / 4;
            flyingY += (188 - flyingY) / 4;
            if (188 - flyingY < 4 || prevItemPressed || nextItemPressed) { flyingItem = -1; }
        }

        if (softLeftPressed) {
            DisplayHolder.stop();
            controller.setMode((byte)1);
            leaveGame();
        }
        if (softRightPressed) {
            DisplayHolder.stop();
            changeState((byte)7);
        }
        animTick++;
        updateTrap();
        updateInventory();
        // Number of frames in animation 1, used as the wake-up length for world 1 objects.
        int span = SpriteSheet.animFirstFrame[2] - SpriteSheet.animFirstFrame[1];
        if (floorIndex == 1) {
            // firstObject gives each room's first object index, so the difference with the next
            // room is this room's object count.
            for (int idx = 0; idx < GameData.roomEnemyStart[roomIndex + 1] - GameData.roomEnemyStart[roomIndex]; idx++) {
                if (GameData.enemyStates[GameData.roomEnemyStart[roomIndex] + idx] != 5) {
                    // An object wakes when the player is strictly between 60 pixels left and 55
                    // pixels right of it; for objectX 300 that is 240 < playerX < 355.
                    if (enemyModes[idx] == 2 && playerX < GameData.enemyX[GameData.roomEnemyStart[roomIndex] + idx] + 55 && playerX > GameData.enemyX[GameData.roomEnemyStart[roomIndex] + idx] - 60)
                        enemyWoken[idx] = true;
                }
                if (enemyWoken[idx] && GameData.enemyStates[GameData.roomEnemyStart[roomIndex] + idx] != 5) {
                    // A woken object advances one tick at a time, held in state 1. Each object
                    // that has reached span-1 calls updateEnemies, so it can run several times in
                    // one tick.
                    if (wakeFrame[idx] < span - 1) {
                        barWidth = -1;
                        wakeFrame[idx]++;
                        GameData.enemyStates[GameData.roomEnemyStart[roomIndex] + idx] = 1;
                    }
                    if (wakeFrame[idx] == span - 1) updateEnemies();
                }
            }
        } else {
            updateEnemies();
        }

        // sortLayers does only one swap pass per tick, so a changed depth order settles over
        // several frames.
        sortLayers();
        // Room-specific rules: while the room's first object (and in some rooms the second) is not
        // in state 5, the listed flag is cleared again every tick, together with its linked flag.
        if (floorIndex == 0 && roomIndex == 2 && GameData.doorOpen[5] && GameData.enemyStates[GameData.roomEnemyStart[roomIndex]] != 5) {
            lockDoor(5);
        } else if (floorIndex == 1 && roomIndex == 3 && GameData.doorOpen[30] && GameData.enemyStates[GameData.roomEnemyStart[roomIndex]]  != 5) {
            lockDoor(30);
        } else if (floorIndex == 1 && roomIndex == 8 && GameData.doorOpen[42] && GameData.enemyStates[GameData.roomEnemyStart[roomIndex]] != 5 && GameData.enemyStates[GameData.roomEnemyStart[roomIndex] + 1] != 5) {
            lockDoor(43);
            // The value of flag 44 is kept before lockDoor clears it.
            room210WasOpen = GameData.doorOpen[44];
            lockDoor(44);
        } else if (floorIndex == 2 && roomIndex == 3 && GameData.doorOpen[62] && GameData.enemyStates[GameData.roomEnemyStart[roomIndex]] != 5 && GameData.enemyStates[GameData.roomEnemyStart[roomIndex] + 1] != 5) {
            // nothing further happens in this room while both objects are active
        } else if (floorIndex == 2 && roomIndex == 5 && gameState != 6 && gameState != 12) { updateBoss(); }
    }

    // true when the integrity check passes and a direction key is held
    private boolean isUnlocked() {
        if (keyCheck != hashString(lookupKeys[3]) - checkOffset) { return false; }
        // These are the held directions as updateMovement uses them: leftPressed left, rightPressed right,
        // upPressed up, downPressed down.
        if (!rightPressed && !leftPressed && !upPressed && !downPressed) { return false; }
        return true;
    }

    private void followPlayer(boolean immediate) {
        // The target keeps the player 88 pixels from the left edge of a 176-wide view, clamped to
        // the level. For playerX 300 in a 600-wide level this gives min(424, 212) = 212.
        // Non-immediate updates close a third of the gap each call.
        int target = min(GameData.roomWidth[roomIndex] - 176, max(playerX - 88, 0));
        if (immediate) cameraX = target;
        else cameraX += (target - cameraX) / 3;

        // Background tile offsets stay in the range from minus two widths up to minus one width.
        // For width 40 and cameraX 95: -95 % 40 = -15, minus 40 = -55.
        backdropStartX = -cameraX % SpriteSheet.imageWidths[110] - SpriteSheet.imageWidths[110];
        floorStartX = -cameraX % SpriteSheet.imageWidths[11] - SpriteSheet.imageWidths[11];
        // Parity of the tile column under the left edge; 95 / 40 = 2, so it is true.
        stripePhase = cameraX / SpriteSheet.imageWidths[11] % 2 == 0;
    }

    /**
     * One bubble-sort pass compares every pair from index 0 to roomEnemyCount+1 and its successor, so
     * drawOrder needs roomEnemyCount+3 entries. Pairs with an empty -1 slot are skipped. Entries with a
     * larger y move later, so lower sprites draw on top.
     */
    private void sortLayers() {
        for (int index = 0; index < roomEnemyCount + 1 + 1; index++) {
            if (drawOrder[index] == -1 || drawOrder[index + 1] == -1) continue;
            if (layerDepth(drawOrder[index]) > layerDepth(drawOrder[index + 1])) {
                int tmp = drawOrder[index];
                drawOrder[index] = drawOrder[index + 1];
                drawOrder[index + 1] = tmp;
            }
        }
    }

    /**
     * Depth is the world y of whatever the draw-order entry stands for.
     */
    private int layerDepth(int index) {
        if (index < roomEnemyCount) return GameData.enemyY[GameData.roomEnemyStart[roomIndex] + index];
        if (index == roomEnemyCount) return playerY;
        if (index == roomEnemyCount + 1) return trapCenterY;
        return figureY;
    }

    private void updateGrabbed() {
        // Each tick removes 2, and life drops on even ticks. Each pending press adds 10, so a
        // press gains a net 8; reaching above 100 ends the countdown, and dropping to 0 clamps it
        // at 1 with barWidth set to 1.
        struggleMeter -= 2;
        if (frameTick % 2 == 0) life--;

        if (firePressed) {
            firePressed = false;
            struggleMeter += 10;
            SpriteSheet.animate(5, false);
        }
        setProgress(struggleMeter, "", 255);

        if (struggleMeter <= 0) {
            struggleMeter = 1;
            barWidth = 1;
        } else if (struggleMeter > 100) {
            enterPhase(0);
            barWidth = 0;
        }
    }

    private void updateMovement() {
        // Horizontal and vertical steps are tested separately, so a collision on one axis only
        // undoes that axis and the player can slide along obstacles.
        if (leftPressed) {
            playerX -= moveSpeed;
            if (!facingLeft) facingLeft = true;
        } else if (rightPressed) {
            playerX += moveSpeed;
            if (facingLeft) facingLeft = false;
        }

        updateHitBoxes();
        hitTile = findObjectHit(roomIndex, (floorIndex*2), playerBox, false);
        if (hitTile != -1) playerX = prevX;
        if (upPressed) {
            playerY -= moveSpeed;
            updateHitBoxes();
        } else if (downPressed) {
            playerY += moveSpeed;
            updateHitBoxes();
        }

        hitTile = findObjectHit(roomIndex, (floorIndex*2), playerBox, false);
        if (hitTile != -1) playerY = prevY;
        // The flip test uses the frame after the object's first frame as its interaction area,
        // distinct from the solid shape tested above.
        hitTile = findObjectHit(roomIndex, (floorIndex*2), playerBox, true);
        if (hitTile != -1) {
            short objectId = SpriteSheet.tileObject[(floorIndex*2)][hitTile];

            // Only the first action of the object is checked here. A type 1 door whose flag is set
            // is entered only while moving toward it: sprite 18 up, 15 down, 17 right, 16 left.
            if (SpriteSheet.actionStart[objectId] < SpriteSheet.actionStart[objectId + 1]) {
                switch(SpriteSheet.actionType[SpriteSheet.actionStart[objectId]]) {
                case 1:
                    if (GameData.doorOpen[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]]) {
                        if ((upPressed && SpriteSheet.objectSprite[objectId] == 18) 
                        || (downPressed && SpriteSheet.objectSprite[objectId] == 15)
                        || (rightPressed && SpriteSheet.objectSprite[objectId] == 17)
                        || (leftPressed && SpriteSheet.objectSprite[objectId] == 16))
                            enterRoom(objectId);
                    }
                    break;
                }
            }
        }

        // Vertical walking is limited to 140..170. Each 2 pixels below 140 widen the horizontal
        // limit by 1; at playerY 160 the player may range from 10 to roomWidth[roomIndex]-10.
        playerY = max(140, min(playerY, 170));
        int depthShift = (playerY - 140) >> 1;
        playerX = max(20 - depthShift, min(playerX, GameData.roomWidth[roomIndex] - 20 + depthShift));
        updateHitBoxes();
        SpriteSheet.animate(4, false);
        updateLamp();
    }

    private final int findObjectHit(int room, int layer, int[] box, boolean nextFrame) {
        // Only columns within two tiles of the player are scanned, with hi exclusive; with tile
        // width 16 and playerX 100 that is columns 4 to 7, over every row.
        int lo = max(playerX / SpriteSheet.tileWidth[floorIndex] - 2, 0);
        int hi = min(playerX / SpriteSheet.tileWidth[floorIndex] + 2, GameData.roomWidth[room] / SpriteSheet.tileWidth[floorIndex]);
        for (int row = 0; row < SpriteSheet.mapRows[floorIndex]; row++) {
            for (int col = lo; col < hi; col++) {
                byte id;
                if ((id = SpriteSheet.tileMap[layer][col + GameData.tileOffset[room] + row * SpriteSheet.mapColumns[floorIndex]]) == -1)
                    continue; 

                byte kind = SpriteSheet.tileKind[layer][id];
                short objectId = SpriteSheet.tileObject[layer][id];                    
                // Only kind 9 tiles whose object kind is 3 are considered. Their position is the
                // tile origin plus the object offset minus the sprite origin.
                if (kind == 9 && SpriteSheet.objectType[objectId] == 3) {
                    byte actor = SpriteSheet.objectSprite[objectId];
                    int py = row * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId] - SpriteSheet.spriteOriginY[actor];
                    int px = col * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - SpriteSheet.spriteOriginX[actor];

                    int frame = SpriteSheet.framePartIndex[SpriteSheet.animFirstFrame[actor]] + (nextFrame ? 1 : 0);
                    // Once flag 18 is set, actor 24 uses its third frame, and the nextFrame choice is
                    // ignored.
                    if (actor == 24 && GameData.doorOpen[18]) frame = SpriteSheet.framePartIndex[SpriteSheet.animFirstFrame[actor] + 2];
                    // Skips the object when the chosen frame lies past the end of its animation,
                    // i.e. at or beyond the next animation's first frame.
                    if (frame >= SpriteSheet.framePartIndex[SpriteSheet.animFirstFrame[actor + 1]])
                        continue;
                    // Boxes that only touch at an edge still count as a hit, because the tests use
                    // strict less-than.
                    if (px + SpriteSheet.frameX[frame] + SpriteSheet.frameWidth[frame] < box[0]
                        || box[0] + box[2] < px + SpriteSheet.frameX[frame]
                        || py + SpriteSheet.frameY[frame] + SpriteSheet.frameHeight[frame] < box[1]
                        || box[1] + box[3] < py + SpriteSheet.frameY[frame])
                            continue;

                    // The pickup start point comes from the frame before the chosen one: its
                    // horizontal centre and top edge.
                    int prev = frame - 1;
                    dropX = px + SpriteSheet.frameX[prev] + (SpriteSheet.frameWidth[prev] >> 1);
                    dropY = py + SpriteSheet.frameY[prev];

                    return id;
                }
            }
        }

        return -1;
    }

    private void searchObject() {
        int handled = 0;
        // Every action of the examined object is visited. Most types reassign handled, so the
        // fallback line appears unless the later actions also report handling.
        if (hitTile != -1) {
            short objectId = SpriteSheet.tileObject[(floorIndex*2)][hitTile];
            for (int actionIndex = SpriteSheet.actionStart[objectId]; actionIndex < SpriteSheet.actionStart[objectId + 1]; actionIndex++) {
                switch(SpriteSheet.actionType[actionIndex]) {
                case 1:
                     // The door number is (floorIndex+1)*100 + roomNo + 1, with roomNo looked up
                     // from the object's second action parameter; in world 1 with roomNo 4 it
                     // reads 205.
                     byte roomNo = GameData.doorRoom[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId] + 1]];
                     if (objectId == 108 && !GameData.doorOpen[20])
                         showSubtitle("房间的门" + ((floorIndex+1)*100+roomNo+1) + "\n" + "密码丢失了.");
                     else if (objectId == 112)
                         showSubtitle("202号房的门");
                     else if (objectId == 113)
                         showSubtitle("113号房的门");
                     else if (objectId == 144)
                         showSubtitle("301号房的门");
                     else if (objectId == 145)
                         showSubtitle("215号房的门");
                     else
                         showSubtitle("房间的门" + ((floorIndex+1)*100+roomNo+1));
                     handled = 1;
                     break;
                case 4:
                    // Container actions run only when they are the object's first action. Their
                    // parameters are item ids, and the loop stops after the first successful
                    // pickup, so each examination yields at most one item.
                    if (actionIndex == SpriteSheet.actionStart[objectId]) {
                        int paramOffset = 0;
                        do {
                            byte itemId;
                            if ((itemId = SpriteSheet.actionParam[SpriteSheet.actionStart[objectId] + paramOffset]) != -1 && GameData.itemTypes[itemId] == 9) {
                                showDialog("安娜, \" 408-562?\"", 13);
                                changeState((byte)13);
                                handled = 1;
                            }
                            if (pickUpItem(itemId)) { handled = 1; break; }
                            paramOffset++;
                        } while(SpriteSheet.actionStart[objectId] + paramOffset < SpriteSheet.actionStart[objectId + 1]);
                    }
                    break;
                case 6:
                    showSubtitle(GameData.hints[SpriteSheet.actionParam[actionIndex]]);
                    if ((objectId == 8 && GameData.puzzleSolved[1]) || (objectId == 16 && GameData.puzzleSolved[2]) || (objectId == 18 && GameData.puzzleSolved[3]))
                        showSubtitle("安娜, \" 现在看起来整齐了. \"");
                    handled = 1;
                    break;
                case 8:
                    handled = 1;
                    // Puzzle actions are keyed by parameter. A solved puzzle, or parameter 0,
                    // falls back to the default line.
                    if (!GameData.puzzleSolved[SpriteSheet.actionParam[actionIndex]]){
                        switch(SpriteSheet.actionParam[actionIndex]) {
                        case 0: handled = 0; break;
                        case 4:
                            animStart = frameTick;
                            // The dialog appears only the first time, since unlockDoor sets flag
                            // 18 right after.
                            if (!GameData.doorOpen[18]) showDialog("安娜, \" 哎呀! 衣橱移动了!\"\n房间112打开了!", 13);
                            GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]]++;
                            changeState((byte)13);
                            unlockDoor(18);
                            GameData.puzzleSolved[4] = true;
                            break;
                        case 5: showSubtitle("安娜, \" 有什么东西缠在蜘蛛网上了...让我试着切断它.\"");break;
                        case 6: showSubtitle("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");break;
                        case 7: showSubtitle("\"永恒的时刻.\n 用时间来比拟.\"");break;
                        case 8: showSubtitle("安娜, \" 没有这条绳的木偶. \"");break;
                        case 9: showSubtitle("勇士的信念之剑在没有盾之后开始生锈.");break;
                        case 10: showSubtitle("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");break;
                        case 11: pickUpItem((byte)40); GameData.puzzleCounter[11]++; GameData.puzzleSolved[11] = true; break;
                        // Repeated tries count up: tries 1 and 2 show a hint, try 3 gives item 22,
                        // and try 4 gives item 28 and marks the puzzle solved.
                        case 12: 
                            GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]]++;
                            if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] < 3) showSubtitle("它是锁着的! 再试一遍!");
                            else if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] == 3) pickUpItem((byte)22);
                            else if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] == 4) { pickUpItem((byte)28); GameData.puzzleSolved[12] = true; }
                            break;
                        // Tries 1 and 2 show a hint, try 3 gives item 15, and any later try marks
                        // the puzzle solved without an item.
                        case 14:
                            GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]]++;
                            if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] < 3) showSubtitle("这里一定有什么东西! 再试一遍!");
                            else if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] == 3) pickUpItem((byte)15);
                            else GameData.puzzleSolved[14] = true;
                            break;
                        // The first try gives item 34, and the second gives item 32 and solves the
                        // puzzle.
                        case 15:
                            GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]]++;
                            if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] == 1) pickUpItem((byte)34);
                            else if (GameData.puzzleCounter[SpriteSheet.actionParam[actionIndex]] == 2) { pickUpItem((byte)32); GameData.puzzleSolved[15] = true; }
                            break;
                        }
                    } else {
                        handled = 0;
                    }
                    break;
                default:
                    handled = 0;
                    break;
                }
            }
        }

        if (handled == 0) {
            showSubtitle("没有什么特别的");
        }
    }

    private boolean pickUpItem(byte itemIndex) {
        // A positive type means the item is still in the world. Picking it up negates the type,
        // which marks it as taken while -itemType keeps its kind. The inventory holds at most 30
        // entries.
        if (GameData.itemTypes[itemIndex] > 0 && inventoryCount < 30) {
            // herbalKitCount is raised before the branch test, so the first type 13 item sees 1 and gets
            // its own slot, while later ones merge into it.
            if (GameData.itemTypes[itemIndex] == 13) herbalKitCount++;
            if (GameData.itemTypes[itemIndex] == 4) { title = "家谱"; showDialog("安娜, \"有几页缺失了. \"", 13); changeState((byte)13); }
            // Journal pages (24, 25) and boat-puzzle parts (27) take no new slot. They fly to the
            // last slot that holds a type 4 item, and the bar scrolls there, with slots 40 pixels
            // apart.
            if (GameData.itemTypes[itemIndex] == 25 || GameData.itemTypes[itemIndex] == 24) {
                pageIndex = GameData.itemTypes[itemIndex] == 25 ? 3 : 2;
                flyingItem = itemIndex;
                flyingIcon = iconIndexFor(26);
                flyingX = dropX - cameraX;
                flyingY = dropY;
                GameData.itemTypes[itemIndex] = (byte)-GameData.itemTypes[itemIndex];
                for (int slotIndex = 0; slotIndex < inventoryCount; slotIndex++) {
                    if (-GameData.itemTypes[inventory[slotIndex]] == 4) { selectedSlot = slotIndex; }
                }
                title = "日志";
                useItemPressed = true;
                inventoryScrollTarget = selectedSlot * 40;
            } else if (GameData.itemTypes[itemIndex] == 27) {
                pageIndex = 4;
                flyingItem = itemIndex;
                flyingIcon = iconIndexFor(26);
                flyingX = dropX - cameraX;
                flyingY = dropY;
                GameData.itemTypes[itemIndex] = (byte)-GameData.itemTypes[itemIndex];
                for (int slotIndex = 0; slotIndex < inventoryCount; slotIndex++) {
                    if (-GameData.itemTypes[inventory[slotIndex]] == 4) { selectedSlot = slotIndex; }
                }
                title = "船只谜题";
                useItemPressed = true;
                inventoryScrollTarget = selectedSlot * 40;
            } else if (GameData.itemTypes[itemIndex] == 13 && herbalKitCount > 1) {
                flyingItem = itemIndex;
                flyingIcon = iconIndexFor(GameData.itemTypes[itemIndex]);
                flyingX = dropX - cameraX;
                flyingY = dropY;
                GameData.itemTypes[itemIndex] = (byte)-GameData.itemTypes[itemIndex];
                for (int slotIndex = 0; slotIndex < inventoryCount; slotIndex++) {
                    if (-GameData.itemTypes[inventory[slotIndex]] == 13) { selectedSlot = slotIndex; }
                }
                inventoryScrollTarget = selectedSlot * 40;
            } else {
                if (flyingItem != -1) inventory[inventoryCount - 1] = flyingItem;
                flyingItem = itemIndex;
                flyingIcon = iconIndexFor(GameData.itemTypes[itemIndex]);
                flyingX = dropX - cameraX;
                flyingY = dropY;
                inventory[inventoryCount] = itemIndex;
                selectedSlot = inventoryCount;
                inventoryScrollTarget = selectedSlot * 40;
                inventoryCount++;
                GameData.itemTypes[itemIndex] = (byte)-GameData.itemTypes[itemIndex];
            }

            // The type was negated above, so it is negated back here to pick the message.
            switch(-GameData.itemTypes[itemIndex]) {
            case 5: case 6: case 7: case 14:
                showSubtitle("你得到了一件武器, " + GameData.itemDescriptions[itemIndex] + "!");
                break;
            case 1: case 2: case 3: 
                showSubtitle("你得到了" + GameData.itemNames[itemIndex] + "!");
                break;
            case 4:
                showSubtitle("你得到了一本破碎的" + GameData.itemNames[itemIndex] + "!");
                break;
            case 20: showSubtitle("你得到了金属线的一部分!"); break;
            case 21: showSubtitle("你得到了报纸的一部分!"); break;
            case 24: case 25: showSubtitle("你得到了日志的一页!"); break;
            case 27:
                switch(itemIndex) {
                case 56: showSubtitle("你得到了船只谜题的第1部分!"); break;
                case 57: showSubtitle("你得到了船只谜题的第2部分!"); break;
                case 58: showSubtitle("你得到了船只谜题的第3部分!"); break;
                case 59: showSubtitle("你得到了船只谜题的第4部分!"); break;
                case 60: showSubtitle("你得到了船只谜题的第5部分!"); break;
                default: showSubtitle("你得到了" + GameData.itemNames[itemIndex] + " 船只谜题!"); break;
                }
                break;
            default:
                showSubtitle("你得到了" + GameData.itemNames[itemIndex] + "!");
                break;
            }
            return true;
        }

        return false;
    }

    private void updateHitBoxes() {
        // A 25 by 12 box at the feet, reaching 15 pixels behind the facing direction and 10 ahead.
        playerBox[0] = playerX + (facingLeft ? -10 : -15);
        playerBox[1] = playerY - 8;
        playerBox[2] = 25;
        playerBox[3] = 12;
    }

    private void updateLamp() {
        short playerFrame = SpriteSheet.framePartIndex[SpriteSheet.animFirstFrame[4] + SpriteSheet.currentFrames[4]];
        // The current frame's horizontal offset from the sprite origin is mirrored when facing
        // left, giving the frame's world position.
        lampX = playerX + (facingLeft ? SpriteSheet.spriteOriginX[4] - SpriteSheet.frameX[playerFrame] : SpriteSheet.frameX[playerFrame] - SpriteSheet.spriteOriginX[4]); 
        lampY = playerY + SpriteSheet.frameY[playerFrame] - SpriteSheet.spriteOriginY[4];

    }

    private static void unlockDoor(int flag) {
        // Plays sound 2 and sets the flag together with its linked flag; lockDoor clears both
        // without a sound.
        DisplayHolder.play(2, false);
        GameData.doorOpen[flag] = true;
        GameData.doorOpen[GameData.doorPair[flag]] = true;
    }

    private static void lockDoor(int flag) {
        GameData.doorOpen[flag] = false;
        GameData.doorOpen[GameData.doorPair[flag]] = false;
    }

    private void startEvent(byte eventId) {
        if (keyCheck != hashString(lookupKeys[3]) - checkOffset) {
            return;
        }

        clearFlags();

        // The parameter shadows the field, so this.direction is needed to store it.
        this.currentEvent = eventId;
        eventSteps[this.currentEvent] = 0;
        eventStartTick = frameTick;
        changeState((byte)6);
    }


/*
 * Handles room changes and inventory use for a Canvas game screen that is also a GameScreen2 and a
 * Runnable. enterRoom takes the player through a door entry. It stamps the tick on the room being
 * left, switches floor for staircase entries, and fires one-shot story events. It then rebuilds
 * the per-actor arrays of the new room and places the player at the entry's centre.
 * updateInventory reads one-frame input flags to move the inventory cursor or use the selected
 * item, and eases the scroll offset. useItem acts on the item's kind against the entry that
 * hitTile points at, and closes the inventory gap when an item is used up; most shared state sits
 * in the static GameData and SpriteSheet tables.
 */
    /**
     * Called with an entry key whose data names the destination room (arrow); the steps are
     * ordered so the old room's tick is saved before the level changes and the new room's tick is
     * read before it is overwritten.
     */
    private void enterRoom(int doorObject) {
        hitTile = -1;
        ghostSeen = false;
        DisplayHolder.stop();
        dialogShown = false;
        short firstAction = SpriteSheet.actionStart[doorObject];
        byte targetDoor = SpriteSheet.actionParam[firstAction + 1];
        // Stamps the room being left with the current tick, using roomIndex and floorIndex before
        // they change.
        GameData.roomVisitTick[roomIndex + GameData.floorRoomStart[floorIndex]] = frameTick;
        // Stairs between floors switch the world and the landing room
        if (floorIndex == 0 && targetDoor == 25) {
            prevFloor = 0;
            floorIndex = 1;
            roomIndex = 1;
            changeFloor(floorIndex);
        } else if (floorIndex == 1 && targetDoor == 24) {
            prevFloor = 1;
            floorIndex = 0;
            roomIndex = 12;
            changeFloor(floorIndex);
        } else if (floorIndex == 1 && targetDoor == 57) {
            prevFloor = 1;
            floorIndex = 2;
            roomIndex = 0;
            changeFloor(floorIndex);
        } else if (floorIndex == 2 && targetDoor == 56) {
            roomIndex = 14;
            prevFloor = 2;
            floorIndex = 1;
            changeFloor(floorIndex);
        }
        // On the third floor every enemy of that floor is set alive and the first enemyStates entries
        // are cleared, one per enemy.
        if (floorIndex == 2) {
            int sr = GameData.floorEnemyStart[floorIndex];
            int j = 0;
            for (; sr < GameData.floorEnemyStart[floorIndex + 1]; sr += 1, j += 1) {
                GameData.enemyAlive[GameData.floorEnemyStart[floorIndex]+j] = true;
                GameData.enemyStates[j] = 0;
            }
        }
        // One-shot events: each fires only while its marker or status still allows it, and most
        // set titlePending after selecting the event's item.
        if (floorIndex == 0 && targetDoor == 13 && GameData.enemyStates[GameData.roomEnemyStart[7]] != 5) {
            startEvent((byte) 9);
            titlePending = true;
        } else if (floorIndex == 1 && targetDoor == 43 && eventSteps[10] == -1) {
            startEvent((byte) 10);
            titlePending = true;
        } else if (floorIndex == 2 && targetDoor == 65 && eventSteps[11] == -1) {
            lockDoor(65);
            startEvent((byte) 11);
            titlePending = true;
        } else if (floorIndex == 2 && targetDoor == 66 && firstShowing) {
            showDialog("\u5B89\u5A1C, \"\u54E6, \u4E0A\u5E1D! \u8FD9\u91CC\u60AC\u6302\u7740\u8FD9\u4E48\u591A\u6728\u5076! \"", 13);
            changeState((byte) 13);
            dialogShown = true;
            firstShowing = false;
        } else if (floorIndex == 2 && targetDoor == 67 && eventSteps[13] == -1) {
            // The cursor is placed only if either coordinate is still -1: at half the room width
            // and row 149, and copied into bossTargetX and bossTargetY.
            if (figureX == -1 || figureY == -1) {
                figureX = GameData.roomWidth[roomIndex] / 2;
                bossTargetX = figureX;
                figureY = 149;
                bossTargetY = figureY;
            }
            startEvent((byte) 13);
            titlePending = true;
            lockDoor(67);
        }
        // The destination room is taken from the entry, so it overrides any roomIndex set by the
        // staircase branches above.
        roomIndex = GameData.doorRoom[targetDoor];
        // Number of actors in the new room, for example roomEnemyStart values 10 and 12 give 2. With 2
        // actors, drawOrder keeps 0..4 and only index 5 becomes -1.
        roomEnemyCount = GameData.roomEnemyStart[roomIndex + 1] - GameData.roomEnemyStart[roomIndex];
        for (int i = 0; i < 6; i += 1) {
            drawOrder[i] = (i < roomEnemyCount + 2 + 1) ? i : -1;
        }
        // Passes the ticks elapsed since this room was last left, or 0 on a first visit when the
        // stored tick is still 0; this must run before the stamp further down.
        restoreEnemies(((GameData.roomVisitTick[roomIndex + GameData.floorRoomStart[floorIndex]]) == 0) ?
                (0) : (frameTick - GameData.roomVisitTick[roomIndex + GameData.floorRoomStart[floorIndex]]));
        int r = GameData.roomEnemyStart[roomIndex];
        int j = 0;
        for (; r < GameData.roomEnemyStart[roomIndex + 1]; r += 1, j += 1) {
            // Only actors with a status of 3 or less are reset and sent back to their start
            // position; status 4 and above stays as it was.
            if (GameData.enemyStates[r] <= 3) {
                GameData.enemyStates[r] = 0;
                enemyFrame[j] = 0;
                enemyTargetX[j] = GameData.enemyX[r];
                enemyTargetY[j] = GameData.enemyY[r];
            }
        }
        // Only the second floor rerolls actor modes on every entry.
        if (floorIndex == 1) assignEnemyModes();
        playerX = GameData.doorX[targetDoor];
        playerY = GameData.doorY[targetDoor];
        // The caption number is floor * 100 + room, with both counted from 1: floorIndex 1 and
        // roomIndex 4 give 205.
        roomTitle = "\u623F\u95F4" + ((floorIndex + 1) * 100 + roomIndex + 1);
        // A room state of 0 means the room is entered for the first time
        if (GameData.roomVisitTick[roomIndex + GameData.floorRoomStart[floorIndex]] != 0) {
            roomTitleStyle = 2;
            roomTitleUntil = frameTick + 40;
        } else {
            // roomTitleStyle marks a first visit (1) or a return (2); both set roomTitleUntil to a deadline 40 ticks
            // from now.
            roomTitleStyle = 1;
            roomTitleUntil = frameTick + 40;
            int len = roomTitle.length();
            if (roomTitleGlyphWidths == null || roomTitleGlyphWidths.length != len) {
                roomTitleGlyphWidths = new byte[len];
                roomTitleGlyphOffsets = new int[len];
            }
            roomTitleWidth = SpriteSheet.layoutText(SpriteSheet.bigFontGlyphs, SpriteSheet.bigFontMetrics, roomTitle,
                    roomTitleGlyphWidths, roomTitleGlyphOffsets);
            // The first visit to room 105 also fires an event.
            if ((floorIndex + 1) * 100 + roomIndex + 1 == 105) {
                startEvent((byte) 0);
                titlePending = true;
            }
        }
        // Stamps the new room so its elapsed time can be measured on a later entry.
        GameData.roomVisitTick[roomIndex + GameData.floorRoomStart[floorIndex]] = frameTick;
        clearTrap();
        // Both marks are set one tick in the past, so neither counts as pending after the room
        // change.
        textEndTick = frameTick - 1;
        graceUntil = frameTick - 1;
        followPlayer(true);
        // firstEntry is a one-shot flag, cleared before the dialog so the message appears on a single
        // entry only.
        if (firstEntry) {
            firstEntry = false;
            showDialog("\u8981\u4FDD\u5B58\u6E38\u620F\u72B6\u6001, \u9009\u62E9\u4FDD\u5B58\u4E4B\u4E66, \u7136\u540E\u63090\u53F7\u952E.", 30);
            changeState((byte) 13);
            titlePending = true;
        }
        // Action code 13 clears the caption deadline set above.
        if (gameState == 13) {
            roomTitleUntil = -1;
        }
    }

    /**
     * Sets a mode for each actor in the current room: levels 3, 8 and 13 always use mode 2, others
     * pick 1 or 2 with even odds via randomBelow(2). Every actor's muted flag and volume are
     * reset.
     */
    private void assignEnemyModes() {
        for (int i = 0; i < GameData.roomEnemyStart[roomIndex + 1] - GameData.roomEnemyStart[roomIndex]; i += 1) {
            if ((roomIndex != 3) && (roomIndex != 8) && (roomIndex != 13)) {
                if (GameScreen.randomBelow(2) != 0) {
                    enemyModes[i] = 2;
                    enemyWoken[i] = false;
                } else {
                    enemyModes[i] = 1;
                    enemyWoken[i] = false;
                }
            } else {
                enemyModes[i] = 2;
                enemyWoken[i] = false;
            }
            wakeFrame[i] = 0;
        }
    }

    /**
     * Runs once per frame and consumes the one-frame flags set by input: useItemPressed uses the
     * selected item, while prevItemPressed and nextItemPressed move the cursor one slot left or right.
     */
    private void updateInventory() {
        if (useItemPressed) {
            useItemPressed = false;
            if (inventory[selectedSlot] != -1) {
                // The scroll offset snaps to the target first, because useItem may shift the slots
                // and move selectedSlot.
                inventoryScroll = inventoryScrollTarget;
                useItem(selectedSlot);
            }
            lightningOn = false;
        }
        if (prevItemPressed) {
            prevItemPressed = false;
            // The cursor stops at slot 0 on the left and at inventoryCount - 1 on the right, so
            // pressing past an end changes nothing.
            if (selectedSlot > 0) {
                selectedSlot -= 1;
                inventoryScrollTarget = selectedSlot * 40;
            }
            if (inventory[selectedSlot] != -1) {
                showSubtitle(GameData.itemDescriptions[inventory[selectedSlot]]);
            }
        } else if (nextItemPressed) {
            nextItemPressed = false;
            if (selectedSlot < (inventoryCount - 1)) {
                selectedSlot += 1;
                inventoryScrollTarget = selectedSlot * 40;
            }
            if (inventory[selectedSlot] != -1) {
                showSubtitle(GameData.itemDescriptions[inventory[selectedSlot]]);
            }
        }
        // Ease the scroll position towards the selected slot
        if (inventoryScrollTarget > inventoryScroll) {
            // The step is a third of the gap but at least one pixel. From 0 toward 80 the offset
            // goes 26, 44, 56, and so on, then moves in single pixels once the gap is below 3, so
            // it always lands on the target exactly.
            inventoryScroll += max((inventoryScrollTarget - inventoryScroll) / 3, 1);
        } else if (inventoryScrollTarget < inventoryScroll) {
            inventoryScroll += min((inventoryScrollTarget - inventoryScroll) / 3, -1);
        }
    }

    /**
     * Applies the item in the given slot. Most kinds act on the entry that hitTile selects from
     * tileObject[floorIndex * 2] and do nothing when hitTile is -1; the item is removed only when
     * a branch sets used.
     */
    private void useItem(int slot) {
        // Integrity check; items do nothing if it fails
        if (checksumSeed != (hashString(lookupKeys[15]) - checkOffset)) {
            return;
        }
        // Items are ignored once playerMode reaches 3.
        if (playerMode >= 3) {
            return;
        }
        boolean used = false;
        // Item kinds are stored as negative numbers, so the switch works on the negated value.
        switch (-GameData.itemTypes[inventory[slot]]) {
            case 1:
            case 2:
            case 3: {
                // Keys work on an entry whose first record has type 1, and the key matches when
                // its key type equals the record's data. An entry with an empty record range ends
                // the use at once.
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (SpriteSheet.actionStart[objectId + 1] == SpriteSheet.actionStart[objectId]) {
                        return;
                    } else if (SpriteSheet.actionType[firstAction] == 1) {
                        if (GameData.itemParams[inventory[slot]] == SpriteSheet.actionParam[firstAction]) {
                            // Opening an entry of kind 18 also records the current tick in
                            // animBase.
                            if (SpriteSheet.objectSprite[objectId] == 18) {
                                animBase = frameTick;
                            }
                            unlockDoor(SpriteSheet.actionParam[firstAction]);
                            // The opened room's number comes from the entry's second record, in
                            // the same floor * 100 + room form used for captions.
                            byte openedRoom = GameData.doorRoom[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId] + 1]];
                            showSubtitle("\u623F\u95F4" + ((floorIndex + 1) * 100 + openedRoom + 1) + " \u5DF2\u6253\u5F00.");
                            used = true;
                            break;
                        } else if ((GameData.itemParams[inventory[slot]] == 34) && (SpriteSheet.actionParam[firstAction] == 31)) {
                            showDialog("\u5B89\u5A1C, \"\u94A5\u5319\u4E0D\u5BF9! \u96BE\u9053205\u53F7\u623F\u95F4\u6709\u53E6\u4E00\u6247\u95E8?\"", 13);
                            changeState((byte) 13);
                            break;
                        } else {
                            // A mismatched key only shows a message when the lock's bossHurt
                            // flag is false.
                            if (!GameData.doorOpen[SpriteSheet.actionParam[firstAction]]) {
                                showSubtitle("\u9501\u4F4F\u7684.");
                            } else break;
                        }
                    } else break;
                }
            }
            break;
            case 4: {
                // Reading a document sets both tick marks to -1 before its text is shown;
                // pageIndex picks which text.
                textEndTick = -1;
                roomTitleUntil = -1;
                switch (pageIndex) {
                    case 1: {
                        title = "\u5BB6\u8C31";
                        showText("\u8FD9\u680B\u8C6A\u5B85\u4ECE1850\u5E74\u5F00\u59CB\u5C5E\u4E8E\u5E03\u6717\u4E00\u5BB6.\n\u5E03\u6717\u62E5\u6709\u4E00\u95F4\u5DE5\u5382. \u5E03\u6717\u5BB6\u7684\u5973\u4EBA\u90FD\u5728\u8FD9\u4E2A\u5DE5\u5382\u91CC\u5DE5\u4F5C.\n\u5E03\u6717\u4E00\u5BB6\u559C\u6B22\u5728\u5723\u8BDE\u8282\u671F\u95F4\u51FA\u53BB\u65C5\u884C.");
                    }
                    break;
                    case 2: {
                        title = "\u65E5\u5FD7";
                        showText("1895\u5E7412\u670823\u65E5\n\u5929\u6C14: \u5FAE\u98CE\n\u8FD9\u7247\u533A\u57DF\u591C\u665A\u906D\u53D7\u7740\u897F\u5357\u65B9\u7684\u66B4\u98CE. \u6709\u5FC5\u8981\u8003\u8651\u4E00\u4E2A\u505C\u9A7B\u7684\u5730\u70B9\u4E86.");
                    }
                    break;
                    case (3): {
                        title = "\u65E5\u5FD7";
                        showText("1895\u5E7412\u670824\u65E5\n\u5929\u6C14: \u591A\u4E91\n\u8FD9\u662F\u4E2A\u82CD\u767D\u591A\u4E91\u7684\u5723\u8BDE\u8282\u524D\u5915. \u8239\u5F00\u59CB\u51CF\u901F. \u5927\u6D77\u4ECD\u7136\u5728\u6012\u53F7\u7740. \u53A8\u5E08\u5DF2\u7ECF\u4E3A\u6211\u4EEC\u4E58\u5BA2\u51C6\u5907\u4E86\u4E00\u9053\u4E30\u76DB\u7684\u5723\u8BDE\u8282\u665A\u9910. ");
                    }
                    break;
                    case (4): {
                        title = "\u8239\u53EA\u8C1C\u9898";
                        showSubtitle("\u641C\u96C6\u8C1C\u9898\u7684" + 5 + "\u90E8\u5206\u6765\u89E3\u5F00\u8239\u7684\u8C1C\u9898.");
                        showText("\u8C1C\u9898\u641C\u96C6");
                    }
                    break;
                }
            }
            break;
            case 5:
            case 6:
            case 7: {
                // Kinds 5 to 7 start an attack with the item id instead of being consumed.
                placeTrap(inventory[slot]);
            }
            break;
            case 8: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (SpriteSheet.actionType[firstAction] == 8) {
                        // Only data 0 counts; the second use here grants item 2.
                        if (SpriteSheet.actionParam[firstAction] == 0) {
                            GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] += 1;
                            used = true;
                            if (GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] == 2) {
                                pickUpItem((byte) 2);
                            }
                        }
                    }
                }
            }
            break;
            case 9: {
                showSubtitle(GameData.itemDescriptions[31]);
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (objectId == 108) {
                        used = true;
                        unlockDoor(SpriteSheet.actionParam[firstAction]);
                        byte openedRoom = GameData.doorRoom[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId] + 1]];
                        showSubtitle("\u623F\u95F4" + ((floorIndex + 1) * 100 + openedRoom + 1) + " \u5DF2\u6253\u5F00.");
                    }
                }
            }
            break;
            case 10: {
                changeState((byte) 5);
            }
            break;
            case 11: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (objectId == 32) {
                        used = true;
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        pickUpItem((byte) 9);
                    }
                }
            }
            break;
            case 12: {
                // Saving is refused on the third floor and the item stays in the inventory because
                // the method returns early.
                if (floorIndex == 2) {
                    showDialog("\u5728\u7B2C3\u5C42\u4E0D\u80FD\u4FDD\u5B58\u6E38\u620F. \u5982\u679C\u4F60\u60F3\u4FDD\u5B58\u6E38\u620F\u8BF7\u53BB\u7B2C2\u5C42.", 30);
                    dialogTimer = frameTick + 40;
                    dialogShown = true;
                    return;
                } else {
                    showSubtitle("\u6E38\u620F\u5DF2\u4FDD\u5B58");
                    int enemyIndex = GameData.roomEnemyStart[roomIndex];
                    for (; enemyIndex < GameData.roomEnemyStart[roomIndex + 1]; enemyIndex += 1) {
                        // Any actor in the room with a status below 4 blocks the save, and the
                        // method returns before saveGame.
                        if (GameData.enemyStates[enemyIndex] < 4) {
                            showSubtitle("\u5728\u6709\u6076\u9B54\u7684\u623F\u95F4\u91CC\u662F\u4E0D\u80FD\u4FDD\u5B58\u6E38\u620F\u7684.");
                            return;
                        }
                    }
                    saveGame();
                }
            }
            break;
            case 13: {
                // Healing does nothing at full value and uses up the item only when its last
                // charge is spent.
                if (life < 100) {
                    herbalKitCount -= 1;
                    showSubtitle("\u751F\u547D\u503C\u5DF2\u6062\u590D.");
                    life = min(100, (life + 50));
                    if (herbalKitCount == 0) {
                        used = true;
                    }
                }
            }
            break;
            case 15: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (objectId == 37) {
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] += 1;
                        used = true;
                        // The dialog appears only if flag 27 is not yet set; the flag is then set
                        // either way.
                        if (!GameData.doorOpen[27]) {
                            showDialog("\u5B89\u5A1C, \" \u4F3C\u4E4E\u9644\u8FD1\u6709\u4E00\u6247\u95E8\u6253\u5F00\u4E86\u7684.\"", 13);
                            changeState((byte) 13);
                        }
                        unlockDoor(27);
                        showSubtitle("\u623F\u95F4" + 201 + "\u5DF2\u6253\u5F00.");
                    }
                }
            }
            break;
            case 16: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (objectId == 29) {
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] += 1;
                        used = true;
                        pickUpItem((byte) 41);
                        showDialog("\u6076\u9B54\u6728\u5076, \" \u6B7B\u4EA1! \u7F6A\u5B7D\u7684\u611A\u8822\u7684\u89E3\u8131. \u4ECA\u5929\u53BB\u6B7B\u5427! \"", 102);
                        changeState((byte) 13);
                    }
                }
            }
            break;
            case 17:
            case 18:
            case 19: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if ((objectId == 8) || (objectId == 16) || (objectId == 18)) {
                        // Each book belongs on the shelf matching its kind
                        if (SpriteSheet.actionParam[firstAction] == (-GameData.itemTypes[inventory[slot]] - 17) + 1) {
                            GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] += 1;
                            used = true;
                            GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                            showSubtitle("\u5B89\u5A1C, \" \u73B0\u5728\u770B\u8D77\u6765\u6574\u9F50\u4E86. \"");
                        } else if (GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]]) {
                            showSubtitle("\u5B89\u5A1C, \" \u73B0\u5728\u770B\u8D77\u6765\u6574\u9F50\u4E86. \"");
                        } else {
                            showSubtitle("\u5B89\u5A1C,  \" \u8FD9\u672C\u4E66\u4E0D\u5E94\u8BE5\u5728\u8FD9\u91CC. \"");
                        }
                    }
                    // Checked after every use of a book kind. Once shelves 1 to 3 are all owned,
                    // items 6, 7 and 30 are granted and textEndTick is set 120 ticks ahead.
                    if (GameData.puzzleSolved[1] && GameData.puzzleSolved[2] && GameData.puzzleSolved[3]) {
                        pickUpItem((byte) 6);
                        pickUpItem((byte) 7);
                        pickUpItem((byte) 30);
                        showSubtitle("\u6240\u6709\u7684\u4E66\u67B6\u90FD\u5DF2\u7ECF\u6574\u9F50\u4E86.\n\u4F60\u5F97\u5230\u4E86\u94A5\u5319" + 108 + ", \u94A5\u5319" + 113 + "!\n+\u4F60\u5F97\u5230\u4E86\u4E00\u628A\u5200!");
                        textEndTick = frameTick + 120;
                    }
                }
            }
            break;
            case 20: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    // The break for entry 20 leaves the switch with used still false, so this item
                    // is kept after granting items 11 and 12.
                    if (objectId == 20) {
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        pickUpItem((byte) 11);
                        pickUpItem((byte) 12);
                        showSubtitle("\u4F60\u5F97\u5230\u4E86\u94A5\u5319" + 204 + ", \u94A5\u5319" + 205 + "!");
                        break;
                    } else if (objectId == 44) {
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        pickUpItem((byte) 16);
                    } else break;
                }
            }
            break;
            case 21: {
                showText("1895\u5E7412\u670826\u65E5\n500\u4EBA\u5728\u5723\u8BDE\u8282\u8239\u96BE\u4E2D\u6B7B\u4EA1.\n\n\u8FD9\u8258\u8239, \u53EB\u505A\u5E0C\u671B\u53F7, \u9047\u96BE\u540E\u5FEB\u901F\u7684\u88AB\u6C34\u6DF9\u6CA1, \u8D27\u7269\u88AB\u8F6C\u79FB, \u4E00\u4E9B\u6F02\u6D6E\u5728\u6D77\u9762\u4E0A. ...\u8239\u957F\u548C\u4E58\u5BA2\u5728\u4E00\u8258\u5C0F\u7684\u5212\u8247\u4E0A\u907F\u96BE... \u4F46\u662F\u5B83\u540C\u6837\u4E5F\u6C89\u6CA1\u4E86... 500\u4E2A\u4EBA\u5168\u90E8\u6B7B\u4E86. \u53EA\u6709\u4E00\u4E2A8\u5C81\u5927\u7684\u5973\u5B69\u5E78\u5B58\u4E0B\u6765. ");
                title = "\u62A5\u7EB8";
            }
            break;
            case 22: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (objectId == 40) {
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] += 1;
                        used = true;
                        unlockDoor(44);
                        showSubtitle("\u623F\u95F4" + 210 + "\u5DF2\u6253\u5F00.");
                        showDialog("\u5B89\u5A1C, \" \u4F3C\u4E4E\u9644\u8FD1\u6709\u4E00\u6247\u95E8\u662F\u5F00\u7740\u7684.\"", 13);
                        changeState((byte) 13);
                        unlockDoor(44);
                    }
                }
            }
            break;
            case 23: {
                if (hitTile != -1) {
                    short objectId = SpriteSheet.tileObject[floorIndex * 2][hitTile];
                    short firstAction = SpriteSheet.actionStart[objectId];
                    if (objectId == 53) {
                        // Flashes the screen white before showing the dialog with no
                        // numeric argument (-1).
                        flashScreen(0xFFFFFF);
                        showDialog("\u6728\u5076\u7684\u6700\u9AD8\u5904\u88AB\u675F\u7F1A\u4F4F\u4E86. \u6728\u5076\u5371\u673A\u6210\u529F\u89E3\u9664.", -1);
                        changeState((byte) 13);
                        GameData.puzzleSolved[SpriteSheet.actionParam[firstAction]] = true;
                        GameData.puzzleCounter[SpriteSheet.actionParam[firstAction]] += 1;
                        used = true;
                        pickUpItem((byte) 55);
                    }
                }
            }
            break;
            case 24: {
                showText("1895\u5E7412\u670824\u65E5\n\u5929\u6C14: \u591A\u4E91\n\u8FD9\u662F\u4E2A\u82CD\u767D\u591A\u4E91\u7684\u5723\u8BDE\u8282\u524D\u5915. \u8239\u5F00\u59CB\u51CF\u901F. \u5927\u6D77\u4ECD\u7136\u5728\u6012\u53F7\u7740. \u53A8\u5E08\u5DF2\u7ECF\u4E3A\u6211\u4EEC\u4E58\u5BA2\u51C6\u5907\u4E86\u4E00\u9053\u4E30\u76DB\u7684\u5723\u8BDE\u8282\u665A\u9910. ");
            }
            break;
            case 25: {
                showText("1895\u5E7412\u670823\u65E5\n\u5929\u6C14: \u5FAE\u98CE\n\u8FD9\u7247\u533A\u57DF\u591C\u665A\u906D\u53D7\u7740\u897F\u5357\u65B9\u7684\u66B4\u98CE. \u6709\u5FC5\u8981\u8003\u8651\u4E00\u4E2A\u505C\u9A7B\u7684\u5730\u70B9\u4E86.");
            }
            break;
            case 26: {
                // Works only on an actor standing close to the player
                for (int enemyIndex = GameData.roomEnemyStart[roomIndex]; enemyIndex < GameData.roomEnemyStart[roomIndex + 1]; enemyIndex += 1) {
                    // The boxes overlap when the horizontal distance is under 40 and the vertical
                    // distance is under 5. A player at (100, 50) reaches an actor at (130, 53) but
                    // not one at (140, 50).
                    if ((playerX - 20 < GameData.enemyX[enemyIndex] + 20) && (playerX + 20 > GameData.enemyX[enemyIndex] - 20) && (playerY < GameData.enemyY[enemyIndex] + 5) && (playerY > GameData.enemyY[enemyIndex] - 5)) {
                        // Status 4 puts the actor outside the reset in enterRoom and stops it from
                        // blocking saves. Every actor in range is handled, so two close actors
                        // each grant item 8.
                        GameData.enemyStates[enemyIndex] = 4;
                        trappedUntil = frameTick + 10;
                        used = true;
                        pickUpItem((byte) 8);
                        showDialog("\u9B3C\u9B42, \"\u8C22\u8C22! \u6211\u5E0C\u671B\u6211\u80FD\u5728\u53E6\u4E00\u4E2A\u4E16\u754C\u9047\u5230\u5E03\u6717\u5C0F\u59D0.\"", -1);
                        changeState((byte) 13);
                        dialogShown = true;
                    }
                }
            }
            break;
        }
        // A used-up item is removed and the inventory closes the gap
        if (used) {
            int i = slot;
            for (; i < inventoryCount - 1; i += 1) {
                inventory[i] = inventory[i + 1];
            }
            inventory[i] = -1;
            inventoryCount -= 1;
            // The cursor steps back one slot after removal, even when a later item has moved into
            // the used slot, so that it stays inside the shorter list.
            if (selectedSlot > 0) {
                selectedSlot -= 1;
                inventoryScrollTarget = selectedSlot * 40;
            }
        }
    }


/*
 * Runs the game screen on a J2ME Canvas: changeState is a state machine that copies the old state
 * into previousState, sets up wrapped text pages, timers and camera for the new state, and only then
 * writes the new state into gameState. Player traps start in placeTrap, which unpacks timings
 * from GameData. updateTrap counts down the setup bar, plays the trap animation and turns its
 * current frame part into a horizontal gate. updateEnemies walks each enemy of the current room,
 * steering it toward a per-slot target kept in static arrays. It tests the enemy against that
 * gate, grabs the player on contact and unlocks room events once the room is cleared. enterPhase
 * sets playerMode, the player phase that these enemy checks read.
 */
   /**
    * Places a trap from inventory slot item, discarding any earlier trap first. itemParams packs
    * two durations: value % 1000 is the setup delay and value / 1000 is the active length. For
    * example, 25030 gives trapStartTime = frameTick + 30 and trapTriggerTime = trapStartTime + 25.
    * trapType is the negated item value, so the kinds 5–7 handled below come from values -5 to
    * -7. Ending with enterPhase(2) only records playerMode 2, since that phase has no setup case.
    */
   private void placeTrap(int item) {
      this.clearTrap();
      this.trapType = -GameData.itemTypes[item];
      this.trapSetupTime = GameData.itemParams[item] % 1000;
      this.trapStartTime = this.frameTick + this.trapSetupTime;
      this.trapTriggerTime = this.trapStartTime + GameData.itemParams[item] / 1000;
      this.trapArmed = true;
      switch (this.trapType) {
         case 5:
            this.trapWidth = SpriteSheet.animWidths[7];
            this.trapHeight = 10;
            break;
         case 6:
            this.trapWidth = SpriteSheet.animWidths[8];
            this.trapHeight = 14;
            break;
         case 7:
            this.trapWidth = SpriteSheet.animWidths[9];
            this.trapHeight = 10;
            // Kind 7 starts unarmed. updateEnemies arms it later, when an enemy walks into its box
            // after trapTriggerTime.
            this.trapArmed = false;
            break;
      }

      // The effect is centred half its width beside the player on the facing side. Facing left
      // gives playerBox[0] - trapWidth/2; facing right gives playerBox[0] + playerBox[2] + trapWidth/2.
      this.trapCenterX = playerBox[0] + (this.facingLeft ? -this.trapWidth / 2 : playerBox[2] + this.trapWidth / 2);
      this.trapCenterY = this.playerY;
      this.enterPhase(2);
   }

   /**
    * Wraps text to the text area width minus the icon, rewinds paging to the first line, and
    * enters state 4 to display it.
    */
   private void showText(String text) {
      this.pageLines = textFont.wrap(text.toCharArray(), 128 - SpriteSheet.imageWidths[3]);
      this.lineCount = this.pageLines.length;
      this.currentLine = 0;
      this.changeState((byte)4);
   }

   /**
    * Wraps a short message into subtitleLines at 166 px, with subtitleLineCount holding the line count and
    * subtitleScroll the first line. It sets textEndTick 40 ticks ahead and does not change state.
    */
   private void showSubtitle(String text) {
      this.subtitleLines = textFont.wrap(text.toCharArray(), 166);
      this.subtitleLineCount = this.subtitleLines.length;
      this.subtitleScroll = 0;
      this.textEndTick = this.frameTick + 40;
   }

   /**
    * Width is a percentage. updateTrap passes the remaining setup time, so a 30-tick delay with
    * 15 ticks left gives 50.
    */
   private void setProgress(int width, String text, int color) {
      this.barWidth = width;
      this.hintText = text;
      this.barColor = color;
   }

   private void clearFlags() {
      this.softRightPressed = false;
      this.softLeftPressed = false;
      this.downPressed = false;
      this.upPressed = false;
      this.firePressed = false;
      this.rightPressed = false;
      this.leftPressed = false;
      this.useItemPressed = false;
      this.nextItemPressed = false;
      this.prevItemPressed = false;
   }

   private void flashScreen(int colorCode) {
      this.flashColor = colorCode;
      this.flashPending = true;
   }

   /**
    * The first switch runs exit work for the state being left, and the second runs entry work for
    * the new state. Both can read the old state through previousState.
    */
   public final void changeState(byte state) {
      previousState = gameState;
      switch (previousState) {
         case 0:
            // Leaving state 0 marks this world's first roomVisitTick entry and stops the sound.
            GameData.roomVisitTick[GameData.floorRoomStart[floorIndex] + 0] = 1;
            DisplayHolder.stop();
            break;
         case 4:
            // Leaving state 4 drops the wrapped text, except when going to 7. State 7 keeps the
            // pages so that 4 can resume them.
            if (state != 7) {
               this.pageLines = null;
            }
      }

      switch (state) {
         case 1:
            if (this.titlePending) {
               // A titlePending flag is consumed here, and roomTitleUntil is set 40 ticks ahead.
               this.roomTitleUntil = this.frameTick + 40;
               this.titlePending = false;
            }

            this.clearFlags();
            break;
         case 3:
            if (previousState == 7) {
               // Coming from state 7 backdates the start by 10 ticks. Any timer measured from
               // stateStartTick is therefore already 10 ticks in.
               this.stateStartTick = this.frameTick - 10;
            } else {
               this.stateStartTick = this.frameTick;
            }

            // Both menu coordinates use the same prevFloor < floorIndex test, giving either (0,
            // 155) or (176, 100).
            this.transitionX = this.prevFloor < this.floorIndex ? 0 : 176;
            this.transitionY = this.prevFloor < this.floorIndex ? 155 : 100;
            this.lightningOn = false;
            break;
         case 4:
            if (previousState == 7) {
               // Returning from 7 keeps panelHalfHeight and sets stateStartTick to 20. Any other entry
               // restarts both counters from zero.
               this.stateStartTick = 20;
            } else {
               this.panelHalfHeight = 0;
               this.stateStartTick = 0;
            }

            this.lightningOn = false;
            this.flashPending = false;
            break;
         case 5:
            this.lightningOn = false;
            this.flashPending = false;
            this.centerMap();
            break;
         case 6:
            // inventoryScroll takes inventoryScrollTarget for every currentEvent except 0, 3, 6 and 7.
            if (this.currentEvent != 0
               && this.currentEvent != 3
               && this.currentEvent != 6
               && this.currentEvent != 7) {
               this.inventoryScroll = this.inventoryScrollTarget;
            }

            moveSpeed = 6;
            this.roomTitleUntil = -1;
            break;
         case 7:
            this.menuIndex = 0;
            break;
         case 8:
            // Help text page, wrapped to 128 px and shown from its first line.
            this.pageLines = textFont.wrap("逃出公寓,打倒恶魔. 搜集线索和物品来展开剧情和唤醒安娜遗失的记忆.\n\n2/ 方向键上 : 向上移动\n8/ 方向键下: 向下移动n\n4/ 方向键左: 向左移动\n6/ 方向键右: 向右移动\n5/ 确认键 : 奋力挣脱攻击/ 搜索\n\n*号键: 前一物品\n#号键: 后一物品\n0号键: 使用物品/ 运用陷阱\n\n左软键: 回到菜单\n右软键: 暂停".toCharArray(), 128);
            this.lineCount = this.pageLines.length;
            this.currentLine = 0;
            break;
         case 9:
            this.menuIndex = 0;
            break;
         case 10:
            {
               if (previousState != 1 && previousState != 6) {
                  this.stateStartTick = this.frameTick - 30;
               } else {
                  this.stateStartTick = this.frameTick;
                  this.currentLine = 0;
               }

               String ending;
               // all of these items gone picks the good ending
               if (GameData.itemTypes[56] < 0
                  && GameData.itemTypes[57] < 0
                  && GameData.itemTypes[58] < 0
                  && GameData.itemTypes[59] < 0
                  && GameData.itemTypes[60] < 0) {
                  ending = "\n\n\n安娜安全的离开了豪宅.\n她过去的有关船难的记忆被唤醒.\n她不能相信她是多么的幸运能活到今天. 她变得开朗享受着自己无价的生命.\n她仍然不能相信她在豪宅里不可思议的经历...豪宅消失了, 再也找不到了a!\n\n   感谢赏玩!";
               } else {
                  ending = "\n\n\n安娜一直被过去,现在和将来的想法所纠缠.\n她早上失去记忆, 晚上又得到记忆.\n她的悲惨命运一天天的持续着.\n安娜一直被困在豪宅里永远不能离开.....\n\n   感谢赏玩!";
               }

               // Ending and credits both set lineOffset from lineHeight before wrapping at 128
               // px.
               this.lineOffset = lineHeight;
               this.pageLines = textFont.wrap(ending.toCharArray(), 128);
               this.lineCount = this.pageLines.length;
               break;
            }
         case 11:
            this.firePressed = false;
            this.lineOffset = lineHeight;
            this.pageLines = textFont.wrap("游戏信息\nsamplegroup汉化组\nsampleuser汉化\n更多精彩游戏尽在\nforum.samplegroup.example\n\n出品发行:\nexamplestudio\n\n游戏设计:\nSam Carter\n\n游戏发展:\nPat Miller\nRobin Hale\nJo Baker\n\n图像设计:\nSam Carter\nLee Morgan\n\n声音:\nDana Fox\n\n剧本:\nKim Porter\n\n\n感谢赏玩.\nexamplestudio ( c ) 2007.".toCharArray(), 128);
            this.lineCount = this.pageLines.length;
            // The scroll position is only rewound when coming from states 1, 6 or 10. Other
            // entries keep currentLine where it was.
            if (previousState != 1 && previousState != 6 && previousState != 10) {
               break;
            }

            this.currentLine = 0;
            break;
         case 12:
            this.lightningOn = false;
            break;
         case 13:
            this.roomTitleUntil = -1;
      }

      // Written last, so every branch above still sees the old state through both gameState and
      // previousState.
      gameState = state;
   }

   /**
    * Runs entry work for a player phase, then records it in playerMode. Writing playerMode last lets
    * phase 0 test whether the previous phase was 3.
    */
   private void enterPhase(int phase) {
      switch (phase) {
         case 0:
            // Leaving the grabbed phase clears the struggle bar and gives a 30-tick grace period.
            // During it, enemies cannot grab again.
            if (this.playerMode == 3) {
               this.barWidth = 0;
               this.graceUntil = this.frameTick + 30;
            }

            SpriteSheet.currentFrames[4] = 3;
            this.updateLamp();
            break;
         case 1:
            SpriteSheet.currentFrames[4] = 3;
            this.updateMovement();
            break;
         case 3:
            this.struggleMeter = 50;
            // Being grabbed while a trap is still in its setup delay cancels that trap. A trap
            // that is already active stays.
            if (this.frameTick < this.trapStartTime) {
               this.clearTrap();
            }
            break;
         case 5:
            this.clearTrap();
            break;
         case 6:
            SpriteSheet.currentFrames[6] = 0;
            // Phase 6 also switches the game state to 9.
            this.changeState((byte)9);
      }

      this.playerMode = phase;
   }

   /**
    * Drives two random idle effects each tick. The first is an eye blink on sprites 11 and 12,
    * which starts with a 1-in-100 chance while idle. The second is the lightningOn flicker, which
    * starts with a 1-in-200 chance.
    */
   private void updateAmbient() {
      SpriteSheet.animate(15, false);
      ++this.ambientTick;
      if (this.ghostTimer == -1) {
         // Between blinks, the eyes alternate between frames 3 and 4 every 6 ticks of ambientTick.
         SpriteSheet.currentFrames[11] = 3 + this.ambientTick / 6 % 2;
         SpriteSheet.currentFrames[12] = 3 + this.ambientTick / 6 % 2;
         if (GameScreen.randomBelow(100) < 1) {
            this.ghostTimer = this.frameTick;
            this.ghostReverse = this.frameTick % 2 == 0;
         }
      } else {
         // Either eye finishing its animation ends the blink. That eye is then reset to the idle
         // frame pair.
         if (SpriteSheet.animDone[11]) {
            this.ghostTimer = -1;
            SpriteSheet.restart(11);
            SpriteSheet.currentFrames[11] = 3 + this.ambientTick / 6 % 2;
         }

         if (SpriteSheet.animDone[12]) {
            this.ghostTimer = -1;
            SpriteSheet.restart(12);
            SpriteSheet.currentFrames[12] = 3 + this.ambientTick / 6 % 2;
         }

         SpriteSheet.animate(11, this.ghostReverse);
         SpriteSheet.animate(12, this.ghostReverse);
      }

      if (this.lightningTick == -1) {
         if (GameScreen.randomBelow(200) < 1) {
            this.lightningTick = this.frameTick;
            this.lightningOn = true;
         }
      } else if (this.frameTick - this.lightningTick > 2) {
         this.lightningTick = -1;
         this.lightningOn = false;
      } else if (GameScreen.randomBelow(100) < 30) {
         this.lightningTick = this.frameTick;
         this.lightningOn = true;
      }
   }

   /**
    * Advances the placed trap. Before trapStartTime it shows a countdown bar. After trapTriggerTime, while
    * the trap is active, it steps the trap animation and derives the hit gate from the current
    * frame.
    */
   private void updateTrap() {
      if (this.trapTriggerTime != -1) {
         if (this.frameTick <= this.trapStartTime) {
            this.setProgress(
               (this.trapStartTime - this.frameTick) * 100 / this.trapSetupTime, "设置陷阱", 16776960
            );
         } else {
            // Kind 7 only reaches this branch after updateEnemies arms it by setting trapArmed
            // and moving trapTriggerTime to the next tick.
            if (this.frameTick >= this.trapTriggerTime && this.trapArmed) {
               int anim = -1;
               switch (this.trapType) {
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
               if (this.frameTick == this.trapTriggerTime) {
                  SpriteSheet.restart(anim);
               } else if (SpriteSheet.animDone[anim]) {
                  this.clearTrap();
                  SpriteSheet.currentFrames[anim] = 0;
                  this.trapArmed = false;
               } else {
                  SpriteSheet.animate(anim, false);
               }

               short part;
               // A frame has parts when its start index in framePartIndex is below the next
               // frame's start. The gate is the first part's span. For example, trapCenterX 60,
               // originX 12, partOffsetX 4 and width 20 give a gate of 52..72.
               if ((part = SpriteSheet.framePartIndex[SpriteSheet.animFirstFrame[anim] + SpriteSheet.currentFrames[anim]])
                  < SpriteSheet.framePartIndex[SpriteSheet.animFirstFrame[anim] + SpriteSheet.currentFrames[anim] + 1]) {
                  this.trapLeft = this.trapCenterX - SpriteSheet.spriteOriginX[anim] + SpriteSheet.frameX[part];
                  this.trapRight = this.trapLeft + SpriteSheet.frameWidth[part];
               }

               // Frame 8 of the kind-5 animation has no hit area, so the gate is switched off
               // there.
               if (anim == 7 && SpriteSheet.currentFrames[anim] == 8) {
                  this.trapRight = this.trapLeft = -1;
               }
            }
         }
      }
   }

   /**
    * Marks the trap as absent. trapTriggerTime == -1 stops both updateTrap and the trap tests in
    * updateEnemies.
    */
   private void clearTrap() {
      this.trapCenterY = -1;
      this.trapCenterX = -1;
      this.trapTriggerTime = -1;
      this.trapRight = -1;
      this.trapLeft = -1;
   }

   /**
    * Updates each enemy of the current room once per tick. It sets the enemy's state (0 wander, 1
    * chase, 2 grabbing, 3 knocked back, 4 trapped, 5 removed), applies trap hits and moves it
    * toward its slot target. It then fires room-clear events.
    */
   private void updateEnemies() {
      // Enemies freeze entirely in state 6 with currentEvent 0 when eventSteps[0] is 0, 8 or 9. They
      // also freeze in states 6 or 12 for any of the listed events.
      if (gameState != 6
            || currentEvent != 0
            || eventSteps[0] != 0 && eventSteps[0] != 9 && eventSteps[0] != 8) {
         if ((gameState != 6 && gameState != 12)
            || currentEvent != 9
               && currentEvent != 1
               && currentEvent != 3
               && currentEvent != 10
               && currentEvent != 4
               && currentEvent != 6
               && currentEvent != 7
               && currentEvent != 11
               && currentEvent != 12
               && currentEvent != 13) {
            // Enemies of room roomIndex occupy GameData indices roomEnemyStart[roomIndex] up to
            // roomEnemyStart[roomIndex + 1] - 1. slot counts from 0 alongside them to index the
            // per-slot static arrays.
            int enemy = GameData.roomEnemyStart[this.roomIndex];

            for (int slot = 0; enemy < GameData.roomEnemyStart[this.roomIndex + 1]; ++slot) {
               if (this.floorIndex != 1 || enemyWoken[slot]) {
                  // In world 0, room 7, enemies are held idle unless they are trapped or removed.
                  // Every chase and grab test below also excludes this room.
                  if (this.floorIndex == 0 && this.roomIndex == 7) {
                     if (GameData.enemyStates[enemy] != 4 && GameData.enemyStates[enemy] != 5) {
                        GameData.enemyStates[enemy] = 0;
                     }
                  }

                  boolean near = false;
                  int speed = 0;
                  switch (GameData.enemyStates[enemy]) {
                     case 0:
                        // A chase starts only when the enemy faces the player from at most 88 px
                        // away. It must be right of the player and facing left, or left of the
                        // player and facing right.
                        if (this.playerMode <= 2
                           && (this.floorIndex != 0 || this.roomIndex != 7)
                           && (
                              GameData.enemyX[enemy] > this.playerX
                                    && enemyFacingLeft[slot]
                                    && GameData.enemyX[enemy] < this.playerX + 88
                                 || GameData.enemyX[enemy] < this.playerX
                                    && !enemyFacingLeft[slot]
                                    && GameData.enemyX[enemy] > this.playerX - 88
                           )) {
                           GameData.enemyStates[enemy] = 1;
                           enemyTargetX[slot] = this.facingLeft
                              ? max(0, this.playerX)
                              : min(GameData.roomWidth[this.roomIndex], this.playerX);
                           enemyTargetY[slot] = this.playerY;
                           speed = 3;
                        } else {
                           // target reached: wander to a new random spot nearby
                           if (GameData.enemyX[enemy] == enemyTargetX[slot]
                              && GameData.enemyY[enemy] == enemyTargetY[slot]) {
                              // The new wander x is random(42) plus a base that keeps a 42 px
                              // window inside the room. For example, x 100 in a 300 px room gives
                              // base min(max(79, 0), 258) = 79.
                              enemyTargetX[slot] =
                                 GameScreen.randomBelow(42)
                                       + min(
                                          max(GameData.enemyX[enemy] - 21, 0),
                                          GameData.roomWidth[this.roomIndex] - 42
                                       );
                              enemyTargetY[slot] = 140 + GameScreen.randomBelow(30);
                           }

                           speed = 1;
                        }
                        break;
                     case 1:
                        // When the player leaves the catchable phases, the enemy drops to
                        // wandering. It still moves at chase speed for this tick.
                        if (this.playerMode >= 3) {
                           GameData.enemyStates[enemy] = 0;
                        }

                        if (GameData.enemyX[enemy] == enemyTargetX[slot]
                           && GameData.enemyY[enemy] == enemyTargetY[slot]) {
                           enemyTargetX[slot] = this.facingLeft
                              ? max(0, this.playerX)
                              : min(GameData.roomWidth[this.roomIndex] - 20, this.playerX);
                           enemyTargetY[slot] = this.playerY;
                        }

                        speed = 3;
                        break;
                     case 2:
                        // A grabbing enemy targets its own position, so it does not move. It is
                        // released into knockback once the player phase is back to 2 or less, or
                        // reaches 5.
                        enemyTargetX[slot] = GameData.enemyX[enemy];
                        enemyTargetY[slot] = GameData.enemyY[enemy];
                        if (this.playerMode <= 2) {
                           GameData.enemyStates[enemy] = 3;
                           enemyFrame[slot] = 0;
                        }

                        if (this.playerMode == 5) {
                           GameData.enemyStates[enemy] = 3;
                           enemyFrame[slot] = 0;
                        }
                        break;
                     case 3:
                        // Knockback pushes the enemy 4 px per tick. It moves right when
                        // enemyFacingLeft is true and left otherwise.
                        GameData.enemyX[enemy] = (short)(
                           enemyFacingLeft[slot]
                              ? max(0, GameData.enemyX[enemy] + 4)
                              : min(GameData.roomWidth[this.roomIndex], GameData.enemyX[enemy] - 4)
                        );
                        break;
                     case 4:
                        if (frameTick > trappedUntil) {
                           GameData.enemyStates[enemy] = 5;
                           // enemyAlive is indexed across all floors by adding the floor's
                           // first enemy to the floor-level index.
                           GameData.enemyAlive[GameData.floorEnemyStart[this.floorIndex] + enemy] = false;
                        }
                        break;
                     case 5:
                  }

                  byte trapOffset;
                  byte stepX;
                  byte stepY;
                  if (this.floorIndex == 2 && this.roomIndex == 2) {
                     // Enemies in world 2, room 2 move at double speed.
                     speed *= 2;
                  }

                  if (this.trapTriggerTime != -1
                     && GameData.enemyStates[enemy] <= 3
                     && (this.floorIndex != 0 || this.roomIndex != 7)) {
                     trapOffset = 0;
                     switch (this.trapType) {
                        case 5:
                           // The offset shifts the enemy's x before the trap test, and its sign
                           // depends on the enemy's facing. Kind 7 uses the largest shift, 12 px.
                           trapOffset = (byte)(enemyFacingLeft[slot] ? 2 : -2);
                           break;
                        case 6:
                           trapOffset = (byte)(enemyFacingLeft[slot] ? -5 : 5);
                           break;
                        case 7:
                           trapOffset = (byte)(enemyFacingLeft[slot] ? 12 : -12);
                     }

                     if (this.trapType == 7 && frameTick > this.trapTriggerTime
                        && !this.trapArmed) {
                        // The unarmed kind-7 trap arms when the shifted enemy centre lies inside
                        // half its box in both axes. trapTriggerTime then becomes the next tick, so
                        // updateTrap restarts its animation.
                        if (abs(GameData.enemyX[enemy] + trapOffset - this.trapCenterX) < this.trapWidth / 2
                           && abs(GameData.enemyY[enemy] - this.trapCenterY) < this.trapHeight / 2) {
                           this.trapArmed = true;
                           this.trapTriggerTime = this.frameTick + 1;
                        }
                     } else if (frameTick >= this.trapTriggerTime
                        && this.trapArmed
                        && GameData.enemyX[enemy]
                              + trapOffset
                              + (
                                 this.trapType == 6
                                    ? 0
                                    : 10
                              )
                           >= this.trapLeft
                        && GameData.enemyX[enemy]
                              + trapOffset
                              - (
                                 this.trapType == 6
                                    ? 0
                                    : 10
                              )
                           <= this.trapRight
                        && abs(GameData.enemyY[enemy] - this.trapCenterY) < this.trapHeight / 2
                        && (this.floorIndex != 2 || this.trapType == 7)) {
                        DisplayHolder.play(3, false);
                        // Trapping the enemy that is holding the player frees the player through
                        // phase 0.
                        if (GameData.enemyStates[enemy] == 2) {
                           this.enterPhase(0);
                        }

                        GameData.enemyStates[enemy] = 4;
                        trappedUntil = this.frameTick + 10;
                     }
                  }

                  switch (GameData.enemyStates[enemy]) {
                     case 0:
                     case 1:
                        near =
                           abs(GameData.enemyX[enemy] - this.playerX) < 80 & !ghostSeen;
                        if (near) {
                           ghostSeen = true;
                        }

                        // During the grace period, every nearby enemy re-targets 15 px beside the
                        // player on the facing side.
                        if (this.frameTick <= this.graceUntil) {
                           enemyTargetX[slot] = this.facingLeft
                              ? max(0, this.playerX - 15)
                              : min(GameData.roomWidth[this.roomIndex] - 20, this.playerX + 15);
                           enemyTargetY[slot] = this.playerY;
                        }

                        // Each step moves toward the target by at most speed. For example, target
                        // 110 from x 100 at speed 3 steps +3, and from x 109 it steps +1.
                        stepX = (byte)(
                           enemyTargetX[slot] > GameData.enemyX[enemy]
                              ? min(enemyTargetX[slot] - GameData.enemyX[enemy], speed)
                              : max(enemyTargetX[slot] - GameData.enemyX[enemy], -speed)
                        );
                        stepY = (byte)(
                           enemyTargetY[slot] > GameData.enemyY[enemy]
                              ? min(enemyTargetY[slot] - GameData.enemyY[enemy], speed)
                              : max(enemyTargetY[slot] - GameData.enemyY[enemy], -speed)
                        );
                        GameData.enemyX[enemy] = (short)(GameData.enemyX[enemy] + stepX);
                        // y stays clamped to 140..170 before the random jitter is added.
                        GameData.enemyY[enemy] = (short)(
                           max(140, min(GameData.enemyY[enemy] + stepY, 170))
                              + GameScreen.randomBelow(2)
                              - 1
                        );
                        if (stepX != 0) {
                           enemyFacingLeft[slot] = stepX < 0;
                        }

                        // enemy touches the player: grab from the side that fits in the room
                        if (this.playerMode <= 2
                           && this.frameTick > this.graceUntil
                           && (this.floorIndex != 0 || this.roomIndex != 7)
                           && this.playerX < GameData.enemyX[enemy] + 20
                           && this.playerX > GameData.enemyX[enemy] - 20
                           && this.playerY < GameData.enemyY[enemy] + 5
                           && this.playerY > GameData.enemyY[enemy] - 5) {
                           GameData.enemyStates[enemy] = 2;
                           enemyFrame[slot] = 0;
                           // The enemy grabs from its own side if the player has 22 px of room
                           // there. It is put on the left when it came from the left and playerX -
                           // 22 >= 0, or when it came from the right but playerX + 22 would pass
                           // the room width. Otherwise it goes on the right.
                           if (GameData.enemyX[enemy] < this.playerX
                                 && this.playerX - 22 >= 0
                              || GameData.enemyX[enemy] >= this.playerX
                                 && this.playerX + 22
                                    > GameData.roomWidth[this.roomIndex]) {
                              GameData.enemyX[enemy] = (short)(this.playerX - 22);
                              GameData.enemyY[enemy] = (short)(this.playerY + 1);
                              enemyFacingLeft[slot] = false;
                           } else {
                              GameData.enemyX[enemy] = (short)(this.playerX + 22);
                              GameData.enemyY[enemy] = (short)(this.playerY + 1);
                              enemyFacingLeft[slot] = true;
                           }

                           // The player is turned to face the grabbing enemy before hit boxes and
                           // screen position are recomputed.
                           this.facingLeft = !enemyFacingLeft[slot];
                           this.updateHitBoxes();
                           this.updateLamp();
                           this.enterPhase(3);
                        }

                        // An enemy that did not move keeps its walk frame instead of advancing the
                        // animation counter.
                        if (stepX == 0 && stepY == 0) {
                           break;
                        }

                        enemyFrame[slot]++;
                        // The counter wraps at the frame count of animation 2. That count is the
                        // difference between the first frames of animations 3 and 2.
                        if (enemyFrame[slot] == SpriteSheet.animFirstFrame[3] - SpriteSheet.animFirstFrame[2]) {
                           enemyFrame[slot] = 0;
                        }
                        break;
                     case 2:
                        enemyFrame[slot]++;
                        if (enemyFrame[slot] == SpriteSheet.animFirstFrame[1] - SpriteSheet.animFirstFrame[0]) {
                           enemyFrame[slot] = 0;
                        }
                        break;
                     case 3:
                        enemyFrame[slot]++;
                        // Knockback lasts one full run of animation 3, then the enemy returns to
                        // wandering.
                        if (enemyFrame[slot] == SpriteSheet.animFirstFrame[4] - SpriteSheet.animFirstFrame[3]) {
                           enemyFrame[slot] = 0;
                           GameData.enemyStates[enemy] = 0;
                        }
                  }

                  // These room events are checked once per enemy iteration. Each one-shot event is
                  // guarded by its own event flag or item test.
                  if (this.floorIndex == 0 && this.roomIndex == 2
                     && this.isRoomCleared()
                     && GameData.itemTypes[4] > 0) {
                     this.pickUpItem((byte)4);
                     this.pickUpItem((byte)5);
                     unlockDoor(5);
                     this.showSubtitle("你得到了钥匙106, 钥匙107!");
                  } else if (this.floorIndex == 1
                     && this.roomIndex == 3
                     && this.isRoomCleared()
                     && !GameData.doorOpen[30]) {
                     unlockDoor(32);
                     unlockDoor(36);
                  } else if (this.floorIndex == 1
                     && this.roomIndex == 13
                     && this.isRoomCleared()
                     && !GameData.doorOpen[54]) {
                     unlockDoor(54);
                     this.showSubtitle("房间215已打开.");
                  } else if (this.floorIndex == 1
                     && this.roomIndex == 8
                     && this.isRoomCleared()
                     && !GameData.doorOpen[42]) {
                     unlockDoor(42);
                     if (this.room210WasOpen) {
                        unlockDoor(44);
                     }
                  } else if (this.floorIndex == 2
                     && this.roomIndex == 3
                     && this.isRoomCleared()
                     && !GameData.doorOpen[62]) {
                     unlockDoor(62);
                     unlockDoor(63);
                  } else if (this.floorIndex == 2 && this.roomIndex == 0) {
                     // The first grab in world 2, room 0 shows the weapon dialog once and switches
                     // to state 13. roomTitleUntil is pulled back to 40 ticks after dialogTimer if it lay in
                     // the future.
                     if (GameData.enemyStates[enemy] == 2 && firstTrapTip) {
                        this.showDialog("使用武器来对付恶魔!", 29);
                        firstTrapTip = false;
                        this.changeState((byte)13);
                        this.dialogShown = true;
                        if (this.roomTitleUntil > this.frameTick) {
                           this.roomTitleUntil = this.dialogTimer + 40;
                        }
                     } else if (!GameData.doorOpen[58] && this.isRoomCleared()) {
                        unlockDoor(58);
                        this.showSubtitle("房间302已打开.");
                     }
                  } else if (this.floorIndex == 2
                     && this.roomIndex == 2
                     && this.isRoomCleared()
                     && this.eventSteps[7] == -1) {
                     this.startEvent((byte)7);
                  }
               }

               // enemy advances here while slot advances in the loop header, so the two stay in
               // step.
               enemy++;
            }
         }
      }
   }

   private void restoreEnemies(int ticksAway) {
      // integrity check against the stored key
      if (checksumA != hashString(lookupKeys[7]) - checkOffset) {
         return;
      }

      // A nonzero ticksAway returns every enemy of the current room to its home coordinates. States
      // and slot arrays are left unchanged.
      if (ticksAway != 0) {
         for (int index = GameData.roomEnemyStart[this.roomIndex]; index < GameData.roomEnemyStart[this.roomIndex + 1]; ++index) {
            GameData.enemyX[index] = GameData.enemySpawnX[index];
            GameData.enemyY[index] = GameData.enemySpawnY[index];
         }
      }

   }

/*
 * Draws every game screen onto a Viewport and moves one wandering actor through the current room.
 * `paint` picks a painter from the static `gameState`. The painters include the scene, a
 * dialogue panel, a pause menu, a growing list box, a corner-bracket state panel and a floor map.
 * `updateBoss` moves the actor's position (`figureX`/`figureY`) toward random targets each tick,
 * checks it against the active attack box and counts hits down in `bossHealth`. `drawBoss` reads
 * the same static fields to draw the actor, and it also ends the hit cooldown that `updateBoss`
 * starts. Room objects are found through `GameData.roomEnemyStart` slices, which both the clear
 * test and the end-of-fight code walk.
 */

/**
 * Acts as the Canvas, the GameScreen2 painted through `paint`, and a Runnable; most per-room state
 * lives in static fields shared by the update and draw methods below.
 */
   private void updateBoss() {
      // With both targets equal to the start position, the first call at once picks new targets.
      // For example, y starts at 149 and target 149, so the step below moves it to 148, which is
      // within 1 and draws a fresh y target.
      if (figureX == -1 || figureY == -1) {
         figureX = GameData.roomWidth[this.roomIndex] / 2;
         GameRunner.bossTargetX = GameRunner.figureX;
         figureY = 149;
         GameRunner.bossTargetY = GameRunner.figureY;
      }
      // Horizontal speed is a fixed 6 pixels per call, which is why arrival is tested with a
      // tolerance of 6.
      figureX += GameRunner.bossMovingLeft ? -6 : 6;
      // When the target equals the position, the actor steps down by one, so it never sits still
      // vertically.
      GameRunner.figureY += GameRunner.bossTargetY > GameRunner.figureY ? 1 : -1;
      if (abs(GameRunner.bossTargetY - GameRunner.figureY) <= 1) {
         // New vertical target is 140 plus `GameScreen.randomBelow(30)`.
         GameRunner.bossTargetY = 140 + GameScreen.randomBelow(30);
      }
      // On arrival the direction flips and the next target lies up to `random(200)` away in the
      // new direction, clamped to 0 and the room width. For example, at x 100 turning left with a
      // roll of 50, the target becomes 50.
      if (abs(GameRunner.bossTargetX - GameRunner.figureX) <= 6) {
         GameRunner.bossMovingLeft = !GameRunner.bossMovingLeft;
         GameRunner.bossTargetX = max(0, min(GameRunner.figureX + GameScreen.randomBelow(200) * (GameRunner.bossMovingLeft ? -1 : 1), GameData.roomWidth[this.roomIndex]));
      }
      // Once every object in the room is in state 5, the actor is steered to the room's centre and
      // picks item 8 when it gets within 6 pixels of it.
      if (isRoomCleared()) {
         GameRunner.bossTargetX = GameData.roomWidth[this.roomIndex] / 2;
         GameRunner.bossMovingLeft = GameRunner.bossTargetX < GameRunner.figureX;
         SpriteSheet.animate(37, false);
         if (abs(GameRunner.bossTargetX - GameRunner.figureX) <= 6) {
            startEvent((byte) 8);
         }
      } else {
         SpriteSheet.animate(37, false);
      }
      if (this.trapTriggerTime != -1) {
         // An attack of kind 7 first arms itself: after `trapTriggerTime` passes, the actor's position
         // must fall inside the effect box (half its width and height either side of its centre).
         // Arming sets a one-tick window.
         if (this.trapType == 7 && this.frameTick > this.trapTriggerTime && !this.trapArmed) {
            if (abs(GameRunner.figureX - this.trapCenterX) < this.trapWidth / 2 && abs(GameRunner.figureY - this.trapCenterY) < this.trapHeight / 2) {
               this.trapArmed = true;
               this.trapTriggerTime = this.frameTick + 1;
            }
         } else if (this.trapArmed && GameRunner.figureX >= this.trapLeft && GameRunner.figureX <= this.trapRight && abs(GameRunner.figureY - this.trapCenterY) < this.trapHeight / 2 && (this.floorIndex != 2 || this.trapType == 7) && !GameRunner.bossHurt) {
            DisplayHolder.play(3, false);
            GameRunner.bossHealth--;
            GameRunner.bossHurt = true;
            // Ten ticks of cooldown; `drawBoss` blinks the actor during this time and clears
            // `bossHurt` after it.
            GameRunner.hitCooldownUntil = this.frameTick + 10;
            GameRunner.trappedUntil = this.frameTick + 10;
         }
      }
      if (GameRunner.bossHealth <= 0) {
         // A room's objects are the indices from `GameData.roomEnemyStart[roomIndex]` up to the next
         // room's start, so the table needs one entry past the last room. The count is held in a
         // byte.
         byte count = (byte) (GameData.roomEnemyStart[this.roomIndex + 1] - GameData.roomEnemyStart[this.roomIndex]);
         for (byte b = 0; b < count; b++) {
            if (GameData.enemyStates[GameData.roomEnemyStart[this.roomIndex] + b] != 5) {
               // Every object not already in state 5 is moved to state 4 when the hits run out.
               GameData.enemyStates[GameData.roomEnemyStart[this.roomIndex] + b] = 4;
            }
         }
         this.playerMode = 0;
         // Item 14 is picked only while its flag is still -1; later calls with a flag above 2 move
         // to state 10 instead.
         if (this.eventSteps[14] == -1) {
            startEvent((byte) 14);
            this.barWidth = -1;
         } else if (this.eventSteps[14] > 2) {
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
      byte count = (byte) (GameData.roomEnemyStart[this.roomIndex + 1] - GameData.roomEnemyStart[this.roomIndex]);
      for (byte i = 0; i < count; i++) {
         if (GameData.enemyStates[GameData.roomEnemyStart[this.roomIndex] + i] != 5) {
            cleared = false;
         }
      }
      return cleared;
   }

   /**
    * Each bubble hangs on a line from the top of the screen until the player comes within 5 pixels
    * below it. From then on the static `puppetsLanded` flag switches every bubble to the jittering
    * sprite 39.
    */
   private void drawPuppets(Viewport viewport) {
      for (int i = 0; i < GameRunner.puppetX.length; i++) {
         if (this.playerY - GameRunner.puppetY[i] >= 5 && !GameRunner.puppetsLanded) {
            viewport.setColor(0x413F26);
            viewport.drawLine(GameRunner.puppetX[i], 0, GameRunner.puppetX[i], GameRunner.puppetY[i]);
            SpriteSheet.drawSprite(viewport, 35, GameRunner.puppetX[i], GameRunner.puppetY[i], 0, false);
         } else {
            if (!GameRunner.puppetsLanded) {
               // Runs only on the first bubble to trigger, because `puppetsLanded` is set right
               // after.
               flashScreen(0xFFFFFF);
            }
            GameRunner.puppetsLanded = true;
         }
         if (GameRunner.puppetsLanded) {
            // A flag of -1 lets item 12 be picked once, and `titlePending` is set along with it.
            if (this.eventSteps[12] == -1) {
               startEvent((byte) 12);
               this.titlePending = true;
            }
            // The bubble's x is compared with the player's screen x (world x minus `cameraX`) to
            // choose which way sprite 39 faces; its y shakes by 2 pixels either way.
            if (GameRunner.puppetX[i] < this.playerX - this.cameraX) {
               SpriteSheet.drawSprite(viewport, 39, GameRunner.puppetX[i], GameRunner.puppetY[i] + GameScreen.randomBelow(4) - 2, 0, false);
            } else {
               SpriteSheet.drawSprite(viewport, 39, GameRunner.puppetX[i], GameRunner.puppetY[i] + GameScreen.randomBelow(4) - 2, 1, false);
            }
         }
      }
   }

   /**
    * When the room is cleared and the actor stands at the centre, a fixed frame of sprite 38
    * replaces it. Otherwise it is drawn solid while hits remain, blinking during the cooldown, and
    * not at all once `bossHealth` is zero and no cooldown runs.
    */
   private void drawBoss(Viewport viewport) {
      if (!isRoomCleared() || !(abs(GameRunner.bossTargetX - GameRunner.figureX) <= 6)) {
         if (GameRunner.bossHurt) {
            if (this.frameTick > GameRunner.hitCooldownUntil) {
               // This is the only place the cooldown ends, so hits can land again only while this
               // method keeps being called.
               GameRunner.bossHurt = false;
            }
            // blink while the hit cooldown runs
            if (this.frameTick % 2 == 0) {
               SpriteSheet.drawSprite(viewport, 37, GameRunner.figureX - this.cameraX, GameRunner.figureY, GameRunner.bossMovingLeft ? 1 : 0, false);
            }
         } else if (GameRunner.bossHealth > 0) {
            SpriteSheet.drawSprite(viewport, 37, GameRunner.figureX - this.cameraX, GameRunner.figureY, GameRunner.bossMovingLeft ? 1 : 0, false);
         }
      } else {
         SpriteSheet.drawObject(viewport, 3, 38, GameRunner.figureX - this.cameraX, GameRunner.figureY);
      }
   }

   /**
    * Resets the controller to state 0 and restarts the game before leaving, so the next entry
    * starts fresh.
    */
   private void exitToMenu() {
      this.controller.setMode((byte) 0);
      startGame();
      leaveGame();
   }

   private void leaveGame() {
      // Stops the `DisplayHolder` effect only if it is running, then hands control to controller
      // state 3.
      if (DisplayHolder.isEnabled()) {
         DisplayHolder.play(0, false);
      }
      this.controller.setScreen((byte) 3);
   }

   public final void paint(Viewport viewport) {
      switch (GameRunner.gameState) {
         case 0:
            paintIntro(viewport);
            break;
         case 1:
            paintScene(viewport);
            if (this.dialogShown) {
               drawTextPanel(viewport);
            }
            break;
         case 3:
            paintFloorChange(viewport);
            break;
         case 7:
            drawPauseMenu(viewport);
            break;
         case 6:
         case 12:
            // States 6 and 12 reset `roomTitleUntil` to -1 on every frame before the scene is painted.
            this.roomTitleUntil = -1;
            paintScene(viewport);
            drawEvent(viewport);
            if (this.dialogShown) {
               drawTextPanel(viewport);
            }
            break;
         case 9:
            paintGameOver(viewport);
            break;
         case 10:
            paintScene(viewport);
            paintEnding(viewport);
            break;
         case 11:
            paintCredits(viewport);
            break;
         case 13:
            paintScene(viewport);
            // Unlike states 1, 6 and 12, state 13 always shows the text panel, whatever
            // `dialogShown` is.
            drawTextPanel(viewport);
            break;
         case 4:
            paintScene(viewport);
            drawBook(viewport);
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
      int boxH = ((GameRunner.lineHeight + 2) * this.dialogLineCount);
      if (this.dialogPortrait != -1) {
         boxH = max(boxH, SpriteSheet.imageHeights[this.dialogPortrait] + 5);
      }
      viewport.setColor(0x090909);
      viewport.fillRect(0, 30, 175, boxH);
      viewport.setColor(0xFFFFFF);
      viewport.drawRect(0, 30, 175, boxH);
      if (this.dialogPortrait != -1) {
         // The portrait sits 5 pixels from the right edge of the 176-pixel-wide screen.
         viewport.drawImage(this.dialogPortrait, 176 - SpriteSheet.imageWidths[this.dialogPortrait] - 5, 32);
      }
      // Drawing starts at line index `dialogScroll` and stops after `VISIBLE_ROWS` rows or at the last line,
      // whichever comes first.
      for (int i = this.dialogScroll, n = 0; i < this.dialogLineCount && n < VISIBLE_ROWS; i++, n++) {
         GameRunner.textFont.drawStringAligned(viewport, 13, 32 + n * GameRunner.lineHeight, this.dialogLines[i], 0);
      }
   }

   /**
    * Draws the shared 130 by 100 box at (23,54); `withShadow` adds a title strip of height
    * `lineHeight` plus 2 directly above it.
    */
   private static void drawFrame(Viewport viewport, boolean withTitle) {
      viewport.setColor(0x071511);
      viewport.fillRect(23, 54, 130, 100);
      viewport.setColor(0x413F26);
      if (withTitle) {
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
         GameRunner.textFont.drawString(viewport, 2, 208 - GameRunner.textFont.getHeight() - 1, left);
      }
      if (right != null) {
         GameRunner.textFont.drawStringAligned(viewport, 174, 208 - GameRunner.textFont.getHeight() - 1, right, 2);
      }
   }

   private void drawBackdrop(Viewport viewport) {
      // nothing is drawn unless the key check matches
      if (GameRunner.checksumB != hashString(GameRunner.lookupKeys[14]) - GameRunner.checkOffset) {
         return;
      }
      viewport.setColor(0x071511);
      viewport.fillRect(0, 0, 176, 208);
      // The two edge images are placed so that they end and begin at this world's floor margin,
      // framing the tiled floor between them.
      viewport.drawImage(9, -(SpriteSheet.imageWidths[9]) + SpriteSheet.tileWidth[this.floorIndex], 150);
      viewport.drawImage(10, 176 - SpriteSheet.tileWidth[this.floorIndex], 150);
      boolean flip = true;
      // Floor tiles alternate 2 pixels above and below y 154 to give an uneven floor line.
      for (int x = SpriteSheet.tileWidth[this.floorIndex]; x < 176 - SpriteSheet.tileWidth[this.floorIndex]; x += SpriteSheet.imageWidths[11]) {
         viewport.drawImage(11, x, 154 + (flip ? 2 : -2));
         flip = !flip;
      }
      SpriteSheet.drawSprite(viewport, 14, 88, 180, 0, false);
   }

   private void drawPauseMenu(Viewport viewport) {
      String[] options = {"", "", ""};

      // Without settings, all three entries get their labels; with settings, only the first is
      // filled and the other two stay empty strings.
      if (!this.interrupted) {
         options[0] = "回到游戏";
         options[1] = "设置";
         options[2] = "回到菜单";
      } else {
         options[0] = "回到游戏";
      }
      int count = options.length;
      // Rows are spaced `lineHeight` minus 1 apart from y 74; `rowY` is the top of the highlight
      // for the selected row.
      int rowY = 74 + (GameRunner.lineHeight - 1) * this.menuIndex + 2;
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
         GameRunner.textFont.drawStringAligned(viewport, 88, 74 + (GameRunner.lineHeight - 1) * i, options[i], 1);
      }
      GameRunner.textFont.drawStringAligned(viewport, 25, 154 - GameRunner.lineHeight, "选择", 0);
      // Image 16 is placed 2 pixels after the measured width of the prompt text.
      viewport.drawImage(16, 27 + GameRunner.textFont.charsWidth("选择".toCharArray()), 154 - SpriteSheet.imageHeights[16] - 2);
   }

   private void drawEvent(Viewport viewport) {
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
      // `currentEvent` picks the scene and the matching item flag gives its progress, which chooses
      // between sprites 38 and 37 or extra images.
      switch (this.currentEvent) {
         case 1:
            if (this.eventSteps[this.currentEvent] < 4) {
               drawGirl(viewport, 38, 0);
            } else {
               drawGirl(viewport, 37, 0);
            }
            break;
         case 3:
            if (this.eventSteps[3] < 2) {
               drawGirl(viewport, 38, 1);
            } else if (this.eventSteps[3] < 4) {
               drawGirl(viewport, 37, 1);
            }
            else {
               viewport.drawImage(25, GameRunner.figureX, GameRunner.figureY - 10);
            }
            break;
         case 4:
            if (this.eventSteps[4] <= 7) {
               drawGirl(viewport, 38, 0);
            } else if (this.eventSteps[4] <= 8) {
               drawGirl(viewport, 37, 0);
            }
            break;
         case 5:
            // The side sprite is shown steadily at flag 4 and only on even ticks at flag 5.
            if (this.eventSteps[5] != 4 && (this.eventSteps[5] != 5 || this.frameTick % 2 != 0)) {
               break;
            }
            SpriteSheet.drawSprite(viewport, 2, this.facingLeft ? 20 : 156, this.playerY, this.facingLeft ? 1 : 0, false);
            break;
         case 6:
            if (this.eventSteps[this.currentEvent] <= 12) {
               drawGirl(viewport, 38, 0);
            } else {
               drawGirl(viewport, 37, 0);
            }
            if (this.eventSteps[this.currentEvent] == 10) {
               viewport.setColor(0);
               // The message is wrapped to 128 pixels, and its box is pushed down by its own
               // height `h` below the top strip.
               String[] girlLines = GameRunner.textFont.wrap("女孩,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"".toCharArray(), 128);
               this.dialogLineCount = girlLines.length;
               this.dialogScroll = 0;
               int h = max((GameRunner.lineHeight + 2) * this.dialogLineCount, SpriteSheet.imageHeights[this.dialogPortrait] + 5);
               viewport.setColor(0x090909);
               viewport.fillRect(0, 30 + h, 176, 15 + h);
               viewport.setColor(0xFFFFFF);
               viewport.drawRect(0, 30 + h, 175, 15 + h);
               viewport.drawImage(56, 176 - SpriteSheet.imageWidths[56] - 5, 32 + h + 2);
               for (int i = this.dialogScroll, n = 0; i < this.dialogLineCount && n < VISIBLE_ROWS; i++, n++) {
                  GameRunner.textFont.drawStringAligned(viewport, 13, 32 + h + 2 + n * GameRunner.lineHeight, girlLines[i], 0);
               }
            }
            break;
         case 7:
            if (this.eventSteps[7] >= 3 && this.eventSteps[7] <= 7) {
               drawGirl(viewport, 38, this.facingLeft ? 0 : 1);
            } else if (this.eventSteps[7] > 7) {
               drawGirl(viewport, 37, this.facingLeft ? 0 : 1);
            }
            // At flags 5 and 6, image 26 is drawn 10 pixels to the facing side and the method
            // returns straight away.
            if (this.eventSteps[7] == 5 || this.eventSteps[7] == 6) {
               viewport.drawImage(26, this.facingLeft ? GameRunner.figureX + 10 : GameRunner.figureX - 10, GameRunner.figureY - SpriteSheet.animHeights[38] / 2);
               return;
            }
            break;
         case 13:
            viewport.setColor(0);
            // Only this case subtracts `cameraX`, so it draws in screen coordinates while
            // `drawGirl` uses `figureX` as it stands.
            viewport.fillArc(GameRunner.figureX - this.cameraX - 15, GameRunner.figureY - 5, GameRunner.playerBox[2] - 5, GameRunner.playerBox[3], 0, 360);
            SpriteSheet.drawSprite(viewport, 38, GameRunner.figureX - this.cameraX, GameRunner.figureY, 0, false);
            break;
      }
   }

   /**
    * A black ellipse sized by `playerBox[2]` and `playerBox[3]` is drawn under the sprite as a
    * shadow, shifted 15 pixels left for variant 0 and 10 for the other.
    */
   private static void drawGirl(Viewport viewport, int icon, int variant) {
      viewport.setColor(0);
      viewport.fillArc(GameRunner.figureX + (variant == 0 ? -15 : -10), GameRunner.figureY - 5, GameRunner.playerBox[2], GameRunner.playerBox[3], 0, 360);
      SpriteSheet.drawSprite(viewport, icon, GameRunner.figureX, GameRunner.figureY, variant, false);
   }

   private void drawBook(Viewport viewport) {
      // nothing is drawn unless the key check matches
      if (GameRunner.checksumA != hashString(GameRunner.lookupKeys[7]) - GameRunner.checkOffset) {
         return;
      }
      // The box opens around y 104 with half-height `stateStartTick` times 20. Steps 0, 1 and 2 give 0,
      // 20 and 40, and step 3 gives 60, which is past 50 and shows the full frame with its
      // content.
      this.panelHalfHeight = (this.stateStartTick * 20);
      // the frame grows open before the content is shown
      if (this.panelHalfHeight <= 50) {
         viewport.setColor(0x071511);
         viewport.fillRect(23, 104 - this.panelHalfHeight, 130, this.panelHalfHeight * 2);
         viewport.setColor(0x413F26);
         viewport.drawRect(23, 104 - this.panelHalfHeight, 130, this.panelHalfHeight * 2);
         return;
      }
      drawFrame(viewport, true);
      GameRunner.textFont.drawStringAligned(viewport, 88, 54 - GameRunner.lineHeight - 1, this.title, 1);
      // When the selected item's negated state is 4, the title row gets page arrows. The left
      // arrow shows while an earlier page still has one of its listed items below zero, and the
      // mirrored right arrow does the same for a later page.
      if (-GameData.itemTypes[this.inventory[this.selectedSlot]] == 4) {
         if (this.pageIndex == 2 && GameData.itemTypes[20] < 0 || this.pageIndex == 3 && (GameData.itemTypes[48] < 0 || GameData.itemTypes[20] < 0) || this.pageIndex == 4 && (GameData.itemTypes[43] < 0 || GameData.itemTypes[48] < 0 || GameData.itemTypes[20] < 0)) {
            viewport.drawImage(16, 25, 54 - GameRunner.lineHeight);
         }
         if (this.pageIndex == 1 && (GameData.itemTypes[43] < 0 || GameData.itemTypes[48] < 0 || GameData.itemTypes[56] < 0 || GameData.itemTypes[57] < 0 || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0) || this.pageIndex == 2 && (GameData.itemTypes[48] < 0 || GameData.itemTypes[56] < 0 || GameData.itemTypes[57] < 0 || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0) || this.pageIndex == 3 && (GameData.itemTypes[56] < 0 || GameData.itemTypes[57] < 0 || GameData.itemTypes[58] < 0 || GameData.itemTypes[59] < 0 || GameData.itemTypes[60] < 0)) {
            viewport.drawImageFlipped(16, 151 - SpriteSheet.imageWidths[16], 54 - GameRunner.lineHeight, 1);
         }
      }
      // Page 4 in that state shows one picture for each of items 56 to 60 whose state is below
      // zero, in place of text.
      if (-GameData.itemTypes[this.inventory[this.selectedSlot]] == 4 && this.pageIndex == 4) {
         if (GameData.itemTypes[56] < 0) {
            viewport.drawImage(118, 26, 62);
         }
         if (GameData.itemTypes[57] < 0) {
            viewport.drawImage(119, 58, 62);
         }
         if (GameData.itemTypes[58] < 0) {
            viewport.drawImage(120, 100, 64);
         }
         if (GameData.itemTypes[59] < 0) {
            viewport.drawImage(121, 93, 105);
         }
         if (GameData.itemTypes[60] < 0) {
            viewport.drawImage(122, 25, 97);
         }
      } else {
         // Text rows are clipped to the inside of the frame, starting at `currentLine`, with at
         // most `VISIBLE_ROWS` rows.
         viewport.setClip(23, 54, 130, 100);
         for (int i = this.currentLine, n = 0; i < this.lineCount && n < VISIBLE_ROWS; i++, n++) {
            GameRunner.textFont.drawString(viewport, 25, 55 + n * GameRunner.lineHeight, this.pageLines[i]);
         }
      }
      // Scroll arrows appear at the top when scrolled down and at the bottom while more than a
      // page of lines remains.
      if (this.pageIndex != 4 || -GameData.itemTypes[this.inventory[this.selectedSlot]] == 21) {
         if (this.currentLine != 0) {
            viewport.drawImage(6, 151 - SpriteSheet.imageWidths[6], 56);
         }
         if (this.currentLine < this.lineCount - VISIBLE_ROWS) {
            viewport.drawImageFlipped(6, 151 - SpriteSheet.imageWidths[6], 152 - SpriteSheet.imageHeights[6], 2);
         }
      }
   }

   private void drawMap(Viewport viewport) {
      drawFrame(viewport, false);
      String stage = "";
      switch (this.floorIndex) {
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
      String room = "房间" + ((this.floorIndex + 1) * 100 + this.roomIndex + 1);
      GameRunner.titleFont.drawString(viewport, 28, 57, "M");
      GameRunner.textFont.drawString(viewport, 148 - GameRunner.textFont.stringWidth(stage), 54, stage);
      GameRunner.textFont.drawString(viewport, 148 - GameRunner.textFont.stringWidth(room), 64, room);
      viewport.setColor(0xFFFFFF);
      // The map area is 120 by 70 pixels; x is scaled down by 20, y is used as stored, and both
      // are shifted by the static camera offsets.
      viewport.setClip(28, 79, 120, 70);
      for (int i = 0; i < GameData.roomCounts[this.floorIndex]; i++) {
         // Only rooms marked visited are outlined, each as a box 5 pixels tall.
         if (GameData.roomVisitTick[GameData.floorRoomStart[this.floorIndex] + i] != 0) {
            int px = 28 + GameData.roomMapX[GameData.floorRoomStart[this.floorIndex] + i] / 20 + GameRunner.mapScrollX;
            int py = 79 + GameData.roomMapY[GameData.floorRoomStart[this.floorIndex] + i] + GameRunner.mapScrollY;
            viewport.setColor(0xFFFFFF);
            viewport.drawRect(px, py, GameData.roomWidth[i] / 20, 5);
            // doors: blue when open, red otherwise
            for (int doorSlot = GameData.roomDoorStart[i]; doorSlot < GameData.roomDoorStart[i + 1]; doorSlot++) {
               byte doorId = SpriteSheet.actionParam[SpriteSheet.actionStart[GameData.doorObjects[doorSlot]]];
               short doorX = GameData.doorX[doorId];
               // Door colour follows the state of the link it belongs to.
               if (GameData.doorOpen[doorId]) {
                  viewport.setColor(0x0000FF);
               } else {
                  viewport.setColor(0xFF0000);
               }
               // The object kind picks the side: 15 marks the bottom edge and 18 the top at the
               // door's scaled offset, while 16 and 17 mark the left and right edges.
               switch (SpriteSheet.objectSprite[GameData.doorObjects[doorSlot]]) {
                  case 15:
                     viewport.drawLine(px + doorX / 20 - 1, py + 5, px + doorX / 20 + 1, py + 5);
                     break;
                  case 16:
                     viewport.drawLine(px, py + 1, px, py + 4);
                     break;
                  case 17:
                     viewport.drawLine(px + GameData.roomWidth[i] / 20, py + 1, px + GameData.roomWidth[i] / 20, py + 4);
                     break;
                  case 18:
                     viewport.drawLine(px + doorX / 20 - 1, py, px + doorX / 20 + 1, py);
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
      viewport.fillArc(28 + (GameData.roomMapX[GameData.floorRoomStart[this.floorIndex] + this.roomIndex] + playerX) / 20 + GameRunner.mapScrollX - 2, 79 + GameData.roomMapY[GameData.floorRoomStart[this.floorIndex] + this.roomIndex] + GameRunner.mapScrollY, 4, 4, 0, 360);
   }


/*
 * Draws and steers a game screen on a 176 by 208 canvas. paintScene builds the play frame in
 * layers: background, tile grid, shadows, the level's objects and the actor in the order given by
 * drawOrder, then overlays, the top bar, the gauge and the inventory strip. The other painters
 * draw a stepped fade transition, scrolling text panels and a two-option end menu. All of them
 * share state through fields: frameTick is the clock that every deadline is compared with,
 * cameraX is the horizontal scroll, and roomIndex with floorIndex select rows of GameData.
 * onKey only raises flags for code elsewhere to act on.
 */
  private void paintScene(Viewport viewport)
  {
    // A pending flash takes over one whole frame. flashColor 1 fills red and 16777215 fills white;
    // any other value keeps the previous color. The return skips every other layer for that frame.
    if (flashPending)
    {
      flashPending = false;
      switch (flashColor)
      {
      case 1: 
        viewport.setRgb(255, 0, 0);
        break;
      case 16777215: 
        viewport.setRgb(255, 255, 255);
      }
      viewport.fillRect(0, 0, 176, 208);
      return;
    }
    
    if (lightningOn)
    {
      // In alert mode one color is used only on the frame where lightningTick equals frameTick, so
      // the background flashes once.
      viewport.setColor(lightningTick == frameTick ? 16777215 : 15066623);
    }
    else
    {
      viewport.setColor(464145);
    }
    viewport.fillRect(0, 0, 176, 208);
    
    if (lightningOn)
    {
      drawTiles(viewport);
    }
    else
    {
      // World 2 uses grid style 2 and every other world uses style 1.
      if (floorIndex == 2) {
        drawFloor(viewport, (byte) 2);
      } else
      {
        drawFloor(viewport, (byte) 1);
      }
      drawTiles(viewport);
      viewport.resetClip();
      viewport.setRgb(0, 0, 0);
      
      // shadows under the actor and the level objects
      if ((playerMode == 6) || (playerMode == 5))
      {
        // Actor types 5 and 6 get a shadow twice the normal width. When facing left it moves left
        // by one width so it stays under the mirrored sprite.
        viewport.fillArc(playerBox[0] - cameraX + (facingLeft ? -playerBox[2] : 0), playerBox[1], playerBox[2] * 2, playerBox[3], 0, 360);
      }
      else
      {
        viewport.fillArc(playerBox[0] - cameraX, playerBox[1], playerBox[2], playerBox[3], 0, 360);
      }
      // The object count is the gap between two neighbouring roomEnemyStart entries. For example,
      // starts of 10 and 14 give local objects 0 to 3 at global slots 10 to 13. Type 5 objects get
      // no shadow.
      for (int i = 0; i < GameData.roomEnemyStart[(roomIndex + 1)] - GameData.roomEnemyStart[roomIndex]; i++)
      {
        if (GameData.enemyStates[(GameData.roomEnemyStart[roomIndex] + i)] != 5)
        {
          // In world 1 an object whose enemyWoken entry is false gets an 80-pixel shadow, moved
          // 10 left when enemyFacingLeft is set. Every other case gets a 50-pixel shadow, moved 20
          // right or 5 left.
          if ((floorIndex == 1) && (!enemyWoken[i]))
          {
            viewport.fillArc(GameData.enemyX[(GameData.roomEnemyStart[roomIndex] + i)] - SpriteSheet.animWidths[2] / 2 - cameraX + (enemyFacingLeft[i] ? -10 : 0), GameData.enemyY[(GameData.roomEnemyStart[roomIndex] + i)] - 5, 80, playerBox[3], 0, 360);
          }
          else
          {
            viewport.fillArc(GameData.enemyX[(GameData.roomEnemyStart[roomIndex] + i)] - SpriteSheet.animWidths[2] / 2 - cameraX + (enemyFacingLeft[i] ? 20 : -5), GameData.enemyY[(GameData.roomEnemyStart[roomIndex] + i)] - 5, 50, playerBox[3], 0, 360);
          }
        }
      }
      // An extra shadow at figureX, figureY appears only in world 2, level 5, once bossHealth is
      // positive.
      if ((floorIndex == 2) && (roomIndex == 5) && (bossHealth > 0)) {
        viewport.fillArc(figureX - 15 - cameraX, figureY - 7, playerBox[2], playerBox[3], 0, 360);
      }
      // The white effect ellipse appears once frameTick has passed trapStartTime, and only while
      // trapTriggerTime is not -1.
      if ((trapTriggerTime != -1) && (frameTick > trapStartTime))
      {
        viewport.resetClip();
        viewport.setColor(16777215);
        viewport.fillArc(trapCenterX - trapWidth / 2 - cameraX, trapCenterY - trapHeight / 2, trapWidth, trapHeight, 0, 360);
      }
    }
    // draw objects, the actor and the effect in depth order
    for (int i = 0; i < roomEnemyCount + 2 + 1; i++) {
      // The loop runs roomEnemyCount + 3 times, which is enough for every object, the actor, the effect
      // and a -1 terminator. -1 is below roomEnemyCount, so the terminator test sits inside this branch.
      if (drawOrder[i] < roomEnemyCount)
      {
        if (drawOrder[i] == -1) {
          break;
        }
        int enemySlot = drawOrder[i];
        // Frame count of animation set 1, taken from neighbouring animFirstFrame entries. In world 1 a
        // muted object is handed to paintEnemy only once wakeFrame reaches its last frame.
        // Until then, and for every unmuted object, set 1 draws it, except for types 4 and 5,
        // which are skipped.
        int wakeFrames = SpriteSheet.animFirstFrame[2] - SpriteSheet.animFirstFrame[1];
        if (floorIndex == 1)
        {
          if (enemyWoken[enemySlot])
          {
            if (wakeFrame[enemySlot] == wakeFrames - 1)
            {
              paintEnemy(viewport, drawOrder[i]);
            }
            else if ((GameData.enemyStates[(GameData.roomEnemyStart[roomIndex] + enemySlot)] != 5) && (GameData.enemyStates[(GameData.roomEnemyStart[roomIndex] + enemySlot)] != 4))
            {
              SpriteSheet.drawFrame(viewport, 1, wakeFrame[enemySlot], GameData.enemyX[(GameData.roomEnemyStart[roomIndex] + enemySlot)] - cameraX, GameData.enemyY[(GameData.roomEnemyStart[roomIndex] + enemySlot)], enemyFacingLeft[enemySlot] ? 0 : 1, false);
            }
            
          }
          else if ((GameData.enemyStates[(GameData.roomEnemyStart[roomIndex] + enemySlot)] != 5) && (GameData.enemyStates[(GameData.roomEnemyStart[roomIndex] + enemySlot)] != 4))
          {
            SpriteSheet.drawFrame(viewport, 1, wakeFrame[enemySlot], GameData.enemyX[(GameData.roomEnemyStart[roomIndex] + enemySlot)] - cameraX, GameData.enemyY[(GameData.roomEnemyStart[roomIndex] + enemySlot)], enemyFacingLeft[enemySlot] ? 0 : 1, false);
          }
          
        }
        else
        {
          paintEnemy(viewport, drawOrder[i]);
        }
      } else if (drawOrder[i] == roomEnemyCount)
      {
        // The actor is drawn uncentered, followed by the carried item image centered on flyingX,
        // flyingY.
        paintPlayer(viewport, false);
        if (flyingItem != -1) {
          viewport.drawImage(flyingIcon, flyingX - SpriteSheet.imageWidths[flyingIcon] / 2, flyingY - SpriteSheet.imageHeights[flyingIcon] / 2);
        }
      } else if (drawOrder[i] == roomEnemyCount + 1)
      {
        // The effect sprite shows from trapTriggerTime onward while trapArmed holds. For kind 7 the
        // clip covers 20 pixels above the sprite's top down to a quarter of its frame height, so
        // only that band is visible.
        if ((trapTriggerTime != -1) && (frameTick >= trapTriggerTime) && (trapArmed)) {
          switch (trapType)
          {
          case 6: 
            SpriteSheet.drawSprite(viewport, 8, trapCenterX - cameraX, trapCenterY, 0, false);
            break;
          case 5: 
            SpriteSheet.drawSprite(viewport, 7, trapCenterX - cameraX, trapCenterY, 0, false);
            break;
          case 7: 
            SpriteSheet.clipRect[0] = (trapCenterX - cameraX - SpriteSheet.spriteOriginX[9]);
            SpriteSheet.clipRect[1] = (trapCenterY - SpriteSheet.spriteOriginY[9] - 20);
            SpriteSheet.clipRect[2] = SpriteSheet.animWidths[9];
            SpriteSheet.clipRect[3] = (20 + SpriteSheet.animHeights[9] / 4);
            SpriteSheet.drawSprite(viewport, 9, trapCenterX - cameraX, trapCenterY, 0, true);
            viewport.resetClip();
          }
          
        }
        
      }
      else if ((floorIndex == 2) && (roomIndex == 5) && ((gameState != 6) || (currentEvent != 13)) && (gameState != 12))
      {
        // Entries above roomEnemyCount + 1 draw the player only in world 2, level 5. Even there, nothing
        // is drawn while gameState is 12, or while gameState is 6 with currentEvent 13.
        drawBoss(viewport);
      }
    }
    // The row panel shows until textEndTick passes, but never while the top bar is visible.
    if ((barWidth <= 0) && (textEndTick >= frameTick)) {
      paintSubtitle(viewport);
    }
    // roomTitleUntil is a deadline. updateFloorChange sets it 40 ticks ahead, and paintRoomTitle uses the
    // remaining gap to animate.
    if (roomTitleUntil >= frameTick) {
      paintRoomTitle(viewport);
    }
    if (barWidth > 0)
    {
      viewport.resetClip();
      viewport.setColor(4276006);
      // Dark 100-pixel track first, then barWidth pixels in barColor over it. For example,
      // barWidth 50 fills half.
      viewport.fillRect(38, 10, 100, 10);
      viewport.setColor(barColor);
      viewport.fillRect(38, 10, barWidth, 10);
      textFont.drawStringAligned(viewport, 88, 10, hintText, 1);
    }
    if (puppetsToDraw)
    {
      drawPuppets(viewport);
      puppetsToDraw = false;
    }
    if (lightningOn)
    {
      viewport.resetClip();
      viewport.setColor(464145);
      viewport.fillRect(0, 170, 176, 208);
    }
    
    // The gauge rises with life: its y is 208 minus life percent of image 41's height, and the
    // source offset uses the same percentage of image 22's height. So 100 shows all of it and 0
    // shows none.
    viewport.drawImageRegion(41, 30, 208 - SpriteSheet.imageHeights[41] * life / 100, SpriteSheet.imageWidths[22], SpriteSheet.imageHeights[22], 0, -(SpriteSheet.imageHeights[22] - SpriteSheet.imageHeights[22] * life / 100), 0);
    viewport.resetClip();
    // Above 65 uses image 13, 31 to 65 uses image 14, and 30 or less uses image 15.
    if (life > 65) {
      viewport.drawImage(13, 3, 170);
    } else if (life > 30) {
      viewport.drawImage(14, 3, 170);
    } else {
      viewport.drawImage(15, 3, 170);
    }
    textFont.drawString(viewport, 6, 208 - lineHeight, "\u5b89\u5a1c");
    
    paintInventory(viewport);
    // Runs every frame. An inventory slot holding type 33 or 45 whose matching eventSteps entry is
    // still -1 triggers startEvent with 2 or 5.
    for (int i = 0; i < inventory.length; i++) {
      if ((inventory[i] == 33) && (eventSteps[2] == -1))
      {
        startEvent((byte) 2);
      }
      else if ((inventory[i] == 45) && (eventSteps[5] == -1))
      {
        startEvent((byte) 5);
      }
    }
  }
  
  private void paintEnemy(Viewport viewport, int enemySlot)
  {
    int enemyIndex = GameData.roomEnemyStart[roomIndex] + enemySlot;
    // The object type picks the sprite set: 0 and 1 use set 2, 2 uses set 0 and 3 uses set 3. Type
    // 4 uses set 2 on odd frames only, so it blinks. Type 5 and all other types draw nothing here.
    switch (GameData.enemyStates[enemyIndex])
    {
    case 0: 
    case 1: 
      SpriteSheet.drawFrame(viewport, 2, enemyFrame[enemySlot], GameData.enemyX[enemyIndex] - cameraX, GameData.enemyY[enemyIndex], enemyFacingLeft[enemySlot] ? 0 : 1, false);
      
      break;
    case 2: 
      SpriteSheet.drawFrame(viewport, 0, enemyFrame[enemySlot], GameData.enemyX[enemyIndex] - cameraX, GameData.enemyY[enemyIndex], enemyFacingLeft[enemySlot] ? 0 : 1, false);
      
      break;
    case 3: 
      SpriteSheet.drawFrame(viewport, 3, enemyFrame[enemySlot], GameData.enemyX[enemyIndex] - cameraX, GameData.enemyY[enemyIndex], enemyFacingLeft[enemySlot] ? 0 : 1, false);
      
      break;
    case 4: 
      if (frameTick % 2 == 1) {
        SpriteSheet.drawFrame(viewport, 2, enemyFrame[enemySlot], GameData.enemyX[enemyIndex] - cameraX, GameData.enemyY[enemyIndex], enemyFacingLeft[enemySlot] ? 0 : 1, false);
      }
      break;
    }
  }
  
  private void paintPlayer(Viewport viewport, boolean reflected)
  {
    // Centered drawing moves both the body and the held item 5 right and 5 up.
    int x = playerX - cameraX + (reflected ? 5 : 0);
    int y = playerY - (reflected ? 5 : 0);
    switch (playerMode)
    {
    case 0: 
    case 1: 
    case 2: 
      // blinks on odd frames until the deadline has passed
      if ((graceUntil < frameTick) || ((graceUntil >= frameTick) && (frameTick % 2 == 0)))
      {
        SpriteSheet.drawSprite(viewport, 4, x, y, facingLeft ? 1 : 0, reflected);
        
        // With ghostTimer -1, the set 10 frame alternates between 0 and 1 every 6 ticks, plus 2 while
        // prevX equals playerX. For example, animTick 13 gives 13 / 6 = 2, and 2 % 2 = 0.
        if (ghostTimer == -1)
        {
          SpriteSheet.drawFrame(viewport, 10, abs((prevX == playerX ? 2 : 0) + animTick / 6 % 2), lampX - cameraX + (reflected ? 5 : 0), lampY + (reflected ? -5 : 0), facingLeft ? 1 : 0, reflected);
        }
        else if (reflected)
        {
          // When reflected, the held item is drawn only if its x falls strictly inside the
          // horizontal span of SpriteSheet.clipRect.
          if ((lampX - cameraX + 5 > SpriteSheet.clipRect[0]) && (lampX - cameraX + 5 < SpriteSheet.clipRect[0] + SpriteSheet.clipRect[2]))
          {
            // The frame is SpriteSheet.currentFrames[11], shifted by -7 when facing left, then passed through
            // abs.
            SpriteSheet.drawFrame(viewport, 11, abs((facingLeft ? -7 : 0) + SpriteSheet.currentFrames[11]), lampX - cameraX + (reflected ? 5 : 0), lampY - 5, facingLeft ? 1 : 0, reflected);
          }
          
        }
        else
        {
          SpriteSheet.drawFrame(viewport, 11, abs((facingLeft ? -7 : 0) + SpriteSheet.currentFrames[11]), lampX - cameraX + (reflected ? 5 : 0), lampY, facingLeft ? 1 : 0, reflected);
        }
        
      }
      
      break;
    case 3: 
    case 4: 
      SpriteSheet.drawSprite(viewport, 5, x, y, facingLeft ? 1 : 0, reflected);
      
      break;
    case 5: 
      SpriteSheet.drawSprite(viewport, 6, x, y, facingLeft ? 1 : 0, reflected);
      
      break;
    }
  }
  
  private void updateFloorChange() {
    // integrity check against the stored key hash
    if (checkB != hashString(lookupKeys[9]) - checkOffset) {
      return;
    }
    // roomTitleUntil is cleared on every call, so the overlay is hidden unless the final phase sets it
    // again.
    int sinceStart = frameTick - stateStartTick;
    roomTitleUntil = -1;
    // The phases are counted from stateStartTick. The first 10 ticks wait while paintFloorChange draws its
    // stripes.
    if (sinceStart <= 10) {
      return;
    }
    // moveSpeed must be nonzero. With moveSpeed 8 the walk lasts 176 / 8 = 22 ticks, up to sinceStart
    // 32. The ten ticks after that do nothing, and the final branch runs from 43 onward.
    if (sinceStart <= 10 + 176 / moveSpeed)
    {
      SpriteSheet.animate(4, false);
      // The walker moves moveSpeed pixels per tick, to the right when prevFloor is below floorIndex.
      // Past x 48 it also climbs or drops 3 pixels per tick.
      transitionX += (prevFloor < floorIndex ? moveSpeed : -moveSpeed);
      if (transitionX > 48)
        transitionY += (prevFloor < floorIndex ? -3 : 3);
    }
    else if (sinceStart > 10 + 176 / moveSpeed + 10) {
      // World 2, level 0 ends in a dialog and state 13 rather than the 40-tick overlay and state
      // 1.
      if ((floorIndex == 2) && (roomIndex == 0)) {
        showDialog("\u5b89\u5a1c, \" \u8fd9\u662f\u6700\u540e\u4e00\u5c42. \u6211\u4e0d\u80fd\u518d\u6d6a\u8d39\u65f6\u95f4\u4e86!\"", 13);
        changeState((byte) 13);
        titlePending = true;
        dialogShown = true;
        return;
      }
      roomTitleUntil = (frameTick + 40);
      changeState((byte) 1);
    }
  }
  
  private void paintFloorChange(Viewport viewport) {
    viewport.setColor(-16380657);
    int sinceStart;
    // Mirrors updateFloorChange's phases. In the first 10 ticks, 21 stripes 10 pixels apart grow 1
    // pixel per tick until they cover all 208 rows.
    if ((sinceStart = frameTick - stateStartTick) <= 10) {
      for (int i = 0; i < 21; i++)
        viewport.fillRect(0, i * 10, 176, sinceStart);
    } else if (sinceStart <= 10 + 176 / moveSpeed) {
      viewport.fillRect(0, 0, 176, 208);
      // Grid style 1 for prevFloor 0 in world 1 or prevFloor 1 in world 0; style 2 otherwise.
      if (((prevFloor == 0) && (floorIndex == 1)) || ((prevFloor == 1) && (floorIndex == 0))) {
        drawFloor(viewport, (byte) 1);
      } else
        drawFloor(viewport, (byte) 2);
      viewport.drawImage(98, 30, 60);
      viewport.drawImage(98, 146 - SpriteSheet.imageWidths[98], 60);
      SpriteSheet.drawFrame(viewport, 12, frameTick % 5 == 0 ? 3 : 4, 10, 10, 0, false);
      SpriteSheet.drawFrame(viewport, 12, frameTick % 5 == 0 ? 3 : 4, 88, 10, 0, false);
      SpriteSheet.drawFrame(viewport, 12, frameTick % 5 == 0 ? 3 : 4, 166, 10, 0, false);
      viewport.drawImage(99, 5, 70);
      SpriteSheet.drawSprite(viewport, 4, transitionX, transitionY, prevFloor < floorIndex ? 0 : 1, false);
      SpriteSheet.drawSprite(viewport, 10, transitionX + (prevFloor < floorIndex ? 18 : -18), transitionY - 42, prevFloor < floorIndex ? 0 : 1, false);
      // staircase of steps from the lower left to the upper right
      int x = 30 + SpriteSheet.animWidths[40];
      int y = 170;
      while (x < 176 + SpriteSheet.animWidths[40])
      {
        viewport.fillRect(x - SpriteSheet.animWidths[40], y, SpriteSheet.animWidths[40], 208 - y);
        SpriteSheet.drawSprite(viewport, 40, x, y, 1, false);
        // Each step sits 2 pixels closer than its frame width and 16 pixels higher. The column
        // under each step is filled down to the bottom edge.
        x += SpriteSheet.animWidths[40] - 2;
        y -= 16;
      }
    } else {
      paintScene(viewport);
      viewport.setColor(464145);
      for (int i = 0; i < 21; i++)
        viewport.fillRect(0, i * 10, 176, 20 + 176 / moveSpeed - sinceStart);
    }
  }
  
  private void paintIntro(Viewport viewport)
  {
    drawBackdrop(viewport);
    viewport.setColor(464145);
    viewport.fillRect(3, 24, 170, 92);
    viewport.setColor(4276006);
    viewport.drawRect(3, 24, 170, 92);
    viewport.setClip(3, 24, 170, 92);
    // Shows up to VISIBLE_ROWS - 1 pageLines starting at currentLine. lineOffset shifts them vertically
    // inside the clipped box.
    int line = currentLine;
    int i = 0;
    for (; (line < lineCount) && (i < VISIBLE_ROWS - 1); 
        line++) {
      textFont.drawString(viewport, 5, 25 + i * lineHeight + lineOffset, pageLines[line]);
      
      i++;
    }
    viewport.drawImage(6, 161, 25);
    viewport.drawImageFlipped(6, 161, 102, 2);
  }
  
  private void paintGameOver(Viewport viewport) {
    viewport.setColor(464145);
    viewport.fillRect(0, 0, 176, 208);
    titleFont.drawStringAligned(viewport, 88, 104 - SpriteSheet.imageHeights[5] - 5, "\u6e38\u620f\u7ed3\u675f", 1);
    viewport.drawImage(22, 38, 104 - SpriteSheet.imageHeights[22]);
    viewport.drawImageFlipped(22, 138 - SpriteSheet.imageWidths[22], 104 - SpriteSheet.imageHeights[22], 1);
    viewport.drawImage(99, 55, 80);
    viewport.drawImage(99, 116, 55);
    
    String[] options = {
      "\u7ee7\u7eed", "\u56de\u5230\u83dc\u5355" };
    
    int length = options.length;
    for (int i = 0; i < length; i++) {
      textFont.drawStringAligned(viewport, 88, 144 + (lineHeight - 1) * i, options[i], 1);
    }
    // menuIndex is the selected option index, 0 or 1. Arrows sit 5 pixels outside each side of
    // its text.
    viewport.drawImage(16, 88 + textFont.stringWidth(options[menuIndex]) / 2 + 5, 146 + menuIndex * (lineHeight - 1));
    
    viewport.drawImageFlipped(16, 88 - textFont.stringWidth(options[menuIndex]) / 2 - 5 - SpriteSheet.imageWidths[16], 146 + menuIndex * (lineHeight - 1), 1);
    drawLabels(viewport, "\u786e\u5b9a", "\u8fd4\u56de");
  }
  
  private void paintEnding(Viewport viewport) {
    // Nothing is drawn for 20 ticks, then black stripes grow for 10 ticks, then the panel appears.
    if (frameTick - stateStartTick <= 20)
      return;
    if ((frameTick - stateStartTick > 20) && (frameTick - stateStartTick <= 30)) {
      viewport.setColor(0);
      for (int i = 0; i < 21; i++)
        viewport.fillRect(0, i * 10, 176, frameTick - stateStartTick - 20);
    } else {
      viewport.setColor(464145);
      viewport.fillRect(0, 0, 176, 208);
      SpriteSheet.drawSprite(viewport, 19, 88, 5 + SpriteSheet.imageHeights[7] + 5 + SpriteSheet.animHeights[19], 0, false);
      viewport.drawImage(40, (176 - SpriteSheet.imageWidths[40]) / 2, 5 + SpriteSheet.imageHeights[7] + 15);
      // Header image 7 is used only while item states 56 to 60 are all negative; otherwise image 8
      // is used.
      if ((GameData.itemTypes[56] < 0) && (GameData.itemTypes[57] < 0) && (GameData.itemTypes[58] < 0) && (GameData.itemTypes[59] < 0) && (GameData.itemTypes[60] < 0))
      {
        viewport.drawImage(7, (176 - SpriteSheet.imageWidths[7]) / 2, 5);
      }
      else
      {
        viewport.drawImage(8, (176 - SpriteSheet.imageWidths[8]) / 2, 5);
      }
      viewport.setClip(25, 55, 130, 147);
      int line = currentLine;
      int i = 0;
      // The panel shows two labels at a time, starting at currentLine.
      for (; (line < lineCount) && (i < 2); 
          line++) {
        textFont.drawString(viewport, (176 - SpriteSheet.imageWidths[7]) / 2, 188 - lineHeight * 2 + 1 + i * lineHeight + lineOffset, pageLines[line]);
        
        i++;
      }
    }
  }
  
  private void paintCredits(Viewport viewport) {
    drawBackdrop(viewport);
    viewport.setColor(464145);
    viewport.fillRect(23, 44, 130, 80);
    SpriteSheet.drawSprite(viewport, 19, 88, 5 + SpriteSheet.animHeights[19], 0, false);
    viewport.drawImage(39, (176 - SpriteSheet.imageWidths[39]) / 2, 15);
    viewport.setColor(4276006);
    viewport.drawRect(23, 44, 130, 80);
    viewport.setClip(23, 44, 130, 80);
    int line = currentLine;
    int i = 0;
    // Two fewer rows than paintIntro fit, because the title takes the top of the box.
    for (; (line < lineCount) && (i < VISIBLE_ROWS - 2); 
        line++) {
      textFont.drawString(viewport, 25, 45 + i * lineHeight + lineOffset, pageLines[line]);
      
      i++;
    }
  }
  
  private void paintRoomTitle(Viewport viewport) {
    // roomTitleStyle selects the overlay style. Any value other than 1 or 2 draws nothing.
    switch (roomTitleStyle)
    {
    case 2: 
      titleFont.drawStringAligned(viewport, 88, 24, roomTitle, 1);
      SpriteSheet.drawSprite(viewport, 19, 88, 50, 0, false);
      break;
    case 1: 
      // reveal the title line by line with a wave offset
      SpriteSheet.clipRect[0] = 0;
      SpriteSheet.clipRect[2] = 176;
      SpriteSheet.clipRect[3] = 1;
      // count = 40 - (roomTitleUntil - frameTick), so it climbs from 0 to 40 as the deadline set by
      // updateFloorChange approaches.
      int count = 40 - roomTitleUntil + frameTick;
      int visible = 1;
      for (int i = 0; i < count; i++) {
        SpriteSheet.clipRect[1] = (i + 24);
        if (i + count < 25)
        {
          SpriteSheet.drawText(viewport, 5, 88 + bounceOffsets[(i + count)] / 5, 24, (byte) 1, SpriteSheet.clipRect, roomTitleWidth, roomTitleGlyphOffsets, roomTitleGlyphWidths);
        }
        else if (i + count < 40)
        {
          SpriteSheet.drawText(viewport, 5, 88, 24, (byte) 1, SpriteSheet.clipRect, roomTitleWidth, roomTitleGlyphOffsets, roomTitleGlyphWidths);
        }
        else {
          visible = 0;
        }
      }
      if (visible == 0) {
        titleFont.drawStringAligned(viewport, 88, 24, roomTitle, 1);
      }
      if (roomTitleUntil - frameTick < 40)
        SpriteSheet.drawSprite(viewport, 19, 88, 50, 0, false);
      break;
    }
  }
  
  private void paintSubtitle(Viewport viewport)
  {
    viewport.setRgb(100, 100, 100);
    // subtitleLineCount serves as the row count here. The band is lineHeight + 2 pixels per row, and rows
    // begin at subtitleScroll.
    viewport.fillRect(0, 5, 176, (lineHeight + 2) * subtitleLineCount);
    for (int row = subtitleScroll; row < subtitleLineCount; row++) {
      textFont.drawStringAligned(viewport, 88, 6 + row * lineHeight, subtitleLines[row], 1);
    }
  }
  
  private void paintInventory(Viewport viewport) {
    int textY = 172 + SpriteSheet.imageHeights[23] - lineHeight;
    viewport.setClip(48, 170, 120, 30);
    int i;
    // The first slot drawn is inventoryScroll / 40, stepped back one when nonzero so that a partly
    // scrolled slot still shows. For example, inventoryScroll 85 starts at slot 1, whose icon centre is
    // 108 + 40 - 85 = 63. At most four slots are drawn.
    if ((i = inventoryScroll / 40) != 0)
      i--;
    int shown = 0;
    for (; (i < (flyingItem != -1 ? inventoryCount - 1 : inventoryCount)) && (shown <= 3); i++)
    {
      shown++;
      if (inventory[i] >= 0) {
        // Item states are stored negated, so the icon code is the negated state.
        int icon = iconIndexFor(-GameData.itemTypes[inventory[i]]);
        viewport.drawImage(icon, 108 - SpriteSheet.imageWidths[icon] / 2 + i * 40 - inventoryScroll, 188 - SpriteSheet.imageHeights[icon] / 2 - 3);
      }
    }
    viewport.resetClip();
    // Left and right arrows show only when more slots lie in that direction from selectedSlot.
    if (selectedSlot > 0)
      viewport.drawImage(16, 45, 185);
    viewport.drawImage(23, 84, 172);
    if (inventory[selectedSlot] >= 0)
    {
      // Items whose code is 13 show "name x N" while herbalKitCount exceeds 1. The background is filled
      // to the exact text width before the text is drawn.
      if ((-GameData.itemTypes[inventory[selectedSlot]] == 13) && (herbalKitCount > 1))
      {
        viewport.setColor(464145);
        viewport.fillRect(108 - textFont.charsWidth((GameData.itemNames[inventory[selectedSlot]] + " x " + herbalKitCount).toCharArray()) / 2, textY + 1, textFont.charsWidth((GameData.itemNames[inventory[selectedSlot]] + " x " + herbalKitCount).toCharArray()), lineHeight);
        textFont.drawStringAligned(viewport, 108, textY, GameData.itemNames[inventory[selectedSlot]] + " x " + herbalKitCount, 1);
      }
      else
      {
        viewport.setColor(464145);
        viewport.fillRect(108 - textFont.charsWidth(GameData.itemNames[inventory[selectedSlot]].toCharArray()) / 2, textY + 1, textFont.charsWidth(GameData.itemNames[inventory[selectedSlot]].toCharArray()), lineHeight);
        textFont.drawStringAligned(viewport, 108, textY, GameData.itemNames[inventory[selectedSlot]], 1);
      }
    }
    if (selectedSlot < inventoryCount - 1) {
      viewport.drawImageFlipped(16, 162, 185, 1);
    }
  }
  
  private static int iconIndexFor(int code) {
    // integrity check against the stored key hash
    if (checkA != hashString(lookupKeys[1]) - checkOffset)
      return 0;
    // Maps an item code to an image index. Unmapped codes return -1, and a failed check returns 0.
    // Codes 9, 21 and 26 share image 31; codes 12, 24 and 25 share image 30.
    int icon = -1;
    switch (code)
    {
    case 17: 
      icon = 17;
      break;
    case 18: 
      icon = 20;
      break;
    case 9: 
    case 21: 
    case 26: 
      icon = 31;
      break;
    case 14: 
    case 5: 
      icon = 27;
      break;
    case 7: 
      icon = 29;
      break;
    case 20: 
      icon = 34;
      break;
    case 13: 
      icon = 36;
      break;
    case 1: 
      icon = 24;
      break;
    case 2: 
      icon = 25;
      break;
    case 3: 
      icon = 26;
      break;
    case 4: 
      icon = 21;
      break;
    case 6: 
      icon = 28;
      break;
    case 10: 
      icon = 32;
      break;
    case 11: 
      icon = 35;
      break;
    case 12: 
      icon = 30;
      break;
    case 15: 
      icon = 37;
      break;
    case 16: 
      icon = 18;
      break;
    case 24: 
    case 25: 
      icon = 30;
      break;
    case 22: 
      icon = 38;
      break;
    case 19: 
      icon = 19;
      break;
    case 8: 
      icon = 88;
      break;
    case 23: 
      icon = 33;
    }
    
    return icon;
  }
  
  public final void onKey(int key)
  {
    // While gameState is 6, only the two soft keys -6 and -7 get through.
    if ((gameState == 6) && (key != -6) && (key != -7)) {
      return;
    }
    // Each action is reached by a number key (KEY_NUM0 to KEY_NUM9, KEY_STAR, KEY_POUND) or by a
    // negative code. Flags are only ever set here, never cleared, so repeated presses before the flag is
    // read count as one.
    switch (key)
    {
    case -1: 
    case Canvas.KEY_NUM2:
      upPressed = true;
      
      break;
    case Canvas.KEY_NUM8:
    case -2: 
      downPressed = true;
      
      break;
    case -4: 
    case Canvas.KEY_NUM6:
      rightPressed = true;
      
      break;
    case Canvas.KEY_NUM4:
    case -3: 
      leftPressed = true;
      
      break;
    case Canvas.KEY_NUM5:
    case -5: 
      firePressed = true;
      
      break;
    case -6: 
      softLeftPressed = true;
      
      break;
    case -7: 
      softRightPressed = true;
      
      break;
    case Canvas.KEY_NUM0:
      useItemPressed = true;
      
      break;
    case Canvas.KEY_STAR:
      prevItemPressed = true;
      
      break;
    case Canvas.KEY_POUND:
      nextItemPressed = true;
    }
    
  }

/*
 * Part of a J2ME canvas game: it tracks released direction keys, draws a scrolling backdrop strip,
 * and paints the visible tile grid of the current level. Special objects such as hanging bubbles,
 * pickups and switches also update game state while they are drawn. drawTiles reads the shared
 * static tables in SpriteSheet and GameData, and on each paint it changes life, the bubble slot
 * arrays, puppetsToDraw and the ribbon position. A SHA-1 hash and an RC4 stream cipher share instance
 * fields; decrypt chains them as resetHash, updateHash, digest, initKey, then cryptXor. drawFloor
 * draws only while a static integrity value agrees with hashString of a lookup key.
 */
	// clears the direction flag of a released key (soft directions and number keys 2/4/6/8)
	public final void clearKey(int keyCode) {
        // Each direction answers to two codes, a negative game-key code and a number key code
        // (KEY_NUM6 for 6), so either key clears the same flag. Any other code leaves all four flags as
        // they are.
        switch (keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
                rightPressed = false;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                leftPressed = false;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                downPressed = false;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                upPressed = false;
                break;
            default:
                break;
        }
	}

	private void drawFloor(Viewport g, byte floorStyle) {
		// nothing is drawn unless the integrity value matches
		if(checksum3 != hashString(lookupKeys[18]) - checkOffset) return;
		// Tiles one row of sprite 110 (111 in world 2) at y 30 across the 176-pixel width,
		// starting from backdropStartX and stepping by the sprite's width.
		for (int i = backdropStartX; i < 176; i += SpriteSheet.imageWidths[110]) {
			g.drawImage((floorStyle == 2 ? 111 : 110), i, 30);
		}

		// The phase is saved and restored so that each call alternates the columns' y from the
		// same start. Starting true, the columns go 134, 130, 134 and so on.
		boolean savedPhase = stripePhase;
		for (int i = floorStartX; i < 176; i += SpriteSheet.imageWidths[11]) {
			g.drawImage(11, i, (stripePhase ? 134 : 130));
			stripePhase = !stripePhase;
		}
		stripePhase = savedPhase;
	}

	private void drawTiles(Viewport g) {
		//draw level tiles
		int startX = Math.max(cameraX / SpriteSheet.tileWidth[floorIndex] - 2, 0);
		int endX = Math.min((cameraX + 176) / SpriteSheet.tileWidth[floorIndex] + 2, GameData.roomWidth[roomIndex] / SpriteSheet.tileWidth[floorIndex]);
		for (int i = 0; i < SpriteSheet.mapRows[floorIndex]; i++) {
			for (int j = startX; j < endX; j++) {
				// A tile id of -1 marks an empty cell. Type 9 cells hold objects looked up by objectId;
				// all other types draw directly in the else branch.
				byte tileId = SpriteSheet.tileMap[floorIndex * 2][j + GameData.tileOffset[roomIndex] + i * SpriteSheet.mapColumns[floorIndex]];
				if (tileId != -1) {
					byte tileType = SpriteSheet.tileKind[floorIndex * 2][tileId];
					short objectId = SpriteSheet.tileObject[floorIndex * 2][tileId];
					g.resetClip();
					if (tileType == 9) {
						// In alert mode, only objects flagged in objectVisibleInFlash are drawn.
						if (!lightningOn || (lightningOn && SpriteSheet.objectVisibleInFlash[objectId])) {
							byte actionKind = -1;
							// actionStart[objectId] up to actionStart[objectId + 1] is this object's range of
							// kinds. An empty range leaves actionKind at -1, which is handled like kinds 0
							// and 4.
							if (SpriteSheet.actionStart[objectId] < SpriteSheet.actionStart[objectId + 1]) {
								actionKind = SpriteSheet.actionType[SpriteSheet.actionStart[objectId]];
							}
							switch (actionKind) {
								default:
									SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
									break;
								case 0: 
								case 4: 
								case -1:
									// Objects 58 and 59 hang on a line from the top of the screen.
									// The offset is a triangle wave of frameTick % 20, running 0
									// to 10 and back, minus 5, so it sways from -5 to 5. For
									// example, at frameTick 13 it is 7 - 5 = 2.
									if (objectId == 58 || objectId == 59) {
										g.setColor(4276006);
										// In world 2, level 4, the object stays still once
										// puzzleSolved[13] is set. Until then it acts as a bubble
										// that follows the player.
										if(floorIndex == 2 && roomIndex == 4) {
											if (GameData.puzzleSolved[13]) {
												g.drawLine(j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, 0, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
												SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
												break;
											}

											// In gameState 1, life drops once every 10 frames
											// unless previousState is 13.
											if(gameState == 1 && previousState != 13 && frameTick % 10 == 0) {
												life--;
											}

											// A value of -1 in puppetX or puppetY marks an unset
											// slot. The first visit stores the object's screen
											// position, and a drift of GameScreen.randomBelow(8) minus 4 goes
											// into hits.
											if(puppetX[nextSlot] == -1) {
												puppetX[nextSlot] =
														j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX;
												puppetDrift[nextSlot] = GameScreen.randomBelow(8) - 4;
											} else {
												// While the bubble is not 5 or more pixels above the
												// player, it closes a tenth of the gap to the
												// player's screen x plus its drift, clamped at 0.
												// For example, with the player at 80, the bubble at
												// 50 and a drift of 2, it moves to 55.
												if(playerY - puppetY[nextSlot] < 5) {
													puppetX[nextSlot] += (playerX - cameraX - puppetX[nextSlot]) / 10 + puppetDrift[nextSlot];
													puppetX[nextSlot] = max(0, puppetX[nextSlot]);
												}
											}

											if(puppetY[nextSlot] == -1) {
												puppetY[nextSlot] = i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId];
												puppetRise[nextSlot] = 0;
												stateStartTick = frameTick;
											}

											// Once the bubble is at least 5 pixels above the
											// player with no boss, it moves by 2 pixels per frame
											// elapsed since its slot was set, and failed is
											// raised. Otherwise it closes a tenth of the gap to
											// playerY + 10.
											if(playerY - puppetY[nextSlot] >= 5 && !puppetsLanded) {
												puppetY[nextSlot] += (frameTick - stateStartTick) * 2;
												puppetsToDraw = true;
											} else {
												if(!puppetsLanded) flashScreen(0);
												puppetY[nextSlot] += (playerY + 10 - puppetY[nextSlot]) / 10 + puppetRise[nextSlot];
											}
											
											if(puppetsLanded) puppetsToDraw = true;
											SpriteSheet.animate(39, false);
											
											// Each bubble object drawn uses the next slot,
											// wrapping to 0 after the last one.
											nextSlot++;
											if(nextSlot > puppetX.length - 1) nextSlot = 0;
											
											break;
										}
										g.setColor(4276006);
										g.drawLine(j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, 0,
												j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20)
												- 5, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
										SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20)
															- 5, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
										break;
									} else if (objectId == 86 || objectId == 87) {
										// Each pickup belongs to one world and level, and an
										// eventSteps value of -1 means it has not been taken yet.
										// The ribbon is placed at the object's x and y 149 before
										// startEvent. In world 1, level 0, the pickup waits until the
										// object's centre x passes 10.
										if (floorIndex == 0 && roomIndex == 11 && eventSteps[1] == -1) {
											figureX = j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX;
											figureY = 149;
											startEvent((byte) 1);
										} else if (floorIndex == 1 && roomIndex == 0 && eventSteps[3] == -1) {
											figureX = j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX;
											figureY = 149;
											if (j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + SpriteSheet.animWidths[SpriteSheet.objectSprite[objectId]] / 2 > 10) {
												startEvent((byte) 3);
											}
										} else if (floorIndex == 2 && roomIndex == 1 && eventSteps[6] == -1) {
											figureX = j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX;
											figureY = 149;
											startEvent((byte) 6);
											titlePending = true;
										} else if (floorIndex == 1 && roomIndex == 13 && eventSteps[4] == -1) {
											figureX = j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX;
											figureY = 149;
											SpriteSheet.currentFrames[37] = 0;
											startEvent((byte) 4);
											titlePending = true;
										}
										break;
									} else if (SpriteSheet.objectSprite[objectId] == 36) {
										SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], SpriteSheet.currentFrames[36], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
										SpriteSheet.animate(36, false);
										break;
									}
									SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
									break;
								case 8:
									// For kind 8, the state of the first entry in the range
									// selects which GameData flag or phase drives the frame.
									switch (SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]) {
										default:
											SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
											break;
										case 1: 
										case 2: 
										case 3:
										case 15:
										case 9:
										case 11:
											// Two-frame objects: frame 1 is shown while the
											// matching puzzleSolved flag is set, and frame 0
											// otherwise.
											SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], GameData.puzzleSolved[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]] ? 1 : 0, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
											break;
										case 4:
											// After the phase leaves 0, frames play from animStart
											// and stop at the last frame of sprite 24. With 3
											// frames, 5 ticks after the start it shows frame 2.
											SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId],
													(GameData.puzzleCounter[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]] == 0 ? 0 : min(SpriteSheet.frameCounts[24] - 1, frameTick - animStart))
													, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
											break;
										case 8:
											g.setRgb(65, 65, 53);
											g.drawLine(j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, 0,
													j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20)
													, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
											SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], GameData.puzzleCounter[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20), i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
											break;
										case 13:
											g.setRgb(65, 65, 53);
											if(GameData.puzzleCounter[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]] == 1) {
												g.drawLine(j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, 0, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
											}
											SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], GameData.puzzleCounter[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
											break;
										case 7:
											SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], SpriteSheet.currentFrames[36], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
											SpriteSheet.animate(36, false);
											if(GameData.puzzleCounter[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]] == 1) {
												g.drawImage(37, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + SpriteSheet.animWidths[36] / 2 - SpriteSheet.imageWidths[37] / 2, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId] - SpriteSheet.imageHeights[37]);
											}
											break;
										case 0:
											SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], SpriteSheet.currentFrames[36], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
											SpriteSheet.animate(36, false);
											// Phase 2 falls through, so it draws sprite 88 at both
											// the right and left spots. Phase 1 draws only the
											// left one, and other phases draw neither.
											switch (GameData.puzzleCounter[SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]]]) {
												case 2:
													g.drawImage(88, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + SpriteSheet.animWidths[36] - 5 - SpriteSheet.imageWidths[88], i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId] - SpriteSheet.imageHeights[88] + 1);
												case 1:
													g.drawImage(88, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX + 5, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId] - SpriteSheet.imageHeights[88] + 1);
											}											
											break;
										case 5:
											if(!GameData.puzzleSolved[5]) {
												SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
											}
											break;
									}
									break;
								case 1:
									// Switch objects show frame 0 while off. Sprite 18 plays
									// frames from animBase once on, then holds at frame 2. Sprite
									// 15 follows the shared currentFrames[15]. Any other sprite shows
									// frame 1.
									byte doorFlag = SpriteSheet.actionParam[SpriteSheet.actionStart[objectId]];
									if(SpriteSheet.objectSprite[objectId] == 18) {
										SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], GameData.doorOpen[doorFlag] ? min(2, frameTick - animBase) : 0, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
										break;
									} else if(SpriteSheet.objectSprite[objectId] == 15) {
										SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], GameData.doorOpen[doorFlag] ? SpriteSheet.currentFrames[15] : 0, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
										break;
									}
									SpriteSheet.drawFrame(g, SpriteSheet.objectSprite[objectId], GameData.doorOpen[doorFlag] ? 1 : 0, j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId], 0, false);
									break;
								case 7:
									SpriteSheet.drawObject(g, SpriteSheet.objectType[objectId], SpriteSheet.objectSprite[objectId], j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] - cameraX, i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId]);
									// The icon rectangle sits 6 pixels in from the object's left
									// and 4 down from its top, sized from sprite 82's width less
									// 12 and height less 4. paintPlayer draws inside it, and the
									// clip is reset afterwards.
									SpriteSheet.clipRect[0] = j * SpriteSheet.tileWidth[floorIndex] + SpriteSheet.objectOffsetX[objectId] + 6 - cameraX; //x
									SpriteSheet.clipRect[1] = i * SpriteSheet.tileHeight[floorIndex] + SpriteSheet.objectOffsetY[objectId] + 4; //y
									SpriteSheet.clipRect[2] = SpriteSheet.imageWidths[82] - 12; //width
									SpriteSheet.clipRect[3] = SpriteSheet.imageHeights[82] - 4; //height
									paintPlayer(g, true);
									g.resetClip();
									break;
							}
						}
					} else {
						SpriteSheet.drawObject(g, tileType, objectId, j * SpriteSheet.tileWidth[floorIndex] - cameraX, i * SpriteSheet.tileHeight[floorIndex]);
					}
				}
			}
		}
	}

	private void changeFloor(int newFloor) {
		SpriteSheet.loadFloor(newFloor);

		int enemySlot = 0;

		// Enemies of the current floor run from floorEnemyStart[floorIndex] up to
		// floorEnemyStart[floorIndex + 1], but enemyStates is filled from index 0. If floorEnemyStart[1] is 3
		// and floorEnemyStart[2] is 7, floor 1 fills enemyStates[0..3] with 0 when alive and 5 when
		// dead.
		for (int i = GameData.floorEnemyStart[floorIndex]; i < GameData.floorEnemyStart[floorIndex + 1]; i++) {
			if (GameData.enemyAlive[GameData.floorEnemyStart[floorIndex] + enemySlot]) {
				GameData.enemyStates[enemySlot] = 0;
			} else {
				GameData.enemyStates[enemySlot] = 5;
			}
			enemySlot++;
		}

		clearFlags();

		// Flags are cleared before the switch to state 3, so that state starts with none left
		// over.
		changeState((byte) 3);
	}










	//////////////////////////////////////////////////////////////Cipher////////////////////////////////////////////////////////////////////
	private void initKey(byte[] key) {
		// Starts from the identity permutation and then swaps entries under the key. The & 255
		// applies to the whole sum, so negative byte values still give an index from 0 to 255.
		// Both stream indices are reset, so each new key starts a fresh keystream.
		for (int i = 0; i < 256; ++i) {
			this.keyStates[i] = (byte) i;
		}

		int j = 0;

		for (int i = 0; i < 256; ++i) {
			j = j + this.keyStates[i] + key[i % key.length] & 255;
			byte swap = this.keyStates[i];
			this.keyStates[i] = this.keyStates[j];
			this.keyStates[j] = swap;
		}

		this.frameDelay2 = 0;
		this.leftBound = 0;
	}

	private static final int hashString(String text) {
		byte[] bytes = text.getBytes();
		// Works from the last byte back to the first, multiplying by 147 and then XORing in the
		// byte. An empty string gives 147.
		int hash = 147;

		try {
			for (int pos = bytes.length; pos > 0; hash ^= bytes[--pos]) {
				hash *= 147;
			}
		} catch (Exception ignored) {
		}

		return hash;
	}

	private String decodeString(String text) {
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		int key = 0;

		for (int i = 0; i < chars.length; ++i) {
			// The subtraction binds tighter than ^, so each char has 1 taken off and is then XORed
			// with its position. Position 0 is only shifted by 1.
			chars[i] = (char) (chars[i] - 1 ^ key++);
		}

		return new String(chars);
	}

	public static long currentTime() {
		// Returns 0 until enableClock has run at least once.
		return checksum >= 1 ? System.currentTimeMillis() : 0L;
	}

	private void cryptXor(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		int i = this.frameDelay2;
		int j = this.leftBound;

		// The same routine encrypts and decrypts, since each output byte is the input XOR the next
		// keystream byte. Saving i and j at the end lets a later call go on from where this one
		// stopped.
		for (int n = 0; n < len; ++n) {
			i = i + 1 & 0xFF;
			j = j + this.keyStates[i] & 0xFF;
			byte swap = this.keyStates[i];
			this.keyStates[i] = this.keyStates[j];
			this.keyStates[j] = swap;
			dst[dstOff + n] = (byte) (src[srcOff + n] ^ this.keyStates[this.keyStates[i] + this.keyStates[j] & 0xFF]);
		}

		this.frameDelay2 = i;
		this.leftBound = j;
	}

	private void enableClock() {
		++checksum;
	}

	private static int readInt(byte[] data, int offset) {
		// Reads four bytes big-endian, masking each one so that sign extension cannot spread into
		// higher bits.
		return (data[offset] & 255) << 24
				| (data[1 + offset] & 255) << 16
				| (data[offset + 2] & 255) << 8
				| data[offset + 3] & 255;
	}

	private byte[] decrypt(byte[] key, byte[] data) {
		int length = data.length;
		// The input needs at least 36 bytes: an 8-byte header, 8 bytes of length and marker, and a
		// 20-byte tag. Byte 0 must match gameMode.
		if (length >= 2 * (8 + 10) && data[0] == gameMode) {
			this.resetHash();
			// The cipher key is the hash of header bytes 1 to 7 followed by the caller's key.
			this.updateHash(data, 1, 7);
			this.updateHash(key, 0, key.length);
			byte[] hash = this.digest();
			this.initKey(hash);
			byte[] plain = new byte[length - 8];
			this.cryptXor(data, 8, plain, 0, length - 8);
			this.resetHash();
			this.updateHash(data, 0, 8);
			// The last 20 plaintext bytes are a tag: the hash of the 8 header bytes plus the
			// plaintext before the tag. Any mismatch throws.
			this.updateHash(plain, 0, length - 28);
			hash = this.digest();

			int count;
			for (count = 0; count < 20; ++count) {
				if (hash[count] != plain[length - 28 + count]) {
					throw new IllegalArgumentException();
				}
			}

			// The plaintext starts with a big-endian payload length and a marker that must be -1.
			// The payload is the length - 36 bytes between them and the tag. For 100 input bytes,
			// 64 payload bytes are copied into an array of the stated size.
			count = readInt(plain, 0);
			int marker = readInt(plain, 4);
			byte[] result = new byte[count];
			if (marker != -1) {
				throw new IllegalArgumentException();
			} else {
				System.arraycopy(plain, 8, result, 0, length - 36);
				return result;
			}
		} else {
			throw new IllegalArgumentException();
		}
	}










	//////////////////////////////////////////////////////////////Hash////////////////////////////////////////////////////////////////////
	private final void resetHash() {
		// Fresh buffers are allocated because writeDigest drops them, so each digest must be
		// preceded by resetHash before updateHash is used again.
		this.hashWord0 = 1732584193;
		this.bottomBound = -271733879;
		this.clipX = -1732584194;
		this.clipY = 271733878;
		this.clipWidth = -1009589776;
		this.byteCount = 0L;
		this.bufferLen = 0;
		this.blockBuffer = new byte[64];
		this.animTable = new int[80];
	}

	private static void writeInt(byte[] out, int offset, int value) {
		out[offset] = (byte) (value >>> 24);
		out[offset + 1] = (byte) (value >>> 16);
		out[offset + 2] = (byte) (value >>> 8);
		out[offset + 3] = (byte) value;
	}

	private void processBlock(byte[] block, int offset) {
		int[] words = this.animTable;
		int index = 0;

		int stateA;
		// Each 64-byte block becomes 16 big-endian words, then is expanded to 80 words, each the
		// rotate-left-by-1 of an XOR of four earlier words.
		while (index < 16) {
			words[index] = (block[offset] << 24)
					| ((block[offset + 1] & 255) << 16)
					| ((block[offset + 2] & 255) << 8)
					| block[offset + 3] & 255;
			++index;
			offset += 4;
		}

		for (index = 16; index < 80; ++index) {
			stateA = words[index - 3] ^ words[index - 8] ^ words[index - 14] ^ words[index - 16];
			words[index] = stateA << 1 | stateA >>> 31;
		}

		stateA = this.hashWord0;
		int stateB = this.bottomBound;
		int stateC = this.clipX;
		int stateD = this.clipY;
		int stateE = this.clipWidth;

		int round;
		int temp;
		// Four stages of 20 rounds each, using in turn the choose, parity, majority and parity
		// functions, each with its own round constant.
		for (round = 0; round < 20; ++round) {
			temp = (stateA << 5 | stateA >>> 27)
					+ (stateB & stateC | ~stateB & stateD)
					+ stateE
					+ words[round]
					+ 1518500249;
			stateE = stateD;
			stateD = stateC;
			stateC = stateB << 30 | stateB >>> 2;
			stateB = stateA;
			stateA = temp;
		}

		for (; round < 40; ++round) {
			temp = (stateA << 5 | stateA >>> 27)
					+ (stateB ^ stateC ^ stateD)
					+ stateE
					+ words[round]
					+ 1859775393;
			stateE = stateD;
			stateD = stateC;
			stateC = stateB << 30 | stateB >>> 2;
			stateB = stateA;
			stateA = temp;
		}

		for (; round < 60; ++round) {
			temp = (stateA << 5 | stateA >>> 27)
					+ (stateB & stateC | stateB & stateD | stateC & stateD)
					+ stateE
					+ words[round]
					- 1894007588;
			stateE = stateD;
			stateD = stateC;
			stateC = stateB << 30 | stateB >>> 2;
			stateB = stateA;
			stateA = temp;
		}

		for (; round < 80; ++round) {
			temp = (stateA << 5 | stateA >>> 27)
					+ (stateB ^ stateC ^ stateD)
					+ stateE
					+ words[round]
					- 899497514;
			stateE = stateD;
			stateD = stateC;
			stateC = stateB << 30 | stateB >>> 2;
			stateB = stateA;
			stateA = temp;
		}

		this.hashWord0 += stateA;
		this.bottomBound += stateB;
		this.clipX += stateC;
		this.clipY += stateD;
		this.clipWidth += stateE;
		// Each block adds 512 to the count, since a 64-byte block is 512 bits.
		this.byteCount += 512L;
	}

	private final void writeDigest(byte[] out, int offset) {
		byte[] buffer = this.blockBuffer;
		if (buffer != null) {
			int pending = this.bufferLen;
			// Padding is 0x80, then zeros up to byte 56, then the 64-bit bit count big-endian.
			// With 56 or more bytes pending there is no room for the count, so an extra block is
			// compressed. With 60 pending, the first block is filled to 64 and compressed, then a
			// block of zeros plus the count follows.
			long bitCount = this.byteCount + ((long) (pending << 3));
			int pos = pending + 1;
			buffer[pending] = -128;
			if (pos > 56) {
				while (pos < 64) {
					buffer[pos++] = 0;
				}

				this.processBlock(buffer, 0);
				pos = 0;
			}

			while (pos < 56) {
				buffer[pos++] = 0;
			}

			writeInt(buffer, 56, (int) (bitCount >> 32));
			writeInt(buffer, 60, (int) bitCount);
			this.processBlock(buffer, 0);
			// With the buffers cleared, a later call skips padding and only writes the same five
			// words again.
			this.blockBuffer = null;
			this.animTable = null;
		}

		writeInt(out, offset, this.hashWord0);
		writeInt(out, offset + 4, this.bottomBound);
		writeInt(out, offset + 4 * 2, this.clipX);
		writeInt(out, offset + 4 * 3, this.clipY);
		writeInt(out, offset + 4 * 4, this.clipWidth);
	}

	private final byte[] digest() {
		byte[] out = new byte[20];
		this.writeDigest(out, 0);
		return out;
	}

	private final void updateHash(byte[] input, int offset, int len) {
		int fill;
		// A partial buffer is topped up first. If the input cannot fill it, nothing is compressed
		// here and the final copy just appends.
		if (this.bufferLen > 0) {
			fill = 64 - this.bufferLen;
			if (len >= fill) {
				System.arraycopy(input, offset, this.blockBuffer, this.bufferLen, fill);
				this.processBlock(this.blockBuffer, 0);
				this.bufferLen = 0;
				offset += fill;
				len -= fill;
			}
		}

		// Whole 64-byte blocks are compressed straight from the input, and only the remainder of
		// under 64 bytes is copied into blockBuffer.
		while (len >= 64) {
			this.processBlock(input, offset);
			offset += 64;
			len -= 64;
		}

		System.arraycopy(input, offset, this.blockBuffer, this.bufferLen, len);
		this.bufferLen += len;
	}

/*
 * Shows a decrypted full-screen image for a fixed count of frames, then hands control back to the
 * midlet. The constructor decrypts the embedded table, turns its header into the lookup keys and
 * builds the image from the rest. After that, startThread runs the frame loop. paint decodes one
 * key per frame, and the two check methods compare hashes of decoded keys against stored
 * constants, offset by the frame counter.
 */
    /**
     * Joins two decoded 8-character strings into a 16-byte key and decrypts the table with it. Any
     * exception returns null, including a decoded string shorter than 8 bytes making arraycopy
     * throw.
     */
    private byte[] loadKey() {
        try {
            byte[] keyBytes = new byte[16];
            String key1 = this.decodeString("9cgb516e");
            String key2 = this.decodeString("fce8543@");
            System.arraycopy(key1.getBytes(), 0, keyBytes, 0, 8);
            System.arraycopy(key2.getBytes(), 0, keyBytes, 8, 8);
            return decrypt(keyBytes, encodedTable);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A null table makes the header loop throw, which ends up in the catch and destroys the
     * midlet.
     */
    private void loadResources() {
        try {
            encodedTable = this.loadKey();

            // The first bytes of the decrypted table hold big-endian ints, one per lookup key;
            // the image data starts at offset 80.
            int offset = 0;
            for (int i = 0; i < lookupKeys.length; i++) {
                // Example: header bytes 00 00 01 02 become the string "258".
                String encoded = "" + ((encodedTable[offset] & 0xff) << 24 | (encodedTable[offset + 1] & 0xff) << 16
                        | (encodedTable[offset + 2] & 0xff) << 8 | encodedTable[offset + 3] & 0xff);

                lookupKeys[i] = encoded;
                offset += 4;
            }
            // The 80-byte header holds 20 ints, matching the 20 keys paint decodes.
            this.backBuffer = Image.createImage(encodedTable, 0x50, encodedTable.length - 0x50);
            // Clearing the static field drops the decrypted bytes once the image exists.
            encodedTable = null;
            if (this.backBuffer == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            encodedTable = null;
            midlet.notifyDestroyed();
        }
    }

    public void exitGame() {
        ((GameMidlet) midlet).relaunch();
        ((GameMidlet) midlet).resumeGame();
    }

    private void updateSplash() {
    }

    public GameRunner(MIDlet midlet, int width, int height) {
        frameDelay = 64;
        startTime = 2048L;
        checkOffset = 0L;
        GameRunner.midlet = midlet;
        // Loading runs before setCurrent, so the first paint already finds the image and keys.
        this.loadResources();
        setFullScreenMode(true);
        Display.getDisplay(GameRunner.midlet).setCurrent(this);
        setFullScreenMode(true);
    }

    public void run() {
        // Only frames drawn while the canvas is shown advance the counter: 2048 / 64 = 32 frames,
        // at least about two seconds.
        while (checkOffset < startTime) {
            if (isShown()) {
                long now = System.currentTimeMillis();

                this.updateSplash();
                this.repaint();
                this.serviceRepaints();

                int delta = (int) (System.currentTimeMillis() - now);
                if (delta < this.frameDelay) {
                    try {
                        Thread.sleep(this.frameDelay - delta);
                    } catch (Exception ex) {
                    }
                    // Both branches add the same 64, so the counter counts frames rather than
                    // elapsed time.
                    checkOffset += this.frameDelay;
                } else {
                    checkOffset += this.frameDelay;
                }

            } else {
                // Waits a frame for the canvas to be shown; a loop that only reads isShown()
                // may never see it change.
                try {
                    Thread.sleep(this.frameDelay);
                } catch (Exception ex) {
                }
            }
        }
        // Here checkOffset is exactly 2048.
        this.enableClock();

        try {
            this.exitGame();
        } catch (Exception ex) {
        }
    }

    public void startThread() {
        Thread rThread = new Thread(this);
        rThread.start();
    }

    public void paint(Graphics g) {
        // Once checksum reaches 1, nothing more is drawn or decoded.
        if (checksum >= 1) {
            return;
        }
        // Decode one lookup key per frame
        if (decodeIndex < 0x14) {
            lookupKeys[decodeIndex] = decodeString(lookupKeys[decodeIndex]);
            decodeIndex++;
        }
        g.setColor(0);
        // Fixed 176x220 area, with the image centred at (88, 110).
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xffffff);
        if (backBuffer != null) {
            g.drawImage(backBuffer, 176 / 2, 220 / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static boolean checkHashB() {
        // Returns true on a mismatch. The result depends on checkOffset when called, and on
        // whether paint has already decoded entry 10, which takes 11 frames.
        return expectedHashB != hashString(lookupKeys[10]) - checkOffset;
    }

    public static boolean checkHashA() {
        return expectedHashA != hashString(lookupKeys[6]) - checkOffset;
    }
}
