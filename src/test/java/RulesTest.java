/*
 * Tests the game rules on the game classes themselves, without the emulator display. It covers
 * Joe's walk along the track stations, picking up items and serving, customer patience and the
 * miss sound, the ten-place lane queue, a game loop run on a plain thread, and varied customer
 * looks. Static flags such as soundEnabled and stopped are set at the start of tests, because they
 * persist between tests in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

public class RulesTest {
    /**
     * move starts a step, during which the lane reads -1; advance is called until Joe reaches the
     * next station.
     */
    private static void walk(Track track, boolean left) {
        track.move(left);
        while (track.getCurrentLane() < 0) {
            track.advance();
        }
    }

    @Test
    public void joeWalksStationToStationAndStopsAtBothEnds() {
        Track track = new Track();
        // Moving left at station 0 leaves Joe at station 0.
        track.move(true);
        assertEquals(0, track.getCurrentLane());
        for (int lane = 1; lane < 4; lane++) {
            track.move(false);
            assertEquals(-1, track.getCurrentLane());
            walk(track, false);
            assertEquals(lane, track.getCurrentLane());
            assertEquals(Track.POSITIONS[lane], track.position);
        }
        // Moving right at station 3 does nothing, and the lane stays 3.
        track.move(false);
        assertEquals(3, track.getCurrentLane());
        walk(track, true);
        assertEquals(88, track.position);
    }

    @Test
    public void itemsArePickedUpOnlyAtTheirStationsAndOnlyAFullTrayIsServed() {
        Track track = new Track();
        // Collecting again at the same station fails. A tray that is not full is not served, and
        // station 2 has no item.
        assertTrue(track.tryCollect());
        assertFalse(track.tryCollect());
        assertFalse(track.serve());
        walk(track, false);
        assertTrue(track.tryCollect());
        walk(track, false);
        assertFalse(track.tryCollect());
        walk(track, false);
        assertTrue(track.tryCollect());
        assertTrue(track.serve());
        assertTrue(track.isServing());
        // Serving empties the tray.
        assertFalse(track.isCollected(0));
        track.move(true);
        // Moving is ignored while serving: the lane is still 3.
        assertEquals(3, track.getCurrentLane());
        for (int i = 0; i < 5; i++) {
            assertFalse(track.advance());
        }
        // Serving lasts six advances; the first five return false and the sixth returns true as
        // serving ends.
        assertTrue(track.advance());
        assertFalse(track.isServing());
    }

    @Test
    public void aCustomerWalksToHisPlaceInTheQueueAndRunningOutOfPatienceEndsTheGame() {
        GameScreen2.soundEnabled = false;
        GameLoop.stopped = false;
        Walker customer = new Walker(1, 4);
        // State 0 is walking to the queue; each update of 2 moves the customer until he reaches
        // state 1 at (0x35, 100).
        while (customer.getState() == 0) {
            customer.update(2);
        }
        assertEquals(0x35, customer.posX);
        assertEquals(100, customer.posY);
        // Running out of patience sets the shared stopped flag; the timer is left at 124 and
        // frameTimer at 20.
        while (!GameLoop.stopped) {
            customer.update(2);
        }
        assertEquals(124, customer.getTimer());
        assertEquals(20, GameScreen2.frameTimer);
    }

    @Test
    public void theMissSoundPlaysAsEachStepOfPatienceIsLost() throws Exception {
        GameScreen2.soundEnabled = true;
        GameScreen2.missSound = Manager.createPlayer(getClass().getResourceAsStream("/sound/miss.mid"), "audio/midi");
        Walker customer = new Walker(0, 0);
        customer.setState(1);
        // Steps the timer down to 501; the next update takes it below that and starts the miss
        // player.
        while (customer.getTimer() > 501) {
            customer.update(0);
        }
        assertNotEquals(Player.STARTED, GameScreen2.missSound.getState());
        customer.update(0);
        assertEquals(Player.STARTED, GameScreen2.missSound.getState());
    }

    @Test
    public void aLaneQueuesTenAndMovesUpWhenTheFirstLeaves() {
        ItemQueue queue = new ItemQueue(10);
        // An empty queue answers null for place 0.
        assertNull(queue.get(0));
        Walker[] customers = new Walker[11];
        for (int i = 0; i < customers.length; i++) {
            customers[i] = new Walker(0, 0);
            customers[i].setState(1);
            queue.add(customers[i]);
        }
        // The eleventh add is not kept, because the queue holds ten.
        assertEquals(10, queue.size());
        queue.removeFirst();
        assertEquals(9, queue.size());
        assertSame(customers[1], queue.get(0));
        // The customer who moves to the front is set back to state 0 so that he walks up to his
        // new place.
        assertEquals(0, customers[1].getState());
        try {
            // Index 9 is past the nine left, so it throws even though the queue's capacity is ten.
            queue.get(9);
            throw new AssertionError("read past the queue");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void aFullTrayIsServedOnlyOnceTheCustomerQueues() throws Exception {
        GameScreen2.soundEnabled = false;
        GameLoop game = new GameLoop();
        game.reset();
        Walker customer = new Walker(0, 0);
        game.columns[0].add(customer);
        for (int lane = 0; lane < 3; lane++) {
            // Joe walks to station 3, collects, and then collects at stations 1 and 0 on the way
            // back, so he stands at lane 0 with a full tray.
            walk(game.track, false);
        }
        game.track.tryCollect();
        walk(game.track, true);
        walk(game.track, true);
        game.track.tryCollect();
        walk(game.track, true);
        game.track.tryCollect();
        Thread loop = new Thread(game);
        loop.start();
        // UP is held for 300 ms while the customer is still walking (state 0), and nothing is
        // served.
        game.takeInput(Canvas.UP);
        Thread.sleep(300);
        game.releaseInput(Canvas.UP);
        assertEquals(0, customer.getState());
        assertTrue(game.track.isCollected(0));
        customer.setState(1);
        game.takeInput(Canvas.KEY_NUM2);
        Phone.until(() -> customer.getState() == 2);
        // The loop checks this static flag, so setting it and then joining ends the thread before
        // the score is read.
        GameLoop.stopped = true;
        loop.join();
        assertEquals(customer.getTimer() / 125 * 25, GameScreen2.score);
    }

    @Test
    public void eachNewCustomerLooksUnlikeTheOneBefore() throws Exception {
        GameScreen2.soundEnabled = false;
        // Seeding the shared random makes the sequence of customer looks repeatable.
        ResourceUtil.random.setSeed(1);
        GameLoop game = new GameLoop();
        game.reset();
        Thread loop = new Thread(game);
        loop.start();
        List<Walker> customers = new ArrayList<>();
        // Gathers distinct customers from every lane until two have appeared, within 20 seconds.
        Phone.until(() -> {
            for (ItemQueue lane : game.columns) {
                for (int i = 0; i < lane.size(); i++) {
                    if (!customers.contains(lane.get(i))) {
                        customers.add(lane.get(i));
                    }
                }
            }
            return customers.size() == 2;
        }, 20000);
        GameLoop.stopped = true;
        loop.join();
        assertNotEquals(customers.get(0).getLook(), customers.get(1).getLook());
        // with this seed the look drawn for the second customer is 3, not the 0 that every second one got
        assertNotEquals(0, customers.get(1).getLook());
    }
}
