import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the MIDlet suite in MicroEmulator's headless device, as the host starts it, and plays it
 * one frame at a time with the handset's key codes. Each test class gets a JVM of its own (see the
 * pom), because the game keeps its state in static fields.
 */
final class GameDriver {
	static final int SOFT_LEFT = -21;
	static final int SOFT_RIGHT = -22;
	static final int FIRE = -20;
	static final int UP = -1;
	static final int DOWN = -6;
	static final int LEFT = -2;
	static final int RIGHT = -5;

	final MIDlet midlet;
	/**
	 * The splash canvas, while it is shown.
	 */
	final Displayable splash;
	GameController controller;
	final Image screen = Image.createImage(240, 320);
	final Graphics graphics = screen.getGraphics();

	private GameDriver(MIDlet midlet, Displayable splash) {
		this.midlet = midlet;
		this.splash = splash;
	}

	/**
	 * Starts GameMidlet in the emulator and returns while the splash shows.
	 */
	static GameDriver start() throws InterruptedException {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device", "device/device.xml", "GameMidlet"});
		MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
		// The suite's attributes, which the host reads from the suite's descriptor.
		try {
			FileInputStream descriptor = new FileInputStream("target/classes/META-INF/MANIFEST.MF");
			((Manifest) get(get(org.microemu.app.Common.class, "instance"), "jad")).read(descriptor);
			descriptor.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Displayable current = null;
		for (int i = 0; i < 500 && current == null; i++) {
			Thread.sleep(10);
			current = Display.getDisplay(midlet).getCurrent();
		}
		return new GameDriver(midlet, current);
	}

	/**
	 * Waits for the splash to hand over to the game canvas, then stops the canvas's own frame loop
	 * so that the test steps the frames.
	 */
	GameDriver menus() throws InterruptedException {
		Displayable current = null;
		for (int i = 0; i < 6000 && !(current instanceof GameController); i++) {
			Thread.sleep(10);
			current = Display.getDisplay(midlet).getCurrent();
		}
		controller = (GameController) current;
		controller.paused = true;
		Thread.sleep(300);
		return this;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			controller.paint(graphics);
		}
	}

	/**
	 * Presses and releases a key, one frame apart.
	 */
	void press(int key) {
		controller.keyPressed(key);
		frames(1);
		controller.keyReleased(key);
		frames(1);
	}

	void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/**
	 * Types a key on the PC keyboard, as the emulator's window hands it on: the press brings the
	 * key's character and the release the character the key types once Shift is let go first
	 * (Shift+3 gives '#', then '3').
	 */
	void type(char pressed, char released) throws InterruptedException {
		org.microemu.device.j2se.J2SEInputMethod input = (org.microemu.device.j2se.J2SEInputMethod) org.microemu.device.DeviceFactory.getDevice().getInputMethod();
		input.buttonPressed(null, pressed);
		Thread.sleep(100);
		frames(1);
		input.buttonReleased(null, released);
		Thread.sleep(100);
		frames(1);
	}

	void hold(int key, int frames) {
		controller.keyPressed(key);
		frames(frames);
		controller.keyReleased(key);
		frames(1);
	}

	int scene() {
		return controller.getSceneIndex();
	}

	/**
	 * Steps frames until the screen is shown, at most limit frames.
	 */
	boolean until(int scene, int limit) {
		for (int i = 0; i < limit && scene() != scene; i++) {
			frames(1);
		}
		return scene() == scene;
	}

	/**
	 * From the first menu screen to the main menu: sound on or off, splash, loading, Press Any Key.
	 */
	GameDriver mainMenu(boolean sound) {
		press(sound ? SOFT_LEFT : SOFT_RIGHT);
		until(2, 400);
		press('5');
		return this;
	}

	/**
	 * From the main menu with its first entry selected: New Game, the intro story ended with
	 * fire, Anna's first words closed with fire, and play.
	 */
	GameRunner newGame() {
		press(FIRE);
		frames(5);
		press(FIRE);
		frames(12);
		press(FIRE);
		return game();
	}

	int x() {
		return getInt(game(), "playerX");
	}

	int y() {
		return getInt(game(), "playerY");
	}

	/**
	 * Walks left or right until the player stands within a step of x.
	 */
	void walkTo(int x) {
		int key = x < x() ? LEFT : RIGHT;
		controller.keyPressed(key);
		for (int i = 0; i < 100 && Math.abs(x() - x) > 3 && (key == LEFT ? x() > x : x() < x); i++) {
			frames(1);
		}
		controller.keyReleased(key);
		frames(1);
	}

	/**
	 * Plays on through the dialogs, books and scripted scenes until the game is back in play
	 * (state 1), answering each dialog with fire once it takes keys.
	 */
	void settle() {
		for (int i = 0; i < 3000 && GameRunner.gameState != 1; i++) {
			if (GameRunner.gameState == 13) {
				frames(11);
				press(FIRE);
			} else if (GameRunner.gameState == 4) {
				frames(51);
				press(FIRE);
			} else {
				frames(1);
			}
		}
	}

	/**
	 * Browses the inventory with * and # to the slot that holds item.
	 */
	void select(int item) {
		byte[] slots = (byte[]) get(game(), "inventory");
		for (int i = 0; i < 30 && slots[getInt(game(), "selectedSlot")] != item; i++) {
			int slot = 0;
			while (slots[slot] != item) {
				slot++;
			}
			press(slot < getInt(game(), "selectedSlot") ? '*' : '#');
		}
	}

	/**
	 * Runs one of the play scene's own steps, for a test to arrive where a longer walk would
	 * take it: pickUpItem(item) as a search finds the item, enterRoom(door object) as the player
	 * walks through that door.
	 */
	Object call(String method, int argument) {
		try {
			Method[] methods = GameRunner.class.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(method)) {
					methods[i].setAccessible(true);
					Class type = methods[i].getParameterTypes()[0];
					return methods[i].invoke(game(), type == byte.class ? (Object) Byte.valueOf((byte) argument) : (Object) Integer.valueOf(argument));
				}
			}
			throw new NoSuchMethodException(method);
		} catch (Exception e) {
			throw new IllegalStateException(method, e);
		}
	}

	/**
	 * The play scene, once the controller has made it.
	 */
	GameRunner game() {
		return (GameRunner) get(controller, "gameSession");
	}

	MenuScreen menu() {
		return (MenuScreen) get(controller, "menuScreen");
	}

	static Object get(Object owner, String name) {
		try {
			Field field = field(owner instanceof Class ? (Class) owner : owner.getClass(), name);
			return field.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	static int getInt(Object owner, String name) {
		return ((Number) get(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) {
		try {
			Field field = field(owner instanceof Class ? (Class) owner : owner.getClass(), name);
			field.set(owner instanceof Class ? null : owner, value);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	private static Field field(Class type, String name) throws NoSuchFieldException {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
