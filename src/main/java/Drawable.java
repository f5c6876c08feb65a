import javax.microedition.lcdui.Image;

public interface Drawable {
    
    public void update();
    public void reset();
    public Image getImage();
    public int getValue(int index);
    public int getOffset(int index);
    public boolean isActive();
    public void setValue(int i);
}
