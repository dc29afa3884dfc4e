import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * The bosses and their deaths; the spawner, trap, reversal zone and hazard pieces.
 */
public class BossTest extends Play {
    /**
     * Starts the arena with only the boss (and one more id) left in the level.
     */
    static Actor fight(int level, int arena, int boss, int more) {
        level(level, arena, boss, more);
        go(((short[]) field(a(arena), "hitBounds"))[0] + 20, 230);
        assertSame(a(arena), GameCanvas.arena);
        return a(boss);
    }

    /**
     * Keeps the player dx, dy (or -dy) from b, on the floor, till c holds (at most n ticks).
     */
    static boolean follow(Actor b, int dx, int dy, int n, BooleanSupplier c) {
        short[] r = ((short[][]) field(GameCanvas.class, "rooms"))[GameCanvas.currentRoom];
        for (int i = 0; i < n && !c.getAsBoolean(); i++) {
            int y = b.y + dy > 290 ? b.y - dy : b.y + dy;
            place(Math.max(r[0] + 40, Math.min(r[2] - 40, b.x + dx)), Math.max(190, Math.min(290, y)));
            until(1, () -> false);
        }
        return c.getAsBoolean();
    }

    static List<Actor> all(int type) {
        List<Actor> l = new ArrayList<>(Arrays.asList(GameCanvas.actors));
        l.removeIf(b -> b == null || b.type != type);
        return l;
    }

    static boolean hurts(Runnable r) {
        int hits = Actor.hitsTaken;
        r.run();
        return Actor.hitsTaken > hits;
    }

    @Test
    public void boss20MeleeShockwaveAndSlamDebris() {
        Actor b = fight(2, 70, 71, 0);
        assertTrue(follow(b, -50, 0, 800, () -> st(b) == 7));
        assertTrue(hurts(() -> follow(b, -50, 0, 30, () -> st(b) != 7)));
        assertTrue(follow(b, -100, 0, 800, () -> count(600) > 0));
        Actor w = all(600).get(0);
        assertTrue(w.x > GameCanvas.cameraX + 240 && w.velX < 0); // from past the right edge
        int hits = Actor.hitsTaken;
        assertTrue(until(60, () -> Actor.hitsTaken > hits)); // its removal: shockwaveEitherWayRemovedOffScreen
        assertTrue(follow(b, -100, 40, 800, () -> count(601) > 0));
        assertEquals(P().x, all(601).get(0).x); // the shell falls on the player
        for (int i = 0; i < 3000 && count(33) == 0; i++) { // he steps aside: it lands
            follow(b, count(601) == 0 ? -100 : -160, 40, 1, () -> false);
        }
        GameCanvas.removeActor(b);
        assertTrue(count(33) > 0 && until(250, () -> count(33) == 0)); // debris expires
    }

    @Test
    public void boss20FoughtByTheDoorWalksBackIntoTheRoom() {
        ((java.util.Random) field(MathUtil.class, "rng")).setSeed(1);
        Actor b = fight(2, 70, 71, 0);
        int out = 0;
        for (int i = 0; i < 1500; i++) { // the player waits by door 34; the room starts at 1220
            place(1240, 230);
            until(1, () -> false);
            out = b.x < 1220 ? out + 1 : 0;
            assertTrue(out < 150); // a walk past the wall ends there, and the next one comes back
        }
    }

    @Test
    public void shockwaveEitherWayRemovedOffScreen() {
        for (int side : new int[] {-100, 100}) {
            Actor b = fight(2, 70, 71, 0);
            assertTrue(follow(b, side, 0, 1500, () -> count(600) > 0));
            place(P().x, P().y + (P().y > 220 ? -60 : 60)); // out of its row
            GameCanvas.removeActor(b);
            assertFalse(hurts(() -> sure(60, () -> count(600) == 0)));
        }
    }

    @Test
    public void boss21DashesAndStrikes() {
        Actor b = fight(1, 60, 61, 0);
        assertTrue(follow(b, -100, 0, 800, () -> st(b) == 3));
        tick(2);
        assertEquals(1, count(200));
        assertTrue(count(201) > 1);
        int hits = Actor.hitsTaken;
        assertTrue(follow(b, -60, 0, 1500, () -> Actor.hitsTaken > hits)); // only strikes hurt
        assertTrue(st(b) == 13 || st(b) == 14);
    }

    @Test
    public void boss21RagesThenSummonsReversers() {
        Actor b = fight(1, 60, 61, 0);
        b.hp = 350; // 70 %
        assertTrue(follow(b, -100, 0, 300, () -> count(203) > 0)); // a marker at the player
        sure(20, () -> count(204) > 0); // brings a strike
        assertTrue(follow(b, -100, 0, 600, () -> SoundPlayer.playing));
        assertEquals(146, field(SoundPlayer.class, "clipId"));
        sure(40, () -> dialog() == 124);
        assertEquals(0, count(202));
        tap(48, 48);
        sure(60, () -> count(202) == 6);
        sure(60, () -> (Boolean) field(Actor.class, "minionsActive"));
        place(b.x - 150, 230);
        tick(3);
        int x = P().x;
        hold(54, 6);
        assertTrue(P().x < x); // right walks left
    }

    @Test
    public void boss22ArrowsCannonAndBlasts() {
        Actor b = fight(4, 90, 91, 0);
        b.hp = 490; // 70 %: blasts first
        assertTrue(follow(b, -100, 0, 300, () -> count(302) >= 2));
        assertEquals(2 * b.x, all(302).get(0).x + all(302).get(1).x); // one each side
        boolean[] seen = new boolean[2];
        follow(b, -100, 0, 3000, () -> (seen[0] |= count(300) > 0) & (seen[1] |= count(301) > 0));
        assertTrue(seen[0] && seen[1]);
    }

    @Test
    public void boss23SpawnsSwingsShellsAndTakesDown() {
        Actor b = fight(3, 80, 81, 0);
        sure(3, () -> Actor.liveCount == 2);
        Actor e = spawned();
        for (int i = 0; i < 70; i++) { // its barrage comes first
            until(1, () -> false);
            for (Actor s : all(400)) {
                assertTrue(st(s) == 10 || s.x >= a(80).bounds[0] && s.x <= a(80).bounds[2]);
            }
        }
        assertTrue((Integer) field(Actor.class, "barrageCooldown") > 0);
        until(180, () -> false);
        assertSame(e, spawned()); // no more while it lives
        kill(e);
        sure(101, () -> spawned() != null);
        boolean hit = false;
        for (int i = 0; i < 9 && !hit; i++) { // till a swing lands
            assertTrue(follow(b, -60, 0, 600, () -> st(b) == 1));
            hit = hurts(() -> follow(b, -60, 0, 60, () -> st(b) != 1));
        }
        assertTrue(hit);
        e = spawned();
        b.hp = 0;
        tick(1);
        assertArrayEquals(new int[] {0, 6}, new int[] {e.hp, st(e)}); // falling
    }

    static Actor spawned() { // the turret's enemies, the only ones left
        for (Actor s : GameCanvas.actors) {
            if (s != null && s.type >= 10 && s.type <= 12 && s.active) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void everyBossDeath() {
        // level, arena, boss, item, [7] shake, and the door its death link opens
        int[][] bosses = {{2, 70, 71, 0, 1, 0}, {1, 60, 61, 1, 1, 0}, {4, 90, 91, -1, 1, 0}, {3, 80, 81, 2, 0, 82}};
        for (int[] t : bosses) {
            Actor b = fight(t[0], t[1], t[2], t[5]);
            InputFlags.shakeTicks = Actor.collectedItems[0] = 0;
            int kills = Actor.killCount + Actor.liveCount; // the turret's enemies die too
            boolean[] seen = new boolean[3];
            b.hp = 0;
            if (t[2] != 81) {
                b.setAnimState(1, true, false); // the hit reaction
            }
            sure(600, () -> {
                seen[0] |= Actor.slowMo;
                seen[1] |= InputFlags.tintLevel > 0;
                seen[2] |= InputFlags.shakeTicks > 0;
                return a(t[2]) == null && Actor.liveCount == 0;
            });
            tick(1);
            assertTrue(seen[0] && seen[1] && !Actor.slowMo);
            assertEquals(t[4] == 1, seen[2]);
            assertEquals(kills, Actor.killCount);
            assertEquals(t[3] < 0 ? 0 : 1 << t[3], Actor.collectedItems[0] & 7);
            assertTrue(t[5] == 0 || st(a(t[5])) == 7); // the turret's fall opens the way out
            sure(10, () -> !InputFlags.tintEnabled);
        }
    }

    @Test
    public void spawnerCellsFireGroupByGroup() {
        level(2, 20); // pattern 1 over [480,150,720,290]: cells of 80 x 46, ids the groups
        go(300, 230); // 180 px from its left edge
        String s = "";
        for (Actor c : all(602)) {
            s += c.x + "," + c.y + ":" + c.id + " ";
        }
        assertEquals("520,173:-1 680,173:-1 600,219:-2 520,265:-1 680,265:-1 ", s);
        sure(12, () -> firing().equals("-1 -1 -1 -1 "));
        sure(22, () -> firing().equals("-2 "));
        place(600, 219); // on that cell
        assertTrue(hurts(() -> tick(3)));
        place(1000, 230);
        sure(30, () -> count(602) == 0);
        assertFalse(a(20).active);
    }

    static String firing() {
        String s = "";
        for (Actor c : all(602)) {
            s += st(c) == 1 ? c.id + " " : "";
        }
        return s;
    }

    @Test
    public void trapCellsHurtAndFireLink() {
        level(3, 30, 31);
        go(300, 230);
        assertEquals(9, count(603));
        BooleanSupplier shaking = () -> (Integer) field(GameCanvas.class, "shakeTicks") > 0;
        assertTrue(hurts(() -> follow(all(603).get(4), 0, 0, 100, shaking))); // on the middle cell
        assertNotNull(a(31)); // its link, a shake trigger, re-arms
        go(1100, 230);
        assertEquals(0, count(603));
    }

    @Test
    public void reversalZoneAndHazardPieces() {
        level(4, 20, 21);
        go(500, 230);
        hold(54, 4);
        assertTrue(P().x < 500); // right walks left
        tick(3);
        hold(56, 4);
        assertTrue(P().y < 230); // down walks up
        place(300, 230);
        tick(3);
        hold(54, 4);
        assertTrue(P().x > 300);
        place(700, 160); // on hazard 21
        assertTrue(hurts(() -> tick(10)));
        go(300, 230);
        tick(300);
        assertNotNull(a(21)); // a placed piece never expires
    }

    @Test
    public void summonsAt50And30PercentNotAbove70() {
        Actor b = fight(1, 60, 61, 0);
        b.hp = 351;
        follow(b, -100, 0, 400, () -> false);
        assertEquals(0, count(202) + count(203) + dialog()); // no rage or summon
        for (int hp : new int[] {250, 150}) { // 70 %: boss21RagesThenSummonsReversers
            b.hp = hp;
            assertTrue(follow(b, -100, 0, 2000, () -> {
                tap(dialog() != 0 ? 48 : 0);
                return count(202) == 6;
            }));
            assertTrue(follow(b, -100, 0, 600, () -> count(202) == 0)); // after 400 ticks
            b.hp = hp;
            follow(b, -100, 0, 300, () -> false);
            assertEquals(0, count(202)); // not again
        }
    }

    @Test
    public void slowMotionRunsAtAThird() {
        fight(3, 80, 81, 0).hp = 0;
        sure(3, () -> Actor.slowMo);
        assertEquals(3, Actor.slowFactor);
        place(1500, 230);
        press(54);
        tick(2);
        int x = P().x;
        int changes = 0;
        for (int i = 0; i < 9; i++) {
            Object f = field(P(), "subFrame") + "/" + field(P(), "frameIndex");
            tick(1);
            changes += f.equals(field(P(), "subFrame") + "/" + field(P(), "frameIndex")) ? 0 : 1;
        }
        assertTrue(Actor.slowMo);
        assertEquals(30, P().x - x, 1); // 10 px a tick, a third of it
        assertEquals(3, changes);
    }

    @Test
    public void tripleSlamOnlyBelowAThird() {
        for (int hp : new int[] {200, 199}) { // a third of 600 is 200
            Actor b = fight(2, 70, 71, 0);
            int most = 0;
            for (int i = 0; i < 60 && most < 3; i++) {
                b.hp = hp;
                follow(b, -100, 40, 200, () -> st(b) == 9);
                java.util.Set<Actor> shells = new java.util.HashSet<>();
                while (st(b) == 9) { // one slam, or three in a row
                    until(1, () -> false);
                    shells.addAll(all(601));
                }
                most = Math.max(most, shells.size());
            }
            assertEquals(hp == 200 ? 1 : 3, most);
        }
    }
}
