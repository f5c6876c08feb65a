/*
 * Renders the restaurant play screen and passes key input to a GameLoop that runs on its own
 * thread. update loads the MIDI players (when soundEnabled) and every image, then sets loaded;
 * reset releases most of them, and isActive reports the flag. getImage needs update to have run
 * first. Each getImage call composes a fresh 128x160 frame from game state: the customers in
 * game.columns, the walkers, and the track's waiter, serving effect and collected food, followed
 * by the score and the game-over and pause overlays. The statics score, frameTimer and
 * soundEnabled, together with GameLoop.stopped and paused, carry state between the screen and the
 * loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen2 implements Drawable {
    private Image progressBgImage;
    /**
     * When true, update creates the two MIDI players and reset closes them; when false both stay
     * untouched.
     */
    public static boolean soundEnabled;

    private Image gameOverImage;
    /**
     * Y of the game-over banner, which grows by 10 per frame once the loop has stopped and
     * frameTimer is 0.
     */
    private int gameOverY = 0;

    private Image scorePanel;

    private Image burgerImage;

    private Image drinkImage;

    private Image friesImage;

    private Image[] customerImages;

    private Image floorImage;
    private Image[] foodImages;
    private Image[] machineImages;
    private Image[] tableImages;
    private Image counterImage;
    private Image[] wallImages;
    private Image wallDecorImage;

    private Image[][] customerSprites;

    private Image[] waitorImages;

    private Image[] waitorFrames;

    private Image[] trayImages;
    private Image[] thoughtImages;
    private Image[] scoreDigits;
    private Image[] effectImages;
    private Image[] starImages;
    private Image progressImage;
    /**
     * Static, and created only while soundEnabled is set.
     */
    public static Player missSound;
    public static Player pointsSound;
    /**
     * Drawn as four digits, one image per decimal place, so the value is expected to stay within
     * 0..9999.
     */
    public static int score;
    /**
     * Once the loop stops, getImage halves this every frame. The game-over banner and the FIRE key
     * both wait for it to reach 0.
     */
    public static int frameTimer;
    /**
     * Counts frames drawn in the current serving pose and goes back to 0 whenever the track is not
     * serving.
     */
    private int eatFrames = 0;
    /**
     * Static, so a single loop thread is shared across all instances and restartLoop always
     * replaces the previous one.
     */
    private static Thread updateThread;
    public GameLoop game;
    private boolean blinkA, blinkB, blinkC, blinkD;

    /**
     * Set at the end of update and cleared by reset; isActive returns it.
     */
    private boolean loaded;

    public GameScreen2() {
        // The loop is created here but only runs once restartLoop starts a thread on it.
        this.game = new GameLoop();
    }

    /**
     * Stops any running loop thread and spins until it ends, so the old and new threads never run
     * the game at the same time.
     */
    public final void restartLoop() {
        if (updateThread != null) {
            GameLoop.stopped = true;
            // wait for the previous loop thread to finish
            while (updateThread.isAlive()) {
            }
            updateThread = null;
        }
        // reset runs before start, so the new thread begins from fresh game state.
        updateThread = new Thread(this.game);
        this.game.reset();
        updateThread.start();
    }

    /**
     * Loads every sound and image the screen draws and marks it loaded. The background images and
     * the sprite images sit in separate try blocks. A failure in one batch leaves the rest of that
     * batch null while the other batch still loads.
     */
    public final void update() {
        if (GameScreen2.soundEnabled) {
            GameScreen2.missSound = ResourceUtil.loadPlayer("/sound/miss.mid");
            GameScreen2.pointsSound = ResourceUtil.loadPlayer("/sound/points.mid");
        }

        this.customerImages = new Image[3];
        this.foodImages = new Image[4];
        this.machineImages = new Image[3];
        this.tableImages = new Image[3];
        this.wallImages = new Image[4];
        try {
            counterImage = Image.createImage("/graphics/newbg/cpt.png");
            this.customerImages[0] = Image.createImage("/graphics/boy1.png");
            this.customerImages[1] = Image.createImage("/graphics/boy2.png");
            this.customerImages[2] = Image.createImage("/graphics/girl.png");
            floorImage = Image.createImage("/graphics/newbg/fl.png");
            for (int i = 0; i < this.foodImages.length; i++) {
                this.foodImages[i] = Image.createImage("/graphics/newbg/food" + (i + 1) + ".png");
            }
            for (int i = 0; i < this.machineImages.length; i++) {
                this.machineImages[i] = Image.createImage("/graphics/newbg/mch" + (i + 1) + ".png");
            }
            for (int i = 0; i < this.tableImages.length; i++) {
                this.tableImages[i] = Image.createImage("/graphics/newbg/tb" + (i + 1) + ".png");
            }

            for (int i = 0; i < this.wallImages.length; i++) {
                this.wallImages[i] = Image.createImage("/graphics/newbg/wall" + (i + 1) + ".png");
            }
            wallDecorImage = Image.createImage("/graphics/newbg/wd.png");

        } catch (Exception e1) {
            System.out.println("New Game bg error");
        }

        // Five customer looks with seven frames each; for example [1][2] loads
        // /graphics/cl2/cl203.png.
        this.customerSprites = new Image[5][7];
        this.waitorImages = new Image[7];
        this.waitorFrames = new Image[8];
        this.trayImages = new Image[2];
        this.thoughtImages = new Image[4];
        this.scoreDigits = new Image[10];
        this.effectImages = new Image[4];
        this.starImages = new Image[6];
        try {
            this.gameOverImage = Image.createImage("/graphics/gameover.png");
            scorePanel = Image.createImage("/graphics/score/panel.png");
            this.burgerImage = Image.createImage("/graphics/burger.png");
            this.drinkImage = Image.createImage("/graphics/drink.png");
            this.friesImage = Image.createImage("/graphics/fries.png");

            for (int i = 0; i < this.customerSprites.length; i++) {
                for (int j = 0; j < this.customerSprites[i].length; j++) {
                    this.customerSprites[i][j] = Image.createImage("/graphics/cl" + (i + 1) + "/cl" + (i + 1) + "0" + (j + 1) + ".png");
                }
            }
            for (int i = 0; i < this.waitorImages.length; i++) {
                this.waitorImages[i] = Image.createImage("/graphics/waitor/wt0" + (i + 1) + ".png");
            }
            // Only the first two frames get a zero-padded name: index 0 loads wt08 and index 2
            // loads wt10.
            for (int i = 0; i < this.waitorFrames.length; i++) {
                if (i < 2) {
                    this.waitorFrames[i] = Image.createImage("/graphics/waitor/wt0" + (i + 8) + ".png");
                } else {
                    this.waitorFrames[i] = Image.createImage("/graphics/waitor/wt" + (i + 8) + ".png");
                }
            }
            progressImage = Image.createImage("/graphics/tbg1.png");
            progressBgImage = Image.createImage("/graphics/tbg.png");
            for (int i = 0; i < this.trayImages.length; i++) {
                this.trayImages[i] = Image.createImage("/graphics/newbg/tray" + (i + 1) + ".png");
            }
            for (int i = 0; i < this.thoughtImages.length; i++) {
                this.thoughtImages[i] = Image.createImage("/graphics/t" + i + ".png");
            }
            for (int i = 0; i < this.scoreDigits.length; i++) {
                this.scoreDigits[i] = Image.createImage("/graphics/score/" + i + ".png");
            }
            for (int i = 0; i < this.effectImages.length; i++) {
                this.effectImages[i] = Image.createImage("/graphics/s" + i + ".png");
            }
            for (int i = 0; i < this.starImages.length; i++) {
                this.starImages[i] = Image.createImage("/graphics/st" + i + ".png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The flag is set even if a load above failed, so some images can still be null.
        this.loaded = true;
    }

    /**
     * Drops the sprite and overlay images and, when sound is on, closes both players. The floor,
     * wall, table, food, machine and counter images stay referenced.
     */
    public final void reset() {
        this.gameOverImage = null;
        scorePanel = null;
        this.burgerImage = null;
        this.drinkImage = null;
        this.friesImage = null;
        this.customerImages = null;
        this.customerSprites = null;
        this.waitorImages = null;
        this.waitorFrames = null;
        this.trayImages = null;
        this.thoughtImages = null;
        this.scoreDigits = null;
        this.effectImages = null;
        this.starImages = null;
        if (GameScreen2.soundEnabled) {
            if (GameScreen2.missSound != null) {
                GameScreen2.missSound.close();
            }
            GameScreen2.missSound = null;
            if (GameScreen2.pointsSound != null) {
                GameScreen2.pointsSound.close();
            }
            GameScreen2.pointsSound = null;
        }
        this.loaded = false;
    }

    /**
     * Composes one 128x160 frame, with each layer drawn over the previous one: background,
     * customers, walkers, waiter and tray, machines, score, then overlays. In MIDP anchors, 20 is
     * TOP|LEFT, 33 is BOTTOM|HCENTER and 17 is TOP|HCENTER.
     */
    public final Image getImage() {
        final Image generatedImage = Image.createImage(128, 160);
        final Graphics gfx = generatedImage.getGraphics();
        gfx.setColor(0, 0, 0);
        gfx.fillRect(0, 0, 128, 160);
        gfx.drawImage(this.floorImage, 0, 0, 20);
        gfx.drawImage(wallDecorImage, 0, -27, 20);
        gfx.drawImage(this.wallImages[2], 0, 20, 20);
        gfx.drawImage(this.wallImages[1], -20, -10, 20);
        gfx.drawImage(this.wallImages[3], 108, 45, 20);
        gfx.drawImage(this.wallImages[0], 110, 80, 20);

        gfx.drawImage(this.tableImages[2], 17, 40, 20);
        gfx.drawImage(this.tableImages[2], 67, 40, 20);
        gfx.drawImage(this.foodImages[2], 29, 25, 20);
        gfx.drawImage(this.foodImages[0], 79, 25, 20);
        gfx.drawImage(this.customerImages[0], 20, 23, 20);
        gfx.drawImage(this.customerImages[1], 39, 25, 20);
        gfx.drawImage(this.customerImages[2], 92, 24, 20);
        for (int i = 0; i < 3; i++) {
            gfx.drawImage(this.tableImages[1], 23 + i * 34, 77, 20);
        }
        gfx.drawImage(this.tableImages[0], 0, 118, 20);
        for (int i = 0; i < 3; i++) {
            gfx.drawImage(counterImage, 23 + i * 34, 108, 20);
        }

        // Entries are drawn from last to first, so index 0 of each column ends up on top.
        for (int i = 0; i < this.game.columns.length; i++) {
            for (int j = this.game.columns[i].size() - 1; j >= 0; j--) {
                if (this.game.columns[i].get(j) != null) {
                    // State 0 uses walking frames starting at 3, offset by getFrame. State 1 picks
                    // a waiting face by timer: above 400 frame 0, above 250 frame 1, otherwise
                    // frame 2, shifted one pixel left or right by blink.
                    if (this.game.columns[i].get(j).getState() == 0) {
                        gfx.drawImage(this.customerSprites[this.game.columns[i].get(j).getLook()][this.game.columns[i].get(j).getFrame() + 3], this.game.columns[i].get(j).posX, this.game.columns[i].get(j).posY, 33);
                    } else if (this.game.columns[i].get(j).getState() == 1) {
                        if (this.game.columns[i].get(j).getTimer() > 400) {
                            gfx.drawImage(this.customerSprites[this.game.columns[i].get(j).getLook()][0], this.game.columns[i].get(j).posX, this.game.columns[i].get(j).posY, 33);
                        } else if (this.game.columns[i].get(j).getTimer() > 250) {
                            gfx.drawImage(this.customerSprites[this.game.columns[i].get(j).getLook()][1], this.game.columns[i].get(j).posX, this.game.columns[i].get(j).posY, 33);
                        } else {
                            gfx.drawImage(this.customerSprites[this.game.columns[i].get(j).getLook()][2], this.game.columns[i].get(j).posX + (this.game.columns[i].get(j).blink ? 1 : -1), this.game.columns[i].get(j).posY, 33);
                        }
                        // Below 500, the thought bubble index is timer / 166 (499 gives 3, 200
                        // gives 1). The bar is clipped to (timer - 125) / 11 pixels wide, which is
                        // 34 at 499 and 0 at 125. The clip is then reset to the full frame.
                        if (this.game.columns[i].get(j).getTimer() < 500) {
                            gfx.drawImage(this.thoughtImages[(this.game.columns[i].get(j).getTimer() / 166)], this.game.columns[i].get(j).posX + 2, this.game.columns[i].get(j).posY - 30, 33);
                            gfx.drawImage(progressBgImage, this.game.columns[i].get(j).posX + 25 - 15, this.game.columns[i].get(j).posY - 42, 20);
                            gfx.setClip(this.game.columns[i].get(j).posX + 25 - 15, this.game.columns[i].get(j).posY - 42, (this.game.columns[i].get(j).getTimer() - 125) / 11, 7);
                            gfx.drawImage(progressImage, this.game.columns[i].get(j).posX + 25 - 15, this.game.columns[i].get(j).posY - 42, 20);
                            gfx.setClip(0, 0, 128, 160);
                        }
                    }
                }
            }
        }
        if (this.game.walkers.size() != 0) {
            // Each walker is drawn with its walking frame and a tray holding drink, fries and
            // burger, all placed relative to its position.
            for (int i = 0; i < this.game.walkers.size(); i++) {
                gfx.drawImage(this.customerSprites[((Walker) this.game.walkers.elementAt(i)).getLook()][((Walker) this.game.walkers.elementAt(i)).getFrame() + 3], ((Walker) this.game.walkers.elementAt(i)).posX, ((Walker) this.game.walkers.elementAt(i)).posY, 33);
                gfx.drawImage(this.trayImages[0], ((Walker) this.game.walkers.elementAt(i)).posX, ((Walker) this.game.walkers.elementAt(i)).posY - 12, 17);
                gfx.drawImage(this.drinkImage, ((Walker) this.game.walkers.elementAt(i)).posX + 2, ((Walker) this.game.walkers.elementAt(i)).posY - 18, 20);
                gfx.drawImage(this.friesImage, ((Walker) this.game.walkers.elementAt(i)).posX - 1, ((Walker) this.game.walkers.elementAt(i)).posY - 19, 24);
                gfx.drawImage(this.burgerImage, ((Walker) this.game.walkers.elementAt(i)).posX, ((Walker) this.game.walkers.elementAt(i)).posY - 12, 17);
                // A walker past x 128 is removed after this last draw, and i-- keeps the next
                // walker from being skipped.
                if (((Walker) this.game.walkers.elementAt(i)).posX > 128) {
                    this.game.walkers.removeElementAt(i);
                    i--;
                }
            }
        }
        gfx.drawImage(this.trayImages[1], -15, 108, 20);
        // While serving, the tray and food are drawn at the current lane's slot in Track.POSITIONS
        // rather than at the waiter's position.
        if (this.game.track.isServing()) {
            gfx.drawImage(this.trayImages[0], Track.POSITIONS[this.game.track.getCurrentLane()], 112, 17);
            gfx.drawImage(this.drinkImage, Track.POSITIONS[this.game.track.getCurrentLane()] + 2, 106, 20);
            gfx.drawImage(this.friesImage, Track.POSITIONS[this.game.track.getCurrentLane()] - 1, 105, 24);
            gfx.drawImage(this.burgerImage, Track.POSITIONS[this.game.track.getCurrentLane()], 112, 17);

            // The first two serving frames show waiter image 4, and image 5 after that.
            this.eatFrames++;
            if (this.eatFrames < 3) {
                gfx.drawImage(this.waitorImages[4], this.game.track.position, 112, 17);
            } else {
                gfx.drawImage(this.waitorImages[5], this.game.track.position, 112, 17);
            }
            // The effect index falls as the front customer's timer in the current lane rises; a
            // timer of 300 gives 4 - 2 = 2. The effect is drawn at y 112 plus getHold. The six
            // stars around it use indices (k + hold) % 5, so they cycle as hold changes.
            int i = 4 - this.game.columns[this.game.track.getCurrentLane()].get(0).getTimer() / 125;
            gfx.drawImage(this.effectImages[i], Track.POSITIONS[this.game.track.getCurrentLane()], 112 + this.game.track.getHold(), 33);
            gfx.drawImage(this.starImages[this.game.track.getHold() % 5], Track.POSITIONS[this.game.track.getCurrentLane()] - (this.effectImages[i].getWidth() >> 1), 112 + this.game.track.getHold() - (this.effectImages[i].getHeight() >> 1), 10);
            gfx.drawImage(this.starImages[(0 + this.game.track.getHold()) % 5], Track.POSITIONS[this.game.track.getCurrentLane()] + (this.effectImages[i].getWidth() >> 1), 112 + this.game.track.getHold() - (this.effectImages[i].getHeight() >> 1), 6);
            gfx.drawImage(this.starImages[(1 + this.game.track.getHold()) % 5], Track.POSITIONS[this.game.track.getCurrentLane()] - this.effectImages[i].getWidth() / 3, 112 + this.game.track.getHold() - this.effectImages[i].getHeight(), 33);
            gfx.drawImage(this.starImages[(2 + this.game.track.getHold()) % 5], Track.POSITIONS[this.game.track.getCurrentLane()] + this.effectImages[i].getWidth() / 3, 112 + this.game.track.getHold() - this.effectImages[i].getHeight(), 33);
            gfx.drawImage(this.starImages[(3 + this.game.track.getHold()) % 5], Track.POSITIONS[this.game.track.getCurrentLane()] - this.effectImages[i].getWidth() / 3, 112 + this.game.track.getHold(), 17);
            gfx.drawImage(this.starImages[(4 + this.game.track.getHold()) % 5], Track.POSITIONS[this.game.track.getCurrentLane()] + this.effectImages[i].getWidth() / 3, 112 + this.game.track.getHold(), 17);

        }
        if (!this.game.track.isServing()) {
            eatFrames = 0;
            // At x 20, 54 or 88 the waiter is drawn standing (image 6). Anywhere else a walking
            // frame is drawn: getStep + 4 when moving left, getStep otherwise.
            if (this.game.track.position != 20) {
                if (this.game.track.position != 54) {
                    if (this.game.track.position != 88) {
                        if (this.game.track.isMovingLeft()) {
                            gfx.drawImage(this.waitorFrames[this.game.track.getStep() + 4], this.game.track.position, 112, 17);
                        } else {
                            gfx.drawImage(this.waitorFrames[this.game.track.getStep()], this.game.track.position, 112, 17);
                        }
                    } else {
                        gfx.drawImage(this.waitorImages[6], this.game.track.position, 112, 17);
                    }
                } else {
                    gfx.drawImage(this.waitorImages[6], this.game.track.position, 112, 17);
                }
            } else {
                gfx.drawImage(this.waitorImages[6], this.game.track.position, 112, 17);
            }
        }
        if (!this.game.track.isServing()) {
            // Collected items ride on the waiter's tray: index 2 is the drink, 0 the fries and 1
            // the burger.
            if (this.game.track.isCollected(2)) {
                gfx.drawImage(this.drinkImage, this.game.track.position + 3, 126, 20);
            }
            if (this.game.track.isCollected(0)) {
                gfx.drawImage(this.friesImage, this.game.track.position - 1, 125, 24);
            }
            if (this.game.track.isCollected(1)) {
                gfx.drawImage(this.burgerImage, this.game.track.position, 132, 17);
            }
        }

        // Each of the first three flags flips with a 1 in 32 chance per frame, and the fourth with
        // 1 in 16.
        if ((ResourceUtil.random.nextInt() & 31) == 0) {
            blinkA = !blinkA;
        }
        if ((ResourceUtil.random.nextInt() & 31) == 0) {
            blinkB = !blinkB;
        }
        if ((ResourceUtil.random.nextInt() & 31) == 0) {
            blinkC = !blinkC;
        }
        if ((ResourceUtil.random.nextInt() & 15) == 0) {
            blinkD = !blinkD;
        }

        // The machines are drawn after the waiter, so they overlap him near the bottom edge.
        gfx.drawImage(this.machineImages[2], -20, 140, 20);
        gfx.drawImage(this.machineImages[1], 37, 138, 20);
        gfx.drawImage(this.machineImages[0], 103, 123, 20);
        gfx.drawImage(scorePanel, 64, 0, 17);

        // Splits score into thousands, hundreds, tens and units; 1234 draws the digits 1, 2, 3 and
        // 4 at x 42, 52, 62 and 72.
        gfx.drawImage(this.scoreDigits[GameScreen2.score / 1000], 42, 2, 20);
        gfx.drawImage(this.scoreDigits[GameScreen2.score % 1000 / 100], 52, 2, 20);
        gfx.drawImage(this.scoreDigits[GameScreen2.score % 100 / 10], 62, 2, 20);
        gfx.drawImage(this.scoreDigits[GameScreen2.score % 10], 72, 2, 20);
        if (GameLoop.stopped) {
            System.out.println("frame=" + GameScreen2.frameTimer + "||count=" + gameOverY);
            // Halving counts down quickly: 40 becomes 20, 10, 5, 2, 1 and then 0 over six frames,
            // and only then does the banner start to drop.
            if (GameScreen2.frameTimer > 0) {
                GameScreen2.frameTimer /= 2;
            } else {
                // The banner moves down 10 pixels per frame while gameOverY is at most 80, so it
                // settles at 90. Anchor 33 puts its bottom centre at x 64.
                if (gameOverY <= 80) {
                    gameOverY += 10;
                }
                gfx.drawImage(this.gameOverImage, 128 / 2, gameOverY, 33);
            }
        }
        // Drawn last, so the pause band covers every other layer.
        if (GameLoop.paused) {
            gfx.setColor(0, 0, 0);
            gfx.fillRect(5, 60, 118, 20);
            gfx.setColor(255, 255, 255);
            gfx.drawString("- PAUSE -", 128 / 2, 62, Graphics.HCENTER | Graphics.TOP);
        }

        return generatedImage;
    }

    public final boolean isActive() {
        return this.loaded;
    }

    @Override
    public final void setScreen(int screen) {

    }

    /**
     * Returns 1 after switching screens[1] to another screen, and 2 otherwise. The right soft key
     * or '*' forces pause, then switches to screen 1. The left soft key or '#' toggles pause. A
     * key equal to Canvas.FIRE switches to screen 2 only after the loop has stopped and frameTimer
     * has reached 0. Any other key, including FIRE before that point, goes to game.takeInput.
     */
    @Override
    public final int keyPressed(int key) {
        if (key == JBS_N240_320.rightSoftKey || key == '*') {
            GameLoop.paused = true;
            GameCanvas.screens[1].setScreen(1);
            return 1;
        } else if (key == JBS_N240_320.leftSoftKey || key == '#') {
            GameLoop.paused = !GameLoop.paused;
        } else if (GameScreen2.frameTimer == 0 && GameLoop.stopped && key == Canvas.FIRE) {
            GameCanvas.screens[1].setScreen(2);
            return 1;
        } else {
            this.game.takeInput(key);
        }
        return 2;
    }

    /**
     * Every release is forwarded to the game, and the method always returns 2.
     */
    @Override
    public int keyReleased(int keyCode) {
        this.game.releaseInput(keyCode);
        return 2;
    }
}
