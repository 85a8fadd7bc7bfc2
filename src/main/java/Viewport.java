import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The scenes' drawing surface. GameScreen hands it the canvas's Graphics at the start of each
 * frame through draw(g), and the scenes then draw through it. Images sit in numbered slots and come
 * from the jar's resources: slot n is "/img/n.png" (slot 5 is "/img/5.png"). A slot that is not
 * loaded loads on first use; one whose resource is missing or broken draws nothing and measures 0.
 * Flip codes for images: 0 none, 1 mirrored left to right, 2 upside down, 3 both.
 */
public final class Viewport {
	/**
	 * The canvas's Graphics for the current frame, or null before the first frame and while
	 * inactive; every drawing call does nothing while it is null.
	 */
	private Graphics g;
	private final Image[] images;
	/**
	 * Marks a slot whose resource failed to load, so drawing does not retry it every frame.
	 */
	private final boolean[] missing;
	private boolean active;
	/**
	 * The clip the frame started with, in canvas coordinates; resetClip returns to it.
	 */
	private int baseX;
	private int baseY;
	private int baseWidth;
	private int baseHeight;

	public Viewport(short imageCount) {
		images = new Image[imageCount];
		missing = new boolean[imageCount];
	}

	/**
	 * Until setActive(true), draw(g) attaches nothing, so the frame draws nothing.
	 */
	public void setActive(boolean a) {
		active = a;
		if (!a) {
			g = null;
		}
	}

	/**
	 * Starts a frame on the canvas's Graphics: the origin goes to the canvas's top-left and the
	 * clip the canvas gave becomes the one resetClip returns to.
	 */
	public void draw(Graphics graphics) {
		if (!active || graphics == null) {
			g = null;
			return;
		}
		g = graphics;
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		baseX = g.getClipX();
		baseY = g.getClipY();
		baseWidth = g.getClipWidth();
		baseHeight = g.getClipHeight();
	}

	public void translate(int dx, int dy) {
		if (g != null) {
			g.translate(dx, dy);
		}
	}

	/**
	 * Moves the origin to (0, y) of the canvas, whatever translation came before.
	 */
	public void scrollTo(int y) {
		if (g != null) {
			g.translate(-g.getTranslateX(), y - g.getTranslateY());
		}
	}

	/**
	 * Clears what the scene left: the clip becomes exactly this rectangle and the colour black,
	 * ready for the border bars GameScreen fills around the play area.
	 */
	public void clearRect(int x, int y, int width, int height) {
		if (g != null) {
			g.setClip(x, y, width, height);
			g.setColor(0);
		}
	}

	/**
	 * Takes 0xRRGGBB; any higher bits are ignored.
	 */
	public void setColor(int rgb) {
		if (g != null) {
			g.setColor(rgb & 0xFFFFFF);
		}
	}

	/**
	 * Each part is taken modulo 256.
	 */
	public void setRgb(int red, int green, int blue) {
		setColor(((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF));
	}

	public void fillRect(int x, int y, int width, int height) {
		if (g != null) {
			g.fillRect(x, y, width, height);
		}
	}

	public void drawRect(int x, int y, int width, int height) {
		if (g != null) {
			g.drawRect(x, y, width, height);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (g != null) {
			g.drawLine(x1, y1, x2, y2);
		}
	}

	/**
	 * Fills the arc of the ellipse inside the rectangle, from startAngle through arcAngle degrees
	 * (0, 360 fills the whole ellipse).
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (g != null) {
			g.fillArc(x, y, width, height, startAngle, arcAngle);
		}
	}

	public void setClip(int x, int y, int width, int height) {
		if (g != null) {
			g.setClip(x, y, width, height);
		}
	}

	/**
	 * Returns to the clip the frame started with, whatever the translation now is.
	 */
	public void resetClip() {
		if (g != null) {
			g.setClip(baseX - g.getTranslateX(), baseY - g.getTranslateY(), baseWidth, baseHeight);
		}
	}

	/**
	 * Draws the image with its top-left corner at (x, y).
	 */
	public void drawImage(int index, int x, int y) {
		drawImageFlipped(index, x, y, 0);
	}

	/**
	 * Draws the image flipped (see the class comment) with its top-left corner at (x, y).
	 */
	public void drawImageFlipped(int index, int x, int y, int flip) {
		Image image = image(index);
		if (g == null || image == null) {
			return;
		}
		if (flip == 0) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}
		int transform = flip == 1 ? Sprite.TRANS_MIRROR : flip == 2 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws only the part of the image that falls in the window (x, y, width, height), the image
	 * (flipped) having its top-left corner at (x + offsetX, y + offsetY). The clip is the same
	 * afterwards; the window also stays inside it.
	 */
	public void drawImageRegion(int index, int x, int y, int width, int height, int offsetX, int offsetY, int flip) {
		if (g == null || image(index) == null) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, width, height);
		drawImageFlipped(index, x + offsetX, y + offsetY, flip);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public int getImageWidth(int index) {
		Image image = image(index);
		return image == null ? 0 : image.getWidth();
	}

	public int getImageHeight(int index) {
		Image image = image(index);
		return image == null ? 0 : image.getHeight();
	}

	/**
	 * Loads the slot now, trying again even if it failed before.
	 */
	public void loadImage(int index) {
		if (index >= 0 && index < images.length) {
			missing[index] = false;
			image(index);
		}
	}

	/**
	 * Empties every slot; each loads again when next used.
	 */
	public void releaseImages() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
			missing[i] = false;
		}
	}

	/**
	 * The slot's image, loaded now if needed, or null if the index is out of range or the
	 * resource cannot be loaded.
	 */
	private Image image(int index) {
		if (index < 0 || index >= images.length || missing[index]) {
			return null;
		}
		if (images[index] == null) {
			try {
				images[index] = Image.createImage("/img/" + index + ".png");
			} catch (Throwable t) {
				missing[index] = true;
			}
		}
		return images[index];
	}
}
