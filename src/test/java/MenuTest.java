/*
 * Drives the real MIDlet through Phone from launch to the main menu and its buttons: the sound
 * question, the menu's wrap-around highlight, the story, the text pages, the sound toggle and
 * exit. Each test starts a fresh MIDlet in @Before. Keys go in through the emulator display. State
 * is read from static fields and by reflection on private fields of GameCanvas.screens[1], which
 * holds the menu screen number, cursors and page options.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Before
    public void start() {
        Phone.start();
    }

    /**
     * Highlighted item on menu screen 0, the main menu; the cursors array keeps one cursor per
     * screen number.
     */
    private static int cursor() {
        return ((int[]) Phone.field(GameCanvas.screens[1], "cursors"))[0];
    }

    /**
     * Reads the private text of one entry of the menu's item array, so a label can be checked
     * without reading pixels.
     */
    private static String label(int item) {
        return (String) Phone.field(((Object[]) Phone.field(GameCanvas.screens[1], "menuItems"))[item], "text");
    }

    @Test
    public void launchShowsLoadingAsksForSoundThenTitleAndMenuAndCreatesTheScoreRecord() throws Exception {
        // Polls a fixed pixel until it shows a known colour, the first sign that the loading
        // screen is drawn.
        Phone.until(() -> Phone.pixel(20, 153) == 0xFF0000);
        Phone.answerSound(true);
        assertTrue(GameScreen2.soundEnabled);
        Phone.until(() -> Phone.pixel(64, 80) == 0x8B2E16);
        // Uses hold rather than press because press waits for the transition to finish, and this
        // test needs to see the menu while the transition is still running.
        Phone.hold(Phone.FIRE, 40);
        Phone.until(() -> Phone.pixel(2, 2) == 0x1E2A50);
        assertTrue("the menu shows while the transition runs", (Boolean) Phone.field(Phone.midlet.gameCanvas, "transitioning"));
        assertEquals(1, GameCanvas.currentScreen);
        assertEquals(0, Phone.screen());
        // The record written on first launch, before any game has been played.
        assertEquals("A@0/B*0~C^0(D)0!E#0%&$+", Phone.savedRecord());
    }

    @Test
    public void menuHighlightWrapsRoundAndFireOpensTheButton() {
        Phone.toMenu(false);
        // UP from item 0 wraps to the last item, so the main menu has seven items, 0 to 6.
        Phone.press(Phone.UP);
        assertEquals(6, cursor());
        Phone.press(Phone.DOWN);
        assertEquals(0, cursor());
        Phone.menuButton(3);
        assertEquals(104, Phone.screen());
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void storyTurnsPagesThenFireStartsANewGameAtScoreZero() {
        Phone.toMenu(false);
        // A non-zero score is set so the next steps show that starting a game resets it to zero.
        GameScreen2.score = 75;
        Phone.menuButton(0);
        assertEquals(3, Phone.screen());
        assertEquals(0xFFD000, Phone.pixel(64, 147));
        // Two DOWNs and one UP turn the story pages and leave the page option at 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        assertEquals(2, Phone.field(GameCanvas.screens[1], "option"));
        Phone.press(Phone.FIRE);
        assertEquals(2, GameCanvas.currentScreen);
        assertEquals(0, GameScreen2.score);
        GameLoop game = ((GameScreen2) GameCanvas.screens[2]).game;
        // Any customer in any of the three lanes shows that the game loop is running.
        Phone.until(() -> game.columns[0].size() + game.columns[1].size() + game.columns[2].size() > 0);
        assertFalse(GameLoop.stopped);
    }

    @Test
    public void instructionsAndAboutArePagedTextThatFireLeaves() {
        Phone.toMenu(false);
        Phone.menuButton(1);
        assertEquals(102, Phone.screen());
        assertEquals("Use your mobile ", ((String[]) Phone.field(GameCanvas.screens[1], "lines"))[0]);
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.field(GameCanvas.screens[1], "option"));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
        Phone.menuButton(5);
        assertEquals(106, Phone.screen());
        assertEquals("Did you know ", ((String[]) Phone.field(GameCanvas.screens[1], "lines"))[0]);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void soundButtonSwitchesItsLabelAndTheIntroMusicAndTheGameSounds() {
        Phone.toMenu(false);
        assertFalse(GameScreen2.soundEnabled);
        // The expected labels differ in case: the first is "Sound On", and after a toggle it
        // becomes "Sound OFF" or "Sound ON".
        assertEquals("Sound On", label(2));
        assertNotEquals(Player.STARTED, GameCanvas.music.getState());
        Phone.menuButton(2);
        assertTrue(GameScreen2.soundEnabled);
        assertEquals("Sound OFF", label(2));
        assertEquals(Player.STARTED, GameCanvas.music.getState());
        Phone.press(Phone.FIRE);
        assertFalse(GameScreen2.soundEnabled);
        assertEquals("Sound ON", label(2));
        // Switching sound off leaves the intro player PREFETCHED rather than STARTED.
        assertEquals(Player.PREFETCHED, GameCanvas.music.getState());
        Phone.newGame();
        // A game started with sound off has no miss player.
        assertEquals(null, GameScreen2.missSound);
        // '*' opens the pause menu, and its button 1 is expected to turn sound on; UP and FIRE
        // then lead back to the game, which now has its sound players.
        Phone.press('*');
        Phone.menuButton(1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameCanvas.currentScreen);
        assertNotNull(GameScreen2.missSound);
        assertNotNull(GameScreen2.pointsSound);
    }

    @Test
    public void exitInEitherMenuEndsTheMidlet() {
        // The first MIDlet is kept so that its replacement can be detected once it exits.
        JBS_N240_320 first = Phone.midlet;
        Phone.toMenu(false);
        // UP from item 0 wraps to the last item, Exit, in both the main menu and the pause menu.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != first);
        JBS_N240_320 second = Phone.start();
        Phone.toMenu(false);
        Phone.newGame();
        Phone.press('*');
        assertEquals(1, Phone.screen());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.until(() -> MIDletBridge.getCurrentMIDlet() != second);
    }
}
