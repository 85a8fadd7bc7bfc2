import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds, one at a time, and vibrates. Sound n is the jar resource "/snd/n.wav"
 * (audio/x-wav), n from 0 to count - 1. GameScreen creates the one instance with the number of
 * sounds and the Display; everything else is static. Sound starts off until setEnabled(true). No
 * failure of the media system leaves these methods: a sound that cannot play is skipped.
 */
public final class DisplayHolder {
	private static Display display;
	private static int count;
	private static boolean enabled;
	/**
	 * The sound playing now, or null.
	 */
	private static Player player;

	public DisplayHolder(short count, Display display) {
		DisplayHolder.count = count;
		DisplayHolder.display = display;
	}

	/**
	 * If sound is on, stops the sound playing now and starts sound index, once or, with loop,
	 * over and over until stop.
	 */
	public static synchronized void play(int index, boolean loop) {
		if (!enabled || index < 0 || index >= count) {
			return;
		}
		stop();
		Player p = null;
		try {
			InputStream in = DisplayHolder.class.getResourceAsStream("/snd/" + index + ".wav");
			if (in == null) {
				return;
			}
			p = Manager.createPlayer(in, "audio/x-wav");
			if (p == null) {
				return;
			}
			if (loop) {
				p.setLoopCount(-1);
			}
			p.start();
			player = p;
		} catch (Throwable t) {
			close(p);
		}
	}

	public static synchronized void stop() {
		Player p = player;
		player = null;
		close(p);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * Turning sound off also stops the sound playing now.
	 */
	public static synchronized void setEnabled(boolean on) {
		enabled = on;
		if (!on) {
			stop();
		}
	}

	/**
	 * Vibrates for 200 ms where the device can.
	 */
	public static void vibrate() {
		try {
			if (display != null) {
				display.vibrate(200);
			}
		} catch (Throwable t) {
		}
	}

	private static void close(Player p) {
		if (p == null) {
			return;
		}
		try {
			p.stop();
		} catch (Throwable t) {
		}
		try {
			p.close();
		} catch (Throwable t) {
		}
	}
}
