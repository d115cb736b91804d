/*
 * Boots the game once in a headless MicroEmulator host and gives tests two kinds of access: input
 * sent through the live MenuCanvas, with sleeps so its frame thread can react, and reflection that
 * reads or writes private fields by name. press and tap call canvas() first so the canvas field is
 * set.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the MIDlet once per JVM in MicroEmulator's Headless host, drives the
// MenuCanvas as a user does and reads the game's own fields
final class Emulator {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Set by the first canvas() call and shared by every test in the JVM, so game state carries
     * over between tests.
     */
    private static MenuCanvas canvas;
    // The screen states the canvas went through from the start to the main menu
    static final List<Integer> startStates = new ArrayList<Integer>();

    /**
     * Synchronized so two callers can't both boot the host. The loop polls the display every 5 ms
     * and stops once the last recorded state is 3, or after 10 seconds.
     */
    static synchronized MenuCanvas canvas() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "WackyBallzMidlet"});
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end && (startStates.isEmpty() || last() != 3)) {
                Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                if (current instanceof MenuCanvas) {
                    canvas = (MenuCanvas) current;
                    int state = screenState();
                    // Only changes are recorded, so a run through 0, 1 and 3 leaves exactly [0, 1,
                    // 3].
                    if (startStates.isEmpty() || last() != state) {
                        startStates.add(state);
                    }
                }
                sleep(5);
            }
        }
        return canvas;
    }

    private static int last() {
        return startStates.get(startStates.size() - 1);
    }

    static int screenState() {
        // A null target reads screenState as a static field.
        return ((Number) get(MenuCanvas.class, null, "screenState")).intValue();
    }

    static BallGame board() {
        return (BallGame) get(canvas(), "gameBoard");
    }

    // One key press: held over a few frames, then released
    static void press(int key) {
        // The 120 ms hold spans several frames so the game sees the key as down.
        canvas().keyPressed(key);
        sleep(120);
        canvas.keyReleased(key);
        sleep(60);
    }

    static void tap(int x, int y) {
        // Press and release come back to back, since MenuButton.release needs both inside one
        // button.
        canvas().pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        sleep(100);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms and fails after about 5 seconds, naming what.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    static int[] ints(Object target, String name) {
        return (int[]) get(target, name);
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Object get(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        try {
            // getDeclaredField finds only fields declared on the exact class given, not inherited
            // ones.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so an interrupted sleep just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }
}
