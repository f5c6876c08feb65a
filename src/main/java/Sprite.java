/*
 * Holds an optional image and a countdown timer: decay halves the timer until it reaches zero and
 * then drops the image, and getState reports image, timer or neither.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    
    private int timer;
    private Random random = new Random();
    private Image image;
    
    public Sprite() {
    }
    
    public final int getState() {
        if (image!=null) {
            return 1;
        } else if (timer != 0){
            return 0;
        }
        return 2;
    }
    
    /**
     * From the 16 set by reset, the timer goes 8, 4, 2, 1, 0 over five calls, and the sixth call
     * clears the image.
     */
    public final void decay() {
        if (timer > 0) {
            timer/=2;
        } else {
            image = null;
        }
    }
    
    public final void reset() {
        random.nextInt();
        timer = 16;
    }
    
    public final void setImage(Image i) {
        image = i;
    }
    
    public final void draw(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, 20);
        }
    }
}
