/*
 * Handles room changes and inventory use for a Canvas game screen that is also a Scene and a
 * Runnable. enterRoom takes the player through a door entry. It stamps the tick on the room being
 * left, switches floor for staircase entries, and fires one-shot story events. It then rebuilds
 * the per-actor arrays of the new room and places the player at the entry's centre.
 * updateSlotScroll reads one-frame input flags to move the inventory cursor or use the selected
 * item, and eases the scroll offset. useItem acts on the item's kind against the entry that
 * cameraY2 points at, and closes the inventory gap when an item is used up; most shared state sits
 * in the static LevelData and SpriteSheet tables.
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
    private boolean dirty2;
    private boolean flagMenu;
    private boolean abortRequested;
    private boolean advanceFlag;
    public static boolean soundEnabled;
    private int cursorX2;
    private int frameTick;
    public static byte actionCode;
    public static byte difficulty;
    /**
     * Per-event markers; enterRoom fires the events for indexes 10, 11 and 13 only while the entry
     * here is -1.
     */
    private byte[] itemFlags;
    private int animBase;
    private int anchorTick;
    private static final int ROOM_ROWS;
    private boolean needsRedraw;
    private int pageIndex;
    private String title;
    private int ammo2;
    private int lineCount;
    private boolean hasMoreLines;
    private boolean musicOn;
    private int baseX;
    private int baseY;
    private static String overlayText;
    /**
     * Count returned by SpriteSheet.encodeText for the room caption held in frameData and
     * frameIds.
     */
    private static int encodedLength;
    /**
     * Caption buffer, reallocated only when the caption length changes and reused otherwise.
     */
    private static byte[] frameData;
    /**
     * Per-actor arrays, indexed by the actor's position inside the current room's range
     * itemStart[levelIndex]..itemStart[levelIndex + 1].
     */
    private static int[] frameIds;
    private static boolean[] channelMuted;
    private static int[] channelVolume;
    private static byte[] channelMode;
    private static boolean failed2;
    /**
     * Reused in enterRoom to hold the number of actors in the new room, not a position.
     */
    private static int cameraX;
    private static int[] channelPitch;
    private static int[] channelPan;
    private static int[] channelTimer;
    /**
     * Tick set ten frames ahead when a kind 26 item is used on an actor.
     */
    private static int alertUntil;
    private int actorType;
    /**
     * Raised by kind 13 items in steps of 50 and capped at 100, so 70 becomes 100 rather than 120.
     */
    private int ammo;
    private int deadlineTick;
    private int playerX;
    private int playerY;
    private int shotCount;
    private int savedY;
    private int animTimer;
    private int cameraY2;
    private static int cursorX;
    private static int cursorY;
    private static int doorCenterX;
    private static int frameCounter2;
    /**
     * Room within the current floor; together with roomOffsets[worldIndex] it gives the flat index
     * into LevelData.roomState.
     */
    private byte levelIndex;
    /**
     * Floor number 0, 1 or 2; only the staircase entries in enterRoom change it.
     */
    private byte worldIndex;
    private byte buttonMask;
    /**
     * Inventory slots holding item ids; used slots stay packed at the front, dataLength counts
     * them, and a trailing freed slot holds -1.
     */
    private byte[] itemTypes;
    private int dataLength;
    private int selectedSlot;
    /**
     * Target scroll offset, always selectedSlot * 40, so slot 3 maps to 120.
     */
    private int anchorX;
    /**
     * Current scroll offset, moved toward anchorX a little each call of updateSlotScroll.
     */
    private int anchorY;
    /**
     * Charges of the kind 13 item; the item is only removed once this reaches zero.
     */
    private byte cooldown;
    private boolean alertMode;
    /**
     * Six draw slots; enterRoom keeps indexes below actorCount + 3 and sets the rest to -1.
     */
    private int[] drawOrder;
    public static boolean leftPressed;
    private boolean finished;
    /**
     * These three values feed the check at the top of useItem; any mismatch makes every item do
     * nothing.
     */
    private static String[] lookupKeys;
    private static long checkOffset;
    private static long checksumSeed = -1249893607;

    /**
     * Called with an entry key whose data names the destination room (arrow); the steps are
     * ordered so the old room's tick is saved before the level changes and the new room's tick is
     * read before it is overwritten.
     */
    private void enterRoom(int key) {
        cameraY2 = -1;
        failed2 = false;
        DisplayHolder.reset();
        hasMoreLines = false;
        short roomId = SpriteSheet.entryStart[key];
        byte arrow = SpriteSheet.entryData[roomId + 1];
        // Stamps the room being left with the current tick, using levelIndex and worldIndex before
        // they change.
        LevelData.roomState[levelIndex + LevelData.roomOffsets[worldIndex]] = frameTick;
        // Stairs between floors switch the world and the landing room
        if (worldIndex == 0 && arrow == 25) {
            buttonMask = 0;
            worldIndex = 1;
            levelIndex = 1;
            loadLevel(worldIndex);
        } else if (worldIndex == 1 && arrow == 24) {
            buttonMask = 1;
            worldIndex = 0;
            levelIndex = 12;
            loadLevel(worldIndex);
        } else if (worldIndex == 1 && arrow == 57) {
            buttonMask = 1;
            worldIndex = 2;
            levelIndex = 0;
            loadLevel(worldIndex);
        } else if (worldIndex == 2 && arrow == 56) {
            levelIndex = 14;
            buttonMask = 2;
            worldIndex = 1;
            loadLevel(worldIndex);
        }
        // On the third floor every row flag of that floor is set and the first roomStatus entries
        // are cleared, one per row.
        if (worldIndex == 2) {
            int sr = LevelData.rowStart[worldIndex];
            int j = 0;
            for (; sr < LevelData.rowStart[worldIndex + 1]; sr += 1, j += 1) {
                LevelData.rowFlags[LevelData.rowStart[worldIndex]+j] = true;
                LevelData.roomStatus[j] = 0;
            }
        }
        // One-shot events: each fires only while its marker or status still allows it, and most
        // set finished after selecting the event's item.
        if (worldIndex == 0 && arrow == 13 && LevelData.roomStatus[LevelData.itemStart[7]] != 5) {
            selectItem((byte) 9);
            finished = true;
        } else if (worldIndex == 1 && arrow == 43 && itemFlags[10] == -1) {
            selectItem((byte) 10);
            finished = true;
        } else if (worldIndex == 2 && arrow == 65 && itemFlags[11] == -1) {
            lockFlag(65);
            selectItem((byte) 11);
            finished = true;
        } else if (worldIndex == 2 && arrow == 66 && leftPressed) {
            showDialog("\u5B89\u5A1C, \"\u54E6, \u4E0A\u5E1D! \u8FD9\u91CC\u60AC\u6302\u7740\u8FD9\u4E48\u591A\u6728\u5076! \"", 13);
            changeState((byte) 13);
            hasMoreLines = true;
            leftPressed = false;
        } else if (worldIndex == 2 && arrow == 67 && itemFlags[13] == -1) {
            // The cursor is placed only if either coordinate is still -1: at half the room width
            // and row 149, and copied into doorCenterX and frameCounter2.
            if (cursorX == -1 || cursorY == -1) {
                cursorX = LevelData.roomWidth[levelIndex] / 2;
                doorCenterX = cursorX;
                cursorY = 149;
                frameCounter2 = cursorY;
            }
            selectItem((byte) 13);
            finished = true;
            lockFlag(67);
        }
        // The destination room is taken from the entry, so it overrides any levelIndex set by the
        // staircase branches above.
        levelIndex = LevelData.roomLevelOf[arrow];
        // Number of actors in the new room, for example itemStart values 10 and 12 give 2. With 2
        // actors, drawOrder keeps 0..4 and only index 5 becomes -1.
        cameraX = LevelData.itemStart[levelIndex + 1] - LevelData.itemStart[levelIndex];
        for (int i = 0; i < 6; i += 1) {
            drawOrder[i] = (i < cameraX + 2 + 1) ? i : -1;
        }
        // Passes the ticks elapsed since this room was last left, or 0 on a first visit when the
        // stored tick is still 0; this must run before the stamp further down.
        restoreEnemies(((LevelData.roomState[levelIndex + LevelData.roomOffsets[worldIndex]]) == 0) ?
                (0) : (frameTick - LevelData.roomState[levelIndex + LevelData.roomOffsets[worldIndex]]));
        int r = LevelData.itemStart[levelIndex];
        int j = 0;
        for (; r < LevelData.itemStart[levelIndex + 1]; r += 1, j += 1) {
            // Only actors with a status of 3 or less are reset and sent back to their start
            // position; status 4 and above stays as it was.
            if (LevelData.roomStatus[r] <= 3) {
                LevelData.roomStatus[r] = 0;
                channelTimer[j] = 0;
                channelPitch[j] = LevelData.itemX[r];
                channelPan[j] = LevelData.itemY[r];
            }
        }
        // Only the second floor rerolls actor modes on every entry.
        if (worldIndex == 1) initItemStates();
        playerX = LevelData.roomCenterX[arrow];
        playerY = LevelData.roomCenterY[arrow];
        // The caption number is floor * 100 + room, with both counted from 1: worldIndex 1 and
        // levelIndex 4 give 205.
        overlayText = new StringBuffer().append("\u623F\u95F4").append((worldIndex + 1) * 100 + levelIndex + 1).toString();
        // A room state of 0 means the room is entered for the first time
        if (LevelData.roomState[levelIndex + LevelData.roomOffsets[worldIndex]] != 0) {
            baseX = 2;
            baseY = frameTick + 40;
        } else {
            // baseX marks a first visit (1) or a return (2); both set baseY to a deadline 40 ticks
            // from now.
            baseX = 1;
            baseY = frameTick + 40;
            int len = overlayText.length();
            if (frameData == null || frameData.length != len) {
                frameData = new byte[len];
                frameIds = new int[len];
            }
            encodedLength = SpriteSheet.encodeText(Config.fontData, Config.fontMap, overlayText,
                    frameData, frameIds);
            // The first visit to room 105 also fires an event.
            if ((worldIndex + 1) * 100 + levelIndex + 1 == 105) {
                selectItem((byte) 0);
                finished = true;
            }
        }
        // Stamps the new room so its elapsed time can be measured on a later entry.
        LevelData.roomState[levelIndex + LevelData.roomOffsets[worldIndex]] = frameTick;
        clearAttack();
        // Both marks are set one tick in the past, so neither counts as pending after the room
        // change.
        anchorTick = frameTick - 1;
        deadlineTick = frameTick - 1;
        updateOffset(true);
        // musicOn is a one-shot flag, cleared before the dialog so the message appears on a single
        // entry only.
        if (musicOn) {
            musicOn = false;
            showDialog("\u8981\u4FDD\u5B58\u6E38\u620F\u72B6\u6001, \u9009\u62E9\u4FDD\u5B58\u4E4B\u4E66, \u7136\u540E\u63090\u53F7\u952E.", 30);
            changeState((byte) 13);
            finished = true;
        }
        // Action code 13 clears the caption deadline set above.
        if (actionCode == 13) {
            baseY = -1;
        }
    }

    /**
     * Sets a mode for each actor in the current room: levels 3, 8 and 13 always use mode 2, others
     * pick 1 or 2 with even odds via randomBelow(2). Every actor's muted flag and volume are
     * reset.
     */
    private void initItemStates() {
        for (int i = 0; i < LevelData.itemStart[levelIndex + 1] - LevelData.itemStart[levelIndex]; i += 1) {
            if ((levelIndex != 3) && (levelIndex != 8) && (levelIndex != 13)) {
                if (SceneLoader.randomBelow(2) != 0) {
                    channelMode[i] = (byte)2;
                    channelMuted[i] = false;
                } else {
                    channelMode[i] = (byte)1;
                    channelMuted[i] = false;
                }
            } else {
                channelMode[i] = (byte)2;
                channelMuted[i] = false;
            }
            channelVolume[i] = 0;
        }
    }

    /**
     * Runs once per frame and consumes the one-frame flags set by input: advanceFlag uses the
     * selected item, while flagMenu and abortRequested move the cursor one slot left or right.
     */
    private void updateSlotScroll() {
        if (advanceFlag) {
            advanceFlag = false;
            if (itemTypes[selectedSlot] != -1) {
                // The scroll offset snaps to the target first, because useItem may shift the slots
                // and move selectedSlot.
                anchorY = anchorX;
                useItem(selectedSlot);
            }
            alertMode = false;
        }
        if (flagMenu) {
            flagMenu = false;
            // The cursor stops at slot 0 on the left and at dataLength - 1 on the right, so
            // pressing past an end changes nothing.
            if (selectedSlot > ((0))) {
                selectedSlot -= 1;
                anchorX = selectedSlot * 40;
            }
            if (itemTypes[selectedSlot] != -1) {
                selectItem(LevelData.itemLabel[itemTypes[selectedSlot]]);
            }
        } else if (abortRequested) {
            abortRequested = false;
            if (selectedSlot < (dataLength - 1)) {
                selectedSlot += 1;
                anchorX = selectedSlot * 40;
            }
            if (itemTypes[selectedSlot] != -1) {
                selectItem(LevelData.itemLabel[itemTypes[selectedSlot]]);
            }
        }
        // Ease the scroll position towards the selected slot
        if (anchorX > anchorY) {
            // The step is a third of the gap but at least one pixel. From 0 toward 80 the offset
            // goes 26, 44, 56, and so on, then moves in single pixels once the gap is below 3, so
            // it always lands on the target exactly.
            anchorY += max((anchorX - anchorY) / 3, (1));
        } else if (anchorX < anchorY) {
            anchorY += min((anchorX - anchorY) / 3, (-1));
        }
    }

    /**
     * Applies the item in the given slot. Most kinds act on the entry that cameraY2 selects from
     * entryTable[worldIndex * 2] and do nothing when cameraY2 is -1; the item is removed only when
     * a branch sets used.
     */
    private void useItem(int slot) {
        // Integrity check; items do nothing if it fails
        if (checksumSeed != (hashString(lookupKeys[15]) - checkOffset)) {
            return;
        }
        // Items are ignored once actorType reaches 3.
        if (actorType >= 3) {
            return;
        }
        boolean used = false;
        // Item kinds are stored as negative numbers, so the switch works on the negated value.
        switch (-LevelData.itemKind[itemTypes[slot]]) {
            case (1):
            case (2):
            case (3): {
                // Keys work on an entry whose first record has type 1, and the key matches when
                // its key type equals the record's data. An entry with an empty record range ends
                // the use at once.
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (SpriteSheet.entryStart[ai + 1] == SpriteSheet.entryStart[ai]) {
                        return;
                    } else if (SpriteSheet.entryType[ri] == 1) {
                        if (LevelData.itemKeyType[itemTypes[slot]] == SpriteSheet.entryData[ri]) {
                            // Opening an entry of kind 18 also records the current tick in
                            // animBase.
                            if (SpriteSheet.entryKind[ai] == 18) {
                                animBase = frameTick;
                            }
                            unlockFlag(SpriteSheet.entryData[ri]);
                            // The opened room's number comes from the entry's second record, in
                            // the same floor * 100 + room form used for captions.
                            byte rl = LevelData.roomLevelOf[SpriteSheet.entryData[SpriteSheet.entryStart[ai] + 1]];
                            showSubtitle(new StringBuffer().append("\u623F\u95F4").append((worldIndex + 1) * 100 + rl + 1).append(" \u5DF2\u6253\u5F00.").toString());
                            used = true;
                            break;
                        } else if ((LevelData.itemKeyType[itemTypes[slot]] == 34) && (SpriteSheet.entryData[ri] == 31)) {
                            showDialog("\u5B89\u5A1C, \"\u94A5\u5319\u4E0D\u5BF9! \u96BE\u9053205\u53F7\u623F\u95F4\u6709\u53E6\u4E00\u6247\u95E8?\"", 13);
                            changeState((byte) 13);
                            break;
                        } else {
                            // A mismatched key only shows a message when the lock's itemLocked
                            // flag is false.
                            if (!LevelData.itemLocked[SpriteSheet.entryData[ri]]) {
                                showSubtitle("\u9501\u4F4F\u7684.");
                            } else break;
                        }
                    } else break;
                }
            }
            break;
            case (4): {
                // Reading a document sets both tick marks to -1 before its text is shown;
                // pageIndex picks which text.
                anchorTick = -1;
                baseY = -1;
                switch (pageIndex) {
                    case (1): {
                        title = "\u5BB6\u8C31";
                        showText("\u8FD9\u680B\u8C6A\u5B85\u4ECE1850\u5E74\u5F00\u59CB\u5C5E\u4E8E\u5E03\u6717\u4E00\u5BB6.\n\u5E03\u6717\u62E5\u6709\u4E00\u95F4\u5DE5\u5382. \u5E03\u6717\u5BB6\u7684\u5973\u4EBA\u90FD\u5728\u8FD9\u4E2A\u5DE5\u5382\u91CC\u5DE5\u4F5C.\n\u5E03\u6717\u4E00\u5BB6\u559C\u6B22\u5728\u5723\u8BDE\u8282\u671F\u95F4\u51FA\u53BB\u65C5\u884C.");
                    }
                    break;
                    case (2): {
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
            case (5):
            case (6):
            case (7): {
                // Kinds 5 to 7 start an attack with the item id instead of being consumed.
                beginAttack(itemTypes[slot]);
            }
            break;
            case (8): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (SpriteSheet.entryType[ri] == 8) {
                        // Only data 0 counts; the second use here grants item 2.
                        if (SpriteSheet.entryData[ri] == 0) {
                            LevelData.itemCount[SpriteSheet.entryData[ri]] += 1;
                            used = true;
                            if (LevelData.itemCount[SpriteSheet.entryData[ri]] == 2) {
                                pickUpItem((byte) 2);
                            }
                        }
                    }
                }
            }
            break;
            case (9): {
                selectItem(LevelData.itemLabel[31]);
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (ai == 108) {
                        used = true;
                        unlockFlag(SpriteSheet.entryData[ri]);
                        byte rl = LevelData.roomLevelOf[SpriteSheet.entryData[SpriteSheet.entryStart[ai] + 1]];
                        showSubtitle(new StringBuffer().append("\u623F\u95F4").append((worldIndex + 1) * 100 + rl + 1).append(" \u5DF2\u6253\u5F00.").toString());
                    }
                }
            }
            break;
            case (10): {
                changeState((byte) 5);
            }
            break;
            case (11): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (ai == 32) {
                        used = true;
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        pickUpItem((byte) 9);
                    }
                }
            }
            break;
            case (12): {
                // Saving is refused on the third floor and the item stays in the inventory because
                // the method returns early.
                if (worldIndex == 2) {
                    showDialog("\u5728\u7B2C3\u5C42\u4E0D\u80FD\u4FDD\u5B58\u6E38\u620F. \u5982\u679C\u4F60\u60F3\u4FDD\u5B58\u6E38\u620F\u8BF7\u53BB\u7B2C2\u5C42.", 30);
                    cursorX2 = frameTick + 40;
                    hasMoreLines = true;
                    return;
                } else {
                    showSubtitle("\u6E38\u620F\u5DF2\u4FDD\u5B58");
                    int ri = LevelData.itemStart[levelIndex];
                    int j = 0;
                    for (; ri < LevelData.itemStart[levelIndex + 1]; ri += 1) {
                        // Any actor in the room with a status below 4 blocks the save, and the
                        // method returns before saveGame.
                        if (LevelData.roomStatus[ri] < 4) {
                            showSubtitle("\u5728\u6709\u6076\u9B54\u7684\u623F\u95F4\u91CC\u662F\u4E0D\u80FD\u4FDD\u5B58\u6E38\u620F\u7684.");
                            return;
                        }
                    }
                    saveGame();
                }
            }
            break;
            case (13): {
                // Healing does nothing at full value and uses up the item only when its last
                // charge is spent.
                if (ammo < 100) {
                    cooldown -= 1;
                    showSubtitle("\u751F\u547D\u503C\u5DF2\u6062\u590D.");
                    ammo = min(100, (ammo + 50));
                    if (cooldown == ((0))) {
                        used = true;
                    }
                }
            }
            break;
            case (15): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (ai == 37) {
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        LevelData.itemCount[SpriteSheet.entryData[ri]] += 1;
                        used = true;
                        // The dialog appears only if flag 27 is not yet set; the flag is then set
                        // either way.
                        if (!LevelData.itemLocked[27]) {
                            showDialog("\u5B89\u5A1C, \" \u4F3C\u4E4E\u9644\u8FD1\u6709\u4E00\u6247\u95E8\u6253\u5F00\u4E86\u7684.\"", 13);
                            changeState((byte) 13);
                        }
                        unlockFlag(27);
                        showSubtitle("\u623F\u95F4" + 201 + "\u5DF2\u6253\u5F00.");
                    }
                }
            }
            break;
            case (16): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (ai == 29) {
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        LevelData.itemCount[SpriteSheet.entryData[ri]] += 1;
                        used = true;
                        pickUpItem((byte) 41);
                        showDialog("\u6076\u9B54\u6728\u5076, \" \u6B7B\u4EA1! \u7F6A\u5B7D\u7684\u611A\u8822\u7684\u89E3\u8131. \u4ECA\u5929\u53BB\u6B7B\u5427! \"", 102);
                        changeState((byte) 13);
                    }
                }
            }
            break;
            case (17):
            case (18):
            case (19): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if ((ai == 8) || (ai == 16) || (ai == 18)) {
                        // Each book belongs on the shelf matching its kind
                        if (SpriteSheet.entryData[ri] == (-LevelData.itemKind[itemTypes[slot]] - 17) + 1) {
                            LevelData.itemCount[SpriteSheet.entryData[ri]] += 1;
                            used = true;
                            LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                            showSubtitle("\u5B89\u5A1C, \" \u73B0\u5728\u770B\u8D77\u6765\u6574\u9F50\u4E86. \"");
                        } else if (LevelData.itemOwned[SpriteSheet.entryData[ri]]) {
                            showSubtitle("\u5B89\u5A1C, \" \u73B0\u5728\u770B\u8D77\u6765\u6574\u9F50\u4E86. \"");
                        } else {
                            showSubtitle("\u5B89\u5A1C,  \" \u8FD9\u672C\u4E66\u4E0D\u5E94\u8BE5\u5728\u8FD9\u91CC. \"");
                        }
                    }
                    // Checked after every use of a book kind. Once shelves 1 to 3 are all owned,
                    // items 6, 7 and 30 are granted and anchorTick is set 120 ticks ahead.
                    if (LevelData.itemOwned[1] && LevelData.itemOwned[2] && LevelData.itemOwned[3]) {
                        pickUpItem((byte) 6);
                        pickUpItem((byte) 7);
                        pickUpItem((byte) 30);
                        showSubtitle("\u6240\u6709\u7684\u4E66\u67B6\u90FD\u5DF2\u7ECF\u6574\u9F50\u4E86.\n\u4F60\u5F97\u5230\u4E86\u94A5\u5319" + 108 + ", \u94A5\u5319" + 113 + "!\n+\u4F60\u5F97\u5230\u4E86\u4E00\u628A\u5200!");
                        anchorTick = frameTick + 120;
                    }
                }
            }
            break;
            case (20): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    // The break for entry 20 leaves the switch with used still false, so this item
                    // is kept after granting items 11 and 12.
                    if (ai == 20) {
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        pickUpItem((byte) 11);
                        pickUpItem((byte) 12);
                        showSubtitle("\u4F60\u5F97\u5230\u4E86\u94A5\u5319" + 204 + ", \u94A5\u5319" + 205 + "!");
                        break;
                    } else if (ai == 44) {
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        pickUpItem((byte) 16);
                    } else break;
                }
            }
            break;
            case (21): {
                showText("1895\u5E7412\u670826\u65E5\n500\u4EBA\u5728\u5723\u8BDE\u8282\u8239\u96BE\u4E2D\u6B7B\u4EA1.\n\n\u8FD9\u8258\u8239, \u53EB\u505A\u5E0C\u671B\u53F7, \u9047\u96BE\u540E\u5FEB\u901F\u7684\u88AB\u6C34\u6DF9\u6CA1, \u8D27\u7269\u88AB\u8F6C\u79FB, \u4E00\u4E9B\u6F02\u6D6E\u5728\u6D77\u9762\u4E0A. ...\u8239\u957F\u548C\u4E58\u5BA2\u5728\u4E00\u8258\u5C0F\u7684\u5212\u8247\u4E0A\u907F\u96BE... \u4F46\u662F\u5B83\u540C\u6837\u4E5F\u6C89\u6CA1\u4E86... 500\u4E2A\u4EBA\u5168\u90E8\u6B7B\u4E86. \u53EA\u6709\u4E00\u4E2A8\u5C81\u5927\u7684\u5973\u5B69\u5E78\u5B58\u4E0B\u6765. ");
                title = "\u62A5\u7EB8";
            }
            break;
            case (22): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (ai == 40) {
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        LevelData.itemCount[SpriteSheet.entryData[ri]] += 1;
                        used = true;
                        unlockFlag(44);
                        showSubtitle("\u623F\u95F4" + 210 + "\u5DF2\u6253\u5F00.");
                        showDialog("\u5B89\u5A1C, \" \u4F3C\u4E4E\u9644\u8FD1\u6709\u4E00\u6247\u95E8\u662F\u5F00\u7740\u7684.\"", 13);
                        changeState((byte) 13);
                        unlockFlag(44);
                    }
                }
            }
            break;
            case (23): {
                if (cameraY2 != -1) {
                    short ai = SpriteSheet.entryTable[worldIndex * 2][cameraY2];
                    short ri = SpriteSheet.entryStart[ai];
                    if (ai == 53) {
                        // Schedules an action with 0x00FFFFFF before showing the dialog with no
                        // numeric argument (-1).
                        scheduleAction((0x00FFFFFF));
                        showDialog("\u6728\u5076\u7684\u6700\u9AD8\u5904\u88AB\u675F\u7F1A\u4F4F\u4E86. \u6728\u5076\u5371\u673A\u6210\u529F\u89E3\u9664.", -1);
                        changeState((byte) 13);
                        LevelData.itemOwned[SpriteSheet.entryData[ri]] = true;
                        LevelData.itemCount[SpriteSheet.entryData[ri]] += 1;
                        used = true;
                        pickUpItem((byte) 55);
                    }
                }
            }
            break;
            case (24): {
                showText("1895\u5E7412\u670824\u65E5\n\u5929\u6C14: \u591A\u4E91\n\u8FD9\u662F\u4E2A\u82CD\u767D\u591A\u4E91\u7684\u5723\u8BDE\u8282\u524D\u5915. \u8239\u5F00\u59CB\u51CF\u901F. \u5927\u6D77\u4ECD\u7136\u5728\u6012\u53F7\u7740. \u53A8\u5E08\u5DF2\u7ECF\u4E3A\u6211\u4EEC\u4E58\u5BA2\u51C6\u5907\u4E86\u4E00\u9053\u4E30\u76DB\u7684\u5723\u8BDE\u8282\u665A\u9910. ");
            }
            break;
            case (25): {
                showText("1895\u5E7412\u670823\u65E5\n\u5929\u6C14: \u5FAE\u98CE\n\u8FD9\u7247\u533A\u57DF\u591C\u665A\u906D\u53D7\u7740\u897F\u5357\u65B9\u7684\u66B4\u98CE. \u6709\u5FC5\u8981\u8003\u8651\u4E00\u4E2A\u505C\u9A7B\u7684\u5730\u70B9\u4E86.");
            }
            break;
            case (26): {
                // Works only on an actor standing close to the player
                for (int s = LevelData.itemStart[levelIndex]; s < LevelData.itemStart[levelIndex + 1]; s += 1) {
                    // The boxes overlap when the horizontal distance is under 40 and the vertical
                    // distance is under 5. A player at (100, 50) reaches an actor at (130, 53) but
                    // not one at (140, 50).
                    if ((playerX - 20 < LevelData.itemX[s] + 20) && (playerX + 20 > LevelData.itemX[s] - 20) && (playerY < LevelData.itemY[s] + 5) && (playerY > LevelData.itemY[s] - 5)) {
                        // Status 4 puts the actor outside the reset in enterRoom and stops it from
                        // blocking saves. Every actor in range is handled, so two close actors
                        // each grant item 8.
                        LevelData.roomStatus[s] = 4;
                        alertUntil = frameTick + 10;
                        used = true;
                        pickUpItem((byte) 8);
                        showDialog("\u9B3C\u9B42, \"\u8C22\u8C22! \u6211\u5E0C\u671B\u6211\u80FD\u5728\u53E6\u4E00\u4E2A\u4E16\u754C\u9047\u5230\u5E03\u6717\u5C0F\u59D0.\"", -1);
                        changeState((byte) 13);
                        hasMoreLines = true;
                    }
                }
            }
            break;
        }
        // A used-up item is removed and the inventory closes the gap
        if (used) {
            int i = slot;
            for (; i < dataLength - 1; i += 1) {
                itemTypes[i] = itemTypes[i + 1];
            }
            itemTypes[i] = -1;
            dataLength -= 1;
            // The cursor steps back one slot after removal, even when a later item has moved into
            // the used slot, so that it stays inside the shorter list.
            if (selectedSlot > 0) {
                selectedSlot -= 1;
                anchorX = selectedSlot * 40;
            }
        }
    }

}
