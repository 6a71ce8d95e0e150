package police_s60;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.fail;

/**
 * Runs the game headless in MicroEmulator inside the test JVM and drives it with key presses.
 */
final class Emu {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The game's random source, pinned to one value so that talks, fights and walks repeat. */
    static final class Roll extends Random {
        volatile int value = 50;

        public int nextInt() {
            return value;
        }
    }

    static final Roll roll = new Roll();
    static final Set<Byte> statesSeenAtStart = new HashSet<Byte>();

    private Emu() {
    }

    static void start() throws Exception {
        new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "police_s60.PoMIDlet"});
            }
        }).start();
        long end = System.currentTimeMillis() + 60000;
        while (PoMIDlet.canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        while (Monster.screenState != 1 && System.currentTimeMillis() < end) {
            statesSeenAtStart.add(Monster.screenState);
            Thread.sleep(5);
        }
        waitFor("main menu", () -> Monster.screenState == 1);
        set("random", roll);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + Monster.screenState + ")");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the game loop has begun n more frames. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            long t = GameCanvas.startTime;
            waitFor("a frame", () -> GameCanvas.startTime != t);
        }
    }

    /** Holds a key until the condition holds, then lets it go. */
    static void press(int key, String what, BooleanSupplier until) {
        display().keyPressed(key);
        waitFor(what, until);
        display().keyReleased(key);
        frames(1);
    }

    /** A press whose effect is that nothing changes: held for two frames. */
    static void press(int key) {
        display().keyPressed(key);
        frames(2);
        display().keyReleased(key);
        frames(1);
    }

    static void state(int s) {
        waitFor("state " + s, () -> Monster.screenState == s);
    }

    static void pressTo(int key, int s) {
        press(key, "state " + s, () -> Monster.screenState == s);
    }

    /** Goes to the main menu the way the game's own screens do. */
    static void menuCursor(int entry) {
        if (Monster.screenState != 1) {
            Monster.loadImages((byte) 1, 0);
        }
        state(1);
        while (Monster.menuCursor != entry) {
            int from = Monster.menuCursor;
            press(Monster.menuCursor < entry ? DOWN : UP, "cursor move", () -> Monster.menuCursor != from);
        }
    }

    /** Reads a private static field of Monster. */
    static Object get(String name) {
        try {
            Field f = Monster.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field f = Monster.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static String[] dialog() {
        return (String[]) get("dialogLines");
    }

    /** Goes on to the next line of the open dialogue, or to where its end leads. */
    static void nextLine() {
        Object lines = get("dialogLines");
        byte line = (Byte) get("lineIndex");
        press(SELECT, "next line", () -> get("dialogLines") != lines || (Byte) get("lineIndex") != line
                || Monster.screenState != 4 && Monster.screenState != 17);
    }

    /** Goes on through the open dialogue until it leads elsewhere. */
    static void readDialog() {
        while (Monster.screenState == 4 || Monster.screenState == 17) {
            nextLine();
        }
    }

    /** Enters a stage the way loading a save does, with a new hero, and reads its briefing. */
    static void enterStage(int stage) {
        Monster.hero = null;
        Monster.stage = (byte) stage;
        Monster.firstVisit = 1;
        Monster.loadImages((byte) 13, 0);
        state(4);
        readDialog();
        state(2);
    }

    static Monster person(int kind) {
        for (Monster m : (Monster[]) get("sprites")) {
            if (m.kind == kind) {
                return m;
            }
        }
        throw new AssertionError("no person of kind " + kind);
    }

    /** Brings a person to the hero on the map until the contact opens something. */
    static Monster meet(int kind) {
        Monster m = person(kind);
        long end = System.currentTimeMillis() + 30000;
        while (Monster.screenState == 2 && System.currentTimeMillis() < end) {
            m.worldX = Monster.hero.worldX;
            m.worldY = Monster.hero.worldY;
            frames(1);
        }
        return m;
    }

    /** Meets a street enemy (the roll makes it pick a fight) and reads the talk into the battle. */
    static Monster fight(int kind) {
        Monster m = meet(kind);
        readDialog();
        state(3);
        return m;
    }

    static void hide() {
        javax.microedition.lcdui.Display.getDisplay(PoMIDlet.instance).setCurrent(new Form("call"));
    }

    static void show() {
        javax.microedition.lcdui.Display.getDisplay(PoMIDlet.instance).setCurrent(PoMIDlet.canvas);
    }
}
