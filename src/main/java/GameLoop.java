/*
 * Runs the game on its own thread: each pass of about 20 ms turns held keys, kept as bits in
 * inputFlags, into Track moves, serves and collects, and a slower game tick moves the walkers in
 * three column queues, spawns new ones and lets the Track finish a serve. A finished serve scores
 * the front walker of the current lane, sends it off in state 2 and moves it from its column into
 * the walkers vector, which is updated every tick after that. reset must run before run, because
 * the tick code uses columns, walkers and track without null checks. The static stopped flag ends
 * the loop.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;

public final class GameLoop implements Runnable {
    /**
     * Bit 1 is left, 2 right, 4 serve and 8 collect, as mapped by inputBit; a bit stays set while
     * its key is held, so a held key acts on every pass.
     */
    public int inputFlags;
    public Vector walkers;
    public static boolean stopped;
    public static boolean paused;
    public ItemQueue[] columns;
    public Track track;
    private long lastTick;
    /**
     * lastLane is the lane of the last accepted serve; lastLook keeps two spawns in a row from
     * sharing a look.
     */
    private int lastLane, ticks, spawnCountdown, lastLook;
    private int spawnInterval = 200;

    public final void run() {
        lastTick = System.currentTimeMillis();
        while (!stopped) {
            try {
                if (!paused && track != null) {
                    if ((inputFlags & 1) != 0) {
                        track.move(true);
                    }
                    if ((inputFlags & 2) != 0) {
                        track.move(false);
                    }
                    input:
                    {
                        if ((inputFlags & 4) != 0) {
                            // a lane outside the columns skips the rest of the input handling
                            if (columns.length <= track.getCurrentLane() || track.getCurrentLane() < 0) {
                                break input;
                            }
                            try {
                                // A serve needs the front walker to be waiting (state 1) and all
                                // three Track items collected. serve() is called last, so the
                                // items are spent only when a waiting walker is there. Stopping
                                // the walker freezes its timer, which fixes the score it will
                                // give.
                                if (columns[track.getCurrentLane()].get(0) != null && columns[track.getCurrentLane()].get(0).getState() == 1 && track.serve()) {
                                    if (GameScreen2.soundEnabled) {
                                        try {
                                            GameScreen2.pointsSound.start();
                                        } catch (MediaException exception1) {
                                            exception1.printStackTrace();
                                        }
                                    }
                                    columns[track.getCurrentLane()].get(0).stop();
                                    lastLane = track.getCurrentLane();
                                }
                            } catch (IndexOutOfBoundsException exception2) {
                                exception2.printStackTrace();
                            }
                        }
                        if ((inputFlags & 8) != 0) {
                            track.tryCollect();
                        }
                    }
                }
                Thread.sleep(20L);
            } catch (InterruptedException exception3) {
                exception3.printStackTrace();
            }
            // A tick needs strictly more than 80 ms since the last one, so with 20 ms sleeps it
            // comes about every fifth pass.
            if (System.currentTimeMillis() - lastTick > 80L) {
                if (!paused) {
                    ticks++;
                    for (int i = 0; i < columns.length; i++) {
                        for (int j = 0; j < columns[i].size(); j++) {
                            // Each walker gets its index in the queue, so walkers further back
                            // stop higher up the column.
                            columns[i].get(j).update(j);
                        }
                        // This check sits inside the column loop, so the countdown falls by up to
                        // three per tick, and a walker can spawn on any column pass.
                        if (spawnCountdown <= 0) {
                            int lane = (ResourceUtil.random.nextInt() & Integer.MAX_VALUE) % 3;
                            int look;
                            // Draws looks in 0..4 until one differs from the previous spawn's; the
                            // mask keeps nextInt non-negative before the modulo.
                            for (look = lastLook; lastLook == look; look = (ResourceUtil.random.nextInt() & Integer.MAX_VALUE) % 5) {
                            }
                            lastLook = look;
                            columns[lane].add(new Walker(lane, look));
                            // Example: at tick 320 the new gap is 200 - (320 >> 5) = 190.
                            spawnCountdown = spawnInterval - (ticks >> 5);
                        } else {
                            spawnCountdown--;
                        }
                    }
                    if (walkers.size() != 0) {
                        for (int i = 0; i < walkers.size(); i++) {
                            ((Walker) walkers.elementAt(i)).update(0);
                        }
                    }
                    // advance returns true once the serve hold runs out. The track cannot move
                    // while serving, so the current lane is still the served one. Score adds the
                    // timer in whole 125-step units times 25; for example, timer 480 gives 3 * 25
                    // = 75.
                    if (track.advance()) {
                        GameScreen2.score += columns[track.getCurrentLane()].get(0).getTimer() / 125 * 25;
                        columns[lastLane].get(0).setState(2);
                        walkers.addElement(columns[track.getCurrentLane()].get(0));
                        columns[track.getCurrentLane()].removeFirst();
                    }
                }
                lastTick = System.currentTimeMillis();
            }
        }
    }

    public final void takeInput(int key) {
        inputFlags |= inputBit(key);
    }

    public final void releaseInput(int key) {
        inputFlags &= ~inputBit(key);
    }

    /**
     * Maps the arrow keys and keypad 4, 6, 2 and 8 to input bits; any other key maps to 0, so
     * pressing or releasing it leaves the flags unchanged.
     */
    private static int inputBit(int key) {
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                return 1;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                return 2;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                return 4;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                return 8;
        }
        return 0;
    }

    public final void wake() {
        synchronized (this) {
            notify();
        }
    }

    /**
     * Also clears the static stopped and paused flags and the score, so the loop can run again
     * after a game ends.
     */
    public final void reset() {
        lastTick = System.currentTimeMillis();
        stopped = false;
        paused = false;
        GameScreen2.score = 0;
        walkers = new Vector();
        columns = new ItemQueue[3];
        for (int k = 0; k < columns.length; k++) {
            columns[k] = new ItemQueue(10);
        }
        track = new Track();
        spawnCountdown = spawnInterval;
        ticks = 0;
    }
}
