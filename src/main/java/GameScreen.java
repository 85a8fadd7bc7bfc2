/*
 * Full-screen canvas that runs a frame loop on its own thread and forwards painting and keys to
 * scenes[sceneIndex]. start launches run, which repaints at a fixed interval until stop sets
 * finished, then ends the MIDlet; each paint first advances the scene, then draws it through the
 * Viewport, offset and bordered when centered. hideNotify and showNotify pause and resume the
 * loop. Subclasses must fill scenes before the first paint or key event.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameScreen extends Canvas implements Runnable {
	private int frameDelay;
	private MIDlet midlet;
	protected boolean finished;
	protected boolean paused;
	protected boolean refreshPending;
	private Viewport viewport;
	private boolean centered;
	private int updateCount;
	protected GameScreen2[] scenes;
	protected byte sceneIndex;
	protected static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private int offsetX;
	private int offsetY;
	private int scrollOffset;
	private static Random random;

	public GameScreen(MIDlet m, short imageCount, short soundCount) {
		frameDelay = 100;
		centered = true;
		midlet = m;
		setFullScreenMode(true);
		viewport = new Viewport(imageCount);
		new DisplayHolder(soundCount, Display.getDisplay(midlet));
		setFullScreenMode(true);
	}

	public final void start() {
		new Thread(this).start();
		Display.getDisplay(midlet).setCurrent(this);
	}

	protected final synchronized void pauseScene() {
		scenes[sceneIndex].stopSound();
	}

	protected final synchronized void paint(Graphics g) {
		// Runs updateCount plus one scene steps per frame, matching run, which waits frameDelay
		// times the same count.
		for (int i = 0; i <= updateCount; i++) {
			updateScene();
		}
		g.setFont(font);
		viewport.draw(g);
		viewport.translate(offsetX, offsetY);
		scenes[sceneIndex].paint(viewport);
		if (offsetY > 0 || offsetX > 0) {
			viewport.translate(-offsetX, -offsetY);
			viewport.clearRect(0, 0, 176, 220);
			viewport.scrollTo(scrollOffset);
		}
		// With setCentered(true, ...) offsetY is 6, so the bands cover rows 0 to 5 and 7 rows from
		// row 214 down.
		if (offsetY > 0) {
			viewport.fillRect(0, 0, 176, offsetY);
			viewport.fillRect(0, 208 + offsetY, 176, offsetY + 1);
		}
		if (offsetX > 0) {
			viewport.fillRect(0, offsetY, offsetX, 208);
			viewport.fillRect(offsetX + 176, offsetY, offsetX + 1, 208);
		}
	}

	protected final synchronized void keyReleased(int key) {
		int soyokey = GameMidlet.minisoyoKeyConvert(key);
		scenes[sceneIndex].clearKey(soyokey);
	}

	protected final synchronized void keyPressed(int key) {
		int soyokey = GameMidlet.minisoyoKeyConvert(key);
		scenes[sceneIndex].onKey(soyokey);
	}

	protected final synchronized void updateScene() {
		scenes[sceneIndex].update();
	}

	public final void run() {
		while (!finished) {
			// Example: frameDelay 100 and updateCount 0 give 100 ms; a 30 ms repaint leaves a 70
			// ms sleep, and a repaint over budget gets no sleep.
			int delay = frameDelay * (updateCount + 1);
			long startedAt = GameRunner.currentTime();
			if (!paused) {
				if (refreshPending) {
					refreshPending = false;
				}
				repaint();
				// serviceRepaints blocks until paint has run, so the elapsed time includes
				// drawing.
				serviceRepaints();
			}
			long elapsedTime = GameRunner.currentTime() - startedAt;
			if (elapsedTime < delay) {
				try {
					Thread.sleep(delay - elapsedTime);
				} catch (Exception ex) {
				}
			}
		}
		midlet.notifyDestroyed();
	}

	public final Viewport getViewport() {
		return viewport;
	}

	public final int getSceneIndex() {
		return sceneIndex;
	}

	public static int randomBelow(int k) {
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		int x;
		do {
			// Draws x in 0..k and rejects 0, so the result is in 0..k-1; for k = 3 it returns 0, 1
			// or 2. k must be at least 1, since with k of 0 every draw is 0 and the loop never
			// ends.
			x = Math.abs(random.nextInt()) % (k + 1);
		} while (x == 0);
		return x - 1;
	}

	public final void stop() {
		finished = true;
	}

	protected final void hideNotify() {
		paused = true;
		pauseScene();
	}

	protected final void showNotify() {
		if (paused) {
			paused = false;
			refreshPending = true;
		} else {
			setCentered(centered, scrollOffset);
		}
	}

	public final void setCentered(boolean c, int scrollAmount) {
		centered = c;
		if (c) {
			// Subtraction binds before the shift, so offsetX is (176 - 176) >> 1 = 0 and offsetY
			// is (220 - 208) >> 1 = 6.
			offsetX = 176 - 176 >> 1;
			offsetY = 220 - 208 >> 1;
			scrollOffset = scrollAmount;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
	}

	public final String readAppProperty(String key) {
		try {
			// Any exception from getAppProperty comes back as null, the same as a missing
			// property.
			return midlet.getAppProperty(key);
		} catch (Exception ex) {
			return null;
		}
	}
}
