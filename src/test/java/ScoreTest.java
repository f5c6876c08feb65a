/*
 * Tests the score form, online submission, the global scorecard and the top five kept on the
 * phone. The MIDlet's HTTP requests go through this JVM's proxy, either to a ScoreServer child
 * process or to a bound socket that never answers. Record stores are kept under a fresh temporary
 * home directory. The @After method stops any server, so the next test starts without one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTest {
    @BeforeClass
    public static void phoneStorageInAFreshHome() throws Exception {
        // Runs once per class, before any MIDlet starts, so any store the emulator writes to disk
        // lands in a fresh directory.
        System.setProperty("user.home", Files.createTempDirectory("burgerjoint").toString());
    }

    @After
    public void stopScoreServer() throws Exception {
        if (Phone.scoreServer != null) {
            Phone.scoreServer.destroy();
            // Waiting for the exit frees the port before the next test; setting the field to null
            // lets the check above skip it next time.
            Phone.scoreServer.waitFor();
            Phone.scoreServer = null;
        }
    }

    private static Displayable current() {
        return Display.getDisplay(Phone.midlet).getCurrent();
    }

    private static void command(String name) {
        // Reads the form's private Command by field name and delivers it through the display, as
        // if the player had chosen it.
        Phone.display.commandAction((Command) Phone.field(GameCanvas.scoreForm, name), GameCanvas.scoreForm);
    }

    /**
     * Item 0 of the form is the name field and item 1 the email field.
     */
    private static void fill(String name, String email) {
        ((TextField) GameCanvas.scoreForm.get(0)).setString(name);
        ((TextField) GameCanvas.scoreForm.get(1)).setString(email);
    }

    /** Waits for the thread that OK starts to end, the score saved. */
    private static void untilSubmitted() {
        // Submission runs on a thread whose stack includes submitOnline; submission is done once
        // no live thread's stack shows it.
        Phone.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("submitOnline")));
    }

    /** Plays until a customer's patience runs out, then Your Score, Submit Score, Yes, and a country. */
    private static void gameOverToTheForm(boolean serveOne, int countryGroup, int country) {
        Phone.toMenu(false);
        GameLoop game = Phone.newGame();
        if (serveOne) {
            Phone.serveFirstCustomer(game, '2');
        }
        // Waits up to 90 seconds for the game to stop and for frameTimer, which RulesTest shows is
        // 20 when the game stops, to read 0.
        Phone.until(() -> GameLoop.stopped && GameScreen2.frameTimer == 0, 90000);
        // The first FIRE leaves game over for Your Score (screen 2), and the second opens screen
        // 21; DOWN, DOWN, FIRE then opens the country screen 22.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(22, Phone.screen());
        // RIGHT moves to the next group of countries and DOWN to the next country within a group;
        // for example, group 1 and country 1 give Bangladesh, and 0 and 0 give Algeria.
        for (int i = 0; i < countryGroup; i++) {
            Phone.press(Phone.RIGHT);
        }
        for (int i = 0; i < country; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertSame(GameCanvas.scoreForm, current());
    }

    @Test
    public void submittingSendsScoreNameEmailAndCountryAndKeepsTheScoreInTheSavedTopFive() throws Exception {
        // The server and proxy must be set up before start, so the MIDlet's requests go to this
        // server.
        Phone.startScoreServer();
        Phone.start();
        gameOverToTheForm(true, 1, 1);
        int score = GameScreen2.score;
        assertTrue(score > 0);
        assertEquals("Bangladesh", JBS_N240_320.playerCountry);
        // An empty email makes OK show an error Alert, after which the form comes back.
        fill("Joe Q", "");
        command("cmdOK");
        Phone.until(() -> current() instanceof Alert);
        assertEquals(AlertType.ERROR, ((Alert) current()).getType());
        Phone.until(() -> current() == GameCanvas.scoreForm);
        fill("Joe Q", "joe@x.example");
        // Only the "listening" line so far, so nothing was sent when the email was empty.
        assertEquals(1, Phone.serverLines.size());
        command("cmdOK");
        // The form is emptied once OK is accepted.
        Phone.until(() -> GameCanvas.scoreForm.size() == 0);
        untilSubmitted();
        // The server's line for the submission, printed after "listening".
        String kept = Phone.serverLines.get(1);
        // The space in the name is sent as an underscore, "Joe_Q".
        for (String field : new String[] { "game=BurgerJoint", "name=Joe_Q", "score=" + score, "series=N60", "email=joe@x.example", "country=Bangladesh" }) {
            assertTrue(kept, kept.contains(field));
        }
        // The new score now leads the saved record, and the record ends with the player's name,
        // email and country.
        assertTrue(Phone.savedRecord().startsWith("Joe Q@" + score + "/"));
        assertTrue(Phone.savedRecord().endsWith("#0%Joe Q&joe@x.example$Bangladesh+"));
        command("cmdCancel");
        Phone.until(() -> current() == Phone.midlet.gameCanvas);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void okReturnsWhileTheServerIsSilentThenSaysConnectionFailedAndTheScoreIsStillSaved() throws Exception {
        // The socket is bound but not accepted, so the request gets no answer; OK must still
        // return within five seconds.
        try (ServerSocket silent = new ServerSocket(0)) {
            Phone.proxy(silent.getLocalPort());
            Phone.start();
            gameOverToTheForm(false, 0, 0);
            fill("Ann", "ann@x.example");
            Thread ok = new Thread(() -> command("cmdOK"));
            ok.start();
            ok.join(5000);
            assertFalse("OK waited for the server", ok.isAlive());
            // Accepting and closing the connection makes the pending request fail.
            silent.accept().close();
        }
        // The failure is shown as the form's only item, "Connection Failed\n".
        Phone.until(() -> GameCanvas.scoreForm.size() == 1 && "Connection Failed\n".equals(((StringItem) GameCanvas.scoreForm.get(0)).getText()));
        untilSubmitted();
        // The score is saved even though the submission failed.
        assertTrue(Phone.savedRecord().endsWith("%Ann&ann@x.example$Algeria+"));
    }

    @Test
    public void globalScorecardShowsTheServersBestEntriesFiveRowsAtATime() throws Exception {
        Phone.startScoreServer();
        // Six entries are sent through the proxy so that the scorecard has one more row than a
        // page of five; the server answers by path, whatever the host.
        String[] players = { "Ann 300", "Bob 200", "Cy 100", "Di 50", "Ed 10", "Flo 500" };
        for (String player : players) {
            String[] p = player.split(" ");
            URL url = new URL("http://www.gamescores.example/backend/scoresubmission.asp?game=BurgerJoint&name=" + p[0] + "&score=" + p[1] + "&series=N60&email=x&country=Peru");
            assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
        }
        Phone.start();
        Phone.toMenu(false);
        // Button 4 opens screen 105; DOWN and FIRE there open the global scorecard, screen 20.
        Phone.menuButton(4);
        assertEquals(105, Phone.screen());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(20, Phone.screen());
        Phone.until(() -> Phone.pixel(0, 57) == 0x5F5F5F);
        // Ranked highest first, with the rank in front of each entry.
        assertArrayEquals(new String[] { "1. Flo 500", "2. Ann 300", "3. Bob 200", "4. Cy 100", "5. Di 50", "6. Ed 10" },
                (String[]) Phone.field(GameCanvas.screens[1], "scores"));
        // Seven DOWNs stop at option 5; the check below then expects the second row, past the last
        // rank, to be drawn blank across the full 128-pixel width.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(5, Phone.field(GameCanvas.screens[1], "option"));
        for (int x = 0; x < 128; x++) {
            assertEquals("the second row, past the last rank, is drawn blank", 0x93161A, Phone.pixel(x, 75));
        }
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());

        // With the server stopped, the silent socket shows that the scorecard is drawn while the
        // request is still waiting.
        stopScoreServer();
        try (ServerSocket silent = new ServerSocket(0)) {
            Phone.proxy(silent.getLocalPort());
            Phone.menuButton(4);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
            // the scorecard, its Back lit, is drawn while the server is silent
            Phone.until(() -> Phone.pixel(12, 137) == 0xC05000);
            silent.accept().close();
        }
        Phone.until(() -> "Couldn't retrieve".equals(((String[]) Phone.field(GameCanvas.screens[1], "messages"))[0]));
        // After a failed fetch, the message list holds "Couldn't retrieve" and there are no
        // scores.
        assertNull(Phone.field(GameCanvas.screens[1], "scores"));
        Phone.press(Phone.FIRE);
        // Two DOWNs on screen 105 reach the item whose FIRE goes back to the main menu.
        Phone.menuButton(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    private static void startWithSavedRecord(String record) throws Exception {
        // The first start with a file-backed store creates the record. It is then overwritten, and
        // the second start reads it at launch.
        Phone.start("--rms", "file");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(record);
        RecordStore store = RecordStore.openRecordStore("_BurgerJoint", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        Phone.start("--rms", "file");
    }

    @Test
    public void aSecondStartReadsBackTheTopFiveAndTheLastNameAndEmail() throws Exception {
        startWithSavedRecord("Ann@300/Bob*200~Cy^100(Di)50!Ed#10%Joe&joe@x.example$Peru+");
        // The record gives five names and scores in order, and after them the player's name and
        // email.
        assertArrayEquals(new String[] { "Ann", "Bob", "Cy", "Di", "Ed" }, JBS_N240_320.topNames);
        assertArrayEquals(new int[] { 300, 200, 100, 50, 10 }, JBS_N240_320.topScores);
        assertEquals("Joe", JBS_N240_320.playerName);
        assertEquals("joe@x.example", JBS_N240_320.playerEmail);
    }

    @Test
    public void topScoreShowsTheFiveBestScoresKeptOnThePhone() throws Exception {
        startWithSavedRecord("Ann@400/Bob*300~Cy^200(Di)100!Ed#50%Joe&joe@x.example$Peru+");
        Phone.toMenu(false);
        Phone.menuButton(3);
        assertEquals(104, Phone.screen());
        assertArrayEquals(new int[] { 400, 300, 200, 100, 50 }, JBS_N240_320.topScores);
        // Two fixed pixels are checked against expected colours on the Top Score screen.
        assertEquals(0x5F5F5F, Phone.pixel(0, 57));
        assertEquals(0x93161A, Phone.pixel(0, 72));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.screen());
    }

    @Test
    public void aNewScoreIsInsertedInOrderAndTheLowestDropsOut() throws Exception {
        Phone.start();
        // The statics are set directly and saved without a game being played.
        JBS_N240_320.topNames = new String[] { "Ann", "Bob", "Cy", "Di", "Ed" };
        JBS_N240_320.topScores = new int[] { 300, 200, 100, 50, 10 };
        JBS_N240_320.playerName = "Joe";
        JBS_N240_320.playerEmail = "joe@x.example";
        JBS_N240_320.playerCountry = "Peru";
        GameCanvas.scoreForm.setSubmitState(false, 150);
        GameCanvas.scoreForm.saveScores();
        // 150 goes in third, between 200 and 100, and the lowest score, Ed's 10, drops out.
        assertEquals("Ann@300/Bob*200~Joe^150(Cy)100!Di#50%Joe&joe@x.example$Peru+", Phone.savedRecord());
        GameCanvas.scoreForm.setSubmitState(false, 50);
        GameCanvas.scoreForm.saveScores();
        // A second score of 50, equal to the lowest kept, leaves the five scores unchanged.
        assertArrayEquals(new int[] { 300, 200, 150, 100, 50 }, JBS_N240_320.topScores);
    }
}
