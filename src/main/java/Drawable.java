/*
 * Contract for an updatable, resettable screen that renders to an Image and handles key events.
 */
import javax.microedition.lcdui.Image;

public interface Drawable {
    
    public void update();
    public void reset();
    public Image getImage();
    public int keyPressed(int key);
    public int keyReleased(int key);
    public boolean isActive();
    public void setScreen(int screen);
}
