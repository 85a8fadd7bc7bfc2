import java.util.Vector;

/**
 * A bitmap font drawn from one image slot of the Viewport. The image holds the glyphs side by
 * side in one row: glyphs lists the characters the font has, in ascending order, and widths gives
 * each glyph's width in pixels, so glyph k starts at the sum of the widths before it. A width is
 * also how far the pen moves, gap to the next glyph included. Text is drawn with its top at y, and
 * lines are lineHeight apart. A space moves the pen without drawing; a character the font lacks
 * is drawn as '?' (or skipped if the font has no '?').
 */
public final class FontUtil {
	private final int imageIndex;
	private final char[] glyphs;
	private final byte[] widths;
	/**
	 * Where each glyph starts in the image: the running sum of widths.
	 */
	private final int[] offsets;
	private final int lineHeight;
	/**
	 * The glyph drawn for a character the font lacks, or -1 for none.
	 */
	private final int fallback;

	public FontUtil(short imageIndex, char[] glyphs, byte lineHeight, byte[] widths) {
		this.imageIndex = imageIndex;
		this.glyphs = glyphs;
		this.widths = widths;
		this.lineHeight = lineHeight;
		offsets = new int[glyphs.length];
		int x = 0;
		for (int k = 0; k < glyphs.length; k++) {
			offsets[k] = x;
			x += widths[k] & 0xFF;
		}
		fallback = find(glyphs, '?');
	}

	public int getHeight() {
		return lineHeight;
	}

	public int charWidth(char c) {
		int k = glyph(c);
		return k < 0 ? 0 : widths[k] & 0xFF;
	}

	public int charsWidth(char[] chars) {
		int width = 0;
		for (int i = 0; i < chars.length; i++) {
			width += charWidth(chars[i]);
		}
		return width;
	}

	public int stringWidth(String s) {
		int width = 0;
		for (int i = 0; i < s.length(); i++) {
			width += charWidth(s.charAt(i));
		}
		return width;
	}

	/**
	 * Draws s with its top-left corner at (x, y).
	 */
	public void drawString(Viewport v, int x, int y, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int k = glyph(c);
			if (k < 0) {
				continue;
			}
			int width = widths[k] & 0xFF;
			if (c != ' ') {
				v.drawImageRegion(imageIndex, x, y, width, lineHeight, -offsets[k], 0, 0);
			}
			x += width;
		}
	}

	/**
	 * Draws s with its top at y and x as its left edge (align 0), centre (1) or right edge (2).
	 */
	public void drawStringAligned(Viewport v, int x, int y, String s, int align) {
		if (align == 1) {
			x -= stringWidth(s) / 2;
		} else if (align == 2) {
			x -= stringWidth(s);
		}
		drawString(v, x, y, s);
	}

	/**
	 * Splits text into lines no wider than width: at each '\n', else at the last space or at a
	 * Chinese character (which may start a line, as may the character after it unless that is
	 * punctuation), else inside a word too long for a line. Spaces around a break are dropped,
	 * blank lines from "\n\n" are kept, and a line holds at least one character.
	 */
	public String[] wrap(char[] text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		int breakEnd = -1;
		int breakNext = -1;
		int i = 0;
		while (i < text.length) {
			char c = text[i];
			if (c == '\n') {
				lines.addElement(new String(text, start, i - start));
				start = ++i;
				lineWidth = 0;
				breakEnd = -1;
				continue;
			}
			if (c == ' ') {
				breakEnd = i;
				breakNext = i + 1;
			} else if (i > start && (c >= 0x2E80 || text[i - 1] >= 0x2E80 && ",.!?:;)\"".indexOf(c) < 0)) {
				breakEnd = i;
				breakNext = i;
			}
			int w = charWidth(c);
			if (lineWidth + w > width && i > start) {
				int end = breakEnd > start ? breakEnd : i;
				int next = breakEnd > start ? breakNext : i;
				while (end > start && text[end - 1] == ' ') {
					end--;
				}
				lines.addElement(new String(text, start, end - start));
				start = next;
				while (start < text.length && text[start] == ' ') {
					start++;
				}
				i = start;
				lineWidth = 0;
				breakEnd = -1;
				continue;
			}
			lineWidth += w;
			i++;
		}
		if (start < text.length) {
			lines.addElement(new String(text, start, text.length - start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private int glyph(char c) {
		int k = find(glyphs, c);
		return k < 0 ? fallback : k;
	}

	/**
	 * Binary search in a glyph table; -1 if the font lacks c.
	 */
	static int find(char[] glyphs, char c) {
		int low = 0;
		int high = glyphs.length - 1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (glyphs[mid] < c) {
				low = mid + 1;
			} else if (glyphs[mid] > c) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		return -1;
	}
}
