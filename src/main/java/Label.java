/*
 * Holds a text string and draws it with a BitmapFont. flash starts a count of plus or minus four,
 * and each draw moves it one step back toward zero; a new flash is accepted only once the count
 * reaches zero.
 */
import javax.microedition.lcdui.Graphics;

public final class Label {
    private String text;
    private int flashTimer;

    public Label(String s) {
        text = s;
    }

    public final void setText(String s) {
        text = s;
    }

    public final void drawLabel(Graphics graphics, BitmapFont font, int x, int y, int anchor) {
        font.drawString(graphics, text, x, y, anchor);
        if (flashTimer > 0) {
            flashTimer--;
        } else if (flashTimer < 0) {
            flashTimer++;
        }
    }

    public final void flash(boolean isUp, int i) {
        if (flashTimer == 0) {
            if (isUp) {
                flashTimer = 4;
            } else {
                flashTimer = -4;
            }
        }
    }
}
