/*
 * Plays real games on the emulated phone through Phone. One test serves a customer and checks the
 * score, one lets a customer's patience run out and follows the game-over menus, and one tests
 * pausing and the pause menu. Each test starts a fresh MIDlet, and the game comes from
 * Phone.newGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private GameLoop game;

    @Before
    public void start() {
        Phone.start();
    }

    @Test
    public void servingAWaitingCustomerAFullTrayScoresByPatienceLeftAndSendsHimOff() {
        Phone.toMenu(true);
        game = Phone.newGame();
        // The patience timer is read only after it has started falling, so the score checked later
        // comes from a timer that is counting down.
        Phone.until(() -> Phone.waitingLane(game) >= 0, 30000);
        Walker first = game.columns[Phone.waitingLane(game)].get(0);
        int patience = first.getTimer();
        Phone.until(() -> first.getTimer() < patience);
        Walker served = Phone.serveFirstCustomer(game, Phone.UP);
        assertEquals(Player.STARTED, GameScreen2.pointsSound.getState());
        // At least 125 ticks of patience must remain, so the score is at least 25.
        assertTrue(served.getTimer() >= 125);
        // A served customer moves into the game's list of walkers.
        Phone.until(() -> game.walkers.contains(served));
        // Score is 25 per whole 125 ticks of patience left, by integer division; for example, 480
        // ticks gives 3, and 3 × 25 is 75.
        assertEquals(served.getTimer() / 125 * 25, GameScreen2.score);
        assertFalse(GameLoop.stopped);
    }

    @Test
    public void aCustomerLeftWaitingEndsTheGameAndYourScoreOffersSubmitOrMenu() {
        Phone.toMenu(false);
        game = Phone.newGame();
        // With nobody served, waits up to 90 seconds for a customer's patience to run out.
        Phone.until(() -> GameLoop.stopped, 90000);
        // The game-over banner slides down; the pixel check waits until it has passed y 80.
        Phone.until(() -> (Integer) Phone.field(GameCanvas.screens[2], "gameOverY") > 80);
        assertEquals(0x101010, Phone.pixel(64, 70));
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.currentScreen);
        assertEquals(2, Phone.screen());
        Phone.press(Phone.DOWN);
        // DOWN moves the Your Score choice off the first option, and UP brings it back before FIRE
        // opens screen 21.
        assertEquals(false, Phone.field(GameCanvas.screens[1], "chooseFirst"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(21, Phone.screen());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void poundTogglesPauseAndStarOpensThePauseMenu() {
        Phone.toMenu(false);
        game = Phone.newGame();
        Phone.until(() -> game.columns[0].size() + game.columns[1].size() + game.columns[2].size() > 0, 15000);
        Phone.press('#');
        assertTrue(GameLoop.paused);
        // Pausing with '#' draws black at a fixed pixel.
        assertEquals(0, Phone.pixel(8, 70));
        int place = firstCustomerPlace();
        Phone.sleep(500);
        // While paused, the front customer's position does not change over half a second.
        assertEquals(place, firstCustomerPlace());
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameLoop.paused);
        Phone.until(() -> firstCustomerPlace() != place);
        Phone.press('*');
        assertTrue(GameLoop.paused);
        assertEquals(1, Phone.screen());
        Phone.press(Phone.FIRE);
        // FIRE leaves the pause menu for the game, but the game stays paused until '#' is pressed.
        assertEquals(2, GameCanvas.currentScreen);
        assertTrue(GameLoop.paused);
        Phone.press('#');
        assertFalse(GameLoop.paused);
        Phone.press(Phone.SOFT_LEFT);
        // From the menu that SOFT_LEFT leads to, button 2 stops the game and returns to the main
        // menu.
        Phone.menuButton(2);
        assertTrue(GameLoop.stopped);
        assertEquals(1, GameCanvas.currentScreen);
        assertEquals(0, Phone.screen());
    }

    /**
     * Sums posX and posY of the front customer in the first non-empty lane, or returns -1 when all
     * lanes are empty; a change in the sum shows movement.
     */
    private int firstCustomerPlace() {
        for (int i = 0; i < 3; i++) {
            if (game.columns[i].size() > 0) {
                return game.columns[i].get(0).posX + game.columns[i].get(0).posY;
            }
        }
        return -1;
    }
}
