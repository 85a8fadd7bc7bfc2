/*
 * Switches the displayed screen by id, keeping it in the inherited screens array and calling its
 * onEnter. Menu ids share one MenuScreen; ids 6 and 10 use one MansionGame. The state byte, set
 * beforehand with setState, changes how a switch treats the old slot and the game.
 */
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends MenuRenderer {
    /**
     * Read by setScreen: 1 keeps the old slot, 2 skips rebuilding, 0 resets and 3 loads the game
     * on id 10.
     */
    private byte state = 0;
    private MenuScreen menuScreen;
    private MansionGame playScreen;

    public GameCanvas(MIDlet midlet, byte startScreen, short width, short height) {
        super(midlet, width, height);
        // Thirteen slots, one for each screen id from 0 to 12.
        this.screens = new Screen[13];
        setScreen(startScreen);
    }

    public final synchronized void setScreen(byte screenId) {
        if (state != 1) {
            screens[currentScreenId] = null;
        }
        currentScreenId = screenId;
        if (state != 2) {
            switch (screenId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                case 11:
                case 12:
                    // Every menu id shares one MenuScreen, created on first use.
                    if (menuScreen == null) {
                        menuScreen = new MenuScreen(this);
                    }
                    screens[screenId] = menuScreen;
                    break;
                case 6:
                    screens[screenId] = playScreen;
                    playScreen.setState((byte) 7);
                    break;
                case 10:
                    if (playScreen == null) {
                        playScreen = new MansionGame(this);
                    }
                    screens[screenId] = playScreen;
                    switch (state) {
                        case 0:
                            playScreen.reset();
                            break;
                        case 3:
                            playScreen.loadGame();
                            playScreen.setState((byte) 1);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // The screen already stored in the slot is reused; only the game's state is set.
            playScreen.setState((byte) 1);
        }
        screens[screenId].onEnter();
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final int getState() {
        return state;
    }
}
