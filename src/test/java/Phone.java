/*
 * Runs the real MIDlet in MicroEmulator's headless launcher inside the test JVM and acts on it the
 * way a player would. It presses keys through the display and reads pixels from the device image.
 * It reads the game's private fields by reflection and polls conditions until a deadline. `start`
 * must run first, because it sets the shared `midlet` and `display` that every key helper uses.
 * The same class also runs ScoreServer in a child process, collects its output lines, and points
 * this JVM's HTTP proxy at it, so the MIDlet's score requests reach that server.
 */
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/** The phone as a player holds it: MicroEmulator's headless launcher runs the real MIDlet, and keys go in through the display. */
final class Phone {
    /**
     * MIDP game and soft key codes as the emulator display takes them; digit keys and '*' or '#'
     * are passed as their character codes, so '2' is 50, Canvas.KEY_NUM2.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Set by each start and shared by every helper; a second start replaces it.
     */
    static JBS_N240_320 midlet;
    static DisplayAccess display;

    /**
     * Extra launcher options such as "--rms file" go between the class-loader flag and the MIDlet
     * class name, so the flag is always first and the class always last.
     */
    static JBS_N240_320 start(String... options) {
        List<String> args = new ArrayList<>(Arrays.asList(options));
        // The tests read the game's static fields directly, which only reflects the running MIDlet
        // if the MIDlet uses the same class loader.
        args.add(0, "--usesystemclassloader");
        args.add("JBS_N240_320");
        Headless.main(args.toArray(new String[0]));
        midlet = (JBS_N240_320) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        return midlet;
    }

    /** Waits for the sound question and answers it with '*' (on) or '#' (off). */
    static void answerSound(boolean sound) {
        // The loading screen is on stage 1 with its timer at 0 when it is asking about sound.
        until(() -> (Integer) field(GameCanvas.screens[0], "stage") == 1 && (Integer) field(GameCanvas.screens[0], "timer") == 0);
        press(sound ? '*' : '#');
    }

    static void toMenu(boolean sound) {
        answerSound(sound);
        press(FIRE);
    }

    /** From the main menu: Start Game, then FIRE on the story. */
    static GameLoop newGame() {
        menuButton(0);
        press(FIRE);
        return ((GameScreen2) GameCanvas.screens[2]).game;
    }

    /**
     * Relies on DOWN wrapping round the menu. For example, with the cursor on 0 and button 3, it
     * presses DOWN three times and then FIRE. The cursor is read for whichever screen is current.
     */
    static void menuButton(int button) {
        while (((int[]) field(GameCanvas.screens[1], "cursors"))[screen()] != button) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void hold(int key, long ms) {
        display.keyPressed(key);
        sleep(ms);
        display.keyReleased(key);
    }

    /** Presses and releases a key, then waits until the screen it leads to is drawn. */
    static void press(int key) {
        hold(key, 40);
        // The pause lets the key's effect begin before polling; without it the old screen could
        // still look active and the wait would end too early.
        sleep(150);
        // Waits until no transition is running and the canvas's current screen reports itself
        // active, with the default 10-second limit.
        until(() -> !(Boolean) field(midlet.gameCanvas, "transitioning") && GameCanvas.screens[GameCanvas.currentScreen].isActive());
    }

    /** GameScreen's own screen number (0 main menu, 1 pause menu, 2 Your Score, 20 scorecard, ...). */
    static int screen() {
        return (Integer) field(GameCanvas.screens[1], "screen");
    }

    static int pixel(int x, int y) {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // Masks off the alpha byte, so colours compare as 0xRRGGBB.
        return ((BufferedImage) ((J2SEMutableImage) device.getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** Collects the three items, waits for a customer to queue, walks to his lane and serves him. */
    static Walker serveFirstCustomer(GameLoop game, int serveKey) {
        // Both '8' and DOWN pick up the item at the current station; '6' and RIGHT both walk
        // right, so Joe ends at station 3 with the tray full.
        hold('8', 60);
        until(() -> game.track.isCollected(0));
        walk(game, '6', 1);
        hold(DOWN, 60);
        walk(game, RIGHT, 2);
        walk(game, '6', 3);
        hold('8', 60);
        until(() -> game.track.isCollected(2));
        // Customers may take a while to queue, so this waits up to 30 seconds.
        until(() -> waitingLane(game) >= 0, 30000);
        int lane = waitingLane(game);
        // Customer lanes are 0 to 2, all left of station 3, so Joe only ever walks left, one lane
        // per step.
        while (game.track.getCurrentLane() != lane) {
            walk(game, game.track.getCurrentLane() == 3 ? '4' : LEFT, game.track.getCurrentLane() - 1);
        }
        Walker customer = game.columns[lane].get(0);
        hold(serveKey, 60);
        until(() -> customer.getState() == 2);
        return customer;
    }

    static void walk(GameLoop game, int key, int lane) {
        hold(key, 60);
        until(() -> game.track.getCurrentLane() == lane);
    }

    /**
     * Returns the first lane whose front customer is in state 1, or -1 when no lane has one.
     */
    static int waitingLane(GameLoop game) {
        for (int i = 0; i < game.columns.length; i++) {
            if (game.columns[i].size() > 0 && game.columns[i].get(0).getState() == 1) {
                return i;
            }
        }
        return -1;
    }

    static String savedRecord() throws Exception {
        // The false argument means the store must already exist; opening a missing store throws
        // instead of creating it.
        RecordStore store = RecordStore.openRecordStore("_BurgerJoint", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
        } finally {
            store.closeRecordStore();
        }
    }

    static Process scoreServer;
    /**
     * A copy-on-write list, because the reader thread appends while test threads read and index
     * it.
     */
    static final List<String> serverLines = new CopyOnWriteArrayList<>();

    /** Starts stubs/ScoreServer.java on a free loopback port and points this JVM's HTTP proxy at it. */
    static void startScoreServer() throws IOException {
        // Cleared so that lines from an earlier server can neither satisfy the wait for
        // "listening" nor shift the indexes that tests read.
        serverLines.clear();
        int port = freePort();
        // Runs the single-file source with the same JDK's launcher, passing the port as its only
        // argument.
        scoreServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
                .redirectErrorStream(true).start();
        new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(scoreServer.getInputStream()))) {
                // The loop ends when the process exits and its output reaches end of stream.
                for (String line; (line = out.readLine()) != null; ) {
                    serverLines.add(line);
                }
            } catch (IOException ended) {
            }
        }).start();
        until(() -> serverLines.stream().anyMatch(l -> l.contains("listening")), 30000);
        proxy(port);
    }

    static void proxy(int port) {
        // These properties are global to the JVM, so every later HttpURLConnection, including the
        // MIDlet's, goes through this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket is closed before the server binds,
        // so the port is only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Object field(Object target, String name) {
        try {
            // Looks only at fields declared on the object's own runtime class, not inherited ones.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // Turns a wrong field name into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    static void until(BooleanSupplier condition) {
        until(condition, 10000);
    }

    /**
     * The condition is checked before the deadline, so it always runs at least once. It is polled
     * every 20 ms and throws "timed out" once the limit has passed.
     */
    static void until(BooleanSupplier condition, long ms) {
        long deadline = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
