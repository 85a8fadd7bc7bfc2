/*
 * Declares the shared state of a MIDP Canvas game class and sets it up once, in the static
 * initializer, which runs when the class is first initialized. The initializer builds two FontUtil
 * instances from Config data. It derives a fixed line height and a row count from the second
 * instance, and allocates fixed-size arrays for three channels, four dial entries and five bubble
 * slots. It then writes the 519-byte table one index at a time. Almost every field is static, so
 * all code that uses GameRunner reads and writes a single shared copy; only running belongs to
 * each instance. Later values are computed from earlier ones, so the statements in the initializer
 * must keep their present order.
 */
import javax.microedition.lcdui.Canvas;

// Static state of the game canvas, including the encoded lookup table filled in the static initializer.
public final class GameRunner extends Canvas implements Scene, Runnable {

    /**
     * Public and not final, so any class can replace this instance, and every reader sees the
     * replacement at once because only one copy exists. It is first built in the static
     * initializer from Config's primary font data.
     */
    public static FontUtil currentScreen;
    /**
     * Must be constructed before lineHeight is read, because lineHeight is taken from this
     * instance. The field is public and not final. Assigning a different instance later does not
     * update lineHeight or ROOM_ROWS; both keep the values computed from the first instance.
     */
    public static FontUtil accentStyle;
    /**
     * A blank static final, so Java requires the static initializer to assign it exactly once.
     * After class initialization it can never change, whatever happens to accentStyle.
     */
    private static final int lineHeight;
    /**
     * Never assigned in the initializer, so it starts at the static int default of 0.
     */
    private static int frameCounter3;
    /**
     * The only instance field here. Each object starts with false and keeps its own value, while
     * everything else is shared across instances.
     */
    private boolean running;
    /**
     * Explicitly set to false in the initializer, which is the same value the boolean default
     * would give.
     */
    public static boolean soundEnabled;
    /**
     * Starts at 1, not the byte default of 0. Any code that treats 0 as "no action yet" would not
     * see 0 until something writes it.
     */
    public static byte actionCode;
    /**
     * Blank final computed as 100 / lineHeight with integer division, so any remainder is dropped.
     * For example, a line height of 13 gives 7, and the leftover 9 is discarded. If the line
     * height were 0, the division would throw ArithmeticException inside the static initializer.
     * The class would then fail to initialize, and later uses of it would fail too.
     */
    private static final int ROOM_ROWS;
    /**
     * Explicitly null after initialization. Code must assign a real array before indexing it, or
     * the access throws NullPointerException.
     */
    private static byte[] frameData;
    /**
     * Also null at start, like frameData, so the same null check or prior assignment applies
     * before use.
     */
    private static int[] frameIds;
    /**
     * This is the first of seven arrays, together with the six fields below it, that are all
     * allocated with length 3. Any index shared across them must be 0 to 2. Changing the count
     * means changing all seven allocations together, or the shorter ones will throw
     * ArrayIndexOutOfBoundsException.
     */
    private static boolean[] channelMuted;
    private static int[] channelVolume;
    /**
     * Uses a byte element type while its siblings use int or boolean. Values stored here are
     * limited to -128 to 127.
     */
    private static byte[] channelMode;
    private static int[] channelPitch;
    private static int[] channelPan;
    private static boolean[] channelActive;
    /**
     * The last of the three-entry arrays. All of its elements start at 0, like those of the other
     * int arrays in this group.
     */
    private static int[] channelTimer;
    /**
     * Starts at 7 rather than the int default.
     */
    private static int cycleB;
    /**
     * Four entries, all 0 after allocation. Valid indexes are 0 to 3.
     */
    private static int[] dialSize;
    /**
     * Starts at -1 instead of 0, so its first value differs from any index of 0 or above.
     */
    private static int cursorX;
    /**
     * Also starts at -1, matching cursorX.
     */
    private static int cursorY;
    /**
     * Starts false and is not final, so code anywhere in this class can set it.
     */
    private static boolean paintNeeded;
    /**
     * This and the next three public arrays each hold 5 entries, so valid indexes are 0 to 4. The
     * references are public and not final. Other classes can overwrite individual elements or
     * replace a whole array.
     */
    public static int[] bubbleX;
    public static int[] bubbleY;
    public static int[] hits;
    /**
     * Like hits, its entries start at 0 after allocation.
     */
    public static int[] bestTimes;
    /**
     * Starts true, unlike the boolean default of false.
     */
    public static boolean leftPressed;
    /**
     * Also starts true.
     */
    public static boolean bonusUnlocked;
    /**
     * Twenty slots, all null after allocation. Nothing in the initializer fills them, so readers
     * must handle null entries.
     */
    private static String[] lookupKeys;
    /**
     * Allocated with exactly 519 slots, and the static initializer then writes every slot.
     */
    private static byte[] encodedTable;
    /**
     * Starts at 0 and is not final.
     */
    private static int checksum;

    static {
        // These allocations come first. Because of this, the arrays exist before any later
        // statement in the block could reference them.
        lookupKeys = new String[20];
        encodedTable = new byte[519];
        checksum = 0;
        // Reading Config's static fields triggers Config's own class initialization first if it
        // has not already run. Its font data and metrics must therefore be ready before this
        // constructor is called.
        currentScreen = new FontUtil((short) 5, Config.primaryFontData, (byte) 20, Config.primaryFontMetrics);
        accentStyle = new FontUtil((short) 2, Config.accentFontData, (byte) 13, Config.accentFontMetrics);
        // This line must come after accentStyle is assigned. Otherwise the call would be made on
        // null and class initialization would fail with NullPointerException.
        lineHeight = accentStyle.getLineHeight();
        soundEnabled = false;
        actionCode = 1;
        // This depends on lineHeight from the statement above. With a line height of 10, the
        // result is 10; with 12, it is 8 (100 / 12 truncates from 8.33).
        ROOM_ROWS = 100 / lineHeight;
        frameData = null;
        frameIds = null;
        // The three-entry arrays are created here in the same order their fields are declared. All
        // booleans start false and all numbers start at 0.
        channelMuted = new boolean[3];
        channelVolume = new int[3];
        channelMode = new byte[3];
        channelPitch = new int[3];
        channelPan = new int[3];
        channelActive = new boolean[3];
        channelTimer = new int[3];
        cycleB = 7;
        // After this line, dialSize's four zeros and the cursor's -1 values set the starting state
        // until other code changes them.
        dialSize = new int[4];
        cursorX = -1;
        cursorY = -1;
        paintNeeded = false;
        // The five-entry arrays are allocated here, and their elements start at 0.
        bubbleX = new int[5];
        bubbleY = new int[5];
        hits = new int[5];
        bestTimes = new int[5];
        // These two flags are set to true after everything else is allocated. The order does not
        // matter for them, because nothing in the block reads them.
        leftPressed = true;
        bonusUnlocked = true;
        Object o = null;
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
}
