import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the real MIDlet in headless MicroEmulator once per JVM; the tests then step the loop.
 */
public abstract class GameTest {
    static Thread loop;
    /**
     * What start() left: level, room, player x and y, energy and its max, stamina and its max.
     */
    static int[] started;

    @BeforeClass
    public static void startEmulator() throws Exception {
        if (loop != null) {
            return;
        }
        Thread emu = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "cMidlet"}));
        emu.setDaemon(true);
        emu.start();
        long end = System.currentTimeMillis() + 20000;
        while (!(cMidlet.canvas != null && GameCanvas.running)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start its canvas");
            }
            Thread.sleep(20);
        }
        Thread t = (Thread) field(cMidlet.canvas, "thread");
        GameCanvas.running = false;
        t.join(5000);
        if (t.isAlive()) {
            throw new AssertionError("the game loop did not stop");
        }
        loop = t;
        cMidlet.canvas.serviceRepaints(); // a paint the emulator asked for runs before the tests
        Actor p = GameCanvas.player;
        started = new int[] {GameCanvas.level, GameCanvas.currentRoom, p.x, p.y, Actor.energy, Actor.maxEnergy,
                Actor.stamina, Actor.maxStamina};
    }

    /**
     * A fresh new game on level 0, no key held, nothing open.
     */
    @Before
    public void freshLevel() {
        for (int k = -5; k <= 57; k++) { // the arrows and fire (-1..-5 here) and the digits
            release(k);
        }
        Cutscene.playing = false;
        InputState.mode = 0;
        SoundPlayer.playing = false;
        InputFlags.fading = false;
        InputFlags.dark = false;
        InputFlags.fadeLevel = 0;
        Actor.healthLevel = 3;
        Actor.staminaLevel = 2;
        Actor.coins = 0;
        Actor.upgradeFlags[0] = 0;
        Actor.clearedLevels[0] = 0;
        java.util.Arrays.fill(Actor.unlockFlags, (byte) 0);
        java.util.Arrays.fill(Actor.collectedItems, (byte) 0);
        GameCanvas.loadLevel(0);
        Actor.resetGame();
        GameCanvas.tick += 200 - GameCanvas.tick % 200; // the same idle phase (state 1 every 200 ticks) each test
        tick(10); // no press is left for a double tap (two presses within 5 ticks)
    }

    /**
     * Removes every actor of the level but the player and those ids, and packs the list.
     */
    static void keepOnly(int... ids) {
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            boolean keep = GameCanvas.actors[i] == GameCanvas.player;
            for (int id : ids) {
                keep |= GameCanvas.actors[i].id == id;
            }
            if (!keep) {
                GameCanvas.removeActor(GameCanvas.actors[i]);
            }
        }
        tick(1);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.update();
        }
    }

    static void press(int keyCode) {
        cMidlet.canvas.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        if (cMidlet.canvas != null) {
            invoke(cMidlet.canvas, "keyReleased", new Class<?>[] {int.class}, keyCode);
        }
    }

    /**
     * Holds a key for n ticks, the press tick included, then releases it.
     */
    static void hold(int keyCode, int n) {
        press(keyCode);
        tick(n);
        release(keyCode);
    }

    static int intOf(Object o, String field) {
        return (Integer) field(o, field);
    }

    /**
     * Reads (or with v writes) a field; a static one when o is a class.
     */
    static Object field(Object o, String name, Object... v) {
        Object of = o instanceof Class ? null : o;
        try {
            Field f = (of == null ? (Class<?>) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            if (v.length > 0) {
                f.set(of, v[0]);
            }
            return f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int st(Actor a) {
        return intOf(a, "state");
    }

    static Object invoke(Object o, String name, Class<?>[] types, Object... args) {
        try {
            Method m = o.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(o, args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int count(int type) {
        int n = 0;
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i] != null && GameCanvas.actors[i].type == type) {
                n++;
            }
        }
        return n;
    }
}
