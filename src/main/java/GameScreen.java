/*
 * Draws and drives the menu pages of a MIDP game: the main and pause menus, paged story,
 * instructions and about text, local top scores, the global scorecard, score submission and
 * country choice. The int field screen decides what getImage paints into a fresh 128 by 160 image
 * and how keyPressed reacts to each key. Keys move a cursor or the option value and switch screen.
 * keyPressed returns 2 after the story page's Start Game or the Continue item, and 1 otherwise.
 * update loads the images, fonts and labels and starts the intro music, and reset stops and closes
 * it. Sound state, the music player, the score and player data live in static fields of other
 * classes, so this class reads and writes shared state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameScreen implements Drawable {
    /**
     * Indexed by the item numbers that performAction switches on. Slot 2 is blank here and update
     * fills it with the current sound label before the Label objects are built. The array is
     * static, so that write is seen by every instance.
     */
    private static final String[] menuLabels = { "Start Game", "Instructions", "", "Top Score", "Global Scorecard", "About Pebblesoft", "Continue", "Main Menu", "Exit" };
    private Label[] menuItems;
    /**
     * Row 0 lists the items of main menu screen 0 and row 1 the items of pause menu screen 1. Each
     * value is an index into menuLabels and menuItems, and is also the item number passed to
     * performAction.
     */
    private int[][] menuIndexes;
    /**
     * Meaning depends on screen. On paged text screens it is the 1-based page number, which
     * drawPagedText clamps to 1..pageCount. On scorecard screen 20 it is the first score row
     * shown, from 0 to 5.
     */
    private int option;
    /**
     * Selects the page: 0 main menu, 1 pause menu, 2 your score, 3 story, 20 global scorecard, 21
     * submit prompt, 22 country choice, 102 instructions, 104 top score, 105 global scorecard
     * prompt, 106 about. Any other value paints only the background.
     */
    private int screen;
    /**
     * Highlighted row for each menu, indexed by screen, so only slots 0 and 1 are used. It is
     * recreated with zeros on every update.
     */
    private int[] cursors;
    private Image background;
    private Image buttonOn;
    private Image buttonOff;
    private BitmapFont fontBold;
    private BitmapFont fontPlain;
    /**
     * Set true at the end of update and false in reset; isActive reports it.
     */
    private boolean shown;
    private JBS_N240_320 midlet;
    /**
     * Holds the text array most recently painted by a paged screen; getImage reassigns it on each
     * paint.
     */
    private String[] lines;
    private Image arrowUp;
    private Image arrowDown;
    /**
     * Derived by drawPagedText from the current text length. Example: 28 story lines at 6 per page
     * gives 4 full pages plus one partial page, so the count is 5.
     */
    private int pageCount;
    /**
     * Null until the background fetch completes, and drawScorecard shows messages instead while it
     * is null.
     */
    private String[] scores;
    private String[] messages;
    /**
     * On two-button pages, true means the upper button is highlighted. keyPressed flips it or
     * moves it when the last page is reached.
     */
    private boolean chooseFirst;
    /**
     * Lowercase a to z. drawCountries picks from this array by countryGroup to draw the index row
     * of initials.
     */
    private static final String letters[] = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Index into countries, kept in 0..25 by the LEFT and RIGHT wraparound in keyPressed.
     */
    private int countryGroup;
    /**
     * Row within the current group. It is reset to 0 whenever the group changes, so it never
     * exceeds the shorter group's length.
     */
    private int countryIndex;
    /**
     * Exactly 26 groups, one per initial letter, each ending in "other". The wrap bounds 25 and 0
     * in keyPressed depend on this count.
     */
    private static final String countries[][] = {
        {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
        {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
        {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
        {"Denmark", "other"},
        {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
        {"Finland", "France", "other"},
        {"Germany", "Ghana", "Greece", "other"},
        {"Hong Kong", "Hungary", "other"},
        {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
        {"Jamaica", "Japan", "Jordan", "other"},
        {"Kazakhstan", "Kenya", "Kuwait", "other"},
        {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
        {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
        {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
        {"Oman", "other"},
        {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
        {"Qatar", "other"},
        {"Romania", "Russia", "other"},
        {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
        {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
        {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
        {"Venezuela", "Vietnam", "other"},
        {"other"},
        {"other"},
        {"Yemen", "other"},
        {"Zambia", "Zimbabwe", "other"}
    };
    
    public GameScreen(final JBS_N240_320 midlet) {
        super();
        // The values cover all nine label indexes, including Exit (8) on both menus and the sound
        // toggle (2) on both menus.
        this.menuIndexes = new int[][] { { 0, 1, 2, 3, 4, 5, 8 }, { 6, 2, 7, 8 } };
        // Starts with the upper button highlighted and the first country of the first group
        // selected.
        this.chooseFirst = true;
        this.countryGroup = 0;
        this.countryIndex = 0;
        this.midlet = midlet;
    }
    
    public final void update() {
        // Writes the label that names the action a press would take, so "Sound OFF" is shown while
        // sound is on.
        String buttonLabel;
        if (GameScreen2.soundEnabled) {
            buttonLabel = "Sound OFF";
            GameScreen.menuLabels[2] = buttonLabel;
            // Reloads the intro tune when there is no player or when reset closed the previous
            // one.
            if (GameCanvas.music == null || GameCanvas.music.getState() == Player.CLOSED) {
                GameCanvas.music = ResourceUtil.loadPlayer("/sound/intro.mid");
            }
            // Only a player in the PREFETCHED state is started with endless looping (-1). One that
            // is already STARTED keeps playing untouched.
            if (GameCanvas.music.getState() == Player.PREFETCHED) {
                GameCanvas.music.setLoopCount(-1);
                try {
                    GameCanvas.music.start();
                }
                catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        }
        else {
            buttonLabel = "Sound On";
            GameScreen.menuLabels[2] = buttonLabel;
        }
        // Four slots even though only screens 0 and 1 use a cursor. Both menus restart at their
        // first row.
        this.cursors = new int[4];
        // Labels are rebuilt from menuLabels on every update, so the sound text written into slot
        // 2 just above takes effect.
        this.menuItems = new Label[GameScreen.menuLabels.length];
        for (int i = 0; i < this.menuItems.length; ++i) {
            this.menuItems[i] = new Label(GameScreen.menuLabels[i]);
        }
        // All loads share one try block, so the first failed resource skips the rest of them. The
        // exception is printed and shown still becomes true.
        try {
            Image.createImage("/graphics/scorecard/yourscore.png");
            Image.createImage("/graphics/scorecard/submit.png");
            this.arrowDown = Image.createImage("/graphics/arrd.png");
            this.arrowUp = Image.createImage("/graphics/arru.png");
            this.background = Image.createImage("/graphics/menubg.png");
            // Both fonts are loaded at size 14. Line spacing elsewhere in this class (12 to 16
            // pixels) assumes text of about this height.
            this.fontBold = BitmapFont.load("/text/14_b_Fugu.fnt", 14);
            this.fontPlain = BitmapFont.load("/text/14_0_Fugu.fnt", 14);
            this.buttonOff = Image.createImage("/graphics/btn_0.png");
            this.buttonOn = Image.createImage("/graphics/btn_1.png");
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
        this.shown = true;
    }
    
    /**
     * Stops the looping music if it is playing, then closes it and nulls the shared player so that
     * the next update or sound toggle loads a new one.
     */
    public final void reset() {
        if (GameCanvas.music == null) {
            // With no player there is nothing to release, and the method returns before shown is
            // cleared.
            return;
        }
        try {
            if (GameCanvas.music.getState() == Player.STARTED) {
                GameCanvas.music.stop();
            }
            GameCanvas.music.close();
            GameCanvas.music = null;
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
        this.shown = false;
    }
    
    @Override
    public final Image getImage() {
        // Paints each frame into a new 128 by 160 image. Anchor 20 is TOP|LEFT, so the background
        // fills from the corner. The anchors used below are HCENTER|TOP (17), HCENTER|VCENTER (3)
        // and HCENTER|BOTTOM (33), all centred on x 64.
        final Image image = Image.createImage(128, 160);
        final Graphics graphics = image.getGraphics();
        graphics.drawImage(this.background, 0, 0, 20);
        switch (this.screen) {
            case 20: {
                this.drawScorecard(graphics);
                break;
            }
            case 21: {
                this.fontBold.drawString(graphics, "Submit Score", 64, 40, 17);
                // The 11 lines at 5 per page give 3 pages. The Yes and No buttons appear only on
                // page 3, which is also the point where DOWN starts toggling chooseFirst in
                // keyPressed.
                this.drawPagedText(graphics, this.lines = new String[] { "Submit your ", "score to ", "compete with ", "gamers all ", "round the globe. ", "(This feature ", "will depend ", "on carrier ", "networks and ", "handset ", "compatibility." }, 64, 55, 5, 12);
                if (this.option == 3) {
                    if (this.chooseFirst) {
                        graphics.drawImage(this.buttonOn, 64, 118, 17);
                        this.fontBold.drawString(graphics, "Yes", 64, 118, 17);
                        graphics.drawImage(this.buttonOff, 64, 135, 17);
                        this.fontBold.drawString(graphics, "No", 64, 135, 17);
                    }
                    else {
                        graphics.drawImage(this.buttonOff, 64, 118, 17);
                        this.fontBold.drawString(graphics, "Yes", 64, 118, 17);
                        graphics.drawImage(this.buttonOn, 64, 135, 17);
                        this.fontBold.drawString(graphics, "No", 64, 135, 17);
                    }
                    break;
                }
                break;
            }
            case 105: {
                this.fontBold.drawString(graphics, "Global Scorecard", 64, 40, 17);
                // The 6 lines at 5 per page give 2 pages, so Continue and Back show only once
                // option reaches 2.
                this.drawPagedText(graphics, this.lines = new String[] { "Retrieval of ", "Global Scorecard ", "will depend ", "carrier networks ", "and handset ", "compatibility." }, 64, 55, 5, 12);
                if (this.option == 2) {
                    if (this.chooseFirst) {
                        graphics.drawImage(this.buttonOn, 64, 118, 17);
                        this.fontBold.drawString(graphics, "Continue", 64, 118, 17);
                        graphics.drawImage(this.buttonOff, 64, 135, 17);
                        this.fontBold.drawString(graphics, "Back", 64, 135, 17);
                    }
                    else {
                        graphics.drawImage(this.buttonOff, 64, 118, 17);
                        this.fontBold.drawString(graphics, "Continue", 64, 118, 17);
                        graphics.drawImage(this.buttonOn, 64, 135, 17);
                        this.fontBold.drawString(graphics, "Back", 64, 135, 17);
                    }
                    break;
                }
                break;
            }
            case 104: {
                // Draws a fixed five rows from JBS_N240_320.topScores, alternating two fill
                // colours. Each row is 15 pixels lower than the last, starting at y 55.
                for (int i = 0; i < 5; ++i) {
                    if (i % 2 == 0) {
                        graphics.setColor(6250335);
                        graphics.fillRect(-16, 50 + 5 + i * 15, 160, 20);
                    }
                    else {
                        graphics.setColor(9639450);
                        graphics.fillRect(-16, 50 + 5 + i * 15, 160, 20);
                    }
                    // Appending to a StringBuffer turns the stored score into text, whatever its
                    // element type.
                    this.fontPlain.drawString(graphics, new StringBuffer().append(JBS_N240_320.topScores[i]).toString(), 64, 50 + 5 + i * 15, 17);
                }
                this.fontBold.drawString(graphics, "Top Score", 64, 38, 17);
                graphics.drawImage(this.buttonOn, 64, 135, 17);
                this.fontBold.drawString(graphics, "Back", 64, 135, 17);
                break;
            }
            case 3: {
                this.lines = new String[] { "Joe's Burger ", "Shack isn't your ", "typical burger ", "joint. With", "attention to ", "service and a ", "huge menu that ", "has everything ", "from burgers to ", "potato fries, to ", "scrumptious ", "milkshakes, ", "salads and bbq, ", "Joe now runs ", "one of the most ", "popular places in ", "town. Trouble is, ", "he cant keep up ", "with his hungry ", "customers. Keep ", "Joe busy serving ", "up his mouth ", "watering meals ", "at a pace that ", "will make most ", "fast food chains ", "look like snails ", "in comparison." };
                // The 28 lines at 6 per page give 5 pages, and the Start Game button shows only on
                // page 5.
                this.drawPagedText(graphics, this.lines, 64, 40, 6, 12);
                if (this.option == 5) {
                    graphics.drawImage(this.buttonOn, 64, 130, 17);
                    this.fontBold.drawString(graphics, "Start Game", 64, 130, 17);
                    break;
                }
                break;
            }
            case 102: {
                this.fontBold.drawString(graphics, "Instructions", 64, 40, 17);
                // The 18 lines at 5 per page give 4 pages, so Back appears when option is 4.
                this.lines = new String[] { "Use your mobile ", "keypad (4&6) to ", "move Joe around.", "Press 8 ", "(joystick down) ", "to pick up ", "Burgers, fries ", "and cola and ", "then press 2", "(joystick up) to", "deliver the"+"meal ", "to customers. ", "Don't keep the ", "customers ", "waiting too long, ", "an excessive ", "wait will end ", "the game." };
                this.drawPagedText(graphics, this.lines, 64, 55, 5, 12);
                if (this.option == 4) {
                    graphics.drawImage(this.buttonOn, 64, 135, 17);
                    this.fontBold.drawString(graphics, "Back", 64, 135, 17);
                    break;
                }
                break;
            }
            case 106: {
                this.fontBold.drawString(graphics, "About Pebblesoft", 64, 40, 17);
                // The 12 lines at 5 per page give 3 pages, and Back appears only on page 3.
                this.drawPagedText(graphics, this.lines = new String[] { "Did you know ", "that Fugu is a ", "delicacy? Now ", "experience the ", "same heart ", "pounding but ", "yet deliciously ", "prepared menu ", "of games @ www.", "pebblesoft.example. ", "What r u waiting ", "for?Get Hooked!" }, 64, 55, 5, 12);
                if (this.option == 3) {
                    graphics.drawImage(this.buttonOn, 64, 135, 17);
                    this.fontBold.drawString(graphics, "Back", 64, 135, 17);
                    break;
                }
                break;
            }
            case 22: {
                this.drawCountries(graphics);
                break;
            }
            case 0:
            case 1: {
                // Rows are 16 pixels apart (j << 4) from y 40. The row at this menu's cursor gets
                // the on-button image, and each label is drawn centred over its button.
                for (int j = 0; j < this.menuIndexes[this.screen].length; ++j) {
                    if (j == this.cursors[this.screen]) {
                        graphics.drawImage(this.buttonOn, 64, 40 + (j << 4), 17);
                        this.menuItems[this.menuIndexes[this.screen][j]].drawLabel(graphics, this.fontBold, 64, 40 + (j << 4), 17);
                    }
                    else {
                        graphics.drawImage(this.buttonOff, 64, 40 + (j << 4), 17);
                        this.menuItems[this.menuIndexes[this.screen][j]].drawLabel(graphics, this.fontBold, 64, 40 + (j << 4), 17);
                    }
                }
                break;
            }
            case 2: {
                this.fontBold.drawString(graphics, "Your Score", 64, 50, 17);
                // Anchor 3 centres the score vertically as well as horizontally on y 75, unlike
                // the top-anchored text around it.
                this.fontBold.drawString(graphics, new StringBuffer().append(GameScreen2.score).toString(), 64, 75, 3);
                if (this.chooseFirst) {
                    graphics.drawImage(this.buttonOn, 64, 118, 17);
                    this.fontBold.drawString(graphics, "Submit Score", 64, 118, 17);
                    graphics.drawImage(this.buttonOff, 64, 135, 17);
                    this.fontBold.drawString(graphics, "Menu", 64, 135, 17);
                    break;
                }
                graphics.drawImage(this.buttonOff, 64, 118, 17);
                this.fontBold.drawString(graphics, "Submit Score", 64, 118, 17);
                graphics.drawImage(this.buttonOn, 64, 135, 17);
                this.fontBold.drawString(graphics, "Menu", 64, 135, 17);
                break;
            }
        }
        return image;
    }
    
    @Override
    public final int keyPressed(final int key) {
        // Every branch except the two FIRE cases that return early falls through to return 1.
        switch (this.screen) {
            case 22: {
                switch (key) {
                    case Canvas.UP: {
                        // Wraps upward. From index 0 it adds length minus 1 and lands on the last
                        // entry, which is "other".
                        this.countryIndex = ((this.countryIndex > 0) ? (this.countryIndex - 1) : (this.countryIndex + (GameScreen.countries[this.countryGroup].length - 1)));
                        break;
                    }
                    case Canvas.DOWN: {
                        this.countryIndex = ((this.countryIndex < GameScreen.countries[this.countryGroup].length - 1) ? (this.countryIndex + 1) : 0);
                        break;
                    }
                    case Canvas.LEFT: {
                        // Group 0 wraps to 25, that is from a to z, because countries holds 26
                        // groups.
                        this.countryGroup = ((this.countryGroup > 0) ? (this.countryGroup - 1) : (this.countryGroup + 25));
                        this.countryIndex = 0;
                        break;
                    }
                    case Canvas.RIGHT: {
                        this.countryGroup = ((this.countryGroup < 25) ? (this.countryGroup + 1) : 0);
                        this.countryIndex = 0;
                        break;
                    }
                    case Canvas.FIRE: {
                        // Stores the chosen name in shared player data and hands the display to
                        // the score form. screen stays 22, so this page is still current when
                        // control comes back.
                        JBS_N240_320.playerCountry = GameScreen.countries[this.countryGroup][this.countryIndex];
                        Display.getDisplay(this.midlet).setCurrent(GameCanvas.scoreForm);
                        break;
                    }
                }
                break;
            }
            case 102: {
                if (key == Canvas.FIRE) {
                    this.screen = 0;
                    this.option = 0;
                    break;
                }
                if (key == Canvas.UP) {
                    // UP and DOWN only change the page number here. drawPagedText clamps it into
                    // range on the next paint.
                    --this.option;
                    break;
                }
                if (key == Canvas.DOWN) {
                    ++this.option;
                    break;
                }
                break;
            }
            case 0:
            case 1: {
                // Moves the highlight. The old label's flash is turned off and the new label's
                // flash is turned on.
                if (key == Canvas.UP || key == Canvas.DOWN) {
                    this.menuItems[this.menuIndexes[this.screen][this.cursors[this.screen]]].flash(false, 4);
                    // Adding the menu length before the step keeps the value positive so % wraps
                    // both ways. Example: 7 items, cursor 0, UP gives 0 + 7 - 1 = 6, and 6 % 7 =
                    // 6, the last row.
                    this.cursors[this.screen] += this.menuIndexes[this.screen].length;
                    this.cursors[this.screen] += ((key == Canvas.UP) ? -1 : 1);
                    this.cursors[this.screen] %= this.menuIndexes[this.screen].length;
                    this.menuItems[this.menuIndexes[this.screen][this.cursors[this.screen]]].flash(true, 4);
                    break;
                }
                if (key == Canvas.FIRE) {
                    // Clears option so the page opened next starts at its first page;
                    // drawPagedText raises 0 to 1.
                    this.option = 0;
                    return this.performAction(this.menuIndexes[this.screen][this.cursors[this.screen]]);
                }
                break;
            }
            case 104: {
                if (key == Canvas.FIRE) {
                    this.screen = 0;
                }
                break;
            }
            case 106: {
                if (key == Canvas.FIRE) {
                    this.screen = 0;
                    break;
                }
                if (key == Canvas.UP) {
                    --this.option;
                    break;
                }
                if (key == Canvas.DOWN) {
                    ++this.option;
                    break;
                }
                break;
            }
            case 105: {
                // Same two-button scheme as screen 21, but with 2 pages. DOWN pages forward until
                // option is 2 and then selects Back. UP first returns to Continue and only then
                // pages back, never below page 1.
                if (key == Canvas.UP) {
                    if (!this.chooseFirst) {
                        this.chooseFirst = true;
                    }
                    else if (this.option > 1) {
                        --this.option;
                    }
                }
                else if (key == Canvas.DOWN) {
                    if (this.option < 2) {
                        ++this.option;
                    }
                    else {
                        this.chooseFirst = false;
                    }
                }
                if (key == Canvas.FIRE) {
                    if (this.chooseFirst) {
                        // Shown by drawScorecard until the fetch thread sets scores. Option 0
                        // makes the scorecard start at its first row.
                        this.messages = new String[] { "Please wait while ", "retrieving online scores..." };
                        this.screen = 20;
                        this.option = 0;
                        new Thread(new Runnable() { //the connection waits for the server, so it runs off the event thread
                            public void run() {
                                // Player name and email are appended to the query as they are. The
                                // reply is split on "~~" into the rows drawn by drawScorecard.
                                scores = ResourceUtil.fetchDelimited(new StringBuffer().append("http://www.pebblesoft.example/backend/globalhighscore1.asp?game=BurgerJoint&name=").append(JBS_N240_320.playerName).append("&email=").append(JBS_N240_320.playerEmail).toString(), "~~");
                                messages = new String[] { "Couldn't retrieve", "data from the server." };
                            }
                        }).start();
                    }
                    else {
                        this.screen = 0;
                    }
                }
                break;
            }
            case 21: {
                // On page 3 (option 3) a further DOWN moves the highlight to No, and UP moves it
                // back to Yes before paging up.
                if (key == Canvas.UP) {
                    if (!this.chooseFirst) {
                        this.chooseFirst = true;
                    }
                    else if (this.option > 1) {
                        --this.option;
                    }
                }
                else if (key == Canvas.DOWN) {
                    if (this.option < 3) {
                        ++this.option;
                    }
                    else {
                        this.chooseFirst = false;
                    }
                }
                if (key == Canvas.FIRE) {
                    if (this.chooseFirst) {
                        // Both answers pass the current score to the shared score form and rebuild
                        // it. Only Yes continues to country selection on screen 22.
                        GameCanvas.scoreForm.setSubmitState(true, GameScreen2.score);
                        GameCanvas.scoreForm.rebuild();
                        this.screen = 22;
                    }
                    else {
                        GameCanvas.scoreForm.setSubmitState(false, GameScreen2.score);
                        GameCanvas.scoreForm.rebuild();
                        this.screen = 0;
                    }
                }
                break;
            }
            case 20: {
                if (key == Canvas.FIRE) {
                    this.screen = 0;
                    this.option = 0;
                    break;
                }
                if (key == Canvas.UP) {
                    // Scrolls the five visible rows. The offset stays within 0..5 whatever the
                    // number of fetched scores, and drawScorecard skips rows past the end of the
                    // array.
                    if (this.option > 0) {
                        --this.option;
                    }
                    break;
                }
                if (key == Canvas.DOWN && this.option < 5) {
                    ++this.option;
                    break;
                }
                break;
            }
            case 2: {
                if (key == Canvas.UP) {
                    // With only two buttons, UP and DOWN both just toggle the highlight.
                    this.chooseFirst = !this.chooseFirst;
                }
                else if (key == Canvas.DOWN) {
                    this.chooseFirst = !this.chooseFirst;
                }
                if (key == Canvas.FIRE) {
                    if (this.chooseFirst) {
                        this.screen = 21;
                    }
                    else {
                        this.screen = 0;
                        // Leaving by Menu restores the default highlight for the next two-button
                        // page. Choosing Submit Score keeps it true already.
                        this.chooseFirst = true;
                    }
                    return 1;
                }
                break;
            }
            case 3: {
                if (key == Canvas.UP) {
                    --this.option;
                }
                else if (key == Canvas.DOWN) {
                    ++this.option;
                }
                if (key == Canvas.FIRE) {
                    ((GameScreen2)GameCanvas.screens[2]).restartLoop();
                    return 2;
                }
                break;
            }
        }
        return 1;
    }
    
    public final boolean isActive() {
        return this.shown;
    }
    
    /**
     * Runs the menu item whose label index is given. It changes screen, toggles sound, stops the
     * game loop or exits, and returns 2 only for Continue (6).
     */
    private int performAction(final int item) {
        switch (item) {
            case 0: {
                TextWrapper.wrap("Joe's Burger Shack isn't your typical burger joint. With attention to service and a huge menu that has everything from burgers to potato fries, to scrumptious milkshakes, salads and bbq, Joe now runs one of the most popular places in town. Trouble is, he cant keep up with his hungry customers. Keep Joe busy serving up his mouth watering meals at a pace that will make most fast food chains look like snails in comparison", this.fontBold, 200);
                this.screen = 3;
                break;
            }
            case 1: {
                TextWrapper.wrap("Use your mobile keypad (4&6) to move Joe around. Press 8 (joystick down) to pick up Burgers, fries and cola and then press 2 (joystick up) to deliver the meal to customers. Don't keep the customers waiting too long, an excessive wait will end the game.", this.fontBold, 240);
                this.screen = 102;
                break;
            }
            case 2: {
                // The assignment inside the condition flips the shared sound flag and tests its
                // new value.
                if (GameScreen2.soundEnabled = !GameScreen2.soundEnabled) {
                    this.menuItems[2].setText("Sound OFF");
                    if (GameCanvas.music == null) {
                        // A newly loaded player is set to loop forever here, then started only if
                        // it is PREFETCHED.
                        GameCanvas.music = ResourceUtil.loadPlayer("/sound/intro.mid");
                        GameCanvas.music.setLoopCount(-1);
                    }
                    if (GameCanvas.music.getState() == Player.PREFETCHED) {
                        try {
                            GameCanvas.music.start();
                        }
                        catch (MediaException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
                this.menuItems[2].setText("Sound ON");
                // Turning sound off only stops a playing player and keeps it open, so turning
                // sound on again can restart it without reloading.
                if (GameCanvas.music != null && GameCanvas.music.getState() == Player.STARTED) {
                    try {
                        GameCanvas.music.stop();
                    }
                    catch (MediaException ex2) {
                        ex2.printStackTrace();
                    }
                    break;
                }
                break;
            }
            case 3: {
                this.screen = 104;
                break;
            }
            case 4: {
                this.screen = 105;
                break;
            }
            case 5: {
                this.screen = 106;
                break;
            }
            case 6: {
                return 2;
            }
            case 7: {
                final GameLoop game = ((GameScreen2)GameCanvas.screens[2]).game;
                // Both flags are set before wake, so the woken loop sees that it must stop rather
                // than stay paused.
                GameLoop.stopped = true;
                GameLoop.paused = false;
                game.wake();
                this.screen = 0;
                break;
            }
            case 8: {
                try {
                    // Passing true makes the destroy unconditional.
                    this.midlet.destroyApp(true);
                }
                catch (MIDletStateChangeException ex3) {
                    ex3.printStackTrace();
                }
                break;
            }
        }
        return 1;
    }
    
    private void drawScorecard(final Graphics graphics) {
        // Until the fetch finishes, the status messages are drawn in place of the rows.
        if (this.scores != null) {
            for (int i = 0; i < 5; ++i) {
                if (i % 2 == 0) {
                    graphics.setColor(6250335);
                    graphics.fillRect(-16, 50 + 5 + i * 14, 160, 20);
                }
                else {
                    graphics.setColor(9639450);
                    graphics.fillRect(-16, 50 + 5 + i * 14, 160, 20);
                }
                // Rows past the end of the fetched list keep their background bar but show no
                // text.
                if (this.option + i < this.scores.length) {
                    this.fontPlain.drawString(graphics, this.scores[this.option + i], 64, 50 + 5 + i * 14, 17);
                }
            }
        }
        else {
            // messages is set before screen 20 is entered in keyPressed, so it is not null when
            // this branch runs.
            for (int j = 0; j < this.messages.length; ++j) {
                this.fontBold.drawString(graphics, this.messages[j], 64, 50 + 5 + j * 14, 17);
            }
        }
        this.fontBold.drawString(graphics, "Global Scorecard", 64, 40, 17);
        graphics.drawImage(this.buttonOn, 64, 135, 17);
        this.fontBold.drawString(graphics, "Back", 64, 135, 17);
    }
    
    /**
     * Splits text into pages of perPage lines and draws page option, clamping option to
     * 1..pageCount first. Arrows show which way more pages lie.
     */
    private void drawPagedText(final Graphics graphics, final String[] text, final int x, final int y, final int perPage, final int lineHeight) {
        // Ceiling division. Example: 11 lines at 5 per page gives 11 / 5 = 2 plus 1 for the
        // remainder, so 3 pages.
        if (text.length % perPage == 0) {
            this.pageCount = text.length / perPage;
        }
        else {
            this.pageCount = text.length / perPage + 1;
        }
        if (this.option < 1) {
            this.option = 1;
        }
        if (this.option > this.pageCount) {
            this.option = this.pageCount;
        }
        // Covers line indexes (option - 1) * perPage up to option * perPage - 1. The expression i
        // - option * perPage + perPage is the line's slot within the page, so it is spaced by
        // lineHeight from y + 10.
        for (int i = this.option * perPage - perPage; i < this.option * perPage; ++i) {
            this.fontBold.drawString(graphics, text[i], x, y + (i - this.option * perPage + perPage) * lineHeight + 10, 17);
            // stop after the last line of a partly filled page
            if (i == text.length - 1) {
                i = 100;
            }
        }
        // The first of several pages shows only the down arrow and the last shows only the up
        // arrow. Middle pages stack both on y 145, down below it and up above it via the BOTTOM
        // anchor. A single page shows neither.
        if (this.option == 1 && this.pageCount != 1) {
            graphics.drawImage(this.arrowDown, 64, 145, 17);
        }
        else if (this.option == this.pageCount && this.pageCount != 1) {
            graphics.drawImage(this.arrowUp, 64, 145, 33);
        }
        else if (this.pageCount > 1) {
            graphics.drawImage(this.arrowDown, 64, 145, 17);
            graphics.drawImage(this.arrowUp, 64, 145, 33);
        }
    }
    
    /**
     * Draws an index row of initials, then the country list of the selected group with rows 9
     * pixels apart from y 60. The selected letter and the selected country are drawn last.
     */
    private void drawCountries(final Graphics g) {
        for (int i = 0; i < 15; ++i) {
            // For groups a to o, letters a to o are drawn 10 pixels apart from x 18. The selected
            // letter is skipped here and drawn after the loop at its own slot.
            if (this.countryGroup < 15) {
                if (i != this.countryGroup) {
                    this.fontBold.drawString(g, GameScreen.letters[i], 18 + i * 10, 50, 17);
                }
            }
            else if (i != 14) {
                // For groups p to z the row slides. It shows the 14 letters before the selected
                // one in uppercase; for example, group 20 (u) draws G to T at x 18 to 148. The
                // selected letter is then drawn at x 158.
                this.fontBold.drawString(g, GameScreen.letters[i + (this.countryGroup - 14)].toUpperCase(), 18 + i * 10, 50, 17);
            }
        }
        this.fontBold.drawString(g, "Select Your Country", 64, 40, 17);
        if (this.countryGroup < 15) {
            this.fontBold.drawString(g, GameScreen.letters[this.countryGroup], 18 + this.countryGroup * 10, 50, 17);
        }
        else {
            this.fontBold.drawString(g, GameScreen.letters[this.countryGroup], 158, 50, 17);
        }
        for (int i = 0; i < GameScreen.countries[this.countryGroup].length; ++i) {
            if (i != this.countryIndex) {
                this.fontBold.drawString(g, GameScreen.countries[this.countryGroup][i], 64, 60 + i * 9, 17);
            }
        }
        this.fontBold.drawString(g, GameScreen.countries[this.countryGroup][this.countryIndex], 64, 60 + this.countryIndex * 9, 17);
    }
    
    @Override
    public final int keyReleased(final int key) {
        // Key releases change nothing here and hand back whatever screen GameCanvas currently
        // shows.
        return GameCanvas.currentScreen;
    }
    
    @Override
    public final void setScreen(final int screen) {
        this.screen = screen;
    }
}
