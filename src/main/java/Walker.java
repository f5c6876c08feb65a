/*
 * A customer walks in from the right to its lane's x in LANE_X, turns, and walks down to a spot
 * set by its place in the queue. It then waits in state 1, with a timer that counts down each tick
 * until it is served; state 2 walks it off to the right. If the timer drops below 125, the game
 * loop stops.
 */
import javax.microedition.media.MediaException;

public final class Walker {
    private int look, lane, frame;
    private int state, timer;
    public int posY, posX;
    public boolean blink;
    private boolean running;
    private static int[] LANE_X = {0x14, 0x35, 0x58};
    private boolean turned;

    public Walker(int lane, int look) {
        this.look = look;
        this.lane = lane;
        timer = 624;
        running = true;
        posX = 128;
        posY = 74;
    }

    public final void update(int place) {
        blink = !blink;
        if (state != 1) {
            frame++;
            frame &= 3;
        }
        if (state == 0) {
            if (turned) {
                // Place 0 stops at y 120, place 1 at 110, and so on.
                if (posY < 120 - place * 10) {
                    posY++;
                } else {
                    state = 1;
                }
            } else {
                posX--;
                if (posX == LANE_X[lane]) {
                    turned = !turned;
                }
            }
        } else if (state == 2) {
            posX += 4;
        } else {
            // The timer starts at 624, so the miss sound plays at 500, 375, 250 and 125, and the
            // game stops at 124 unless stop() froze the timer first.
            if (running) {
                timer--;
            }
            if (timer % 125 == 0 && GameScreen2.soundEnabled) {
                try {
                    GameScreen2.missSound.start();
                } catch (MediaException exception1) {
                    exception1.printStackTrace();
                }
            }
            if (timer < 125) {
                GameLoop.stopped = true;
                GameScreen2.frameTimer = 20;
            }
        }
    }

    public final void setState(int i) {
        state = i;
    }

    public final int getState() {
        return state;
    }

    public final int getLook() {
        return look;
    }

    public final int getFrame() {
        return frame;
    }

    public final int getTimer() {
        return timer;
    }

    public final void stop() {
        running = false;
    }
}
