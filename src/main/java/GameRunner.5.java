/*
 * Drives scripted in-game cutscenes and a scrolling text intro on a J2ME Canvas. Each scene
 * stepper reads a step counter from itemFlags[direction] and runs one branch per call, usually
 * once per frame. Branches move on through advanceScriptStep, which records frameTick in elapsed,
 * so later branches wait for a number of frames measured from that moment. Dialogue branches wrap
 * text through showDialog and switch to state 12; camera-pan branches drive updateOffset toward a
 * target. Finishing a script returns to state 1. tick advances frameTick and scrolls the intro
 * lines.
 */
import javax.microedition.lcdui.Canvas;

public final class GameRunner extends Canvas implements Scene, Runnable {
	public int[] slots;

	private SceneLoader loader;

	public static FontUtil currentScreen;

	public static FontUtil accentStyle;

	private static final int lineHeight;

	private static int frameCounter3;

	private boolean running;

	private boolean dirty;
	private boolean downPressed;
	private boolean dirty2;
	private boolean flagJump;
	private boolean hintShown;
	private boolean advanceFlag;

	public static boolean soundEnabled;

	private int cursorX2;
	private int frameTick;

	public static byte actionCode;

	private int startTick;
	private int elapsed;
	private byte direction;
	/**
	 * Per-script step counters indexed by direction; each scene stepper switches on its own entry,
	 * and advanceScriptStep increments it.
	 */
	private byte[] itemFlags;

	private String[] helpLines;
	private int ammo2;
	private int lineCount;
	private int coins;
	private int currentLine;
	private int enemyCount;
	private int bulletCount;
	private boolean hasMoreLines;
	private int linePadding;
	private static int cameraX3;
	private static int cameraY;
	private int colorIndex;
		private int baseX;

		private int baseY;

	private static int encodedLength;
	private static int cameraX;
	private static int[] channelTimer;
	private static int alertUntil;
	private boolean facingLeft;
	private int playerX;
	private int menuX;
	private byte levelIndex;
	private int attackCount;
	private int cameraX2;
	private static int cursorX;
	private static boolean doorOpen;
	private byte[] itemTypes;
	private int dataLength;
	private int selectedSlot;
	private int anchorX;
	private int savedX;
	private int savedY2;
	private int alertStart;
	private boolean alertMode;
	private int attackEnd;
	private boolean attackActive;
	private boolean finished;
	private static String[] lookupKeys;
	private static long checkOffset;
	private static int checksum2 = -500986963;

		/**
		 * A step counter outside the listed cases sends control straight back to state 1 instead
		 * of stalling.
		 */
		private void stepIntroScene() {
		clearFlags();

		switch (itemFlags[direction]) {
			default :
				changeState((byte) 1);
				break;

			case 0 :
				// The first 5 frames after startTick only set flagJump; after that the counter
				// moves on to the camera pan.
				if (frameTick - startTick < 5) {
					flagJump = true;
				} else
					advanceScriptStep();
				break;

			case 1 :
				// Pans toward a camera target 30 left of the player and steps on once it is within
				// 3 pixels. Subtracting a third of the gap from cursorX keeps the cursor at a
				// steady world position while the camera moves. Example: cameraX2 = 100 and n1 =
				// 130 give a gap of 30, so cursorX drops by 10.
				final int n1 = playerX - 30;
				if (abs(n1 - cameraX2) < 3) {
					advanceScriptStep();
				}

				cursorX -= (n1 - cameraX2) / 3;
				updateOffset(n1);
				break;


			case 3 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					// The second argument is passed through showDialog as a speaker value; -1
					// wraps the text wider.
					showDialog("安娜, \"你是谁? \"",
							13);
					advanceScriptStep();
				}
				break;

			case 4 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog(
							"女孩, \"他们都悲惨溺水身亡了, 他们的尸体带着巨大的悲痛缓缓下沉.",
							56);
					advanceScriptStep();
				}
				break;

			case 5 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("为什么你仍然活着?",
							56);
					advanceScriptStep();
				}
				break;

			case 6 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("这是不公平的! \"",
							56);
					advanceScriptStep();

				}
				break;

			case 2 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog(
							"女孩, \"为什么你还活着?\""
							,
							56
					);
					advanceScriptStep();
				}
				break;
			case 7 :
				if (true) {
					advanceScriptStep();
				}
				break;

			case 8 :
				if (true) {
					hasMoreLines = false;
					// Moves cursorX 6 pixels per frame. After more than 20 frames since the last
					// step it is set to -1 and the next step runs.
					cursorX += 6;

					if (actionCode != 12)
						Sprites.setFlag(37, false);

					if (frameTick - elapsed > 20) {
						cursorX = -1;
						advanceScriptStep();

						scheduleAction(16777215);
					}
				}
				break;
			case 9 :
				// Waits one more frame before ending the script and resetting elapsed for whatever
				// state 1 does next.
				if (frameTick - elapsed > 1)
					if (true) {
						cursorX = -1;
						elapsed = frameTick;
						changeState((byte) 1);
					}
				break;
		}
	}

		private void stepItemScene() {
		clearFlags();

		switch (itemFlags[direction]) {
			default :
				changeState((byte) 1);
				break;

			case 0 :
				// The hint dialogue appears only after more than 10 frames have passed since
				// startTick.
				if (frameTick - startTick > 10) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog(
							"在物品栏中移动选择一个武器按 0号键使用来对付恶魔." ,
							-1);
					advanceScriptStep();
				}
				break;

			case 1 :
				cursorX2 = 60;
				changeState((byte) 12);
				showDialog(
						"死亡陷阱, 陷阱将会在敌人走在上面后触发." ,
						-1);
				advanceScriptStep();
				break;

			case 2 :
				if (true) {
					hasMoreLines = false;

					// Selects the first inventory slot of type 45 among the first dataLength
					// entries. anchorX is 40 pixels per slot, so slot 3 gives 120. If no such item
					// exists, the selection stays as it was.
					for (int i = 0; i < dataLength; i++)
						if (itemTypes[i] == 45) {
							selectedSlot = i;
							anchorX = selectedSlot * 40;
							break;
						}

					elapsed = frameTick;
					// advanceFlag is set together with a fresh elapsed, so the 20-frame waits in
					// steps 3 to 5 are measured from this selection.
					advanceFlag = true;

					advanceScriptStep();
				}
				break;

			case 3 :
				if (frameTick - elapsed > 20)
					if (true)
						advanceScriptStep();
				break;

			case 4 :
				if (frameTick - elapsed > 20)
					if (true) {
						advanceScriptStep();
						// Marks when the attack begins. Step 5 then calls updateAttack on every
						// frame until 20 frames after this step.
						attackEnd = frameTick;
						attackActive = true;
					}
				break;

			case 5 :
				if (frameTick - elapsed < 20)
					updateAttack();
				else if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("你一次只能使用一种武器." ,
							-1);
					// The next dialogue appears only after the demonstration attack window has run
					// out, and flag 56 is unlocked at the same time.
					unlockFlag(56);
					advanceScriptStep();
				}
				break;

			case 6 :
				advanceScriptStep();
				break;

			case 7 :
				if (true) {
					hasMoreLines = false;
					changeState((byte) 1);
				}
				break;
		}
	}

		private void stepRescueScene() {
		clearFlags();
		switch (itemFlags[direction]) {
			default :
				changeState((byte) 1);
				break;

			case 0 :
				if (frameTick - startTick < 10) {
					flagJump = true;
				} else
					advanceScriptStep();
				break;

			case 1 :
				// Same pan as the intro, but the target is clamped at 0 so a player near the left
				// edge never asks for a negative camera position. On arrival this step also enters
				// state 12, with cursorX2 = 10.
				final int n4 = max(0, playerX - 30);
				if (abs(n4 - cameraX2) < 3) {
					cursorX2 = 10;
					changeState((byte) 12);
					advanceScriptStep();
				}

				cursorX -= (n4 - cameraX2) / 3;
				updateOffset(n4);
				break;

			case 3 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("船难所有人都死了...除了我. 我是唯一的幸存者.",
							13);
					advanceScriptStep();

				}
				break;

			case 4 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("对此我是有罪的.",
							13);
					advanceScriptStep();
				}
				break;

			case 5 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("它让我变得消沉, 有时候我甚至不相信我还活在这世上.\"",
							13);
					advanceScriptStep();
				}
				break;

			case 6 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("女孩, \" 我感到惊吓, 孤独和歇斯底里.",
							56);
					advanceScriptStep();
					break;
				}
				break;

			case 7 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("我在结冰的海水里寻找希望.\"",
							56);
					advanceScriptStep();
				}
				break;

			case 8 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("安娜, \" 是...我恢复了在冷水里的记忆.... 突然, 一阵微弱的声音在我附近耳语...\"",
							13);
					advanceScriptStep();
				}
				break;

			case 9 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("安娜,\"你活下来了! 我的女孩! 不要失去希望,你仍然活着!\"",
							13);
					advanceScriptStep();
				}
				break;

			case 10 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("女孩, \" 你最后记住我妈妈的话了吗? ",
							56);
					advanceScriptStep();
				}
				break;


			case 2 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("安娜, \" 15年前, 我是船上的一名乘客, 那艘船叫做希望号." ,
							13);
					advanceScriptStep();
				}
				break;

			case 11 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("乐观点, 珍惜你无价的生活. \"",
							56);
					advanceScriptStep();
				}
				break;

			case 12 :
				if (true) {
					advanceScriptStep();
				}
				break;
			case 13 :
				Sprites.setFlag(37, false);
				// Moves 6 pixels per frame while Sprites.flags[37] is even and 3 while it is odd.
				// After more than 15 frames the dialogue is closed and the script steps on.
				if (Sprites.flags[37] % 2 == 0)
					cursorX += 6;
				else
					cursorX += 3;
				if (frameTick - elapsed > 15) {

					hasMoreLines = false;
					advanceScriptStep();
				}

				break;
			case 14 :
				if (frameTick - elapsed > 20)
					if (true) {
						// The two pickUpItem calls and the subtitle run once, more than 20 frames
						// after the previous step.
						pickUpItem((byte) 46);
						pickUpItem((byte) 51);
						showSubtitle("你得到了2瓶中药试剂.");

						advanceScriptStep();
					}
				break;

			case 15 :
				if (frameTick - elapsed > 20)
					if (true) {
						// Unlocks flag 60, clears the cursor and ends the script.
						unlockFlag(60);
						showSubtitle("房间303已打开.");
						cursorX = -1;
						changeState((byte) 1);
					}
				break;
		}
	}

		private void stepDoorScene() {
		clearFlags();

		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				// Picks the side from which the cursor enters, from where the player stands in the
				// level. With a width of 400, a player left of 100 sets flagJump and faces right,
				// and a player right of 300 sets dirty2 and faces left. In the middle
				// quarter-to-three-quarters band facingLeft keeps its previous value.
				if (playerX < LevelData.widths[levelIndex] / 4) {
					flagJump = true;
					facingLeft = false;
				} else if (playerX > LevelData.widths[levelIndex] / 4 * 3) {
					dirty2 = true;
					facingLeft = true;
				}
				if (frameTick - startTick > 2) {
					advanceScriptStep();
				}
				break;

			case 1 :
				// Places the cursor just outside the 0..176 span on the side given by facingLeft,
				// offset by Sprites.values[37].
				cursorX = facingLeft
						? -Sprites.values[37]
						: 176 + Sprites.values[37];
				advanceScriptStep();
				break;

			case 2 :
				Sprites.setFlag(37, false);
				// Moves 6 pixels per frame toward the player and stops once the cursor's world
				// position (cursorX + cameraX2) is within 55 of playerX.
				cursorX += facingLeft ? 6 : -6;
				if (abs(playerX - (cursorX + cameraX2)) < 55) {
					advanceScriptStep();
					break;
				}
				break;


			case 3 :
				// The camera target is clamped at both ends: at least 0 when facing left, and at
				// most the level width minus 176 when facing right.
				final int n2 = facingLeft
						? max(playerX - 176 + 30, 0)
						: min(playerX - 30, LevelData.widths[levelIndex]
								- 176);
				if (abs(n2 - cameraX2) < 3) {
					cursorX2 = 30;
					changeState((byte) 12);
					advanceScriptStep();
				}

				cursorX -= (n2 - cameraX2) / 3;
				updateOffset(n2);
				break;

			case 4 :
				if (true) {
					cursorX2 = 60;
					changeState((byte) 12);
					showDialog("女孩, \"这是你通往将来的钥匙. 好运!\"",
							56);
					advanceScriptStep();
				}
				break;

			case 5 :
				if (true) {
					hasMoreLines = false;
					// Once the dialogue is closed, alert mode starts more than 2 frames later.
					if (frameTick - elapsed > 2) {
						alertMode = true;
						alertStart = frameTick;
						advanceScriptStep();
					}
				}
				break;

			case 6 :
				if (facingLeft) {
					dirty2 = true;
				} else {
					flagJump = true;
				}

				if (frameTick - elapsed > 4)
					if (true) {
						scheduleAction(16777215);
						advanceScriptStep();
						alertStart = frameTick;
					}
				break;

			case 7 :
				// The equality check fires exactly once, at frame 4 of this step, and restarts the
				// alert. After more than 20 frames the cursor's world position is saved, item 47
				// is granted and the script ends.
				if (frameTick - elapsed == 4) {
					alertStart = frameTick;
					alertMode = true;
				}
				if (frameTick - elapsed > 20) {
					scheduleAction(16777215);
					savedX = cursorX + cameraX2;
					savedY2 = 155;
					cursorX = -1;
					pickUpItem((byte) 47);
					changeState((byte) 1);
					elapsed = frameTick;
				}
				break;
		}
	}

		/**
		 * Unlike the steppers above, this one never calls clearFlags, and an unknown step does
		 * nothing instead of returning to state 1.
		 */
		private void stepBossScene() {
		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				// Centres the camera 88 pixels left of the cursor. The target is not clamped here.
				final int n5 = cursorX - 88;
				if (abs(n5 - cameraX2) < 3) {
					advanceScriptStep();
				}
				updateOffset(n5);
				break;

			case 1 :
				// The dialogue and the cursorX2 deadline are set again on every frame until more
				// than 20 frames have passed.
				showDialog("安娜, \" 恶魔复活了!\"",
						56);
				cursorX2 = frameTick + 20;
				Sprites.setFlag(38, false);

				if (frameTick - elapsed > 20)
					if (true) {
						hasMoreLines = false;
						advanceScriptStep();
					}
				break;

			case 2 :
				// Walks every room of the current level, from roomStarts[levelIndex] up to
				// roomStarts[levelIndex + 1]. Each room is marked cleared and put back at its
				// origin, which makes roomStarts hold one more entry than there are levels.
				for (byte b = 0; b < LevelData.roomStarts[levelIndex + 1]
						- LevelData.roomStarts[levelIndex]; b++) {
					LevelData.cleared[LevelData.roomStarts[levelIndex] + b] = 1;
					LevelData.positions[LevelData.roomStarts[levelIndex]
							+ b] = LevelData.origins[LevelData.roomStarts[levelIndex]
							+ b];
				}

				// Zeroes every channel timer before gameplay resumes.
				for (int i = 0; i < channelTimer.length; i++)
					channelTimer[i] = 0;

				changeState((byte) 1);
				break;
		}
	}

		private void stepGhostScene() {
		// Skips the scene unless the stored checksum matches.
		if (checksum2 != hashString(lookupKeys[16]) - checkOffset) {
			return;
		}

		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				showDialog(
						"安娜, \"哦! 这里有鬼魂! 它不攻击我!\"",
						13);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();

				break;

			case 1 :
				hasMoreLines = false;
				// Pans the camera to 88 left of the first room's position in this level, clamped
				// at 0. This pan uses a tolerance of at most 3 pixels, while the earlier pans use
				// less than 3.
				final int n8 = max(0, LevelData.positions[LevelData.roomStarts[levelIndex]]
						- 88);
				updateOffset(n8);

				if (abs(n8 - cameraX2) <= 3)
					advanceScriptStep();
				break;

			case 2 :
				showDialog(
						"鬼魂, \"嗨! 我的名字叫丹尼尔. 我在这里等着布朗小姐.\"",
						-1);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;
			case 3 :
				changeState((byte) 1);
				break;
		}
	}

		private void stepDoorQuestScene() {
		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				showDialog("安娜, \"似乎所有的门都关着了.\"",
						13);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 1 :
				hasMoreLines = false;
				final int n9 = max(0, LevelData.positions[LevelData.roomStarts[levelIndex]]
						- 88);
				updateOffset(n9);
				if (abs(n9 - cameraX2) <= 3)
					advanceScriptStep();
				break;

			case 2 :
				showDialog(
						"打败所有的恶魔来打开门.",
						-1);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;
			case 3 :
				changeState((byte) 1);
				break;
		}
	}

		private void stepPuppetScene() {
		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				showDialog("所有的木偶向安娜这边移动! 躲避它们的攻击!",
						-1);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();

				break;

			case 1 :
				showDialog("一个木偶静静的坐在沙发上.",
						-1);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 2 :
				// Resets the counter to 0 rather than leaving it past the end, so the next time
				// this script is entered it starts again from the first dialogue.
				itemFlags[direction] = 0;
				changeState((byte) 1);
				break;
		}
	}

		private void stepAnnieScene() {
		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				facingLeft = false;
				showDialog("安娜, \"你是谁? \"",
						13);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 1 :
				hasMoreLines = false;
				// Steps 1, 3, 5 and 7 pan back and forth between the cursor and the player so that
				// each speaker is centred before their line is shown.
				final int n10 = max(0, cursorX - 88);
				updateOffset(n10);
				if (abs(n10 - cameraX2) <= 3)
					advanceScriptStep();
				break;

			case 2 :
				showDialog(
						"女孩, \" 我是小安娜. 我是你童年的缩影.\"",
						56);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 3 :
				hasMoreLines = false;
				final int n11 = max(0, playerX - 88);
				updateOffset(n11);
				if (abs(n11 - cameraX2) <= 3)
					advanceScriptStep();
				break;

			case 4 :
				showDialog("安娜, \"......\"",
						13);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 5 :
				final int n12 = max(0, cursorX - 88);
				updateOffset(n12);
				if (abs(n12 - cameraX2) <= 3)
					advanceScriptStep();
				break;

			case 6 :
				showDialog(
						"女孩, \" 我居住在你给我的悲伤中. \"",
						56);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;

			case 7 :
				hasMoreLines = false;
				final int n13 = max(0, playerX - 88);
				updateOffset(n13);
				if (abs(n13 - cameraX2) <= 3)
					advanceScriptStep();
				break;

			case 8 :
				showDialog("打败小安娜和恶魔.",
						-1);
				cursorX2 = 60;
				changeState((byte) 12);
				advanceScriptStep();
				break;
			case 9 :
				changeState((byte) 1);
				break;
		}
	}

		private void stepFinaleScene() {
		switch (itemFlags[direction]) {
			default :
				break;

			case 0 :
				// After more than 12 frames from startTick, doorOpen is cleared as the script
				// steps on.
				if (frameTick - startTick > 12) {
					advanceScriptStep();
					doorOpen = false;
				}
				break;
			case 1 :
				cursorX2 = 60;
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
		 * Every timed wait in the scene steppers is measured from the elapsed value set here, so a
		 * step that advances without calling this would measure from an older frame.
		 */
		private void advanceScriptStep() {
		elapsed = frameTick;
		itemFlags[direction]++;
	}

		/**
		 * Wraps to 128 pixels when a speaker value is given and to 156 when it is -1. The speaker
		 * value is kept in bulletCount and the number of wrapped lines in ammo2, and coins is
		 * reset to 0 for the new text.
		 */
		private void showDialog(final String text, final int i) {
		hasMoreLines = true;
		bulletCount = i;

		if (i != -1)
			helpLines = accentStyle.wrapText(text.toCharArray(), 128);
		else
			helpLines = accentStyle.wrapText(text.toCharArray(), 156);

		ammo2 = helpLines.length;
		coins = 0;
	}

	private void tick() {
		// With dirty set, the lines scroll back 4 pixels per frame, and currentLine drops once
		// linePadding reaches lineHeight. With downPressed set, they scroll forward 4 pixels per
		// frame. Otherwise they advance 1 pixel per frame until the last line.
		frameTick++;
		if (dirty) {
			if (currentLine > 0) {
				linePadding += 4;
			}
			// The reset check runs even when currentLine is 0. In that case linePadding is not
			// increased, so it only resets if it was already at lineHeight.
			if (linePadding >= lineHeight) {
				linePadding = 0;
				currentLine--;
			}
		} else if (downPressed) {
			if (currentLine < lineCount - 1) {
				linePadding -= 4;
			}
			if (linePadding <= 0) {
				linePadding = lineHeight;
				currentLine++;
			}
		} else if (currentLine < lineCount - 1) {
			linePadding--;
			if (linePadding <= 0) {
				linePadding = lineHeight;
				currentLine++;
			}
		}

		// Runs on every tick once hintShown is set or the last line is reached. It restarts the
		// Anna dialogue, sets the deadline to 50 frames ahead with baseY 40 beyond it, enters
		// state 13 and sets finished.
		if (hintShown || currentLine == lineCount - 1) {
			showDialog("安娜, \"我在哪里?\n 先寻找一些物品和线索吧.\"",
					13);
			cursorX2 = frameTick + 50;
			baseY = cursorX2 + 40;
			changeState((byte) 13);
			finished = true;
		}
	}

}
