import javax.microedition.media.MediaException;

public final class Walker {
    private int lane, type, frame;
    private int state, timer;
    public int posX, posY;
    public boolean blink;
    private boolean running;
    private static int[] STEPS = {0x14, 0x35, 0x58};
    private boolean reversing;

    public Walker(int i, int j) {
        lane = j;
        type = i;
        timer = 624;
        running = true;
        posY = 128;
        posX = 74;
    }

    public final void update(int i) {
        blink = !blink;
        if (state != 1) {
            frame++;
            frame &= 3;
        }
        if (state == 0) {
            if (reversing) {
                if (posX < 120 - i * 10) {
                    posX++;
                } else {
                    state = 1;
                }
            } else {
                posY--;
                if (posY == STEPS[type]) {
                    reversing = !reversing;
                }
            }
        } else if (state == 2) {
            posY += 4;
        } else {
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

    public final int getLane() {
        return lane;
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
