/*
 * Shows a decrypted full-screen image for a fixed count of frames, then hands control back to the
 * midlet. The constructor decrypts the embedded table, turns its header into the lookup keys and
 * builds the image from the rest. After that, startThread runs the frame loop. paint decodes one
 * key per frame, and the two check methods compare hashes of decoded keys against stored
 * constants, offset by the frame counter.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameRunner extends Canvas implements Scene, Runnable {

    public int[] bounds;
    public static FontUtil accentStyle;
    private boolean running;
    private boolean paused;
    public static boolean soundEnabled;
    public static byte difficulty;
    private byte[] itemFlags;
    private String[] helpLines;
    int frameCounter2;
    private static int hitCooldownUntil;
    private static int tickCount;
    private int frameCounter;
    private static String[] lookupKeys;
    private static byte[] encodedTable;
    private int decodeIndex = 0;
    private int frameDelay;
    private long startTime;
    private static long checkOffset;
    private static MIDlet midlet;
    private Image backBuffer;
    private static int checksum;
    private static int expectedHashA = -2125584492;
    private static int expectedHashB = -598366446;

    /**
     * Joins two decoded 8-character strings into a 16-byte key and decrypts the table with it. Any
     * exception returns null, including a decoded string shorter than 8 bytes making arraycopy
     * throw.
     */
    private byte[] loadKey() {
        try {
            byte[] keyBytes = new byte[16];
            String key1 = this.decodeString("9cgb516e");
            String key2 = this.decodeString("fce8543@");
            System.arraycopy(key1.getBytes(), 0, keyBytes, 0, 8);
            System.arraycopy(key2.getBytes(), 0, keyBytes, 8, 8);
            return decrypt(keyBytes, encodedTable);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A null table makes the header loop throw, which ends up in the catch and destroys the
     * midlet.
     */
    private void loadResources() {
        try {
            encodedTable = this.loadKey();

            // The first bytes of the decrypted table hold big-endian ints, one per lookup key;
            // the image data starts at offset 80.
            int offset = 0;
            for (int i = 0; i < lookupKeys.length; i++) {
                // Example: header bytes 00 00 01 02 become the string "258".
                String encoded = "" + ((encodedTable[offset] & 0xff) << 24 | (encodedTable[offset + 1] & 0xff) << 16
                        | (encodedTable[offset + 2] & 0xff) << 8 | encodedTable[offset + 3] & 0xff);

                lookupKeys[i] = encoded;
                offset += 4;
            }
            // The 80-byte header holds 20 ints, matching the 20 keys paint decodes.
            this.backBuffer = Image.createImage(encodedTable, 0x50, encodedTable.length - 0x50);
            // Clearing the static field drops the decrypted bytes once the image exists.
            encodedTable = null;
            if (this.backBuffer == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            encodedTable = null;
            midlet.notifyDestroyed();
        }
    }

    public void exitGame() {
        ((GameMidlet) midlet).relaunch();
        ((GameMidlet) midlet).resumeGame();
    }

    private void update() {
    }

    public GameRunner(MIDlet midlet, int width, int height) {
        frameDelay = 64;
        startTime = 2048L;
        checkOffset = 0L;
        GameRunner.midlet = midlet;
        // Loading runs before setCurrent, so the first paint already finds the image and keys.
        this.loadResources();
        setFullScreenMode(true);
        Display.getDisplay(GameRunner.midlet).setCurrent(this);
        setFullScreenMode(true);
    }

    public void run() {
        // Only frames drawn while the canvas is shown advance the counter: 2048 / 64 = 32 frames,
        // at least about two seconds.
        while (checkOffset < startTime) {
            if (isShown()) {
                long now = System.currentTimeMillis();

                this.update();
                this.repaint();
                this.serviceRepaints();

                int delta = (int) (System.currentTimeMillis() - now);
                if (delta < this.frameDelay) {
                    try {
                        Thread.sleep(this.frameDelay - delta);
                    } catch (Exception ex) {
                    }
                    // Both branches add the same 64, so the counter counts frames rather than
                    // elapsed time.
                    checkOffset += this.frameDelay;
                } else {
                    checkOffset += this.frameDelay;
                }

            }
        }
        // Here checkOffset is exactly 2048.
        this.enableClock();

        try {
            this.exitGame();
        } catch (Exception ex) {
        }
    }

    public void startThread() {
        Thread rThread = new Thread(this);
        rThread.start();
    }

    public void paint(Graphics g) {
        // Once checksum reaches 1, nothing more is drawn or decoded.
        if (checksum >= 1) {
            return;
        }
        // Decode one lookup key per frame
        if (decodeIndex < 0x14) {
            lookupKeys[decodeIndex] = decodeString(lookupKeys[decodeIndex]);
            decodeIndex++;
        }
        g.setColor(0);
        // Fixed 176x220 area, with the image centred at (88, 110).
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xffffff);
        if (backBuffer != null) {
            g.drawImage(backBuffer, 176 / 2, 220 / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public static boolean checkHashB() {
        // Returns true on a mismatch. The result depends on checkOffset when called, and on
        // whether paint has already decoded entry 10, which takes 11 frames.
        return expectedHashB != hashString(lookupKeys[10]) - checkOffset;
    }

    public static boolean checkHashA() {
        return expectedHashA != hashString(lookupKeys[6]) - checkOffset;
    }
}
