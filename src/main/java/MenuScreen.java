/*
 * Draws and drives every screen outside play: the sound prompt, splash, loading bar,
 * press-any-key, title menu, settings, instructions, about text and the overwrite warning. One
 * instance serves them all, and buildMenu, update, paint and onKey each choose their behaviour by
 * the controller's current scene index. buildMenu fills items for the scene being entered and
 * resets the choice or scroll position where needed. The key handlers move selection, or call
 * setMode and then setScreen. The shared tick counter animates the frame and times both the
 * delayed sound and the key repeat.
 */
import javax.microedition.lcdui.Canvas;

public final class MenuScreen implements GameScreen2 
{
    private GameController controller; 
    private FontUtil textFont; 
    public static FontUtil titleFont; 
    /**
     * Counts updates on the splash (scene 1), then, taken modulo 10, blinks the press-any-key
     * prompt; it is never reset between the two.
     */
    private int timer = 0; 
    /**
     * Lines of the current screen: menu entries, the sound label, or wrapped text.
     */
    private String[] items;
   	/**
   	 * The chosen menu entry, or on text screens the index of the top visible line; every menu
   	 * scene shares it.
   	 */
   	public int selection;
    /**
     * The key last pressed, or -9999 once released; together with actionDelay it repeats a held
     * key on the text screens.
     */
    private int pendingKey;
    private int actionDelay; 
    private int tick = 0;
    private final int visibleItems;
    private int loadState; 
    private int loadPercent = 0; 
    /**
     * soundTimeout is the tick on which the delayed menu sound starts, and soundWaiting arms it.
     */
    private int soundTimeout; 
    private boolean soundWaiting; 
    /**
     * Tells handleConfirmKey whether the warning came from Load Game (true) or New Game (false).
     */
    private boolean confirmingLoad;
    
    public MenuScreen(GameController controller) 
    {
        this.controller = controller; 
        this.textFont = GameRunner.textFont; 
        titleFont = GameRunner.titleFont; 
        // The fonts come from GameRunner's statics, so they must be set before the first menu is
        // made; the height is read at once below.
        SpriteSheet.load();
        // The text box runs from y 100 to 195, so a 13-pixel font gives 7; the text screens draw
        // one row fewer than this.
        this.visibleItems = 95 / this.textFont.getHeight();
    }
    
    //This func sets up everything by processing whatever screen its going to and 
    //doing whatever preparation is needed for the screen
    public final void buildMenu() 
    {
        switch(this.controller.getSceneIndex()) 
        {
            case 2: 
                return;
            case 3: 
                // Resume Game leads only while a game is in progress (mode 1). Load Game appears
                // only when store DT2_ holds exactly one record, and getRecordCount's -1 for a
                // missing store hides it.
                if(this.controller.getMode() == 1) 
                {
                    if(RecordStoreUtil.getRecordCount("DT2_") == 1) 
                    {
                        this.items = new String[]{"Resume Game", "New Game", "Load Game", "Settings", "Instructions", "About"};
                    } 
                    else 
                    {
                        this.items = new String[]{"Resume Game", "New Game", "Settings", "Instructions", "About"};
                    }
                } 
                else if(RecordStoreUtil.getRecordCount("DT2_") == 1) 
                {
                    this.items = new String[]{"New Game", "Load Game", "Settings", "Instructions", "About"};
                } 
                else 
                {
                    this.items = new String[]{"New Game", "Settings", "Instructions", "About"};
                }
            	return;
            case 4: 
            case 5: 
                // Scenes 4 and 5 share the settings page; 4 goes back to the menu and 5 back to
                // play.
                this.selection = 0;
                this.items = new String[]{""};
                // The single entry is the label " On" or " Off", copied from DisplayHolder's
                // current setting; the sound itself changes only on confirm.
                if(DisplayHolder.isEnabled()) 
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(this.items[0]);
                    buffer.append(" On");
                    this.items[0] = buffer.toString();
                } 
                else 
                {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(this.items[0]);
                    buffer.append(" Off");
                    this.items[0] = buffer.toString();
                }
            	return; 
            case 8: 
                // The wrap width is 128 less image 6's width plus 2. Selection 0 starts the view
                // at the first line.
                this.items = this.textFont.wrap(("Escape from the Mansion and fight against the evils. Collect clues and items to unfold the plot and evoke Anna{s lost memory.\n\n2/Up : Move Up\n8/ Down: Move Down\n4/ Left: Move Left\n6/ Right: Move Righ\n" + "5/Fire : Struggle to Free from Attack/ Search\n\n*: Previous Item\n#: Next Item\n0" + ":  Use Item/ Apply Trap\n\nLeft Soft Key: Back to Title\nRight Softkey : Pause").toCharArray(), 128 - SpriteSheet.imageWidths[6] + 2);
                this.selection = 0;
            	return; 
            case 9: 
                this.selection = 0;
                StringBuffer text = new StringBuffer();
                text.append("Brightleaf Games\nDeath Trap 2:\nThe Unlocked Code\n");
                // buildVersionText may return an empty string, which leaves a blank line there.
                text.append("\n" + this.buildVersionText() + "\n");
                text.append("Program by Brightleaf Games.\n(c) Brightleaf Games 2007.\nAll Rights Reserved.\nhttp://www.brightleaf.example");
                this.items = this.textFont.wrap(text.toString().toCharArray(), 128 - SpriteSheet.imageWidths[6] + 2);
                return; 
            case 12: 
                this.items = this.textFont.wrap("The current game data will be lost!\nAre you sure?".toCharArray(), 116);
                break; 
            case 13: 
                // Starts the loading scene in the count-up phase of updateLoading.
                this.loadState = 0;
        }

    }
    
    public final void onLeave() 
    {
        this.controller.getViewport().releaseImages();
    }
    
    public final void stopSound() 
    {
        DisplayHolder.stop();
    }
    
    public final void update() 
    {
        // tick advances on every update whatever the scene, so the frame keeps swinging and the
        // delayed sound keeps waiting.
        ++this.tick;
        switch(this.controller.getSceneIndex()) 
        {
            case 1: 
                // The splash stays for 21 updates (timer 1 to 21) before the loading scene takes
                // over.
                if(++this.timer > 20) 
                {
                    this.controller.setScreen((byte)13);
                }
                break; 
            case 2: 
                // The count continues from the splash's value, wrapping through 0 to 9.
                ++this.timer;
                this.timer %= 10;
                break; 
            case 3: 
                // Fires once, exactly on the tick handleSettingsKey scheduled, and starts sound 0
                // again after the return to the menu.
                if(this.soundWaiting && this.tick == this.soundTimeout) 
                {
                    this.soundWaiting = false;
                    DisplayHolder.play(0, false);
                }
                break; 
            case 8: 
            case 9: 
                // While a key is held (clearKey not yet called), this counts 5 updates down and
                // then calls onKey again. That call rearms the count, so scrolling repeats every 5
                // updates.
                if(this.pendingKey != -9999 && this.actionDelay > 0) 
                {
                    --this.actionDelay;
                    if(this.actionDelay == 0) 
                    {
                        this.onKey(this.pendingKey);
                    }
                }
                break; 
            case 13: 
                this.updateLoading();
        }

    }


	/**************************************************
		This function aesthetically paints the menus on to the screen
	**************************************************/
    public final void paint(Viewport g) 
    {
        // Clears the whole 240x320 screen before any scene draws.
        g.setColor(464145);
        g.fillRect(0, 0, 240, 320);
        switch(this.controller.getSceneIndex()) 
        {
            case 0: 
                this.paintEnableSound(g);
                return;
            case 1: 
                paintSplash(g);
                return;
            case 2: 
                paintPressAnyKey(g);
                return;
            case 3: 
                paintMenu(g);
                return;
            case 4: 
            case 5: 
                paintSettings(g);
                return;
            case 8: 
                paintInstructions(g);
                return;
            case 9: 
                paintAbout(g);
                return;
            case 12: 
                paintConfirm(g);
                break; 
            case 13: 
                paintLoading(g);
        }

    }
    
    private void paintEnableSound(Viewport g) 
    {
        g.setColor(464145);
        g.fillRect(0, 0, 240, 320);
        // Minus binds tighter than the shift, so (320 - h) >> 1 centres one text line vertically;
        // for example, h 14 gives y 153.
        this.textFont.drawStringAligned(g, 120, 320 - this.textFont.getHeight() >> 1, "Enable Sound?", 1);
        this.paintSoftKeys(g, "Yes", "No");
    }
    
    private void paintLoading(Viewport g) 
    {
        this.paintFrame(g, false);
        g.setColor(4276006);
        // The bar is 100 pixels wide, so loadPercent is its filled width in pixels.
        g.drawRect(70, 160, 100, 10);
        // loadPercent goes on to 110 after loading, so for those last ten updates the full bar and
        // the Finished text stay on screen.
        if(this.loadPercent < 100) 
        {
            int color = 4276006; 
            
            // Ten one-pixel rows, each drawn one colour step on from the last, make a graded bar.
            for(int y = 160; y < 170; color += 394758) 
            {
                g.setColor(color);
                g.fillRect(70, y, this.loadPercent, 1);
                ++y;
            }
            
            this.textFont.drawStringAligned(g, 120, 320 - this.textFont.getHeight() >> 1, "Loading...", 1);
        } 
        else 
        {
            int color = 4276006; 
            
            for(int y = 160; y < 170; color += 394758) 
            {
                g.setColor(color);
                g.fillRect(70, y, 100, 1);
                ++y;
            }
            
            this.textFont.drawStringAligned(g, 120, 320 - this.textFont.getHeight() >> 1, "Loading...Finished", 1);
        }

    }
    
    private static void paintSplash(Viewport g) 
    {
        g.setRgb(255, 255, 255);
        g.fillRect(0, 0, 240, 320);
        // Centres image 0; for example, a 200-pixel-wide image starts at x 20.
        g.drawImage(0, 240 - g.getImageWidth(0) >> 1, 320 - g.getImageHeight(0) >> 1);
    }
    
    private void paintPressAnyKey(Viewport g)
    {
		//image 1 is drawn as the background
        g.drawImage(1, 0, 0);
        // The prompt shows for timer 0 to 6 and hides for 7 to 9, so it blinks 7 ticks out of 10.
        if(this.timer <= 6) 
        {
            this.textFont.drawStringAligned(g, 120, 240, "Press Any Key", 1);
        }
    }
    
    private void paintMenu(Viewport g) 
    {
        g.drawImage(1, 0, 0);
        // Only the selected entry is shown. Images 4 and 5 above and below it tell whether more
        // entries lie in that direction.
        this.textFont.drawStringAligned(g, 120, 260, this.items[this.selection], 1);
        if(this.selection != 0) 
        {
            g.drawImage(4, 120 - SpriteSheet.imageWidths[4] / 2, 254 - SpriteSheet.imageHeights[4]);
        }

        if(this.selection != this.items.length - 1) 
        {
            g.drawImage(5, 120 - SpriteSheet.imageWidths[5] / 2, 260 + this.textFont.getHeight() + 6);
        }

        this.paintSoftKeys(g, "Select", "Exit");
    }
    
    private void paintSettings(Viewport g) 
    {
        this.paintFrame(g, true);
        titleFont.drawStringAligned(g, 120, 30, "S", 1);
        this.textFont.drawString(g, 58, 100, "Sound");

        for(int n = 0; n < this.items.length; ++n) 
        {

            // Each label is right-aligned to end 2 pixels left of the marker image 7, whose left
            // edge is at x 182 minus its width. Rows are 40 pixels apart.
            this.textFont.drawString(g, 182 - SpriteSheet.imageWidths[7] - 2 - this.textFont.stringWidth(this.items[n]), 100 + n * 40, this.items[n]);
        }

        g.drawImage(7, 182 - SpriteSheet.imageWidths[7], 100 + this.selection * 40);
        this.paintSoftKeys(g, "Select", "Confirm");
    }
    
    private void paintInstructions(Viewport g) 
    {
        this.paintFrame(g, true);
        // The IT title is drawn as two strings, with T placed one I-width past I's start, so the
        // pair is centred together.
        titleFont.drawStringAligned(g, 240 - titleFont.stringWidth("IT") >> 1, 30, "I", 0);
        titleFont.drawStringAligned(g, (240 - titleFont.stringWidth("IT") >> 1) + titleFont.charWidth('I'), 30, "T", 0);
        g.setColor(464145);
        int index = this.selection; 

        // At most visibleItems - 1 rows are drawn, starting at the line that selection points to.
        for(int row = 0; index < this.items.length && row < 95 / this.textFont.getHeight() - 1; ++row) 
        {

            this.textFont.drawString(g, 58, 100 + row * this.textFont.getHeight(), this.items[index]);
            ++index;
        }

        if(this.selection != 0) 
        {
            g.drawImage(4, 184 - SpriteSheet.imageWidths[4], 100 - SpriteSheet.imageHeights[4]);
        }

        if(this.selection != this.items.length - this.visibleItems + 1) 
        {
            g.drawImage(5, 184 - SpriteSheet.imageWidths[5], 195 - this.textFont.getHeight() - 5);
        }
        this.paintSoftKeys(g, null, "Back");
    }
    
    private void paintAbout(Viewport g) 
    {
        this.paintFrame(g, true);
        titleFont.drawStringAligned(g, 120, 30, "A", 1);
        g.setColor(464145);
        int index = this.selection;

        // Same scrolling and arrows as paintInstructions, bounded by the limit in
        // handleInstructionsKey.
        for(int row = 0; index < this.items.length && row < 95 / this.textFont.getHeight() - 1; ++row) 
        {
            this.textFont.drawString(g, 58, 100 + row * this.textFont.getHeight(), this.items[index]);
            ++index;
        }

        if(this.selection != 0) 
        {
            g.drawImage(4, 184 - SpriteSheet.imageWidths[4], 100 - SpriteSheet.imageHeights[4]);
        }

        if(this.selection != this.items.length - this.visibleItems + 1) 
        {
            g.drawImage(5, 184 - SpriteSheet.imageWidths[5], 195 - this.textFont.getHeight() - 5);
        }
        this.paintSoftKeys(g, null, "Back");
    }
    
    private void paintFrame(Viewport g, boolean withTitle) 
    {
        g.setColor(464145);
        g.fillRect(0, 0, 240, 320);
        boolean raised = true;

        int x;
        // A border of image 14 along y 231, with one-pixel gaps, each copy alternately 2 pixels
        // lower and higher.
        for(x = 30; x < 210; x += SpriteSheet.imageWidths[14] + 1) 
        {
            g.drawImage(14, x, 231 + (raised?2: -2));
            raised = !raised;
        }
        g.drawImage(12, 0, 226);
        g.drawImage(13, 240 - SpriteSheet.imageWidths[13], 226);
        SpriteSheet.drawSprite(g, 14, 120, 266, 0, false);
        if(withTitle) 
        {
            SpriteSheet.drawSprite(g, 18, 120, 70, 0, false);
        }
        // From here x is reused as the top y of every rope, 0.
        x = 0;
        int[] lineX = new int[]{25, 219, 40, 200};
        int[] lineY = new int[]{134, 185, 85, 96};
        int[] swingPeriods = new int[]{30, 50, 20, 10};
        byte[] flips = new byte[]{1, 1, 0, 0};
        g.setColor(4276006);

        for(int n = 0; n < lineX.length; ++n) 
        {
            // This is a triangle wave: phase = tick % p rises to p/2 and falls back, and
            // subtracting p/4 centres it, so each rope end swings p/4 either side of lineX. For
            // example, with p 20, phase 0 gives -5, 10 gives +5 and 15 gives 0.
            int swingX = lineX[n] + (this.tick%swingPeriods[n] < swingPeriods[n] >> 1?this.tick%swingPeriods[n]:swingPeriods[n] - this.tick%swingPeriods[n]) - (swingPeriods[n] >> 2);
            // Each rope hangs from the top edge at lineX down to the swinging point, where sprite
            // 31 is drawn with that rope's flip flag.
            g.drawLine(lineX[n], x, swingX, lineY[n]);
            SpriteSheet.drawSprite(g, 31, swingX, lineY[n], flips[n], false);
        }
    }
    
    private void paintSoftKeys(Viewport g, String leftLabel, String rightLabel) 
    {
        // A null label leaves that corner empty; the text screens pass null on the left.
        if(leftLabel != null) 
        {
            this.textFont.drawString(g, 2, 320 - this.textFont.getHeight() - 1, leftLabel);
            // Image 7 follows the left label 2 pixels after it. On the right the same image, drawn
            // flipped, sits 2 pixels before the right-aligned label.
            g.drawImage(7, 2 + this.textFont.stringWidth(leftLabel) + 2, 320 - this.textFont.getHeight());
        }
        if (rightLabel != null) 
        {
            this.textFont.drawStringAligned(g, 238, 320 - this.textFont.getHeight() - 1, rightLabel, 2);
            g.drawImageFlipped(7, 238 - this.textFont.stringWidth(rightLabel) - SpriteSheet.imageWidths[7] - 2, 320 - this.textFont.getHeight(), 1);
        }

    }
    
    private void paintConfirm(Viewport g) 
    {
        g.drawImage(1, 0, 0);
        g.setColor(464145);
        // The box spans x 30 to 210 and y 80 to 230. Text lines step by h - 1, and Yes and No sit
        // inside its bottom corners.
        g.fillRect(30, 80, 180, 150);
        g.setColor(4276006);
        g.drawRect(30, 80, 180, 150);
        for(int n = 0; n < this.items.length; ++n)
        {
            this.textFont.drawStringAligned(g, 120, 90 + (this.textFont.getHeight() - 1)*n, this.items[n], 1);
        }
        this.textFont.drawStringAligned(g, 32, 230 - this.textFont.getHeight(), "Yes", 0);
        this.textFont.drawStringAligned(g, 208, 230 - this.textFont.getHeight(), "No", 2);
    }
    
    public final void clearKey(int keyCode) 
    {
        // Any release stops the key repeat, whichever key it was.
        this.pendingKey = -9999;
    }
    
    public final void onKey(int keyCode) 
    {
        // Every press arms the repeat, though only update in scenes 8 and 9 acts on it.
        this.pendingKey = keyCode;
        this.actionDelay = 5;
        switch(this.controller.getSceneIndex()) 
        {
            case 0: 
                this.handleSoundKey(keyCode);
                return;
            case 1: 
                // The splash takes no keys; it ends by its timer.
                return;
            case 2: 
                this.controller.setScreen((byte)3);
                return;
            case 3: 
                this.handleMenuKey(keyCode);
                return;
            case 4: 
            case 5: 
                this.handleSettingsKey(keyCode);
                return;
            case 8: 
                this.handleInstructionsKey(keyCode);
                return;
            case 9: 
                this.handleInstructionsKey(keyCode);
                return;
            case 12: 
                this.handleConfirmKey(keyCode);
        }

    }
    
    private void handleSoundKey(int keyCode) 
    {
        // -7 answers the No on the right and -6 the Yes on the left. Both go on to the splash, and
        // other keys do nothing.
        switch(keyCode) 
        {
            case -7: 
                DisplayHolder.stop();
                DisplayHolder.setEnabled(false);
                this.controller.setScreen((byte)1);
                return;
            case -6: 
                DisplayHolder.stop();
                DisplayHolder.setEnabled(true);
                this.controller.setScreen((byte)1);
        }

    }
    private void updateLoading() 
    {
        
        int total;
        int index;
        if(this.loadState != 0) 
        {
            long start = System.currentTimeMillis();

            Viewport viewport;
			{					
                // This branch spends at most about 100 ms per update, loading up to five images
                // per batch.
                for(viewport = this.controller.getViewport(); System.currentTimeMillis() - start < 100L && this.loadState < 0; this.loadState = index) 
                
                {
                    for(index = this.loadState; index < this.loadState + 5 && index < 0; ++index) 
                    {
                        viewport.loadImage(index);
                    }
                }

                total = 0;
            } 
            
            this.loadPercent = this.loadState * 100 / total;
        } 
        else if(++this.loadPercent > 110) //when loaded, we move on to next screen
        {
            this.controller.setScreen((byte)2);
            DisplayHolder.play(0, false);
        }

    }
    
    private void handleMenuKey(int keyCode) 
    {
        // KEY_NUM2, KEY_NUM5 and KEY_NUM8, the keys 2, 5 and 8, are the keypad twins of Up, Fire and
        // Down.
        switch(keyCode) 
        {
            // -7 matches the Exit label: it stops the sound and then the controller.
            case -7: 
                DisplayHolder.stop();
                this.controller.stop();
                return;
            case -6: 
            case -5: 
            case Canvas.KEY_NUM5:
                // Entries are matched by their text, so these strings must stay equal to the ones
                // set in buildMenu.
                String item = this.items[this.selection];
                if(item.equals("Resume Game")) 
                {
                    // Mode 2 makes setScreen bring back the kept GameRunner instead of starting a
                    // new one.
                    this.controller.setMode((byte)2);
                    DisplayHolder.stop();
                    this.controller.setScreen((byte)11);
					return;
                } 
                
                if(item.equals("New Game")) 
                {
                    this.confirmingLoad = false;
                    this.selection = 0;
                    // Resume Game at the top means a game is in progress, so New Game first asks
                    // through warning scene 12; confirmingLoad tells that scene which action to
                    // finish.
                    if(this.items[0].equals("Resume Game")) 
                    {
                        this.controller.setScreen((byte)12);
                        return;
                    }
                    DisplayHolder.stop();
                    this.controller.setMode((byte)0);
                    this.controller.setScreen((byte)11);
             		return;
                } 
                
                if(item.equals("Load Game")) 
                {
                    this.confirmingLoad = true;
                    if(this.items[0].equals("Resume Game")) 
                    {
                        this.controller.setScreen((byte)12);
                        return;
                    }
                    // With no game to lose, Load Game goes straight to play in mode 3, where
                    // setScreen calls loadGame.
                    DisplayHolder.stop();
                    this.controller.setMode((byte)3);
                    this.controller.setScreen((byte)11);
                    this.selection = 0;
             		return;
         		}
                 
                if(item.equals("Settings")) 
                {
                    // Scene 4 is the settings page opened from the menu; confirming there returns
                    // to the menu.
                    this.controller.setScreen((byte)4);
             		return;
         		} 
                 
          		if(item.equals("Instructions")) 
          		{
            		this.controller.setScreen((byte)8);
					return;         
                } 
            	if(item.equals("About")) 
            	{
            		this.controller.setScreen((byte)9);
			 		return;
        	 	}
            	return;
                 
            case -2: 
            case Canvas.KEY_NUM8:
			{
                				
                // Moving stops at both ends; there is no wrap-around.
                if(this.selection < this.items.length - 1) 
                {
                    ++this.selection;
                    return;
                }
				break;
            }	
            case -1: 
            case Canvas.KEY_NUM2:
                if(this.selection > 0) 
                {
                    --this.selection;
                }

        }

    }
    
    private void handleSettingsKey(int keyCode) 
    {
        switch(keyCode) 
        {
            case -7: 

                // Applies the label shown on screen to DisplayHolder only where the two differ.
                boolean enabled = DisplayHolder.isEnabled();
                if(!enabled && this.items[0].endsWith(" On"))
                {
                    DisplayHolder.setEnabled(true);
                } 
                else if(enabled && this.items[0].endsWith(" Off")) 
                {
                    DisplayHolder.setEnabled(false);
                }

                switch(this.controller.getSceneIndex()) 
                {
                    case 4: 
                        // Turning sound on from the menu stops playback now and arms soundWaiting,
                        // so update in scene 3 starts sound 0 fifteen ticks later.
                        if(this.items[0].endsWith(" On")) 
                        {
                            this.soundWaiting = true;
                            this.soundTimeout = this.tick + 15;
                            DisplayHolder.stop();
                        }

                        this.controller.setScreen((byte)3);
                		return;
                    case 5: 
                        // Scene 5 is the same page opened from play, so confirming goes back to
                        // scene 11 under whatever mode is set.
                        this.controller.setScreen((byte)11);
                		return;
                    default: 
                	return;
               	}
            case -6: 
            case -5: 
            case Canvas.KEY_NUM5:
                if(this.selection == 0) 
                {
                    // Selecting only flips the label between " On" and " Off"; DisplayHolder
                    // follows only when -7 confirms.
                    if(this.items[0].endsWith(" Off")) 
                    {
                        this.items[0] = " On";
                    } 
                    else 
                    {
                        this.items[0] = " Off";
                    }

             		return;
         		}

          		if(this.selection == 1) 
          		{
            		if(this.items[1].endsWith(" Off")) 
            		{
            		    this.items[1] = " On";
            		    DisplayHolder.vibrate();
            		} 
                	else 
                	{
                		this.items[1] = " Off";
            	    }

					return;
            	 }

            	return;
			
			case -2: 
            case Canvas.KEY_NUM8:

                // With one entry, items.length - 1 is 0, so Up and Down both leave selection at 0.
                if(this.selection < this.items.length - 1) 
                {
                    ++this.selection;
             		return;
         		}

          		return;
            case -1: 
            case Canvas.KEY_NUM2:

                if(this.selection > 0) 
                {
                    --this.selection;
                }
        }

    }
    
    private void handleInstructionsKey(int keyCode) 
    {
        switch(keyCode) 
        {
            case -7: 
                // selection is also the menu's chosen entry and buildMenu for the menu does not
                // reset it, so Back clears the scroll index before returning.
                this.selection = 0;
                this.controller.setScreen((byte)3);
                return;
            case -2: 
            case Canvas.KEY_NUM8:

                // Scrolling stops when the last line reaches the bottom row; see paintInstructions
                // for the numbers.
                if(this.selection < this.items.length - this.visibleItems + 1) 
                {
                    ++this.selection;
                    return;
                }

                return;
            case -1: 
            case Canvas.KEY_NUM2:

                if(this.selection > 0) 
                {
                    --this.selection;
                }
        }

    }
    
    private void handleConfirmKey(int keyCode) 
    {
        // -6 is the Yes side and -7 the No side of the warning; No returns to the menu with the
        // game kept.
        switch(keyCode) 
        {
            case -7: 
                this.controller.setScreen((byte)3);
                return;
            case -6: 
                DisplayHolder.stop();
                if(this.confirmingLoad) 
                {
                    this.controller.setMode((byte)3);
                } 
                else 
                {
                    this.controller.setMode((byte)0);
                }

                // setScreen reuses the existing GameRunner and calls startGame or loadGame on it,
                // according to the mode set here.
                this.controller.setScreen((byte)11);
        }

    }
    
    private String buildVersionText() 
    {
        String version = this.controller.readAppProperty("MIDlet-Version");
        // Returns "V." plus the version only when it is non-blank and its second character is '.'.
        // For example, "1.2" gives "V.1.2" and "10.2" gives an empty string.
        return version != null && !version.trim().equals("") && version.length() >= 2 && version.charAt(1) == '.' ? "V." + version : "";
    }
}
