/*
 * Starts the game and converts key values between three forms. The first startApp call starts a
 * GameRunner thread, and each later call goes through launchGame, which builds and starts a
 * GameController only while the static initialized flag is false. The static helpers turn raw key
 * codes into the codes scenes receive, those codes into Canvas game actions, and game actions back
 * into codes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	private static boolean initialized;
	public static int startCount = 0;

	public final void startApp() {
		// startCount is public and static, so once it is above zero every later start takes the
		// launchGame branch.
		if (startCount == 0) {
			new GameRunner(this, 0, 0).startThread();
			startCount++;
		} else {
			launchGame();
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}

	public void setup() {
	}

	public void launchGame() {
		if (!initialized) {
			new GameController(this, (byte) 0, (short) 0x92, (short) 0x6).start();
			initialized = true;
		}
	}

	public void relaunch() {
		setup();
	}

	public void resumeGame() {
		launchGame();
	}
	/**
	 * Only the first matching case applies, so a raw -6 becomes -2 and is not converted again;
	 * unlisted keys come back unchanged.
	 */
	public static int minisoyoKeyConvert(int key) {
		int code = key;
		if (key == -21) {
			code = -6;
		} else if (key == -22) {
			code = -7;
		} else if (key == -20) {
			code = -5;
		} else if (key == -1) {
			code = -1;
		} else if (key == -6) {
			code = -2;
		} else if (key == -2) {
			code = -3;
		} else if (key == -5) {
			code = -4;
		}
		return code;
	}
	/**
	 * Both -6 and -7 give 0, the same as an unlisted key.
	 */
	public static int minisoyoGameAction(int key) {
		int action = 0;
		if (key == -6) {
			action = 0;
		} else if (key == -7) {
			action = 0;
		} else if (key == -5 || key == '5') {
			action = Canvas.FIRE;
		} else if (key == -1 || key == '2') {
			action = Canvas.UP;
		} else if (key == -2 || key == '8') {
			action = Canvas.DOWN;
		} else if (key == -3 || key == '4') {
			action = Canvas.LEFT;
		} else if (key == -4 || key == '6') {
			action = Canvas.RIGHT;
		} else if (key == '7') {
			action = Canvas.GAME_A;
		} else if (key == '9') {
			action = Canvas.GAME_B;
		} else if (key == '*') {
			action = Canvas.GAME_C;
		} else if (key == '#') {
			action = Canvas.GAME_D;
		}
		return action;
	}
	/**
	 * Reverses the directional and fire cases of minisoyoGameAction, e.g. Canvas.UP gives -1,
	 * which maps back to UP; unlisted actions give 0.
	 */
	public static int minisoyoKeyCode(int key) {
		int code = 0;
		if (key == Canvas.UP) {
			code = -1;
		} else if (key == Canvas.DOWN) {
			code = -2;
		} else if (key == Canvas.LEFT) {
			code = -3;
		} else if (key == Canvas.RIGHT) {
			code = -4;
		} else if (key == Canvas.FIRE) {
			code = -5;
		} else if (key == Canvas.GAME_A) {
			code = Canvas.KEY_NUM7;
		} else if (key == Canvas.GAME_B) {
			code = Canvas.KEY_NUM9;
		} else if (key == Canvas.GAME_C) {
			code = Canvas.KEY_STAR;
		} else if (key == Canvas.GAME_D) {
			code = Canvas.KEY_POUND;
		}
		return code;
	}
}
