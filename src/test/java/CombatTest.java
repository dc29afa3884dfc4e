/*
 * Drives the live game through the shared GameTest helpers to check combat: combo and skill keys,
 * hit reactions and freezes, four enemy types, defeat and loot. Before every test samePlay reseeds
 * the shared random generator, clears the static arenaPeakCombo and flushes pending paints, then
 * caches the player. After every test the static armor level goes back to 0. Most tests call foe
 * to cut the level down to a few ids and stand one enemy beside the player. They then hold keys,
 * step ticks and compare states, hp, static Actor counters and counts of actor types.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Combos, skills, enemies 10-13, defeat and death, on level 0's records.
 */
public class CombatTest extends GameTest implements GameConstants, GameTables {
    /**
     * The empty parameter-type list that invoke needs for the no-argument methods dropLoot and
     * checkHits.
     */
    static final Class<?>[] NONE = {};
    Actor p;

    /**
     * Game state is static and outlives each test, so this reset runs first; p is read afterwards,
     * so it is the player actor in use for this test.
     */
    @Before
    public void samePlay() throws Exception {
        steady();
        p = GameCanvas.player;
    }

    /**
     * armorLevel is static, and the type-13 test sets it to 3; without this, every later test's
     * expected damage would be off.
     */
    @After
    public void plainArmor() {
        Actor.armorLevel = 0;
    }

    /**
     * Same dice, no loot tier left over, no paint left on the emulator's thread.
     */
    static void steady() throws Exception {
        ((java.util.Random) field(MathUtil.class, "rng")).setSeed(7);
        // lootTierFollowsThePeakCombo shows this value picks the drop tier, so a peak left by an
        // earlier test would change that test's drops.
        field(Actor.class, "arenaPeakCombo", 0);
        // serviceRepaints returns only once any pending paint has run, so the test's ticks don't
        // overlap a paint.
        cMidlet.canvas.serviceRepaints();
    }

    /**
     * Keeps level actors ids; wakes the first, an enemy, idle, dx px ahead.
     */
    static Actor foe(int dx, int... ids) throws Exception {
        keepOnly(ids);
        Actor e = GameCanvas.findActor(ids[0]);
        invoke(e, "activate", new Class<?>[] {boolean.class}, false);
        // A large timer; the type-13 test sets it back to 0 when it wants the enemy's throw at
        // once.
        field(e, "timer", 1000);
        // The enemy goes on the player's row, dx px along x. With the player at its start x of 80,
        // foe(40) puts it at 120, which the knockback test then sees pushed to 128.
        e.x = GameCanvas.player.x + dx;
        e.y = GameCanvas.player.y;
        // One tick lets the engine take in the new position before the test acts.
        tick(1);
        return e;
    }

    /**
     * done is checked before each tick, so no tick runs if it already holds, and at most max ticks
     * run otherwise. Nothing is returned, so callers assert the condition themselves.
     */
    static void until(java.util.function.BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            tick(1);
        }
    }

    static Actor find(int type) {
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            if (GameCanvas.actors[i].type == type) {
                return GameCanvas.actors[i];
            }
        }
        return null;
    }

    /**
     * Appends a's state only when it differs from the last one recorded: ",8" with state 8 stays
     * ",8", with state 9 becomes ",8,9". A run of ticks thus collapses to its sequence of states.
     */
    static String trace(String seen, Actor a) {
        return seen.endsWith("," + st(a)) ? seen : seen + "," + st(a);
    }

    @Test
    public void comboKeysCarryTheStatesAndSideKeysTurnOrRise() {
        String seen = "";
        for (int i = 0; i < 40 && !seen.endsWith(",0"); i++) {
            hold(53, 1);
            seen = trace(seen, p);
        }
        assertEquals(",8,9,10,11,12,0", seen);
        hold(53, 1);
        hold(52, 1); // against the facing
        assertEquals("15 true", st(p) + " " + p.facingLeft);
        tick(10);
        hold(53, 1);
        hold(50, 1);
        assertEquals(16, st(p));
    }

    @Test
    public void dashAttackFiresThreeGuardsThatFlyTillTheyLeaveOrHit() throws Exception {
        Actor e = foe(400, 51);
        for (int round = 0; round < 2; round++) {
            hold(53, 2);
            hold(54, 1); // forward: a dash, then 13
            int most = 0;
            // Runs at least 12 ticks, then goes on while any type-101 guard remains, capped at 40;
            // most keeps the largest number alive at once.
            for (int i = 0; i < 40 && (i < 12 || count(101) > 0); i++) { // till they leave or hit
                tick(1);
                most = Math.max(most, count(101));
            }
            assertEquals(3, most);
            // The enemy loses 10 per round, reaching 60 after the first and 50 after the second,
            // though three guards fly each time.
            assertEquals(round == 0 ? 60 : 50, e.hp); // three in one tick: one blow
            e.x = p.x + 180; // in their way, past the dash attack's reach
        }
        assertEquals("4 3", st(e) + " " + Actor.combo); // 13's reaction; three hits
    }

    @Test
    public void hitKnocksBackShowsSparkAndFlashCountsAndFreezesBothSides() throws Exception {
        Actor e = foe(40, 51);
        press(53);
        // Stops on the tick the enemy first loses hp, at most 9 ticks after the press.
        until(() -> e.hp < e.maxHp, 9);
        assertEquals("128 1", e.x + " " + st(e)); // pushed 8 px, staggered
        assertTrue(e.child.type == 700 && e.child.isTemp && count(705) == 1);
        assertSame(e, GameCanvas.lastHitEnemy);
        // Both sides' frames are sampled so the next tick can show that neither advanced.
        String frames = field(p, "subFrame") + " " + field(e, "subFrame");
        tick(1); // the hit-stop
        assertEquals(frames, field(p, "subFrame") + " " + field(e, "subFrame"));
        // The enemy is moved out of reach so no later hit renews the combo. The combo then holds 1
        // for 69 ticks and drops to 0 on the next.
        e.x = 400;
        tick(69);
        assertEquals(1, Actor.combo);
        tick(1); // 70 ticks without a hit
        assertEquals(0, Actor.combo);
    }

    @Test
    public void skillAThrowsADecoyThatLastsItsDurationAndHurtsForHalf() throws Exception {
        Actor e = foe(75, 51);
        hold(49, 1);
        assertEquals(40 - skillACost[0], Actor.stamina);
        int shown = 0, firstHit = 0;
        for (int i = 0; i < 150; i++) {
            tick(1);
            // Counts the ticks a type-100 decoy shows state 19; the count must equal the skill's
            // duration, and the decoy must be gone by tick 150.
            shown += find(100) != null && st(find(100)) == 19 ? 1 : 0;
            // Stays 0 until hp first falls, then keeps that first drop.
            firstHit = firstHit == 0 ? e.maxHp - e.hp : firstHit;
        }
        assertEquals(skillADuration[0], shown);
        assertNull(find(100));
        assertEquals(attackDamage[0] / 2, firstHit);
    }

    @Test
    public void skillBStormHitsEveryEnemyOnEvenTicksWhileItRuns() throws Exception {
        Actor near = foe(100, 51, 52);
        // foe wakes only the first id, so this one is activated here; standing off screen, it
        // shows the storm reaches enemies out of view.
        Actor far = GameCanvas.findActor(52); // off screen
        invoke(far, "activate", new Class<?>[] {boolean.class}, false);
        hold(51, 1);
        assertEquals(40 - skillBCost[0], Actor.stamina);
        int strikes = 0;
        for (int i = 0; i < 60 && st(p) != 0; i++) {
            int hp = near.hp + far.hp;
            tick(1);
            strikes = Math.max(strikes, count(103));
            // Any tick that costs hp must be an even tick with the player in state 21.
            assertTrue(hp == near.hp + far.hp || (GameCanvas.tick & 1) == 0 && st(p) == 21);
        }
        assertTrue(st(p) == 0 && strikes > 0 && count(104) == 0);
        assertTrue(near.hp < near.maxHp && far.hp < far.maxHp);
    }

    @Test
    public void skillCLandsBesideTheEnemyNotDebrisAndItsFramesLaunchThenSlam() throws Exception {
        Actor e = foe(150, 51);
        Class<?> c = int.class;
        // A type-33 actor in state 4 is spawned at the player's spot, ahead of the enemy in the
        // list, to show the skill lands by the enemy and not by it.
        invoke(p, "spawnChild", new Class<?>[] {c, c, c, c, c, c}, 33, 33, 4, 200, p.x, p.y); // debris in state 4
        GameCanvas.removeActor(e);
        // The tick lets the list close up after the removal, so addActor appends the enemy after
        // the debris.
        tick(1);
        GameCanvas.addActor(e); // listed after the debris
        hold(57, 1);
        assertEquals(40 - skillCCost[0], Actor.stamina);
        // With foe(150) the enemy is at 230, so the player lands at 170, 60 px short of it, on its
        // row.
        assertEquals(e.x - 60 + "," + e.y, p.x + "," + p.y);
        assertEquals(80, find(102).x); // a trail where it stood
        String seen = "";
        for (int i = 0; i < 30 && st(p) != 0; i++) {
            tick(1);
            seen = trace(seen, e);
        }
        assertTrue(seen, seen.startsWith(",0,3,4")); // tag 27 launches, tag 35 slams
        // Two hits, the launch and the slam, each cost skillCDamage[0].
        assertEquals(e.maxHp - 2 * skillCDamage[0], e.hp);
    }

    @Test
    public void arenaWakesEnemiesThatWalkBesideThePlayerAndHitThroughArmor() {
        p.x = 1440;
        GameCanvas.roomId = 1;
        GameCanvas.loadRoom(0);
        hold(54, 8); // into arena 50's start strip
        until(() -> Actor.energy < 120, 400);
        assertEquals(4, st(p)); // flinch
        // Picks whichever of 51 and 52 has reached state 9 or above.
        Actor by = GameCanvas.findActor(st(GameCanvas.findActor(51)) >= 9 ? 51 : 52);
        assertTrue(st(by) >= 9 && st(by) <= 11 && Math.abs(by.x - p.x) < 80 && Math.abs(by.y - p.y) < 25);
        // by.id ^ 51 ^ 52 gives the other id: 51 yields 52, and 52 yields 51.
        for (Actor a : new Actor[] {by, GameCanvas.findActor(by.id ^ 51 ^ 52)}) {
            assertTrue(Math.abs(a.startX - p.x) > 250 && Math.abs(a.x - p.x) < 130); // both walked up
        }
        // Armor takes armor[0] off the hit's damage.
        assertEquals(120 - intOf(by, "damage") + armor[0], Actor.energy);
    }

    @Test
    public void type12BlocksAllButSomeAttacksAndItsLungeKnocksDown() throws Exception {
        Actor e = foe(40, 53);
        hold(53, 4);
        assertEquals("12 0", st(e) + " " + Actor.combo);
        assertEquals(e.maxHp, e.hp);
        tick(10);
        hold(53, 1);
        hold(50, 1); // up: 16 gets through
        tick(3);
        assertEquals(e.maxHp - attackDamage[0], e.hp);
        tick(20);
        e.x = p.x + 60;
        // The enemy is turned toward the player, with x given as fixX and y shifted left 8 bits to
        // match. Its lunge state is then set directly, skipping its own choice.
        invoke(e, "faceTarget", new Class<?>[] {int.class, int.class}, p.fixX, p.y << 8);
        e.setAnimState(11, true, false); // a lunge in reach
        String seen = "";
        for (int i = 0; i < 60 && !seen.endsWith(",5,6,0"); i++) {
            tick(1);
            seen = trace(seen, p);
        }
        // The player goes down through states 5 and 6 and comes back to 0.
        assertEquals(",0,5,6,0", seen);
        assertEquals(120 - intOf(e, "damage") + armor[0], Actor.energy);
    }

    @Test
    public void type13ThrowsAtRangeAndSplitsOffACloneWhenLow() throws Exception {
        Actor e = foe(70, 54);
        field(e, "timer", 0);
        Actor.armorLevel = 3; // armor 8 = its damage: a hit still costs 1
        until(() -> Actor.energy < 120, 100);
        assertEquals(1, count(500)); // thrown, now bursting on the player
        assertEquals(119, Actor.energy);
        // One below 30 % of max hp under integer division, e.g. 14 for a max of 50.
        e.hp = e.maxHp * 30 / 100 - 1;
        until(() -> count(13) > 1, 300);
        assertEquals(2, Actor.liveCount); // the clone is live
    }

    @Test
    public void beatenEnemyFallsDiesInDustDropsHomingLootCountsAKillAndFiresItsLink() throws Exception {
        Actor e = foe(40, 54, 58); // its death wakes 58
        // Energy and stamina are set below full so orbs of those kinds can drop; with 5 hp left,
        // one hit finishes the enemy.
        Actor.energy = 10;
        Actor.stamina = 0;
        e.hp = 5;
        int kills = Actor.killCount;
        hold(53, 1);
        String seen = "";
        boolean dust = false;
        // Stops once actor 54 has left the list, or once the trace grows past 20 characters.
        while (GameCanvas.findActor(54) != null && seen.length() < 20) {
            tick(1);
            seen = trace(seen, e);
            dust |= count(702) > 0;
        }
        assertEquals(",0,1,6,8", seen); // hit, falls, dies
        assertTrue(dust && GameCanvas.findActor(58).active);
        assertEquals(kills + 1, Actor.killCount);
        // Totals each orb's amount by its orbKind before the orbs home in. Kinds 0, 1 and 2 are
        // later matched to coins, stamina and energy gained above 10.
        int[] due = new int[3];
        for (int i = 0; i < GameCanvas.actorCount; i++) {
            Actor o = GameCanvas.actors[i];
            due[intOf(o, "orbKind")] += o.type == 800 ? intOf(o, "orbAmount") : 0;
        }
        assertTrue(count(800) > 0);
        until(() -> count(800) == 0, 200);
        assertArrayEquals(due, new int[] {Actor.coins, Actor.stamina, Actor.energy - 10});
    }

    /**
     * e, 40 px ahead, checks for hits by the player in action a's attack frame.
     */
    void strike(Actor e, int a) {
        e.x = p.x + 40;
        e.updateShape();
        p.setAnimState(a, true, false);
        // Advances frames until the player's hit box has width, which marks the attack frame;
        // action a must have such a frame, or this never ends.
        while (((short[]) field(p, "hitBounds"))[0] == ((short[]) field(p, "hitBounds"))[2]) {
            p.advanceFrame();
            p.updateShape();
        }
        // Runs e's hit check directly, without a game tick.
        invoke(e, "checkHits", NONE);
    }

    @Test
    public void hitsFollowTheReactionAndFreezeTablesAndCritsDouble() throws Exception {
        Actor e = foe(40, 51);
        // Launch height by reaction: reaction 2 lifts 100, 3 lifts 250, 4 lifts 50, and any other
        // 0.
        int[] lift = {0, 0, 100, 250, 50};
        int crits = 0;
        for (int i = 0; i < 400; i++) {
            int[] stop = hitStops[i % 8]; // the rows of the player's own moves
            // Blocks of eight alternate: i from 0 to 7 on the ground, 8 to 15 in the air, and so
            // on.
            boolean air = i % 16 > 7;
            e.hp = 100;
            Actor.combo = 0;
            field(GameCanvas.class, "shakeTicks", 0);
            e.setAnimState(air ? 2 : 0, true, false);
            strike(e, stop[0]);
            int want = -1;
            // Keeps the last row whose first column is the move's action.
            for (int[] r : air ? airHitReactions : hitReactions) {
                want = r[0] == stop[0] ? r[1] : want;
            }
            // reaction, launch height, player and enemy freeze
            assertEquals(want + " " + lift[want] + " " + stop[1] + " " + stop[2],
                    st(e) + " " + field(e, "maxHeight") + " " + field(p, "hitStopTicks") + " "
                            + field(e, "hitStopTicks"));
            int dealt = 100 - e.hp;
            assertTrue(dealt == 10 || dealt == 20);
            assertEquals(dealt == 20 || stop[3] > 0, (Integer) field(GameCanvas.class, "shakeTicks") > 0);
            // dealt / 20 is 1 for a crit of 20 and 0 for a plain 10.
            crits += dealt / 20;
        }
        // 400 hits at 5 % average 20 crits; the bounds leave room for the dice.
        assertTrue(crits > 5 && crits < 40); // 5 %
    }

    @Test
    public void lootTierFollowsThePeakCombo() throws Exception {
        Actor e = foe(40, 51);
        for (int t = 4; t >= 0; t--) { // coins only (energy, stamina full), scale 1
            // Tiers 0 to 4 take peak combos of 0, 10, 30, 100 and 32767.
            field(Actor.class, "arenaPeakCombo", new int[] {0, 10, 30, 100, 32767}[t]);
            int n = GameCanvas.actorCount;
            for (int k = 0; k < 30; k++) {
                invoke(e, "dropLoot", NONE);
            }
            // Every actor added by the 30 drops must carry a coin amount between columns 7 and 8
            // of that tier's dropTable row.
            for (int i = n; i < GameCanvas.actorCount; i++) {
                int coins = intOf(GameCanvas.actors[i], "orbAmount");
                assertTrue(coins >= GameCanvas.dropTable[t][7] && coins <= GameCanvas.dropTable[t][8]);
            }
            // Only tier 4 adds nothing.
            assertEquals(t == 4, n == GameCanvas.actorCount);
        }
    }
}
