/*
 * Switches the program between its scenes. setScreen leaves the current scene, fills the target
 * slot of the scenes table and then calls that scene's buildMenu. All menu indices share one
 * MenuScreen and index 11 holds one GameRunner; each is made on first need and kept for later
 * visits. Menus call setMode before setScreen, and the mode decides whether the old slot is kept
 * and whether play starts, loads or resumes.
 */
import javax.microedition.midlet.MIDlet;

public final class GameController extends GameScreen 
{
    
// 0 - new game
// 1 - game in progress (the menu offers Resume Game)
// 2 - resume
// 3 - load game

    private byte mode = 0; 
    private MenuScreen menuScreen; 
    private GameRunner gameSession; 
    
    /**
     * setScreen runs while mode is still 0, so the first screen is built fresh, and the viewport
     * is activated only after that scene exists.
     */
    public GameController(MIDlet midlet, byte screen, short imageCount, short soundCount) 
    {
    	super(midlet, imageCount, soundCount);
        this.scenes = new GameScreen2[14];
        this.setScreen(screen);
        this.getViewport().setActive(true);
    }
    
    //This function sets the screen that is to be displayed and also gets run on startup
    public final synchronized void setScreen(byte scrn) 
    {
        if(this.scenes[this.sceneIndex] != null) 
        {
            this.scenes[this.sceneIndex].onLeave();
        }
        // In mode 1 the scene being left stays in its slot, which lets a later mode-2 call find
        // the GameRunner at index 11 again.
        if(this.mode != 1) 
        {
            this.scenes[this.sceneIndex] = null;
        }

        this.sceneIndex = scrn;
        if(this.mode != 2) 
        {
            switch(scrn)
            {
                case 0:
                case 1: 
                case 2: 
                case 3: 
                case 4: 
                case 5: 
                case 8: 
                case 9: 
                case 12: 
                case 13: 
					//make a new menu object if none exists
					if(this.menuScreen == null) 
    	            {
					    //passing menu the gameController object
        	            this.menuScreen = new MenuScreen(this);
                	}
               		// One instance answers for every menu index; it reads getSceneIndex to tell
               		// which screen it is showing.
               		this.scenes[scrn] = this.menuScreen; 

            	    break;
	            
            	case 11: 

                	if(this.gameSession == null) 
                	{
						//passing gameSession the controller object
										
                    	this.gameSession = new GameRunner(this, null);
                	}

	                this.scenes[scrn] = this.gameSession;
                	switch(this.mode) 
                	{

    		            case 0: 
    		            	this.gameSession.startGame();
    		            	System.out.println("new game");
    	                break;
        	            case 3: 
            	            this.gameSession.loadGame();
            	            this.gameSession.changeState((byte)1);
                	        break;

                	}

	                break;
		default:;
        	}
        } 
        else
        {
            // Resume assigns no slot, so scenes[scrn] and gameSession must still be set from
            // earlier. Play goes back to state 13 if the game is in it, or was in it before and is
            // not now in state 1.
            if(GameRunner.previousState == 13 && GameRunner.gameState != 1 || GameRunner.gameState == 13) 
          	{
                this.gameSession.changeState((byte)13);
            } 
            else 
            {
                this.gameSession.changeState((byte)1);
            }
        }
        this.scenes[scrn].buildMenu(); 
    }
    
    public final void setMode(byte mode) 
    {
        this.mode = mode;
    }
    
    public final int getMode() 
    {
        return this.mode;
    }
}
