import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Triggers, arenas, the event, the tutorial, doors, the switch, upgrades, the pause menu.
 */
public class LevelFlowTest extends Play {
    @Test
    public void talkTriggerOpensPagesAndClosesDialog() {
        place(600, 230);
        tap(48); // outside trigger 5
        assertEquals(0, dialog());
        place(480, 230);
        tap(48);
        assertEquals(1, dialog());
        tap(48, 53); // fire pages too, and nobody attacks
        assertEquals(2, GameCanvas.dialogLine);
        assertNotEquals(8, st(P()));
        tap(48, 48);
        assertEquals(0, dialog());
        Actor b = a(9); // the pillar's touch button (prompt state 9): a touch is the 0 key
        invoke(cMidlet.canvas, "pointerPressed", new Class<?>[] {int.class, int.class}, b.x - GameCanvas.cameraX + 15,
                b.y - GameCanvas.cameraY - 15);
        tick(2);
        assertEquals(1, dialog());
    }

    @Test
    public void cutscenePlaysTillItEndsOrIsSkipped() {
        go(650, 230);
        assertTrue(Cutscene.playing && a(4) == null);
        hold(54, 20);
        assertEquals(650, P().x); // waits
        assertTrue(Cutscene.playing);
        sure(90, () -> !Cutscene.playing); // 105 ticks in all
        level(1);
        tick(2); // cutscene 2
        tap(48);
        assertFalse(Cutscene.playing);
    }

    @Test
    public void oneShotTriggersFireAndGoARearmingOneStays() { // the checkpoint: ProgressTest
        go(310, 230);
        assertEquals(1, InputFlags.pendingTrack);
        go(2530, 230);
        assertTrue((Integer) field(GameCanvas.class, "shakeTicks") > 0);
        assertTrue(a(7) == null && a(15) == null);
        add("2 90 560 80 1 12 0 0 0 20 220 2"); // rearming
        go(570, 230);
        assertFalse(a(90).active); // stays dormant till a link or room reload
        level(1);
        go(490, 230); // clips 20-21
        assertTrue(SoundPlayer.playing && a(6) == null);
        sure(40, () -> !SoundPlayer.playing);
    }

    @Test
    public void roomExitMovesThePlayerOnTheDarkTick() {
        level(1, 60, 64);
        place(1220, 230); // arena 60, emptied, ends at once and fires exit 64
        String fade = "";
        for (int i = 0; i < 15; i++) {
            tick(1);
            fade += InputFlags.fadeLevel + (InputFlags.dark && !InputFlags.fading ? "!" : "") + " ";
            assertEquals(fade.contains("!") ? 2080 : 1220, P().x);
            assertEquals(P().x == 2080 ? 2 : 1, GameCanvas.currentRoom);
        }
        assertTrue(fade, fade.matches("(0 )+50 100 150 200 250 255! 205 155 105 55 5 0 "));
        assertFalse(InputFlags.dark || Actor.inTransition);
        assertNotNull(a(64));
    }

    @Test
    public void arenaWakesWavesInOrderAndFiresLink() {
        int[][] waves = {{51, 52}, {53, 54, 55}, {58}, {56, 57, 59}, {60, 61, 62}}; // 54's death wakes 58
        go(1520, 230);
        assertSame(a(50), GameCanvas.arena);
        assertEquals(2, st(a(11))); // closed
        for (int w = 0; w < 5; w++) {
            for (int v = w; v < 5; v++) {
                for (int id : waves[v]) {
                    assertEquals(v == w, a(id).active);
                }
            }
            assertEquals(3, st(a(12)));
            kill(waves[w]);
            tick(2);
        }
        tick(1);
        assertTrue(a(50) == null && GameCanvas.arena == null);
        assertEquals(7, st(a(12))); // opened by its link
        assertEquals(6, st(a(11)));
        assertTrue(MathUtil.isBitSet(Actor.clearedLevels, 0));
    }

    @Test
    public void repeatableArenaRunsAgainOnReturn() {
        level(4, 30, 31, 95, 96, 97, 98);
        go(3220, 230);
        assertTrue(a(96).active && a(97).active && !a(98).active);
        assertEquals(2, st(a(31)));
        kill(96, 97);
        assertEquals(3450, a(96).x); // back at its start
        tick(2);
        place(3110, 150);
        kill(98);
        tick(3);
        assertEquals(6, st(a(31))); // ended
        walk(52); // out through door 31 and back
        walk(54);
        go(3220, 230);
        assertTrue(a(96).active && a(97).active && a(96).hp == a(96).maxHp);
    }

    @Test
    public void eventArmsArenaAndSucceedsOnGoal() {
        level(2, 30, 31, 32, 33, 40, 41, 42, 43, 44);
        go(830, 230);
        assertEquals(14, dialog());
        tap(48, 48);
        tick(11);
        assertArrayEquals(new int[] {890, 5, Actor.killCount}, new int[] {GameCanvas.eventTimer, GameCanvas.killGoal,
                GameCanvas.killBase}); // a tick at a time; kills from its start
        assertTrue((Boolean) field(a(31), "armed")); // the player is away from arena 31
        assertTrue(a(40).active && a(42).active);
        Actor.killCount += 5; // the goal, but the arena runs on
        tick(5);
        assertEquals(0, dialog());
        Actor.killCount -= 5;
        kill(40, 41, 42);
        tick(2);
        kill(43, 44);
        until(5, () -> dialog() != 0);
        assertEquals(10, dialog());
        assertEquals(3, st(a(33)));
        tap(48, 48, 0);
        assertEquals(7, st(a(33)));
        assertNull(a(30));
        assertEquals(0, GameCanvas.eventTimer + GameCanvas.killGoal);
    }

    @Test
    public void eventTimesOutToTheCheckpoint() {
        level(2, 7, 30, 31, 32, 33);
        go(270, 230);
        go(830, 230);
        tap(48, 48);
        sure(902, () -> dialog() == 9);
        tap(48, 0); // then trigger 32 asks for state 24
        assertArrayEquals(new int[] {2, 270, 190}, new int[] {GameCanvas.level, P().x, P().y});
        assertNotNull(a(30));
    }

    @Test
    public void tutorialLessonsMetByTheirMoves() {
        int[] prompts = {10, 11, 12, 13, 14, 16, 18, 19, 20};
        int[][] moves = {{54}, {54, 0, 54, 0, 0, 0, 0}, {53}, {53, 0, 50}, {54, 0, 54, 0, 53}, {53, 0, 52}, {49}, {51}, {57}};
        place(710, 230);
        for (int i = 0; i < 9; i++) {
            int l = i;
            sure(10, () -> P().child != null);
            assertEquals(72, P().child.type);
            assertEquals(prompts[l], st(P().child));
            assertEquals(3, st(a(10))); // room 0 is left only after the tutorial
            tick(1);
            assertEquals(P().x, P().child.x);
            if (l >= 2) { // lesson 32 woke the practice enemy; it and every later lesson heal it
                int hp = a(20).hp;
                a(20).hp = 5;
                tick(1);
                assertEquals(15, a(20).hp);
                a(20).hp = hp;
            }
            for (int t = 0; t < 3 && a(30 + l) != null; t++) {
                P().facingLeft = false;
                for (int k : moves[l]) {
                    press(k);
                    tick(1);
                }
                for (int k : moves[l]) {
                    release(k);
                }
                until(60, () -> a(30 + l) == null);
            }
            assertNull(a(30 + l));
        }
        Actor.combo = 0; // lesson 39: a combo of five
        tick(5);
        assertNull(P().child);
        for (int t = 0; t < 40 && a(39) != null; t++) {
            place(a(20).x - 40, a(20).y);
            P().facingLeft = false;
            tap(53);
            until(3, () -> a(39) == null);
        }
        sure(60, () -> a(39) == null);
        assertEquals(7, st(a(10))); // opened by lesson 39's link
    }

    @Test
    public void doorEnteredItsWayLeadsBesideExit() {
        level(0, 10, 11, 39);
        field(a(39), "lessonTriggered", true); // lesson 39 met at once: its link opens door 10
        Actor.combo = 5;
        sure(5, () -> st(a(10)) == 7);
        place(1180, 290);
        hold(50, 6); // up through it: not its way
        tick(2);
        assertFalse(Actor.inTransition);
        place(1150, 230);
        press(54);
        sure(5, () -> Actor.inTransition);
        release(54);
        sure(9, () -> GameCanvas.currentRoom == 1);
        assertTrue(InputFlags.dark && !InputFlags.fading); // on the dark tick
        assertArrayEquals(new int[] {1320 + 28, 230}, new int[] {P().x, P().y}); // right of door 11
        sure(8, () -> !Actor.inTransition);
        place(1350, 250);
        walk(52); // back: left of door 10, the height kept
        assertArrayEquals(new int[] {1180 - 28, 250, 0}, new int[] {P().x, P().y, GameCanvas.currentRoom});
    }

    @Test
    public void switchYesFiresOnceNoAsksAgain() {
        level(1, 10, 11);
        place(940, 230);
        tap(48);
        assertEquals(1, InputState.mode);
        tap(54, 48, 0, 0); // No
        assertEquals(3, st(a(10)));
        tap(48);
        assertEquals(1, InputState.mode);
        tap(52, 48, 0); // Yes
        assertEquals(7, st(a(10))); // door 10 opens
        tap(0, 48);
        assertEquals(0, InputState.mode);
    }

    @Test
    public void upgradesRaiseLevelsAndStayTaken() {
        Actor.energy = 50;
        go(1000, 170);
        assertArrayEquals(new int[] {4, 160, 160}, new int[] {Actor.healthLevel, Actor.maxEnergy, Actor.energy});
        assertEquals(9, ((int[]) field(P(), "floatKind"))[0]);
        place(700, 230);
        sure(40, () -> a(8) == null);
        GameCanvas.loadLevel(0);
        assertNull(a(8));
        level(1);
        Actor.stamina = 0;
        go(700, 160);
        assertArrayEquals(new int[] {3, 60, 60}, new int[] {Actor.staminaLevel, Actor.maxStamina, Actor.stamina});
        assertEquals(10, ((int[]) field(P(), "floatKind"))[0]);
    }

    @Test
    public void pauseMenuHoldsEveryActorStill() {
        place(1520, 230); // arena 50 under way, the player walking
        press(54);
        tick(5);
        GameCanvas.eventTimer = 50;
        press(-6);
        tick(1);
        String before = snapshot();
        tick(20);
        assertEquals(before, snapshot());
        assertEquals(50, GameCanvas.eventTimer);
        press(-6);
        tick(5);
        assertNotEquals(before, snapshot());
    }

    static String snapshot() {
        String s = "";
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            s += GameCanvas.actors[i].x + "," + GameCanvas.actors[i].y + field(GameCanvas.actors[i], "subFrame") + " ";
        }
        return s;
    }
}

/**
 * Shared by the level flow, boss and progress tests.
 */
abstract class Play extends GameTest {
    static Actor P() {
        return GameCanvas.player;
    }

    static Actor a(int id) {
        return GameCanvas.findActor(id);
    }

    static int dialog() {
        return GameCanvas.dialogActive ? GameCanvas.dialogId : 0;
    }

    static void add(String record) {
        GameCanvas.addActor(new Actor(GameCanvas.parseShorts(record)));
    }

    static void level(int n, int... keep) {
        GameCanvas.loadLevel(n);
        if (keep.length > 0) {
            keepOnly(keep);
        }
    }

    /**
     * Puts the player at x, y and makes its room current, as a door does.
     */
    static void place(int x, int y) {
        P().x = x;
        P().y = y;
        P().updateShape();
        short[][] rooms = (short[][]) field(GameCanvas.class, "rooms");
        for (int r = 0; r < rooms.length; r++) {
            GameCanvas.roomId = rooms[r] != null && MathUtil.contains(x, y, rooms[r]) ? r : GameCanvas.roomId;
        }
        GameCanvas.loadRoom(0);
    }

    static void go(int x, int y) {
        place(x, y);
        tick(1);
    }

    /**
     * Each key for a tick in turn; 0 only ticks.
     */
    static void tap(int... keys) {
        for (int k : keys) {
            hold(k, 1);
        }
    }

    /**
     * Ticks till c holds (at most n), keeping a living player's energy full.
     */
    static boolean until(int n, BooleanSupplier c) {
        for (int i = 0; i < n && !c.getAsBoolean(); i++) {
            Actor.energy = Actor.energy > 0 ? Actor.maxEnergy : 0;
            tick(1);
        }
        return c.getAsBoolean();
    }

    static void sure(int n, BooleanSupplier c) {
        assertTrue(until(n, c));
    }

    /**
     * Holds a direction till a door has carried the player through.
     */
    static void walk(int key) {
        press(key);
        until(30, () -> Actor.inTransition);
        release(key);
        until(20, () -> !Actor.inTransition);
    }

    static void kill(int... ids) {
        for (int id : ids) {
            kill(a(id));
        }
    }

    /**
     * hp 0 and its fall, as a takedown does; ticks till it is gone or dormant.
     */
    static void kill(Actor e) {
        e.hp = 0;
        e.setAnimState(6, false, false);
        sure(200, () -> !e.active || !java.util.Arrays.asList(GameCanvas.actors).contains(e));
    }
}
