/*
 * Part of a J2ME canvas game: it tracks released direction keys, draws a scrolling backdrop strip,
 * and paints the visible tile grid of the current level. Special objects such as hanging bubbles,
 * pickups and switches also update game state while they are drawn. drawTiles reads the shared
 * static tables in TileData and LevelState, and on each paint it changes ammo, the bubble slot
 * arrays, failed and the ribbon position. A SHA-1 hash and an RC4 stream cipher share instance
 * fields; decrypt chains them as resetHash, updateHash, digest, initKey, then cryptXor. drawGrid
 * draws only while a static integrity value agrees with hashString of a lookup key.
 */
import javax.microedition.lcdui.Canvas;

public final class GameRunner extends Canvas implements Scene, Runnable {
    private boolean dirty;

	public int[] slots;

	private boolean downPressed;

	public static FontUtil currentScreen;
	public static FontUtil accentStyle;

	private boolean keyHeld;
	public static boolean activeFlag;
	private int frameTick;
	public static byte playMode;
	public static byte difficulty;
	private byte[] itemFlags;
	private int animStart;
	private int animBase;
	private String message;
	private String[] messageLines;
	private int score;
	private int ammo;
	private int playerX;
	private int playerY;
	private int timer;
	private byte levelIndex;
	private byte worldIndex;
	private int cameraX2;
	private static int ribbonX;
	private static int ribbonY;
	private static int storedX;
	private static int storedY;
	private boolean alertMode;
	private boolean ribbonShown;

	/**
	 * decrypt requires the first byte of its input to equal this value, and throws otherwise.
	 */
	private byte gameMode = 2;
	/**
	 * A 256-entry permutation for the stream cipher, rebuilt by initKey and stirred by cryptXor.
	 * frameDelay2 and leftBound hold its two running indices between calls, so the keystream
	 * continues across calls.
	 */
	final private byte[] t = new byte[256];
	private int frameDelay2;
	private int leftBound;
	
	private static String[] lookupKeys;

	/**
	 * Hash state: hashWord0, bottomBound, clipX, clipY and clipWidth are the five chaining words.
	 * blockBuffer holds up to 63 pending bytes counted by bufferLen, animTable is the 80-word
	 * schedule, and byteCount counts bits already compressed.
	 */
	private byte[] blockBuffer;
	private int[] animTable;
	private int hashWord0;
	private int bottomBound;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private long byteCount;
	private int bufferLen;
	
	private static long baseTime;
	/**
	 * currentTime returns the real clock only after enableClock has raised this value to at least
	 * 1.
	 */
	private static int checksum;
	private static int frameCounter3;
	private static int offsetY;
	private static boolean stripePhase;
	private static int checksum3 = -745015639;

	private boolean flagJump;
	private boolean dirty2;

	// clears the direction flag of a released key (soft directions and number keys 2/4/6/8)
	public final void releaseKey(int action) {
        // Each direction answers to two codes, a negative game-key code and a digit character code
        // (54 is '6'), so either key clears the same flag. Any other code leaves all four flags as
        // they are.
        switch (action) {
            case -4:
            case 54:
                flagJump = false;
                break;
            case -3:
            case 52:
                dirty2 = false;
                break;
            case -2:
            case 56:
                downPressed = false;
                break;
            case -1:
            case 50:
                dirty = false;
                break;
            default:
                break;
        }
	}

	private void drawGrid(Viewport g, byte worldId) {
		// nothing is drawn unless the integrity value matches
		if(checksum3 != hashString(lookupKeys[18]) - baseTime) return;
		// Tiles one row of sprite 110 (111 in world 2) at y 30 across the 176-pixel width,
		// starting from frameCounter3 and stepping by the sprite's width.
		for (int i = frameCounter3; i < 176; i += (worldIndex == 2 ? TileData.spriteWidth[110] : TileData.spriteWidth[110])) {
			g.drawSprite((worldId == 2 ? 111 : 110), i, 30);
		}

		// The phase is saved and restored so that each call alternates the columns' y from the
		// same start. Starting true, the columns go 134, 130, 134 and so on.
		boolean temp = stripePhase;
		for (int i = offsetY; i < 176; i += TileData.spriteWidth[11]) {
			g.drawSprite(11, i, (stripePhase ? 134 : 130));
			stripePhase = !stripePhase;
		}
		stripePhase = temp;
	}

	private void drawTiles(Viewport g) {
		//draw level tiles
		int startX = Math.max(cameraX2 / TileData.tileWidth[worldIndex] - 2, 0);
		int endX = Math.min((cameraX2 + 176) / TileData.tileWidth[worldIndex] + 2, LevelState.levelWidth[levelIndex] / TileData.tileWidth[worldIndex]);
		for (int i = 0; i < TileData.rowCount[worldIndex]; i++) {
			for (int j = startX; j < endX; j++) {
				// A tile id of -1 marks an empty cell. Type 9 cells hold objects looked up by xY;
				// all other types draw directly in the else branch.
				byte tileId = TileData.tileMap[worldIndex * 2][j + LevelState.levelStart[levelIndex] + i * TileData.rowStride[worldIndex]];
				if (tileId != -1) {
					byte tileType = TileData.tileTypes[worldIndex * 2][tileId];
					short xY = TileData.tileValues[worldIndex * 2][tileId];
					g.resetClip();
					if (tileType == 9) {
						// In alert mode, only objects flagged in alertVisible are drawn.
						if (!alertMode || (alertMode && TileData.alertVisible[xY])) {
							byte t2 = -1;
							// objectStart[xY] up to objectStart[xY + 1] is this object's range of
							// kinds. An empty range leaves t2 at -1, which is handled like kinds 0
							// and 4.
							if (TileData.objectStart[xY] < TileData.objectStart[xY + 1]) {
								t2 = TileData.objectKind[TileData.objectStart[xY]];
							}
							switch (t2) {
								default:
									TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
									break;
								case 0: 
								case 4: 
								case -1:
									// Objects 58 and 59 hang on a line from the top of the screen.
									// The offset is a triangle wave of frameTick % 20, running 0
									// to 10 and back, minus 5, so it sways from -5 to 5. For
									// example, at frameTick 13 it is 7 - 5 = 2.
									if (xY == 58 || xY == 59) {
										g.setColor(4276006);
										// In world 2, level 4, the object stays still once
										// objectActive[13] is set. Until then it acts as a bubble
										// that follows the player.
										if(worldIndex == 2 && levelIndex == 4) {
											if (LevelState.objectActive[13]) {
												g.drawLine(j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, 0, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
												TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
												break;
											}

											// In playMode 1, ammo drops once every 10 frames
											// unless difficulty is 13.
											if(playMode == 1 && difficulty != 13 && frameTick % 10 == 0) {
												ammo--;
											}

											// A value of -1 in bubbleX or bubbleY marks an unset
											// slot. The first visit stores the object's screen
											// position, and a drift of Rand.next(8) minus 4 goes
											// into hits.
											if(bubbleX[nextSlot] == -1) {
												bubbleX[nextSlot] =
														j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2;
												hits[nextSlot] = Rand.next(8) - 4;
											} else {
												// While the bubble is not 5 or more pixels above the
												// player, it closes a tenth of the gap to the
												// player's screen x plus its drift, clamped at 0.
												// For example, with the player at 80, the bubble at
												// 50 and a drift of 2, it moves to 55.
												if(playerY - bubbleY[nextSlot] < 5) {
													bubbleX[nextSlot] += (playerX - cameraX2 - bubbleX[nextSlot]) / 10 + hits[nextSlot];
													bubbleX[nextSlot] = max(0, bubbleX[nextSlot]);
												}
											}

											if(bubbleY[nextSlot] == -1) {
												bubbleY[nextSlot] = i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY];
												bestTimes[nextSlot] = 0;
												elapsed = frameTick;
											}

											// Once the bubble is at least 5 pixels above the
											// player with no boss, it moves by 2 pixels per frame
											// elapsed since its slot was set, and failed is
											// raised. Otherwise it closes a tenth of the gap to
											// playerY + 10.
											if(playerY - bubbleY[nextSlot] >= 5 && !bossActive) {
												bubbleY[nextSlot] += (frameTick - elapsed) * 2;
												failed = true;
											} else {
												if(!bossActive) scheduleAction(0);
												bubbleY[nextSlot] += (playerY + 10 - bubbleY[nextSlot]) / 10 + bestTimes[nextSlot];
											}
											
											if(bossActive) failed = true;
											TileData.stepAnimation(39, false);
											
											// Each bubble object drawn uses the next slot,
											// wrapping to 0 after the last one.
											nextSlot++;
											if(nextSlot > bubbleX.length - 1) nextSlot = 0;
											
											break;
										}
										g.setColor(4276006);
										g.drawLine(j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, 0,
												j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20)
												- 5, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
										TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20)
															- 5, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
										break;
									} else if (xY == 86 || xY == 87) {
										// Each pickup belongs to one world and level, and an
										// itemFlags value of -1 means it has not been taken yet.
										// The ribbon is placed at the object's x and y 149 before
										// pickUp. In world 1, level 0, the pickup waits until the
										// object's centre x passes 10.
										if (worldIndex == 0 && levelIndex == 11 && itemFlags[1] == -1) {
											ribbonX = j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2;
											ribbonY = 149;
											pickUp((byte) 1);
										} else if (worldIndex == 1 && levelIndex == 0 && itemFlags[3] == -1) {
											ribbonX = j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2;
											ribbonY = 149;
											if (j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + TileData.frameWidth[TileData.objectSprite[xY]] / 2 > 10) {
												pickUp((byte) 3);
											}
										} else if (worldIndex == 2 && levelIndex == 1 && itemFlags[6] == -1) {
											ribbonX = j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2;
											ribbonY = 149;
											pickUp((byte) 6);
											ribbonShown = true;
										} else if (worldIndex == 1 && levelIndex == 13 && itemFlags[4] == -1) {
											ribbonX = j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2;
											ribbonY = 149;
											TileData.animFrame[37] = 0;
											pickUp((byte) 4);
											ribbonShown = true;
										}
										break;
									} else if (TileData.objectSprite[xY] == 36) {
										TileData.drawFrame(g, TileData.objectSprite[xY], TileData.animFrame[36], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
										TileData.stepAnimation(36, false);
										break;
									}
									TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
									break;
								case 8:
									// For kind 8, the state of the first entry in the range
									// selects which LevelState flag or phase drives the frame.
									switch (TileData.objectState[TileData.objectStart[xY]]) {
										default:
											TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
											break;
										case 1: 
										case 2: 
										case 3:
										case 15:
										case 9:
										case 11:
											// Two-frame objects: frame 1 is shown while the
											// matching objectActive flag is set, and frame 0
											// otherwise.
											TileData.drawFrame(g, TileData.objectSprite[xY], LevelState.objectActive[TileData.objectState[TileData.objectStart[xY]]] ? 1 : 0, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
											break;
										case 4:
											// After the phase leaves 0, frames play from animStart
											// and stop at the last frame of sprite 24. With 3
											// frames, 5 ticks after the start it shows frame 2.
											TileData.drawFrame(g, TileData.objectSprite[xY],
													(LevelState.objectPhase[TileData.objectState[TileData.objectStart[xY]]] == 0 ? 0 : min(TileData.frameCount[24] - 1, frameTick - animStart))
													, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
											break;
										case 8:
											g.setColorRgb(65, 65, 53);
											g.drawLine(j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, 0,
													j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20)
													, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
											TileData.drawFrame(g, TileData.objectSprite[xY], LevelState.objectPhase[TileData.objectState[TileData.objectStart[xY]]], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + (frameTick % 20 < 10 ? frameTick % 20 : 20 - frameTick % 20), i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
											break;
										case 13:
											g.setColorRgb(65, 65, 53);
											if(LevelState.objectPhase[TileData.objectState[TileData.objectStart[xY]]] == 1) {
												g.drawLine(j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, 0, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
											}
											TileData.drawFrame(g, TileData.objectSprite[xY], LevelState.objectPhase[TileData.objectState[TileData.objectStart[xY]]], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
											break;
										case 7:
											TileData.drawFrame(g, TileData.objectSprite[xY], TileData.animFrame[36], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
											TileData.stepAnimation(36, false);
											if(LevelState.objectPhase[TileData.objectState[TileData.objectStart[xY]]] == 1) {
												g.drawSprite(37, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + TileData.frameWidth[36] / 2 - TileData.spriteWidth[37] / 2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY] - TileData.spriteHeight[37]);
											}
											break;
										case 0:
											TileData.drawFrame(g, TileData.objectSprite[xY], TileData.animFrame[36], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
											TileData.stepAnimation(36, false);
											// Phase 2 falls through, so it draws sprite 88 at both
											// the right and left spots. Phase 1 draws only the
											// left one, and other phases draw neither.
											switch (LevelState.objectPhase[TileData.objectState[TileData.objectStart[xY]]]) {
												case 2:
													g.drawSprite(88, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + TileData.frameWidth[36] - 5 - TileData.spriteWidth[88], i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY] - TileData.spriteHeight[88] + 1);
												case 1:
													g.drawSprite(88, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2 + 5, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY] - TileData.spriteHeight[88] + 1);
											}											
											break;
										case 5:
											if(!LevelState.objectActive[5]) {
												TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
											}
											break;
									}
									break;
								case 1:
									// Switch objects show frame 0 while off. Sprite 18 plays
									// frames from animBase once on, then holds at frame 2. Sprite
									// 15 follows the shared animFrame[15]. Any other sprite shows
									// frame 1.
									byte state = TileData.objectState[TileData.objectStart[xY]];
									if(TileData.objectSprite[xY] == 18) {
										TileData.drawFrame(g, TileData.objectSprite[xY], LevelState.switchOn[state] ? min(2, frameTick - animBase) : 0, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
										break;
									} else if(TileData.objectSprite[xY] == 15) {
										TileData.drawFrame(g, TileData.objectSprite[xY], LevelState.switchOn[state] ? TileData.animFrame[15] : 0, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
										break;
									}
									TileData.drawFrame(g, TileData.objectSprite[xY], LevelState.switchOn[state] ? 1 : 0, j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY], 0, false);
									break;
								case 7:
									TileData.drawObject(g, TileData.objectType[xY], TileData.objectSprite[xY], j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] - cameraX2, i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY]);
									// The icon rectangle sits 6 pixels in from the object's left
									// and 4 down from its top, sized from sprite 82's width less
									// 12 and height less 4. paintIcon draws inside it, and the
									// clip is reset afterwards.
									TileData.iconRect[0] = j * TileData.tileWidth[worldIndex] + TileData.objectOffsetX[xY] + 6 - cameraX2; //x
									TileData.iconRect[1] = i * TileData.tileHeight[worldIndex] + TileData.objectOffsetY[xY] + 4; //y
									TileData.iconRect[2] = TileData.spriteWidth[82] - 12; //width
									TileData.iconRect[3] = TileData.spriteHeight[82] - 4; //height
									paintIcon(g, true);
									g.resetClip();
									break;
							}
						}
					} else {
						TileData.drawObject(g, tileType, xY, j * TileData.tileWidth[worldIndex] - cameraX2, i * TileData.tileHeight[worldIndex]);
					}
				}
			}
		}
	}

	/**
	 * Parallel arrays indexed by nextSlot: each slot holds one bubble's screen position, x drift
	 * (hits) and y offset (bestTimes).
	 */
	public static int[] bubbleX, bubbleY;
	public static int[] hits;
	public static int[] bestTimes;
	private int elapsed;
	public static boolean bossActive;
	public static boolean failed;
	private int nextSlot;

	private void loadLevel(int temp) {
		TileData.loadWorld(temp);

		int bonusCount = 0;

		// Bonus entries of the current world run from bonusStart[worldIndex] up to
		// bonusStart[worldIndex + 1], but bonusState is filled from index 0. If bonusStart[1] is 4
		// and bonusStart[2] is 7, world 1 fills bonusState[0..2] with 0 when collected and 5 when
		// not.
		for (int i = LevelState.bonusStart[worldIndex]; i < LevelState.bonusStart[worldIndex + 1]; i++) {
			if (LevelState.bonusCollected[LevelState.bonusStart[worldIndex] + bonusCount]) {
				LevelState.bonusState[bonusCount] = 0;
			} else {
				LevelState.bonusState[bonusCount] = 5;
			}
			bonusCount++;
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
			this.t[i] = (byte) i;
		}

		int j = 0;

		for (int i = 0; i < 256; ++i) {
			j = j + this.t[i] + key[i % key.length] & 255;
			byte swap = this.t[i];
			this.t[i] = this.t[j];
			this.t[j] = swap;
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
			j = j + this.t[i] & 0xFF;
			byte swap = this.t[i];
			this.t[i] = this.t[j];
			this.t[j] = swap;
			dst[dstOff + n] = (byte) (src[srcOff + n] ^ this.t[this.t[i] + this.t[j] & 0xFF]);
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
}
