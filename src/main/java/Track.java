/**
 * Models the player on a rail with four stops, POSITIONS, where index is the current stop. move
 * starts a trip by nudging position one pixel, and advance adds 6 per tick until it reaches the
 * next stop and snaps to it; going right from 20 gives 21, 27, 33, 39, 45, 51, 57, then index 1 at
 * 54. While moving, getCurrentLane returns -1. tryCollect marks one of three items at stops 20, 54
 * and 115. serve needs all three, clears them and holds for 5 ticks; during that hold moving is
 * blocked, and advance returns true on the sixth call.
 */
public final class Track {
    public static final int[] POSITIONS = {20, 54, 88, 115};
    public int position;
    private boolean moving, movingLeft;
    private boolean[] collected;
    private int index, step, hold;
    private boolean serving;

    public Track() {
        collected = new boolean[3];
        position = 20;
    }

    public final boolean isMovingLeft() {
        return movingLeft;
    }

    public final void move(boolean left) {
        if (!moving && !serving) {
            if (left) {
                if (index != 0) {
                    moving = true;
                    position--;
                    movingLeft = true;
                }
            } else if (index != POSITIONS.length - 1) {
                moving = true;
                position++;
                movingLeft = false;
            }
        }
    }

    public final boolean advance() {
        if (moving && !serving) {
            step++;
            step &= 3;
            if (movingLeft) {
                position -= 6;
                if (position <= POSITIONS[index - 1]) {
                    index--;
                    position = POSITIONS[index];
                    moving = false;
                    step = 0;
                }
            } else {
                position += 6;
                if (position >= POSITIONS[index + 1]) {
                    index++;
                    position = POSITIONS[index];
                    moving = false;
                    step = 0;
                }
            }
        } else if (serving) {
            if (hold <= 0) {
                serving = false;
                return true;
            }
            hold--;
        }
        return false;
    }

    public final int getCurrentLane() {
        if (!moving) {
            return index;
        }
        return -1;
    }

    public final boolean tryCollect() {
        if (!moving && !serving) {
            int i = 3;
            switch (position) {
                case 20:
                    i = 0;
                    break;
                case 54:
                    i = 1;
                    break;
                case 115:
                    i = 2;
                    break;
            }
            if (i != 3 && !collected[i]) {
                collected[i] = true;
                return true;
            }
        }
        return false;
    }

    public final int getStep() {
        return step;
    }

    public final boolean serve() {
        for (int i = 0; i < collected.length; i++) {
            if (!collected[i]) {
                return false;
            }
        }
        collected = new boolean[3];
        hold = 5;
        serving = true;
        return true;
    }

    public final boolean isCollected(int i) {
        return collected[i];
    }

    public final boolean isServing() {
        return serving;
    }

    public final int getHold() {
        return hold;
    }
}
