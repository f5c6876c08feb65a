/*
 * Timer task whose every run asks the given canvas to repaint.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
    private GameCanvas canvas;

    public RepaintTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.repaint();
    }
}
