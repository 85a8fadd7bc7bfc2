/*
 * Runs one frame of the exploration scene on a canvas. tick2 drives a phase machine in actorType
 * that moves the player, tests the player's box against tile-map objects, triggers door, container
 * and puzzle interactions, and advances countdowns and the pickup fly-in animation. Movement
 * refreshes the shared box in dialSize, which findHitItem tests. findHitItem also leaves
 * savedX/savedY2 and, through cameraY2, the hit tile, which showRoomMessage and pickUpItem read
 * later. Game progress lives in the static LevelData flag, item and puzzle arrays, and
 * unlockFlag/lockFlag always change a flag together with its linked flag.
 */
import javax.microedition.lcdui.Canvas;

public final class GameRunner extends Canvas implements Scene, Runnable {
    public int[] bounds;
    private SceneLoader controller;
    public static FontUtil currentScreen;
    public static FontUtil accentStyle;
    private static final int lineHeight;
    private static int frameCounter3;
    private static int offsetY;
    private static boolean blinkPhase;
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
    private int frameTick;
    public static byte actionCode;
    public static byte difficulty;
    private int startTick;
    private byte direction;
    private byte[] itemFlags;
    private int animStart;
    private int barWidth;
    private String[] labels;
    private int pageIndex;
    private String title;
    private int lineCount;
    /**
     * Per-object arrays for the current room in world 1, indexed from the room's first object.
     * channelMode 2 marks objects that wake when the player comes near, channelMuted records that
     * one has woken, and channelVolume counts its wake-up ticks up to one less than the length of
     * animation 1.
     */
    private static boolean[] channelMuted;
    private static int[] channelVolume;
    private static byte[] channelMode;
    /**
     * In the draw-order code this holds the number of room objects: drawOrder entries below it are
     * objects, this value itself stands for the player, one above it for the effect, and anything
     * higher for the cursor.
     */
    private static int cameraX;
    /**
     * Distance in pixels the player moves per tick along each held axis.
     */
    private static int cycleB;
    private int actorType;
    private boolean facingLeft;
    private int ammo;
    private int contrast;
    private int deadlineTick;
    private int playerX;
    private int playerY;
    /**
     * Position before this tick's move, so updateMovement can undo one axis when the new position
     * collides.
     */
    private int initItemStates;
    private int savedY;
    private int menuX;
    private int ammo2;
    private byte levelIndex;
    private byte worldIndex;
    private int attackCount;
    private int animTimer;
    private int animTick;
    private int cameraX2;
    /**
     * Tile id returned by the most recent findHitItem call, or -1 when nothing was hit;
     * showRoomMessage reads it to find the object being examined.
     */
    private int cameraY2;
    /**
     * Player collision box as x, y, width, height in world pixels, filled by updateHitBoxes and
     * tested by findHitItem.
     */
    private static int[] dialSize;
    private static int cursorX;
    private static int cursorY;
    private byte[] itemTypes;
    private int dataLength;
    private int selectedSlot;
    private int anchorX;
    private byte cooldown;
    private int animX;
    private int animY;
    /**
     * Item currently flying toward the inventory bar, or -1 when no pickup animation is running.
     */
    private byte dropItem;
    private int targetX;
    /**
     * Start point of the pickup animation, set by findHitItem to the centre top of the hit
     * object's frame.
     */
    private int savedX;
    private int savedY2;
    private int attackStart;
    private int effectY;
    private int[] drawOrder;
    private boolean cellarFlag;
    private static String[] lookupKeys;
    private static long checkOffset;
    /**
     * Compared against hashString(lookupKeys[3]) minus checkOffset; when they differ, isUnlocked
     * and selectItem refuse to act.
     */
    private static long keyCheck = 337966546;

    private void tick2() {
        resetState();
        // Snapshot taken before any movement this tick; it serves as the revert point for
        // collisions.
        initItemStates = playerX;
        savedY = playerY;
        // Phase 0 waits for a held direction, 1 walks, 2 falls back to 0 once frameTick passes
        // attackStart or returns to walking on a key, 3 runs the countdown, and 5 plays animation
        // 6 and then moves to phase 6.
        switch(actorType) {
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
            if (frameTick > attackStart) {
                enterPhase(0);
            } else if (isUnlocked()) {
                clearAttack();
                barWidth = 0;
                enterPhase(1);
            }
            break;
        case 3:
            updateCountdown();
            break;
        case 5:
            // This runs on every tick that animation 6 is still on its first frame, not only on
            // the first such tick.
            if (SpriteSheet.currentFrame[6] == 0) { scheduleAction(1); }
            if (SpriteSheet.animationDone[6]) {
                enterPhase(6);
                // The done flag is cleared so the next tick does not treat the finished animation
                // as finishing again.
                SpriteSheet.animationDone[6] = false;
            }
            SpriteSheet.animate(6, false);
            break;
        }

        // Checked after the switch, so running out overrides whatever phase the switch picked this
        // tick.
        if (ammo <= 0) {
            enterPhase(5);
            barWidth = 0;
        }

        // In phase 3 updateCountdown has already consumed the flag this tick; in world 2 room 5 it
        // is left set instead of opening a room message.
        if (hintShown && (worldIndex != 2 || levelIndex != 5)) {
            hintShown = false;
            showRoomMessage();
        }

        // The byte is sign-extended on comparison, so the value -1 equals 0xffffffff and means no
        // animation. Each tick the icon covers a quarter of the remaining distance toward 108,188;
        // for example animX 20 moves by (108-20+2)/4 = 22 to 42. It stops once it is within 4
        // pixels vertically, or when a menu or abort is pending.
        if (dropItem != 0xffffffff) {
            int step = (108 - animX + 2) / 4;
            animX += step;
            animY += (188 - animY) / 4;
            if (188 - animY < 4 || flagMenu || abortRequested) { dropItem = -1; }
        }

        if (paused) {
            DisplayHolder.stop();
            controller.changeScene((byte)1);
            leaveGame();
        }
        if (running) {
            DisplayHolder.stop();
            changeState((byte)7);
        }
        animTick++;
        updateAttack();
        centerCamera();
        // Number of frames in animation 1, used as the wake-up length for world 1 objects.
        int span = SpriteSheet.animationStart[2] - SpriteSheet.animationStart[1];
        if (worldIndex == 1) {
            // firstObject gives each room's first object index, so the difference with the next
            // room is this room's object count.
            for (int idx = 0; idx < LevelData.firstObject[levelIndex + 1] - LevelData.firstObject[levelIndex]; idx++) {
                if (LevelData.objectState[LevelData.firstObject[levelIndex] + idx] != 5) {
                    // An object wakes when the player is strictly between 60 pixels left and 55
                    // pixels right of it; for objectX 300 that is 240 < playerX < 355.
                    if (channelMode[idx] == 2 && playerX < LevelData.objectX[LevelData.firstObject[levelIndex] + idx] + 55 && playerX > LevelData.objectX[LevelData.firstObject[levelIndex] + idx] - 60)
                        channelMuted[idx] = true;
                }
                if (channelMuted[idx] && LevelData.objectState[LevelData.firstObject[levelIndex] + idx] != 5) {
                    // A woken object advances one tick at a time, held in state 1. Each object
                    // that has reached span-1 calls updateEnemies, so it can run several times in
                    // one tick.
                    if (channelVolume[idx] < span - 1) {
                        barWidth = -1;
                        channelVolume[idx]++;
                        LevelData.objectState[LevelData.firstObject[levelIndex] + idx] = 1;
                    }
                    if (channelVolume[idx] == span - 1) updateEnemies();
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
        if (worldIndex == 0 && levelIndex == 2 && LevelData.flags[5] && LevelData.objectState[LevelData.firstObject[levelIndex]] != 5) {
            lockFlag(5);
        } else if (worldIndex == 1 && levelIndex == 3 && LevelData.flags[30] && LevelData.objectState[LevelData.firstObject[levelIndex]]  != 5) {
            lockFlag(30);
        } else if (worldIndex == 1 && levelIndex == 8 && LevelData.flags[42] && LevelData.objectState[LevelData.firstObject[levelIndex]] != 5 && LevelData.objectState[LevelData.firstObject[levelIndex] + 1] != 5) {
            lockFlag(43);
            // The value of flag 44 is kept before lockFlag clears it.
            cellarFlag = LevelData.flags[44];
            lockFlag(44);
        } else if (worldIndex == 2 && levelIndex == 3 && LevelData.flags[62] && LevelData.objectState[LevelData.firstObject[levelIndex]] != 5 && LevelData.objectState[LevelData.firstObject[levelIndex] + 1] != 5) {
            // nothing further happens in this room while both objects are active
        } else if (worldIndex == 2 && levelIndex == 5 && actionCode != 6 && actionCode != 12) { updateSlider(); }
    }

    // true when the integrity check passes and a direction key is held
    private boolean isUnlocked() {
        if (keyCheck != hashString(lookupKeys[3]) - checkOffset) { return false; }
        // These are the held directions as updateMovement uses them: dirty2 left, flagJump right,
        // dirty up, downPressed down.
        if (!flagJump && !dirty2 && !dirty && !downPressed) { return false; }
        return true;
    }

    private void updateOffset(boolean immediate) {
        // The target keeps the player 88 pixels from the left edge of a 176-wide view, clamped to
        // the level. For playerX 300 in a 600-wide level this gives min(424, 212) = 212.
        // Non-immediate updates close a third of the gap each call.
        int target = min(LevelData.levelWidth[levelIndex] - 176, max(playerX - 88, 0));
        if (immediate) cameraX2 = target;
        else cameraX2 += (target - cameraX2) / 3;

        // Background tile offsets stay in the range from minus two widths up to minus one width.
        // For width 40 and cameraX2 95: -95 % 40 = -15, minus 40 = -55.
        frameCounter3 = -cameraX2 % SpriteSheet.imageWidth[110] - SpriteSheet.imageWidth[110];
        offsetY = -cameraX2 % SpriteSheet.imageWidth[11] - SpriteSheet.imageWidth[11];
        // Parity of the tile column under the left edge; 95 / 40 = 2, so it is true.
        blinkPhase = cameraX2 / SpriteSheet.imageWidth[11] % 2 == 0;
    }

    /**
     * One bubble-sort pass compares every pair from index 0 to cameraX+1 and its successor, so
     * drawOrder needs cameraX+3 entries. Pairs with an empty -1 slot are skipped. Entries with a
     * larger y move later, so lower sprites draw on top.
     */
    private void sortLayers() {
        for (int index = 0; index < cameraX + 1 + 1; index++) {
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
        if (index < cameraX) return LevelData.objectY[LevelData.firstObject[levelIndex] + index];
        if (index == cameraX) return playerY;
        if (index == cameraX + 1) return effectY;
        return cursorY;
    }

    private void updateCountdown() {
        // Each tick removes 2, and ammo drops on even ticks. Each pending press adds 10, so a
        // press gains a net 8; reaching above 100 ends the countdown, and dropping to 0 clamps it
        // at 1 with barWidth set to 1.
        contrast -= 2;
        if (frameTick % 2 == 0) ammo--;

        if (hintShown) {
            hintShown = false;
            contrast += 10;
            SpriteSheet.animate(5, false);
        }
        setHint(contrast, "", 255);

        if (contrast <= 0) {
            contrast = 1;
            barWidth = 1;
        } else if (contrast > 100) {
            enterPhase(0);
            barWidth = 0;
        }
    }

    private void updateMovement() {
        // Horizontal and vertical steps are tested separately, so a collision on one axis only
        // undoes that axis and the player can slide along obstacles.
        if (dirty2) {
            playerX -= cycleB;
            if (!facingLeft) facingLeft = true;
        } else if (flagJump) {
            playerX += cycleB;
            if (facingLeft) facingLeft = false;
        }

        updateHitBoxes();
        cameraY2 = findHitItem(levelIndex, (worldIndex*2), dialSize, false);
        if (cameraY2 != -1) playerX = initItemStates;
        if (dirty) {
            playerY -= cycleB;
            updateHitBoxes();
        } else if (downPressed) {
            playerY += cycleB;
            updateHitBoxes();
        }

        cameraY2 = findHitItem(levelIndex, (worldIndex*2), dialSize, false);
        if (cameraY2 != -1) playerY = savedY;
        // The flip test uses the frame after the object's first frame as its interaction area,
        // distinct from the solid shape tested above.
        cameraY2 = findHitItem(levelIndex, (worldIndex*2), dialSize, true);
        if (cameraY2 != -1) {
            short s = SpriteSheet.layerObjects[(worldIndex*2)][cameraY2];

            // Only the first action of the object is checked here. A type 1 door whose flag is set
            // is entered only while moving toward it: sprite 18 up, 15 down, 17 right, 16 left.
            if (SpriteSheet.objectActionStart[s] < SpriteSheet.objectActionStart[s + 1]) {
                byte type;
                switch(type = SpriteSheet.actionType[SpriteSheet.objectActionStart[s]]) {
                case 1:
                    if (LevelData.flags[SpriteSheet.actionParam[SpriteSheet.objectActionStart[s]]]) {
                        if ((dirty && SpriteSheet.objectSprite[s] == 18) 
                        || (downPressed && SpriteSheet.objectSprite[s] == 15)
                        || (flagJump && SpriteSheet.objectSprite[s] == 17)
                        || (dirty2 && SpriteSheet.objectSprite[s] == 16))
                            enterRoom(s);
                    }
                    break;
                }
            }
        }

        // Vertical walking is limited to 140..170. Each 2 pixels below 140 widen the horizontal
        // limit by 1; at playerY 160 the player may range from 10 to levelWidth-10.
        playerY = max(140, min(playerY, 170));
        int i1 = (playerY - 140) >> 1;
        playerX = max(20 - i1, min(playerX, LevelData.levelWidth[levelIndex] - 20 + i1));
        updateHitBoxes();
        SpriteSheet.animate(4, false);
        updateScreenPos();
    }

    private final int findHitItem(int room, int layer, int[] box, boolean flip) {
        // Only columns within two tiles of the player are scanned, with hi exclusive; with tile
        // width 16 and playerX 100 that is columns 4 to 7, over every row.
        int lo = max(playerX / SpriteSheet.tileWidth[worldIndex] - 2, 0);
        int hi = min(playerX / SpriteSheet.tileWidth[worldIndex] + 2, LevelData.levelWidth[room] / SpriteSheet.tileWidth[worldIndex]);
        for (int row = 0; row < SpriteSheet.mapRows[worldIndex]; row++) {
            for (int col = lo; col < hi; col++) {
                byte id;
                if ((id = SpriteSheet.tileMap[layer][col + LevelData.tileOffset[room] + row * SpriteSheet.mapColumns[worldIndex]]) == -1)
                    continue; 

                byte kind = SpriteSheet.tileKind[layer][id];
                short s = SpriteSheet.layerObjects[layer][id];                    
                // Only kind 9 tiles whose object kind is 3 are considered. Their position is the
                // tile origin plus the object offset minus the sprite origin.
                if (kind == 9 && SpriteSheet.objectKind[s] == 3) {
                    byte actor = SpriteSheet.objectSprite[s];
                    int py = row * SpriteSheet.tileHeight[worldIndex] + SpriteSheet.objectY[s] - SpriteSheet.spriteOriginY[actor];
                    int px = col * SpriteSheet.tileWidth[worldIndex] + SpriteSheet.objectX[s] - SpriteSheet.spriteOriginX[actor];

                    int frame = SpriteSheet.frames[SpriteSheet.animationStart[actor]] + (flip ? 1 : 0);
                    // Once flag 18 is set, actor 24 uses its third frame, and the flip choice is
                    // ignored.
                    if (actor == 24 && LevelData.flags[18]) frame = SpriteSheet.frames[SpriteSheet.animationStart[actor] + 2];
                    // Skips the object when the chosen frame lies past the end of its animation,
                    // i.e. at or beyond the next animation's first frame.
                    if (frame >= SpriteSheet.frames[SpriteSheet.animationStart[actor + 1]])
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
                    savedX = px + SpriteSheet.frameX[prev] + (SpriteSheet.frameWidth[prev] >> 1);
                    savedY2 = py + SpriteSheet.frameY[prev];

                    return id;
                }
            }
        }

        return -1;
    }

    private void showRoomMessage() {
        int handled = 0;
        // Every action of the examined object is visited. Most types reassign handled, so the
        // fallback line appears unless the later actions also report handling.
        if (cameraY2 != -1) {
            short s = SpriteSheet.layerObjects[(worldIndex*2)][cameraY2];
            for (int i2 = SpriteSheet.objectActionStart[s]; i2 < SpriteSheet.objectActionStart[s + 1]; i2++) {
                byte type;
                switch(type = SpriteSheet.actionType[i2]) {
                case 1:
                     // The door number is (worldIndex+1)*100 + roomNo + 1, with roomNo looked up
                     // from the object's second action parameter; in world 1 with roomNo 4 it
                     // reads 205.
                     byte roomNo = LevelData.roomNumber[SpriteSheet.actionParam[SpriteSheet.objectActionStart[s] + 1]];
                     if (s == 108 && !LevelData.flags[20])
                         showSubtitle(new StringBuffer().append("房间的门").append((worldIndex+1)*100+roomNo+1).append("\n").append("密码丢失了.").toString());
                     else if (s == 112)
                         showSubtitle("202号房的门");
                     else if (s == 113)
                         showSubtitle("113号房的门");
                     else if (s == 144)
                         showSubtitle("301号房的门");
                     else if (s == 145)
                         showSubtitle("215号房的门");
                     else
                         showSubtitle(new StringBuffer().append("房间的门").append((worldIndex+1)*100+roomNo+1).toString());
                     handled = 1;
                     break;
                case 4:
                    // Container actions run only when they are the object's first action. Their
                    // parameters are item ids, and the loop stops after the first successful
                    // pickup, so each examination yields at most one item.
                    if (i2 == SpriteSheet.objectActionStart[s]) {
                        int i3 = 0;
                        do {
                            byte itemId;
                            if ((itemId = SpriteSheet.actionParam[SpriteSheet.objectActionStart[s] + i3]) != -1 && LevelData.itemType[itemId] == 9) {
                                showDialog("安娜, \" 408-562?\"", 13);
                                changeState((byte)13);
                                handled = 1;
                            }
                            if (pickUpItem(itemId)) { handled = 1; break; }
                            i3++;
                        } while(SpriteSheet.objectActionStart[s] + i3 < SpriteSheet.objectActionStart[s + 1]);
                    }
                    break;
                case 6:
                    showSubtitle(LevelData.descriptions[SpriteSheet.actionParam[i2]]);
                    if ((s == 8 && LevelData.solved[1]) || (s == 16 && LevelData.solved[2]) || (s == 18 && LevelData.solved[3]))
                        showSubtitle("安娜, \" 现在看起来整齐了. \"");
                    handled = 1;
                    break;
                case 8:
                    handled = 1;
                    // Puzzle actions are keyed by parameter. A solved puzzle, or parameter 0,
                    // falls back to the default line.
                    if (!LevelData.solved[SpriteSheet.actionParam[i2]]){
                        switch(SpriteSheet.actionParam[i2]) {
                        case 0: handled = 0; break;
                        case 4:
                            animStart = frameTick;
                            // The dialog appears only the first time, since unlockFlag sets flag
                            // 18 right after.
                            if (!LevelData.flags[18]) showDialog("安娜, \" 哎呀! 衣橱移动了!\"\n房间112打开了!", 13);
                            LevelData.attempts[SpriteSheet.actionParam[i2]]++;
                            changeState((byte)13);
                            unlockFlag(18);
                            LevelData.solved[4] = true;
                            break;
                        case 5: showSubtitle("安娜, \" 有什么东西缠在蜘蛛网上了...让我试着切断它.\"");break;
                        case 6: showSubtitle("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");break;
                        case 7: showSubtitle("\"永恒的时刻.\n 用时间来比拟.\"");break;
                        case 8: showSubtitle("安娜, \" 没有这条绳的木偶. \"");break;
                        case 9: showSubtitle("勇士的信念之剑在没有盾之后开始生锈.");break;
                        case 10: showSubtitle("安娜, \" 这个很难打开. 我需要找到其他的东西来撬开它. \"");break;
                        case 11: pickUpItem((byte)40); LevelData.attempts[11]++; LevelData.solved[11] = true; break;
                        // Repeated tries count up: tries 1 and 2 show a hint, try 3 gives item 22,
                        // and try 4 gives item 28 and marks the puzzle solved.
                        case 12: 
                            LevelData.attempts[SpriteSheet.actionParam[i2]]++;
                            if (LevelData.attempts[SpriteSheet.actionParam[i2]] < 3) showSubtitle("它是锁着的! 再试一遍!");
                            else if (LevelData.attempts[SpriteSheet.actionParam[i2]] == 3) pickUpItem((byte)22);
                            else if (LevelData.attempts[SpriteSheet.actionParam[i2]] == 4) { pickUpItem((byte)28); LevelData.solved[12] = true; }
                            break;
                        // Tries 1 and 2 show a hint, try 3 gives item 15, and any later try marks
                        // the puzzle solved without an item.
                        case 14:
                            LevelData.attempts[SpriteSheet.actionParam[i2]]++;
                            if (LevelData.attempts[SpriteSheet.actionParam[i2]] < 3) showSubtitle("这里一定有什么东西! 再试一遍!");
                            else if (LevelData.attempts[SpriteSheet.actionParam[i2]] == 3) pickUpItem((byte)15);
                            else LevelData.solved[14] = true;
                            break;
                        // The first try gives item 34, and the second gives item 32 and solves the
                        // puzzle.
                        case 15:
                            LevelData.attempts[SpriteSheet.actionParam[i2]]++;
                            if (LevelData.attempts[SpriteSheet.actionParam[i2]] == 1) pickUpItem((byte)34);
                            else if (LevelData.attempts[SpriteSheet.actionParam[i2]] == 2) { pickUpItem((byte)32); LevelData.solved[15] = true; }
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
        if (LevelData.itemType[itemIndex] > 0 && dataLength < 30) {
            // cooldown is raised before the branch test, so the first type 13 item sees 1 and gets
            // its own slot, while later ones merge into it.
            if (LevelData.itemType[itemIndex] == 13) cooldown++;
            if (LevelData.itemType[itemIndex] == 4) { title = "家谱"; showDialog("安娜, \"有几页缺失了. \"", 13); changeState((byte)13); }
            // Journal pages (24, 25) and boat-puzzle parts (27) take no new slot. They fly to the
            // last slot that holds a type 4 item, and the bar scrolls there, with slots 40 pixels
            // apart.
            if (LevelData.itemType[itemIndex] == 25 || LevelData.itemType[itemIndex] == 24) {
                pageIndex = LevelData.itemType[itemIndex] == 25 ? 3 : 2;
                dropItem = itemIndex;
                targetX = iconIndexFor(26);
                animX = savedX - cameraX2;
                animY = savedY2;
                LevelData.itemType[itemIndex] = (byte)-LevelData.itemType[itemIndex];
                for (int i1 = 0; i1 < dataLength; i1++) {
                    if (-LevelData.itemType[itemTypes[i1]] == 4) { selectedSlot = i1; }
                }
                title = "日志";
                advanceFlag = true;
                anchorX = selectedSlot * 40;
            } else if (LevelData.itemType[itemIndex] == 27) {
                pageIndex = 4;
                dropItem = itemIndex;
                targetX = iconIndexFor(26);
                animX = savedX - cameraX2;
                animY = savedY2;
                LevelData.itemType[itemIndex] = (byte)-LevelData.itemType[itemIndex];
                for (int i1 = 0; i1 < dataLength; i1++) {
                    if (-LevelData.itemType[itemTypes[i1]] == 4) { selectedSlot = i1; }
                }
                title = "船只谜题";
                advanceFlag = true;
                anchorX = selectedSlot * 40;
            } else if (LevelData.itemType[itemIndex] == 13 && cooldown > 1) {
                dropItem = itemIndex;
                targetX = iconIndexFor(LevelData.itemType[itemIndex]);
                animX = savedX - cameraX2;
                animY = savedY2;
                LevelData.itemType[itemIndex] = (byte)-LevelData.itemType[itemIndex];
                for (int i1 = 0; i1 < dataLength; i1++) {
                    if (-LevelData.itemType[itemTypes[i1]] == 13) { selectedSlot = i1; }
                }
                anchorX = selectedSlot * 40;
            } else {
                if (dropItem != -1) itemTypes[dataLength - 1] = dropItem;
                dropItem = itemIndex;
                targetX = iconIndexFor(LevelData.itemType[itemIndex]);
                animX = savedX - cameraX2;
                animY = savedY2;
                itemTypes[dataLength] = itemIndex;
                selectedSlot = dataLength;
                anchorX = selectedSlot * 40;
                dataLength++;
                LevelData.itemType[itemIndex] = (byte)-LevelData.itemType[itemIndex];
            }

            // The type was negated above, so it is negated back here to pick the message.
            switch(-LevelData.itemType[itemIndex]) {
            case 5: case 6: case 7: case 14:
                showSubtitle(new StringBuffer().append("你得到了一件武器, ").append(LevelData.weaponNames[itemIndex]).append("!").toString());
                break;
            case 1: case 2: case 3: 
                showSubtitle(new StringBuffer().append("你得到了").append(LevelData.itemNames[itemIndex]).append("!").toString());
                break;
            case 4:
                showSubtitle(new StringBuffer().append("你得到了一本破碎的").append(LevelData.itemNames[itemIndex]).append("!").toString());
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
                default: showSubtitle(new StringBuffer().append("你得到了").append(LevelData.itemNames[itemIndex]).append(" 船只谜题!").toString()); break;
                }
                break;
            default:
                showSubtitle(new StringBuffer().append("你得到了").append(LevelData.itemNames[itemIndex]).append("!").toString());
                break;
            }
            return true;
        }

        return false;
    }

    private void updateHitBoxes() {
        // A 25 by 12 box at the feet, reaching 15 pixels behind the facing direction and 10 ahead.
        dialSize[0] = playerX + (facingLeft ? -10 : -15);
        dialSize[1] = playerY - 8;
        dialSize[2] = 25;
        dialSize[3] = 12;
    }

    private void updateScreenPos() {
        short s = SpriteSheet.frames[SpriteSheet.animationStart[4] + SpriteSheet.currentFrame[4]];
        // The current frame's horizontal offset from the sprite origin is mirrored when facing
        // left, giving the frame's world position.
        attackCount = playerX + (facingLeft ? SpriteSheet.spriteOriginX[4] - SpriteSheet.frameX[s] : SpriteSheet.frameX[s] - SpriteSheet.spriteOriginX[4]); 
        animTimer = playerY + SpriteSheet.frameY[s] - SpriteSheet.spriteOriginY[4];

    }

    private static void unlockFlag(int flag) {
        // Plays sound 2 and sets the flag together with its linked flag; lockFlag clears both
        // without a sound.
        DisplayHolder.play(2, false);
        LevelData.flags[flag] = true;
        LevelData.flags[LevelData.linkedFlag[flag]] = true;
    }

    private static void lockFlag(int flag) {
        LevelData.flags[flag] = false;
        LevelData.flags[LevelData.linkedFlag[flag]] = false;
    }

    private void selectItem(byte direction) {
        if (keyCheck != hashString(lookupKeys[3]) - checkOffset) {
            return;
        }

        clearFlags();

        // The parameter shadows the field, so this.direction is needed to store it.
        this.direction = direction;
        itemFlags[this.direction] = 0;
        startTick = frameTick;
        changeState((byte)6);
    }

}
