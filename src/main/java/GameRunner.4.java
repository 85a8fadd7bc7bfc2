/*
 * Runs a game's reading screens and scripted scenes on a Canvas: a journal viewer that pages and
 * scrolls wrapped text, a map view panned by key flags, and per-scene scripts chosen by direction.
 * The booleans dirty, downPressed, dirty2, flagJump, hintShown and advanceFlag are read as key
 * states by updateStory and updateCamera. Each script calls clearFlags first and then sets some of
 * these flags itself to play input for the player. A script reads its step from
 * itemFlags[direction], waits on frameTick measured against startTick or elapsed, and moves on
 * through advanceScriptStep. changeState switches to a dialog state (12) or back to state 1.
 */
import javax.microedition.lcdui.Canvas;

public final class GameRunner extends Canvas implements Scene, Runnable {

    public int[] bounds;
    private SceneLoader controller;

    public static FontUtil currentScreen;
    public static FontUtil accentStyle;
    private static int frameCounter3;
    private static int offsetY;
    private static boolean blinkPhase;
    private boolean running;
    private boolean dirty;
    private boolean downPressed;
    private boolean dirty2;
    private boolean flagJump;
    private boolean hintShown;
    private boolean flagMenu;
    private boolean abortRequested;
    private boolean advanceFlag;
    /**
     * Set to 60 just before every scripted switch to dialog state 12.
     */
    private int cursorX2;
    private int frameTick;
    private int startTick;
    private int elapsed;
    private byte direction;
    /**
     * Indexed by direction; holds the current step of that scene's script.
     */
    private byte[] itemFlags;
    private int anchorTick;
    /**
     * Number of text rows on screen; scrolling stops once the last row fits, at lineCount -
     * ROOM_ROWS.
     */
    private static final int ROOM_ROWS;
    private boolean needsRedraw;
    /**
     * Wrapped rows of the journal page now shown; lineCount mirrors its length.
     */
    private String[] labels;
    /**
     * Journal page, kept between 1 and 4 by the bounds checks in updateStory.
     */
    private int pageIndex;
    private String title;
    private int ammo2;
    private int lineCount;
    private int cursorY3;
    private int coins;
    private int currentLine;
    private int enemyCount;
    private int bulletCount;
    private boolean hasMoreLines;
    private int linePadding;
    int frameCounter;
    /**
     * cameraX3 and cameraY pan the map view; updateCamera clamps them against the level's edges.
     */
    private static int cameraX3;
    private static int cameraY;
    private int colorIndex;
    private int baseX;
    private int baseY;
    private static int encodedLength;
    private static int cameraX;
    private static int cycleB;
    private int actorType;
    private int playerX;
    private int menuX;
    private byte levelIndex;
    private byte worldIndex;
    /**
     * Horizontal scroll of the scripted scenes, eased by updateOffset and read back when
     * converting cursorX to a scene position.
     */
    private int cameraX2;
    /**
     * Screen x of the scripted figure; scenes move it opposite to cameraX2 so that its scene
     * position holds, and set it to -1 when they end.
     */
    private static int cursorX;
    private static int cursorY;
    /**
     * Item type per inventory slot; only the first dataLength entries are searched.
     */
    private byte[] itemTypes;
    private int dataLength;
    private int selectedSlot;
    /**
     * Pixel position of selectedSlot in the item bar, 40 per slot.
     */
    private int anchorX;
    /**
     * Scene position (cursorX + cameraX2) and cursorY saved when the puppet scene ends.
     */
    private int savedX;
    private int savedY2;
    private int alertStart;
    private boolean alertMode;
    public static boolean bonusUnlocked;


    /**
     * Scrolls the journal with dirty/downPressed, leaves it after frame 50 on hintShown or
     * advanceFlag, and pages with flagJump/dirty2 when the selected item is type 20. A page is
     * shown only while its flag in LevelData.flags is negative: page 1 uses flag 20, page 2 flag
     * 43, page 3 flag 48, page 4 any of flags 56 to 60. Otherwise pageIndex is stepped on until it
     * reaches a shown page.
     */
    private void updateStory() {
        // Up wins over down when both flags are set; currentLine never drops below 0.
        if (dirty) {
            if (currentLine > 0) {
                currentLine--;
            }
        } else if (downPressed
                && currentLine < lineCount - ROOM_ROWS) {
            currentLine++;
        }

        if ((hintShown || advanceFlag)
                && frameCounter > 50) {
            // anchorTick is reset to -1 here and every time a new page's text is loaded.
            anchorTick = -1;

            // Any of flags 56 to 60 still negative means the puzzle pieces are not all in hand, so
            // a one-time hint is shown and bonusUnlocked is cleared to stop it repeating.
            if (bonusUnlocked
                    && (LevelData.flags[56] < 0 || LevelData.flags[57] < 0
                    || LevelData.flags[58] < 0 || LevelData.flags[59] < 0 || LevelData.flags[60] < 0)) {
                showDialog("搜集谜题的5部分来解开船的谜题. 查看日志来了解搜集的状态.", -1);
                bonusUnlocked = false;
                changeState((byte) 13);
            } else {
                changeState((byte) 1);
            }
        }

        if (itemTypes[selectedSlot] == 20) {
            // Forward paging stops at page 4; back paging below needs page > 1.
            if (flagJump && pageIndex < 4) {
                pageIndex++;

                switch (pageIndex) {
                    case 2:
                        if (LevelData.flags[43] < 0) {
                            title = "日志";
                            anchorTick = -1;
                            // Each page wraps to 128 minus frameSizes[3] pixels, leaving room for
                            // that sprite beside the text.
                            labels = accentStyle.wrap(("1895年12月23日\n天气: 微风\n"
                                            + "这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.")
                                            .toCharArray(),
                                    128 - SpriteSheet.frameSizes[3]);
                        } else if (LevelData.flags[48] < 0) {
                            title = "日志";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("1895年12月24日\n天气: 多云\n"
                                            + "这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                            // Page 2 skipped: the December 24 entry belongs to page 3, so
                            // pageIndex goes 2 to 3.
                            pageIndex++;
                        } else if (LevelData.flags[56] < 0
                                || LevelData.flags[57] < 0 || LevelData.flags[58] < 0 || LevelData.flags[59] < 0 || LevelData.flags[60] < 0) {
                            title = "船只谜题";
                            showSubtitle("搜集谜题的5部分来解开船的谜题.");
                            // The puzzle page sets only title and a subtitle, so labels keeps the
                            // text already shown and the jump is 2 to 4.
                            pageIndex += 2;
                        } else {
                            // No later page to show, so the page stays where it was.
                            pageIndex--;   // push back to 1
                        }
                        break;

                    case 3:
                        if (LevelData.flags[48] < 0) {
                            title = "日志";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("1895年12月24日\n天气: 多云\n"
                                            + "这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                        } else if (LevelData.flags[56] < 0
                                || LevelData.flags[57] < 0 || LevelData.flags[58] < 0 || LevelData.flags[59] < 0 || LevelData.flags[60] < 0) {
                            title = "船只谜题";
                            showSubtitle("搜集谜题的5部分来解开船的谜题.");
                            pageIndex++;
                        } else {
                            pageIndex--;   // push back to 2
                        }
                        break;

                    case 4:
                        if (LevelData.flags[56] < 0
                                || LevelData.flags[57] < 0 || LevelData.flags[58] < 0 || LevelData.flags[59] < 0 || LevelData.flags[60] < 0) {
                            title = "船只谜题";
                            showSubtitle("搜集谜题的5部分来解开船的谜题.");
                        } else {
                            pageIndex--;   // push back to 3
                        }
                        break;
                }

                // Reset the scroll for the new page; if pageIndex was pushed back, this still
                // restarts the same text at its top.
                lineCount = labels.length;
                currentLine = 0;

            } else if (dirty2 && pageIndex > 1) {
                pageIndex--;

                // Back paging never reaches case 4: from at most 4 the decrement yields 1 to 3.
                switch (pageIndex) {
                    case 1:
                        if (LevelData.flags[20] < 0) {
                            title = "家谱";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("这栋豪宅从1850年开始属于布朗一家.\n"
                                    + "布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n"
                                    + "布朗一家喜欢在圣诞节期间出去旅行.")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                        } else {
                            // Family tree hidden, so the step back is undone and paging stays on
                            // 2.
                            pageIndex++;   // push forward to 2
                        }
                        break;

                    case 2:
                        if (LevelData.flags[43] < 0) {
                            title = "日志";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("1895年12月23日\n天气: 微风\n"
                                            + "这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.")
                                            .toCharArray(),
                                    128 - SpriteSheet.frameSizes[3]);
                        } else {
                            // Falls back to the family tree without checking flag 20.
                            title = "家谱";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("这栋豪宅从1850年开始属于布朗一家.\n"
                                    + "布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n"
                                    + "布朗一家喜欢在圣诞节期间出去旅行.")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                            pageIndex--;   // skip back to 1
                        }
                        break;

                    case 3:
                        if (LevelData.flags[48] < 0) {
                            title = "日志";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("1895年12月24日\n天气: 多云\n"
                                            + "这是个苍白多云的圣诞节前夕. 船开始减速. 大海仍然在怒号着. 厨师已经为我们乘客准备了一道丰盛的圣诞节晚餐. ")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                        } else if (LevelData.flags[43] < 0) {
                            title = "日志";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("1895年12月23日\n天气: 微风\n"
                                            + "这片区域夜晚遭受着西南方的暴风. 有必要考虑一个停驻的地点了.")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                            // With flag 48 not negative but flag 43 negative, the jump is 3 to 2
                            // and the December 23 text shows.
                            pageIndex--;   // skip back to 2
                        } else if (LevelData.flags[20] < 0) {
                            title = "家谱";
                            anchorTick = -1;
                            labels = accentStyle.wrap(("这栋豪宅从1850年开始属于布朗一家.\n"
                                    + "布朗拥有一间工厂. 布朗家的女人都在这个工厂里工作.\n"
                                    + "布朗一家喜欢在圣诞节期间出去旅行.")
                                    .toCharArray(), 128 - SpriteSheet.frameSizes[3]);
                            pageIndex -= 2;   // skip back to 1
                        } else {
                            // Nothing earlier to show, so the page returns to 4.
                            pageIndex++;   // push forward to 4
                        }
                        break;
                }

                // lineCount must follow labels so the scroll bound in the first block uses this
                // page's length.
                lineCount = labels.length;
                currentLine = 0;
            }
        }
    }

    /**
     * Pans the map 3 units per tick while the level's edge stays inside the bounds. Level
     * coordinates are scaled by 1/20 on x only. Left/right need the edge at x > 3 or x < 117,
     * up/down the edge at y > 3 or y + 5 < 67. The level is LevelData.tableIndex[worldIndex] plus
     * an offset index.
     */
    private void updateCamera() {
        if (flagJump) {
            // Horizontal pan is checked first, so flagJump overrides dirty2 in the same tick.
            if (cameraX3 + LevelData.offsetX[LevelData.tableIndex[worldIndex]
                    + LevelData.offsetA]
                    / 20 > 3) {
                cameraX3 -= 3;
            }
        } else if (dirty2
                && cameraX3 + (LevelData.offsetX[LevelData.tableIndex[worldIndex]
                + LevelData.offsetB] + LevelData.widths[LevelData.offsetB])
                / 20 < 117) {
            cameraX3 += 3;
        }

        if (downPressed) {
            if (cameraY + LevelData.offsetY[(LevelData.tableIndex[worldIndex]
                    + LevelData.offsetC)] > 3) {
                cameraY -= 3;
            }
        } else if (dirty && cameraY
                + LevelData.offsetY[LevelData.tableIndex[worldIndex]
                + LevelData.offsetD]
                + 5 < 67) {
            cameraY += 3;
        }
        // hintShown recenters on the current level; advanceFlag leaves the map.
        if (hintShown) {
            centerCamera();
        }
        if (advanceFlag) {
            changeState((byte) 1);
        }
    }

    /**
     * Centres the current level entry at (60, 35); for example offsetX 400 and playerX 200 give
     * cameraX3 = 60 - 600/20 = 30.
     */
    private void centerCamera() {
        cameraX3 = 60 - (LevelData.offsetX[LevelData.tableIndex[worldIndex]
                + levelIndex] + playerX)
                / 20;
        cameraY = 35 - LevelData.offsetY[LevelData.tableIndex[worldIndex]
                + levelIndex];
    }


    /**
     * Selects the scene script for direction; 10 and 11 share one script and any other value
     * returns to state 1.
     */
    private void dispatchPhase() {
        switch (direction) {
            case 0:
                runPhaseOne();
                break;
            case 1:
                runPhaseTwo();
                break;
            case 2:
                runPhaseThree();
                break;
            case 3:
                runPhaseFour();
                break;
            case 4:
                stepIntroScene();
                break;
            case 5:
                stepItemScene();
                break;
            case 6:
                stepRescueScene();
                break;
            case 7:
                stepDoorScene();
                break;
            case 8:
                stepBossScene();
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
     * Eases cameraX2 toward target by a third of the gap each call; for example, 0 toward 90 gives
     * 30, 50, 63. Integer division stops moving once the gap is under 3. It then derives the start
     * offsets of two tiled backgrounds from the scroll: with tile size 16 and cameraX2 20, -20 %
     * 16 - 16 = -20, so drawing starts up to one tile before the left edge.
     */
    private void updateOffset(int target) {
        cameraX2 += (target - cameraX2) / 3;
        frameCounter3 = -cameraX2 % SpriteSheet.frameSizes[110] - SpriteSheet.frameSizes[110];
        offsetY = -cameraX2 % SpriteSheet.frameSizes[11] - SpriteSheet.frameSizes[11];
        // blinkPhase flips every frameSizes[11] pixels of scroll, by the parity of the tile index.
        blinkPhase = (cameraX2 / SpriteSheet.frameSizes[11]) % 2 == 0 ? true : false;
    }

    // ---------------------------------------------------------------
    // Scripted scene steps for directions 0-3
    // ---------------------------------------------------------------

    private void runPhaseOne() {
        // Scripted opening scene: holds keys for the player, pans to a slot, runs dialog steps,
        // swaps in a weapon, and ends in state 1. Steps that return right after advanceScriptStep
        // do nothing more this tick.
        clearFlags();

        switch (itemFlags[direction]) {
            case 0:
                // Both flags for the first 3 ticks, then only dirty2 up to tick 10, and the slot
                // is started (state 1).
                if (frameTick - startTick < 3) {
                    dirty = true;
                    dirty2 = true;
                    return;
                } else if (frameTick - startTick < 10) {
                    dirty2 = true;
                    return;
                } else {
                    LevelData.slotStates[LevelData.slotIndex[levelIndex]] = 1;
                    advanceScriptStep();
                }
                break;
            case 1:
                // Pans so the slot sits 50 pixels in from the left edge, never scrolling past 0;
                // it waits until the slot's state becomes 2.
                updateOffset(max(
                        LevelData.slotValues[LevelData.slotIndex[levelIndex]] - 50, 0));
                if (LevelData.slotStates[LevelData.slotIndex[levelIndex]] == 2) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 2:
                // Every dialog step follows this order: set cursorX2, enter state 12, queue the
                // text, then advance so that returning to the scene resumes at the next step.
                cursorX2 = 60;
                changeState((byte) 12);
                showDialog("安娜, \" 哎哟!\"", 13);
                advanceScriptStep();
                return;
            case 3:
                cursorX2 = 60;
                changeState((byte) 12);
                showDialog("从恶魔手中逃离, 现在使用武器, 否则你会死去!", 13);
                advanceScriptStep();
                return;
            case 4:
                cursorX2 = 60;
                changeState((byte) 12);
                showDialog("按5号键从恶魔手里逃脱.", 13);
                advanceScriptStep();
                return;
            case 5:
                // While actorType is 3, hintShown is pressed on even ticks only; any other actor
                // type ends the step.
                if (actorType == 3) {
                    if (frameTick % 2 == 0)
                        hintShown = true;
                } else {
                    advanceScriptStep();
                    return;
                }
                break;
            case 6:
                cursorX2 = 60;
                changeState((byte) 12);
                showDialog("按 *号键 和 #号键在物品栏中移动.", -1);
                advanceScriptStep();
                return;
            case 7:
                cursorX2 = 60;
                changeState((byte) 12);
                showDialog("按0号键选择一种武器来对付恶魔.", -1);
                // The extra frameTick++ shifts the tick count used by later waits.
                frameTick++;
                advanceScriptStep();
                return;
            case 8: // swap the first item of type 23 for type 25
                // Only the first type 23 item is swapped; if none exists nothing changes and the
                // step still advances. flags[25] is negated along with the swap.
                for (int i = 0; i < dataLength; i++) {
                    if (itemTypes[i] == 23) {
                        LevelData.flags[25] = (byte) -LevelData.flags[25];
                        itemTypes[i] = 25;
                        selectedSlot = i;
                        anchorX = selectedSlot * 40;
                        break;
                    }
                }
                advanceScriptStep();
                return;
            case 9:
                if (frameTick - elapsed > 10) {
                    cursorX2 = 60;
                    changeState((byte) 12);
                    showDialog("武器, 吊环, 将会在一定的时间后从天花板上掉下.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 10:
                // flagJump for 4 ticks, then dirty2 and advanceFlag together for one tick.
                if (frameTick - elapsed < 4) {
                    flagJump = true;
                } else {
                    dirty2 = true;
                    advanceFlag = true;
                    advanceScriptStep();
                    return;
                }
                break;
            case 11:
                if (frameTick - elapsed < 2)
                    flagJump = true;
                // Waits for the slot's state to reach 5.
                if (LevelData.slotStates[LevelData.slotIndex[levelIndex]] == 5) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 12:
                updatePlayer(false);
                if (frameTick - elapsed > 6) {
                    cursorX2 = 60;
                    changeState((byte) 12);
                    showDialog("在一个地点只能使用一种武器.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 13:
                // Never advances, so re-entering the scene repeats this ending step.
                hasMoreLines = false;
                changeState((byte) 1);
                break;
        }
    }

    /**
     * Scripted meeting scene: walks the figure, pans the camera onto the player, shows a line,
     * then runs the figure off the right edge.
     */
    private void runPhaseTwo() {
        clearFlags();
        switch (itemFlags[direction]) {
            case 0:
                if (frameTick - startTick < 5) {
                    flagJump = true;
                    // Moves the figure by cycleB per tick while flagJump is held.
                    cursorX -= cycleB;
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
                if (abs(target - cameraX2) < 3) {
                    advanceScriptStep();
                }
                // Shifts cursorX by the same amount updateOffset adds to cameraX2, so the figure
                // keeps its scene position.
                cursorX -= (target - cameraX2) / 3;
                updateOffset(target);
            }
            break;
            case 2:
                cursorX2 = 60;
                changeState((byte) 12);
                showDialog("安娜, \"嘿, 女孩! 你能告诉我怎么离开这里吗?\"", 13);
                advanceScriptStep();
                return;
            case 3:
                advanceScriptStep();
                break;
            case 4:
                SpriteSheet.advanceFrame(37, false);
                // Alternates 6 and 3 pixels per tick by the parity of sprite 37's frame flags,
                // until the sprite's left edge passes x 176.
                cursorX += ((SpriteSheet.frameFlags[37] % 2 == 0) ? 6 : 3);
                if (cursorX - SpriteSheet.frameWidths[37] > 176) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 5:
                hasMoreLines = false;
                if (frameTick - elapsed > 10) {
                    cursorX = -1;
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
    private void runPhaseThree() {
        clearFlags();

        switch (itemFlags[direction]) {
            case 0:
                // The first hint waits more than 5 ticks from startTick; the later ones wait more
                // than 20 ticks from elapsed.
                if (frameTick - startTick > 5) {
                    cursorX2 = 60;
                    changeState((byte) 12);
                    showDialog("按 *号键 和 #号键在物品栏中移动.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 1:
                if (frameTick - elapsed > 20) {
                    cursorX2 = 60;
                    changeState((byte) 12);
                    showDialog("按0号键选择一种武器来对付恶魔.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 2:
                if (frameTick - elapsed > 20) {
                    cursorX2 = 60;
                    changeState((byte) 12);
                    showDialog("武器, 摇摆之斧, 将会在一定的时间后摆动.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 3: // select the first item of type 33
                hasMoreLines = false;
                // Selects the first type 33 item if any; without one the selection is unchanged
                // but advanceFlag is still pressed.
                for (int i = 0; i < dataLength; i++) {
                    if (itemTypes[i] == 33) {
                        selectedSlot = i;
                        anchorX = selectedSlot * 40;
                        break;
                    }
                }
                advanceFlag = true;
                advanceScriptStep();
                return;
            case 4:
                if (frameTick - elapsed > 20) {
                    cursorX2 = 60;
                    changeState((byte) 12);
                    showDialog("在一个地点只能使用一种武器.", -1);
                    advanceScriptStep();
                    return;
                }
                break;
            case 5:
                // Unlock, clear hasMoreLines, set cursorX to -1 and change state, in that order,
                // before returning.
                unlockFlag(24);
                hasMoreLines = false;
                cursorX = -1;
                changeState((byte) 1);
                return;
            default:
                changeState((byte) 1);
                break;
        }
    }

    private void runPhaseFour() {
        // Scripted puppet scene: a line of dialog, a pan to the player, a scroll back with the
        // figure walking, two timed alert starts, then saving the figure's position and picking up
        // item 14.
        clearFlags();
        switch (itemFlags[direction]) {
            case 0:
                showDialog("安娜, \"哦, 上帝! 这里悬挂着这么多木偶! \"", 13);
                cursorX2 = 60;
                changeState((byte) 12);
                advanceScriptStep();
                return;
            case 1:
            {
                hasMoreLines = false;
                // Aims the scroll so the player sits 30 pixels in from the right of a 176-wide
                // view: player x minus 146.
                int target = playerX - 176 + 30;
                cursorX -= (target - cameraX2) / 3;
                updateOffset(target);

                // Allows a gap of exactly 3 as done, one pixel looser than the meeting scene.
                if (abs(target - cameraX2) <= 3) {
                    advanceScriptStep();
                    return;
                }
            }
            break;
            case 2:
                // Scrolls back by cycleB per tick, clamped at 0, and recomputes the background
                // offsets inline the same way updateOffset does.
                cameraX2 -= cycleB;
                cameraX2 = max(cameraX2, 0);
                frameCounter3 = -cameraX2 % SpriteSheet.frameSizes[110] - SpriteSheet.frameSizes[110];
                offsetY = -cameraX2 % SpriteSheet.frameSizes[11] - SpriteSheet.frameSizes[11];
                blinkPhase = (cameraX2 / SpriteSheet.frameSizes[11]) % 2 == 0 ? true : false;

                SpriteSheet.advanceFrame(37, false);
                // cursorX gains cycleB - 2 while cameraX2 loses cycleB, so unless clamped the
                // figure's scene position moves left 2 per tick.
                cursorX = cursorX - 2 + cycleB;

                dirty2 = true;
                if (frameTick - elapsed > 20) {
                    advanceScriptStep();
                    // alertMode is set after advanceScriptStep; alertStart is first set in the
                    // next step.
                    alertMode = true;
                    return;
                }
                break;
            case 3:
                if (frameTick - elapsed > 2) {
                    advanceScriptStep();
                    alertStart = frameTick;
                    return;
                }
                break;
            case 4:
                // Fires once, when exactly 4 ticks have passed, restarting the alert.
                if (frameTick - elapsed == 4) {
                    alertStart = frameTick;
                    alertMode = true;
                }
                if (frameTick - elapsed > 10) {
                    advanceScriptStep();
                    return;
                }
                break;
            case 5: // remember the position, then leave the scene
                dirty2 = true;
                if (frameTick - elapsed > 5) {
                    // Records the scene position before cursorX is set to -1, so it must come
                    // first.
                    savedX = cursorX + cameraX2;
                    savedY2 = cursorY;
                    cursorX = -1;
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
}
