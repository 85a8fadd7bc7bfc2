/**
 * Callbacks a screen receives: entry, exit, updates, key presses and releases, and drawing.
 */
public interface Screen {
    void onEnter();

    void onExit();

    void update();

    void onKeyRelease(int key);

    void onKeyPress(int key);

    void render(Viewport graphics);
}
