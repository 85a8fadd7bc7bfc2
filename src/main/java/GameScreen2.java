/**
 * GameController.setScreen calls buildMenu on entering a scene and onLeave on leaving; the rest
 * handle ticks, drawing and keys.
 */
public interface GameScreen2 
{
    public abstract void buildMenu();
    
    public abstract void onLeave();
    
    public abstract void stopSound();
    
    public abstract void update();
    
    public abstract void paint(Viewport g); 
    
    
    public abstract void clearKey(int keyCode);
    
    public abstract void onKey(int keyCode);
}
