/*
 * Draws and steers a game screen on a 176 by 208 canvas. paintScene builds the play frame in
 * layers: background, tile grid, shadows, the level's objects and the actor in the order given by
 * drawOrder, then overlays, the top bar, the gauge and the inventory strip. The other painters
 * draw a stepped fade transition, scrolling text panels and a two-option end menu. All of them
 * share state through fields: frameTick is the clock that every deadline is compared with,
 * cameraX2 is the horizontal scroll, and levelIndex with worldIndex select rows of LevelData.
 * handleKey only raises flags for code elsewhere to act on.
 */
import javax.microedition.lcdui.Canvas;

public final class GameRunner extends Canvas implements Scene, Runnable
{
  public int[] values;
  
  private GameController controller;
  
  public static FontUtil currentScreen;
  
  public static FontUtil accentStyle;
  
  private static final int lineHeight;
  private static int frameCounter3 = 0;
  private boolean paused;
  private boolean running = false;
  private boolean dirty;
  private boolean downPressed;
  private boolean dirty2;
  private boolean flagJump;
  private boolean hintShown;
  private boolean flagMenu;
  private boolean abortRequested;
  private boolean advanceFlag;
  public static boolean soundEnabled;
  /**
   * Frame clock. deadlineTick, anchorTick, baseY, attackStart, attackEnd and elapsed are all
   * compared against it.
   */
  private int frameTick = 0;
  public static byte actionCode;
  private int elapsed;
  private byte direction;
  /**
   * Entries 2 and 5 hold -1 until paintScene has called selectItem for item types 33 and 45.
   */
  private byte[] itemFlags;
  private int anchorTick;
  private String hintText;
  private int barColor;
  /**
   * Filled width of the top bar in pixels, out of a 100-pixel track. A value of 0 or less hides
   * the bar.
   */
  private int barWidth;
  private static final int ROOM_ROWS;
  private boolean needsRedraw;
  private String[] menuItems;
  private String[] labels;
  private int highScore;
  private int ammo2;
  private int lineCount;
  private int cursorY3;
  private int currentLine;
  private int enemyCount;
  private boolean hasMoreLines;
  private int linePadding;
  private int colorIndex;
  private boolean actionPending;
  private int baseX;
  private int baseY;
  private static String overlayText;
  private static int encodedLength;
  private static byte[] frameData;
  private static int[] frameIds;
  private static boolean[] channelMuted;
  /**
   * Per-object frame index into sprite set 1, indexed by the object's position within the current
   * level.
   */
  private static int[] channelVolume;
  /**
   * paintScene treats this as the object count of the current level. drawOrder values below it are
   * objects, the value itself is the actor, and the value plus one is the effect.
   */
  private static int cameraX;
  /**
   * Per-object mirror choice: true draws with transform 0, false with 1. It also shifts that
   * object's shadow.
   */
  private static boolean[] channelActive;
  private static int[] channelTimer;
  private static int cycleB;
  private int actorType;
  private boolean facingLeft;
  /**
   * Read as a percentage. It scales the gauge and picks one of three icons at the thresholds 65
   * and 30.
   */
  private int ammo;
  private int deadlineTick;
  private int playerX;
  private int playerY;
  private int initItemStates;
  private int menuX;
  private int menuY;
  private byte levelIndex;
  private byte worldIndex;
  private byte buttonMask;
  private int attackCount;
  private int animTimer;
  private int animTick;
  private int cameraX2;
  /**
   * Actor shadow ellipse as x, y, width and height, with x in level coordinates before cameraX2 is
   * subtracted.
   */
  private static int[] dialSize;
  private static int cursorX;
  private static int cursorY;
  private static byte finalStage;
  /**
   * Inventory slots. Each non-negative entry indexes LevelData.itemStates and LevelData.itemNames.
   */
  private byte[] itemTypes;
  private int dataLength;
  private int selectedSlot;
  /**
   * Scroll offset of the inventory strip in pixels, at 40 pixels per slot.
   */
  private int anchorY;
  private byte cooldown;
  private int animX;
  private int animY;
  /**
   * -1 means nothing is carried. Otherwise image targetX is drawn at animX, animY beside the
   * actor, and the last inventory slot is left out of the strip.
   */
  private byte dropItem;
  private int targetX;
  private int angle;
  private int alertStart;
  private boolean alertMode;
  private int attackKind;
  private int attackEnd;
  private boolean attackActive;
  private int attackStart;
  private int effectX;
  private int effectY;
  private int effectW;
  private int effectH;
  /**
   * Paint order for one frame. A -1 entry ends the list early.
   */
  private int[] drawOrder;
  public static boolean failed;
  private boolean finished;
  private int[] hitBoxes;
  private static String[] lookupKeys;
  private static long checkOffset;
  private static long checkA = -126577053;
  private static long checkB = 1610905478;
  
  private void paintScene(Viewport viewport)
  {
    // A pending flash takes over one whole frame. colorIndex 1 fills red and 16777215 fills white;
    // any other value keeps the previous color. The return skips every other layer for that frame.
    if (actionPending)
    {
      actionPending = false;
      switch (colorIndex)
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
    
    if (alertMode)
    {
      // In alert mode one color is used only on the frame where alertStart equals frameTick, so
      // the background flashes once.
      viewport.setColor(alertStart == frameTick ? 16777215 : 15066623);
    }
    else
    {
      viewport.setColor(464145);
    }
    viewport.fillRect(0, 0, 176, 208);
    
    if (alertMode)
    {
      drawTiles(viewport);
    }
    else
    {
      // World 2 uses grid style 2 and every other world uses style 1.
      if (worldIndex == 2) {
        drawGrid(viewport, (byte) 2);
      } else
      {
        drawGrid(viewport, (byte) 1);
      }
      drawTiles(viewport);
      viewport.resetClip();
      viewport.setRgb(0, 0, 0);
      
      // shadows under the actor and the level objects
      if ((actorType == 6) || (actorType == 5))
      {
        // Actor types 5 and 6 get a shadow twice the normal width. When facing left it moves left
        // by one width so it stays under the mirrored sprite.
        viewport.fillArc(dialSize[0] - cameraX2 + (facingLeft ? -dialSize[2] : 0), dialSize[1], dialSize[2] * 2, dialSize[3], 0, 360);
      }
      else
      {
        viewport.fillArc(dialSize[0] - cameraX2, dialSize[1], dialSize[2], dialSize[3], 0, 360);
      }
      // The object count is the gap between two neighbouring levelStarts entries. For example,
      // starts of 10 and 14 give local objects 0 to 3 at global slots 10 to 13. Type 5 objects get
      // no shadow.
      for (int i = 0; i < LevelData.levelStarts[(levelIndex + 1)] - LevelData.levelStarts[levelIndex]; i++)
      {
        if (LevelData.objectTypes[(LevelData.levelStarts[levelIndex] + i)] != 5)
        {
          // In world 1 an object whose channelMuted entry is false gets an 80-pixel shadow, moved
          // 10 left when channelActive is set. Every other case gets a 50-pixel shadow, moved 20
          // right or 5 left.
          if ((worldIndex == 1) && (!channelMuted[i]))
          {
            viewport.fillArc(LevelData.objectX[(LevelData.levelStarts[levelIndex] + i)] - SpriteSheet.frameWidths[2] / 2 - cameraX2 + (channelActive[i] ? -10 : 0), LevelData.objectY[(LevelData.levelStarts[levelIndex] + i)] - 5, 80, dialSize[3], 0, 360);
          }
          else
          {
            viewport.fillArc(LevelData.objectX[(LevelData.levelStarts[levelIndex] + i)] - SpriteSheet.frameWidths[2] / 2 - cameraX2 + (channelActive[i] ? 20 : -5), LevelData.objectY[(LevelData.levelStarts[levelIndex] + i)] - 5, 50, dialSize[3], 0, 360);
          }
        }
      }
      // An extra shadow at cursorX, cursorY appears only in world 2, level 5, once finalStage is
      // positive.
      if ((worldIndex == 2) && (levelIndex == 5) && (finalStage > 0)) {
        viewport.fillArc(cursorX - 15 - cameraX2, cursorY - 7, dialSize[2], dialSize[3], 0, 360);
      }
      // The white effect ellipse appears once frameTick has passed attackStart, and only while
      // attackEnd is not -1.
      if ((attackEnd != -1) && (frameTick > attackStart))
      {
        viewport.resetClip();
        viewport.setColor(16777215);
        viewport.fillArc(effectX - effectW / 2 - cameraX2, effectY - effectH / 2, effectW, effectH, 0, 360);
      }
    }
    // draw objects, the actor and the effect in depth order
    for (int i = 0; i < cameraX + 2 + 1; i++) {
      // The loop runs cameraX + 3 times, which is enough for every object, the actor, the effect
      // and a -1 terminator. -1 is below cameraX, so the terminator test sits inside this branch.
      if (drawOrder[i] < cameraX)
      {
        if (drawOrder[i] == -1) {
          break;
        }
        int item = drawOrder[i];
        // Frame count of animation set 1, taken from neighbouring animStarts entries. In world 1 a
        // muted object is handed to paintItem only once channelVolume reaches its last frame.
        // Until then, and for every unmuted object, set 1 draws it, except for types 4 and 5,
        // which are skipped.
        int spriteCount = SpriteSheet.animStarts[2] - SpriteSheet.animStarts[1];
        if (worldIndex == 1)
        {
          if (channelMuted[item])
          {
            if (channelVolume[item] == spriteCount - 1)
            {
              paintItem(viewport, drawOrder[i]);
            }
            else if ((LevelData.objectTypes[(LevelData.levelStarts[levelIndex] + item)] != 5) && (LevelData.objectTypes[(LevelData.levelStarts[levelIndex] + item)] != 4))
            {
              SpriteSheet.drawFrame(viewport, 1, channelVolume[item], LevelData.objectX[(LevelData.levelStarts[levelIndex] + item)] - cameraX2, LevelData.objectY[(LevelData.levelStarts[levelIndex] + item)], channelActive[item] ? 0 : 1, false);
            }
            
          }
          else if ((LevelData.objectTypes[(LevelData.levelStarts[levelIndex] + item)] != 5) && (LevelData.objectTypes[(LevelData.levelStarts[levelIndex] + item)] != 4))
          {
            SpriteSheet.drawFrame(viewport, 1, channelVolume[item], LevelData.objectX[(LevelData.levelStarts[levelIndex] + item)] - cameraX2, LevelData.objectY[(LevelData.levelStarts[levelIndex] + item)], channelActive[item] ? 0 : 1, false);
          }
          
        }
        else
        {
          paintItem(viewport, drawOrder[i]);
        }
      } else if (drawOrder[i] == cameraX)
      {
        // The actor is drawn uncentered, followed by the carried item image centered on animX,
        // animY.
        paintIcon(viewport, false);
        if (dropItem != -1) {
          viewport.drawImage(targetX, animX - SpriteSheet.imageWidths[targetX] / 2, animY - SpriteSheet.imageHeights[targetX] / 2);
        }
      } else if (drawOrder[i] == cameraX + 1)
      {
        // The effect sprite shows from attackEnd onward while attackActive holds. For kind 7 the
        // clip covers 20 pixels above the sprite's top down to a quarter of its frame height, so
        // only that band is visible.
        if ((attackEnd != -1) && (frameTick >= attackEnd) && (attackActive)) {
          switch (attackKind)
          {
          case 6: 
            SpriteSheet.drawSprite(viewport, 8, effectX - cameraX2, effectY, 0, false);
            break;
          case 5: 
            SpriteSheet.drawSprite(viewport, 7, effectX - cameraX2, effectY, 0, false);
            break;
          case 7: 
            SpriteSheet.clipRect[0] = (effectX - cameraX2 - SpriteSheet.offsetsX[9]);
            SpriteSheet.clipRect[1] = (effectY - SpriteSheet.offsetsY[9] - 20);
            SpriteSheet.clipRect[2] = SpriteSheet.frameWidths[9];
            SpriteSheet.clipRect[3] = (20 + SpriteSheet.frameHeights[9] / 4);
            SpriteSheet.drawSprite(viewport, 9, effectX - cameraX2, effectY, 0, true);
            viewport.resetClip();
          }
          
        }
        
      }
      else if ((worldIndex == 2) && (levelIndex == 5) && ((actionCode != 6) || (direction != 13)) && (actionCode != 12))
      {
        // Entries above cameraX + 1 draw the player only in world 2, level 5. Even there, nothing
        // is drawn while actionCode is 12, or while actionCode is 6 with direction 13.
        drawPlayer(viewport);
      }
    }
    // The row panel shows until anchorTick passes, but never while the top bar is visible.
    if ((barWidth <= 0) && (anchorTick >= frameTick)) {
      paintRows(viewport);
    }
    // baseY is a deadline. updateTimedEvent sets it 40 ticks ahead, and paintOverlay uses the
    // remaining gap to animate.
    if (baseY >= frameTick) {
      paintOverlay(viewport);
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
      accentStyle.drawString(viewport, 88, 10, hintText, (byte) 1);
    }
    if (failed)
    {
      drawBubbles(viewport);
      failed = false;
    }
    if (alertMode)
    {
      viewport.resetClip();
      viewport.setColor(464145);
      viewport.fillRect(0, 170, 176, 208);
    }
    
    // The gauge rises with ammo: its y is 208 minus ammo percent of image 41's height, and the
    // source offset uses the same percentage of image 22's height. So 100 shows all of it and 0
    // shows none.
    viewport.drawImageRegion(41, 30, 208 - SpriteSheet.imageHeights[41] * ammo / 100, SpriteSheet.imageWidths[22], SpriteSheet.imageHeights[22], 0, -(SpriteSheet.imageHeights[22] - SpriteSheet.imageHeights[22] * ammo / 100), 0);
    viewport.resetClip();
    // Above 65 uses image 13, 31 to 65 uses image 14, and 30 or less uses image 15.
    if (ammo > 65) {
      viewport.drawImage(13, 3, 170);
    } else if (ammo > 30) {
      viewport.drawImage(14, 3, 170);
    } else {
      viewport.drawImage(15, 3, 170);
    }
    accentStyle.drawText(viewport, 6, 208 - lineHeight, "\u5b89\u5a1c");
    
    paintInventory(viewport);
    // Runs every frame. An inventory slot holding type 33 or 45 whose matching itemFlags entry is
    // still -1 triggers selectItem with 2 or 5.
    for (int i = 0; i < itemTypes.length; i++) {
      if ((itemTypes[i] == 33) && (itemFlags[2] == -1))
      {
        selectItem((byte) 2);
      }
      else if ((itemTypes[i] == 45) && (itemFlags[5] == -1))
      {
        selectItem((byte) 5);
      }
    }
  }
  
  private void paintItem(Viewport viewport, int index)
  {
    int item = index;
    int slot = LevelData.levelStarts[levelIndex] + item;
    // The object type picks the sprite set: 0 and 1 use set 2, 2 uses set 0 and 3 uses set 3. Type
    // 4 uses set 2 on odd frames only, so it blinks. Type 5 and all other types draw nothing here.
    switch (LevelData.objectTypes[slot])
    {
    case 0: 
    case 1: 
      SpriteSheet.drawFrame(viewport, 2, channelTimer[item], LevelData.objectX[slot] - cameraX2, LevelData.objectY[slot], channelActive[item] ? 0 : 1, false);
      
      break;
    case 2: 
      SpriteSheet.drawFrame(viewport, 0, channelTimer[item], LevelData.objectX[slot] - cameraX2, LevelData.objectY[slot], channelActive[item] ? 0 : 1, false);
      
      break;
    case 3: 
      SpriteSheet.drawFrame(viewport, 3, channelTimer[item], LevelData.objectX[slot] - cameraX2, LevelData.objectY[slot], channelActive[item] ? 0 : 1, false);
      
      break;
    case 4: 
      if (frameTick % 2 == 1) {
        SpriteSheet.drawFrame(viewport, 2, channelTimer[item], LevelData.objectX[slot] - cameraX2, LevelData.objectY[slot], channelActive[item] ? 0 : 1, false);
      }
      break;
    }
  }
  
  private void paintIcon(Viewport viewport, boolean centered)
  {
    // Centered drawing moves both the body and the held item 5 right and 5 up.
    int x = playerX - cameraX2 + (centered ? 5 : 0);
    int y = playerY - (centered ? 5 : 0);
    switch (actorType)
    {
    case 0: 
    case 1: 
    case 2: 
      // blinks on odd frames until the deadline has passed
      if ((deadlineTick < frameTick) || ((deadlineTick >= frameTick) && (frameTick % 2 == 0)))
      {
        SpriteSheet.drawSprite(viewport, 4, x, y, facingLeft ? 1 : 0, centered);
        
        // With angle -1, the set 10 frame alternates between 0 and 1 every 6 ticks, plus 2 while
        // initItemStates equals playerX. For example, animTick 13 gives 13 / 6 = 2, and 2 % 2 = 0.
        if (angle == -1)
        {
          SpriteSheet.drawFrame(viewport, 10, abs((initItemStates == playerX ? 2 : 0) + animTick / 6 % 2), attackCount - cameraX2 + (centered ? 5 : 0), animTimer + (centered ? -5 : 0), facingLeft ? 1 : 0, centered);
        }
        else if (centered)
        {
          // When centered, the held item is drawn only if its x falls strictly inside the
          // horizontal span of SpriteSheet.clipRect.
          if ((attackCount - cameraX2 + 5 > SpriteSheet.clipRect[0]) && (attackCount - cameraX2 + 5 < SpriteSheet.clipRect[0] + SpriteSheet.clipRect[2]))
          {
            // The frame is currentFrames[11], shifted by -7 when facing left, then passed through
            // abs.
            SpriteSheet.drawFrame(viewport, 11, abs((facingLeft ? -7 : 0) + SpriteSheet.currentFrames[11]), attackCount - cameraX2 + (centered ? 5 : 0), animTimer - 5, facingLeft ? 1 : 0, centered);
          }
          
        }
        else
        {
          SpriteSheet.drawFrame(viewport, 11, abs((facingLeft ? -7 : 0) + SpriteSheet.currentFrames[11]), attackCount - cameraX2 + (centered ? 5 : 0), animTimer, facingLeft ? 1 : 0, centered);
        }
        
      }
      
      break;
    case 3: 
    case 4: 
      SpriteSheet.drawSprite(viewport, 5, x, y, facingLeft ? 1 : 0, centered);
      
      break;
    case 5: 
      SpriteSheet.drawSprite(viewport, 6, x, y, facingLeft ? 1 : 0, centered);
      
      break;
    }
  }
  
  private void updateTimedEvent() {
    // integrity check against the stored key hash
    if (checkB != hashString(lookupKeys[9]) - checkOffset) {
      return;
    }
    // baseY is cleared on every call, so the overlay is hidden unless the final phase sets it
    // again.
    int sinceStart = frameTick - elapsed;
    baseY = -1;
    // The phases are counted from elapsed. The first 10 ticks wait while paintFade draws its
    // stripes.
    if (sinceStart <= 10) {
      return;
    }
    // cycleB must be nonzero. With cycleB 8 the walk lasts 176 / 8 = 22 ticks, up to sinceStart
    // 32. The ten ticks after that do nothing, and the final branch runs from 43 onward.
    if (sinceStart <= 10 + 176 / cycleB)
    {
      SpriteSheet.updateAnimation(4, false);
      // The walker moves cycleB pixels per tick, to the right when buttonMask is below worldIndex.
      // Past x 48 it also climbs or drops 3 pixels per tick.
      menuX += (buttonMask < worldIndex ? cycleB : -cycleB);
      if (menuX > 48)
        menuY += (buttonMask < worldIndex ? -3 : 3);
    }
    else if (sinceStart > 10 + 176 / cycleB + 10) {
      // World 2, level 0 ends in a dialog and state 13 rather than the 40-tick overlay and state
      // 1.
      if ((worldIndex == 2) && (levelIndex == 0)) {
        showDialog("\u5b89\u5a1c, \" \u8fd9\u662f\u6700\u540e\u4e00\u5c42. \u6211\u4e0d\u80fd\u518d\u6d6a\u8d39\u65f6\u95f4\u4e86!\"", 13);
        changeState((byte) 13);
        finished = true;
        hasMoreLines = true;
        return;
      }
      baseY = (frameTick + 40);
      changeState((byte) 1);
    }
  }
  
  private void paintFade(Viewport viewport) {
    viewport.setColor(-16380657);
    int sinceStart;
    // Mirrors updateTimedEvent's phases. In the first 10 ticks, 21 stripes 10 pixels apart grow 1
    // pixel per tick until they cover all 208 rows.
    if ((sinceStart = frameTick - elapsed) <= 10) {
      for (int i = 0; i < 21; i++)
        viewport.fillRect(0, i * 10, 176, sinceStart);
    } else if (sinceStart <= 10 + 176 / cycleB) {
      viewport.fillRect(0, 0, 176, 208);
      // Grid style 1 for buttonMask 0 in world 1 or buttonMask 1 in world 0; style 2 otherwise.
      if (((buttonMask == 0) && (worldIndex == 1)) || ((buttonMask == 1) && (worldIndex == 0))) {
        drawGrid(viewport, (byte) 1);
      } else
        drawGrid(viewport, (byte) 2);
      viewport.drawImage(98, 30, 60);
      viewport.drawImage(98, 146 - SpriteSheet.imageWidths[98], 60);
      SpriteSheet.drawFrame(viewport, 12, frameTick % 5 == 0 ? 3 : 4, 10, 10, 0, false);
      SpriteSheet.drawFrame(viewport, 12, frameTick % 5 == 0 ? 3 : 4, 88, 10, 0, false);
      SpriteSheet.drawFrame(viewport, 12, frameTick % 5 == 0 ? 3 : 4, 166, 10, 0, false);
      viewport.drawImage(99, 5, 70);
      int counter = 0;
      SpriteSheet.drawSprite(viewport, 4, menuX, menuY, buttonMask < worldIndex ? 0 : 1, false);
      SpriteSheet.drawSprite(viewport, 10, menuX + (buttonMask < worldIndex ? 18 : -18), menuY - 42, buttonMask < worldIndex ? 0 : 1, false);
      // staircase of steps from the lower left to the upper right
      int x = 30 + SpriteSheet.frameWidths[40];
      int y = 170;
      while (x < 176 + SpriteSheet.frameWidths[40])
      {
        viewport.fillRect(x - SpriteSheet.frameWidths[40], y, SpriteSheet.frameWidths[40], 208 - y);
        SpriteSheet.drawSprite(viewport, 40, x, y, 1, false);
        // Each step sits 2 pixels closer than its frame width and 16 pixels higher. The column
        // under each step is filled down to the bottom edge.
        x += SpriteSheet.frameWidths[40] - 2;
        y -= 16;
      }
    } else {
      paintScene(viewport);
      viewport.setColor(464145);
      for (int i = 0; i < 21; i++)
        viewport.fillRect(0, i * 10, 176, 20 + 176 / cycleB - sinceStart);
    }
  }
  
  private void paintList(Viewport viewport)
  {
    drawBackdrop(viewport);
    viewport.setColor(464145);
    viewport.fillRect(3, 24, 170, 92);
    viewport.setColor(4276006);
    viewport.drawRect(3, 24, 170, 92);
    viewport.setClip(3, 24, 170, 92);
    // Shows up to ROOM_ROWS - 1 labels starting at currentLine. linePadding shifts them vertically
    // inside the clipped box.
    int line = currentLine;
    int i = 0;
    for (; (line < lineCount) && (i < ROOM_ROWS - 1); 
        line++) {
      accentStyle.drawText(viewport, 5, 25 + i * lineHeight + linePadding, labels[line]);
      
      i++;
    }
    viewport.drawImage(6, 161, 25);
    viewport.drawImageFlipped(6, 161, 102, 2);
  }
  
  private void paintEnd(Viewport viewport) {
    viewport.setColor(464145);
    viewport.fillRect(0, 0, 176, 208);
    currentScreen.drawString(viewport, 88, 104 - SpriteSheet.imageHeights[5] - 5, "\u6e38\u620f\u7ed3\u675f", (byte) 1);
    viewport.drawImage(22, 38, 104 - SpriteSheet.imageHeights[22]);
    viewport.drawImageFlipped(22, 138 - SpriteSheet.imageWidths[22], 104 - SpriteSheet.imageHeights[22], 1);
    viewport.drawImage(99, 55, 80);
    viewport.drawImage(99, 116, 55);
    
    String[] options = {
      "\u7ee7\u7eed", "\u56de\u5230\u83dc\u5355" };
    
    int length = options.length;
    for (int i = 0; i < length; i++) {
      accentStyle.drawString(viewport, 88, 144 + (lineHeight - 1) * i, options[i], (byte) 1);
    }
    // enemyCount is the selected option index, 0 or 1. Arrows sit 5 pixels outside each side of
    // its text.
    viewport.drawImage(16, 88 + accentStyle.stringWidth(options[enemyCount]) / 2 + 5, 146 + enemyCount * (lineHeight - 1));
    
    viewport.drawImageFlipped(16, 88 - accentStyle.stringWidth(options[enemyCount]) / 2 - 5 - SpriteSheet.imageWidths[16], 146 + enemyCount * (lineHeight - 1), 1);
    drawLabels(viewport, "\u786e\u5b9a", "\u8fd4\u56de");
  }
  
  private void paintTextBox(Viewport viewport) {
    // Nothing is drawn for 20 ticks, then black stripes grow for 10 ticks, then the panel appears.
    if (frameTick - elapsed <= 20)
      return;
    if ((frameTick - elapsed > 20) && (frameTick - elapsed <= 30)) {
      viewport.setColor(0);
      for (int i = 0; i < 21; i++)
        viewport.fillRect(0, i * 10, 176, frameTick - elapsed - 20);
    } else {
      viewport.setColor(464145);
      viewport.fillRect(0, 0, 176, 208);
      SpriteSheet.drawSprite(viewport, 19, 88, 5 + SpriteSheet.imageHeights[7] + 5 + SpriteSheet.frameHeights[19], 0, false);
      viewport.drawImage(40, (176 - SpriteSheet.imageWidths[40]) / 2, 5 + SpriteSheet.imageHeights[7] + 15);
      // Header image 7 is used only while item states 56 to 60 are all negative; otherwise image 8
      // is used.
      if ((LevelData.itemStates[56] < 0) && (LevelData.itemStates[57] < 0) && (LevelData.itemStates[58] < 0) && (LevelData.itemStates[59] < 0) && (LevelData.itemStates[60] < 0))
      {
        viewport.drawImage(7, (176 - SpriteSheet.imageWidths[7]) / 2, 5);
      }
      else
      {
        viewport.drawImage(8, (176 - SpriteSheet.imageWidths[8]) / 2, 5);
      }
      viewport.setClip(25, 55, 130, 100);
      int line = currentLine;
      int i = 0;
      // The panel shows two labels at a time, starting at currentLine.
      for (; (line < lineCount) && (i < 2); 
          line++) {
        accentStyle.drawText(viewport, (176 - SpriteSheet.imageWidths[7]) / 2, 188 - lineHeight * 2 + 1 + i * lineHeight + linePadding, labels[line]);
        
        i++;
      }
    }
  }
  
  private void paintHelp(Viewport viewport) {
    drawBackdrop(viewport);
    viewport.setColor(464145);
    viewport.fillRect(23, 44, 130, 80);
    SpriteSheet.drawSprite(viewport, 19, 88, 5 + SpriteSheet.frameHeights[19], 0, false);
    viewport.drawImage(39, (176 - SpriteSheet.imageWidths[39]) / 2, 15);
    viewport.setColor(4276006);
    viewport.drawRect(23, 44, 130, 80);
    viewport.setClip(23, 44, 130, 80);
    int line = currentLine;
    int i = 0;
    // Two fewer rows than paintList fit, because the title takes the top of the box.
    for (; (line < lineCount) && (i < ROOM_ROWS - 2); 
        line++) {
      accentStyle.drawText(viewport, 25, 45 + i * lineHeight + linePadding, labels[line]);
      
      i++;
    }
  }
  
  private void paintOverlay(Viewport viewport) {
    // baseX selects the overlay style. Any value other than 1 or 2 draws nothing.
    switch (baseX)
    {
    case 2: 
      currentScreen.drawString(viewport, 88, 24, overlayText, (byte) 1);
      SpriteSheet.drawSprite(viewport, 19, 88, 50, 0, false);
      break;
    case 1: 
      // reveal the title line by line with a wave offset
      SpriteSheet.clipRect[0] = 0;
      SpriteSheet.clipRect[2] = 176;
      SpriteSheet.clipRect[3] = 1;
      // count = 40 - (baseY - frameTick), so it climbs from 0 to 40 as the deadline set by
      // updateTimedEvent approaches.
      int count = 40 - baseY + frameTick;
      int visible = 1;
      for (int i = 0; i < count; i++) {
        SpriteSheet.clipRect[1] = (i + 24);
        if (i + count < 25)
        {
          SpriteSheet.drawClipped(viewport, 5, 88 + hitBoxes[(i + count)] / 5, 24, (byte) 1, SpriteSheet.clipRect, encodedLength, frameIds, frameData);
        }
        else if (i + count < 40)
        {
          SpriteSheet.drawClipped(viewport, 5, 88, 24, (byte) 1, SpriteSheet.clipRect, encodedLength, frameIds, frameData);
        }
        else {
          visible = 0;
        }
      }
      if (visible == 0) {
        currentScreen.drawString(viewport, 88, 24, overlayText, (byte) 1);
      }
      if (baseY - frameTick < 40)
        SpriteSheet.drawSprite(viewport, 19, 88, 50, 0, false);
      break;
    }
  }
  
  private void paintRows(Viewport viewport)
  {
    viewport.setRgb(100, 100, 100);
    // highScore serves as the row count here. The band is lineHeight + 2 pixels per row, and rows
    // begin at cursorY3.
    viewport.fillRect(0, 5, 176, (lineHeight + 2) * highScore);
    for (int row = cursorY3; row < highScore; row++) {
      accentStyle.drawString(viewport, 88, 6 + row * lineHeight, menuItems[row], (byte) 1);
    }
  }
  
  private void paintInventory(Viewport viewport) {
    int textY = 172 + SpriteSheet.imageHeights[23] - lineHeight;
    viewport.setClip(48, 170, 120, 30);
    int i;
    // The first slot drawn is anchorY / 40, stepped back one when nonzero so that a partly
    // scrolled slot still shows. For example, anchorY 85 starts at slot 1, whose icon centre is
    // 108 + 40 - 85 = 63. At most four slots are drawn.
    if ((i = anchorY / 40) != 0)
      i--;
    int shown = 0;
    for (; (i < (dropItem != -1 ? dataLength - 1 : dataLength)) && (shown <= 3); i++)
    {
      shown++;
      if (itemTypes[i] >= 0) {
        // Item states are stored negated, so the icon code is the negated state.
        int icon = iconIndexFor(-LevelData.itemStates[itemTypes[i]]);
        viewport.drawImage(icon, 108 - SpriteSheet.imageWidths[icon] / 2 + i * 40 - anchorY, 188 - SpriteSheet.imageHeights[icon] / 2 - 3);
      }
    }
    viewport.resetClip();
    // Left and right arrows show only when more slots lie in that direction from selectedSlot.
    if (selectedSlot > 0)
      viewport.drawImage(16, 45, 185);
    viewport.drawImage(23, 84, 172);
    if (itemTypes[selectedSlot] >= 0)
    {
      // Items whose code is 13 show "name x N" while cooldown exceeds 1. The background is filled
      // to the exact text width before the text is drawn.
      if ((-LevelData.itemStates[itemTypes[selectedSlot]] == 13) && (cooldown > 1))
      {
        viewport.setColor(464145);
        viewport.fillRect(108 - accentStyle.charsWidth(new StringBuffer().append(LevelData.itemNames[itemTypes[selectedSlot]]).append(" x ").append(cooldown).toString().toCharArray()) / 2, textY + 1, accentStyle.charsWidth(new StringBuffer().append(LevelData.itemNames[itemTypes[selectedSlot]]).append(" x ").append(cooldown).toString().toCharArray()), lineHeight);
        accentStyle.drawString(viewport, 108, textY, new StringBuffer().append(LevelData.itemNames[itemTypes[selectedSlot]]).append(" x ").append(cooldown).toString(), (byte) 1);
      }
      else
      {
        viewport.setColor(464145);
        viewport.fillRect(108 - accentStyle.charsWidth(LevelData.itemNames[itemTypes[selectedSlot]].toCharArray()) / 2, textY + 1, accentStyle.charsWidth(LevelData.itemNames[itemTypes[selectedSlot]].toCharArray()), lineHeight);
        accentStyle.drawString(viewport, 108, textY, LevelData.itemNames[itemTypes[selectedSlot]], (byte) 1);
      }
    }
    if (selectedSlot < dataLength - 1) {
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
  
  public final void handleKey(int key)
  {
    // While actionCode is 6, only the two soft keys -6 and -7 get through.
    if ((actionCode == 6) && (key != -6) && (key != -7)) {
      return;
    }
    // Each action is reached by a digit key (48 to 57, with 42 as * and 35 as #) or by a negative
    // code. Flags are only ever set here, never cleared, so repeated presses before the flag is
    // read count as one.
    switch (key)
    {
    case -1: 
    case 50: 
      dirty = true;
      
      break;
    case 56: 
    case -2: 
      downPressed = true;
      
      break;
    case -4: 
    case 54: 
      flagJump = true;
      
      break;
    case 52: 
    case -3: 
      dirty2 = true;
      
      break;
    case 53: 
    case -5: 
      hintShown = true;
      
      break;
    case -6: 
      paused = true;
      
      break;
    case -7: 
      running = true;
      
      break;
    case 48: 
      advanceFlag = true;
      
      break;
    case 42: 
      flagMenu = true;
      
      break;
    case 35: 
      abortRequested = true;
    }
    
  }
}
