/*
 * Checks the save record that the checkpoint, death, level-end and achievement code writes and
 * reads back. Each test starts from GameTest's fresh level 0, sets static counters on Actor and
 * GameCanvas, and moves the player with Play's place, go and tick. It then reads the state back,
 * after a respawn, a private restore or a GameCanvas.loadData of the record stored as
 * "checkpoint". The helpers has and shown read achievement bits and the message queue.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Checkpoints, death, level ends and achievements, and the save record under them.
 */
public class ProgressTest extends Play {
    /**
     * An achievement n is bit n of Actor.unlockFlags, so byte 1 holds achievements 8 to 15.
     */
    static boolean has(int achievement) {
        return MathUtil.isBitSet(Actor.unlockFlags, achievement);
    }

    /**
     * Matches by reference against text n of font 0, so only the shared array that the game queues
     * counts, not an equal copy.
     */
    static boolean shown(int n) { // shown now or waiting its turn
        short[][] waiting = (short[][]) field(GameCanvas.class, "waiting");
        boolean found = field(GameCanvas.class, "message") == GameCanvas.fonts[0].texts[n];
        // Only the first waitingCount slots are queued; slots past them are not read.
        for (int i = 0; i < (Integer) field(GameCanvas.class, "waitingCount"); i++) {
            found |= waiting[i] == GameCanvas.fonts[0].texts[n];
        }
        return found;
    }

    @Test
    public void restartResumesAtTheCheckpoint() throws Exception {
        Actor.coins = 37;
        Actor.healthLevel = 5;
        Actor.collectedItems[0] = Actor.unlockFlags[0] = Actor.clearedLevels[0] = Actor.upgradeFlags[0] = 1;
        // The values set above must come back from the record; the walk left ends once actor 14
        // has been removed.
        place(1380, 230);
        press(52);
        until(10, () -> a(14) == null);
        release(52);
        Actor.coins = 0; // another game
        Actor.healthLevel = 3;
        Actor.collectedItems[0] = Actor.unlockFlags[0] = Actor.clearedLevels[0] = Actor.upgradeFlags[0] = 0;
        GameCanvas.loadLevel(4);
        assertTrue(GameCanvas.loadData(MathUtil.load("checkpoint"))); // as GameCanvas.start does
        // Invoked with a null receiver, so restoreCheckpoint is static.
        java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod("restoreCheckpoint");
        m.setAccessible(true);
        m.invoke(null);
        // Energy is 200 here, not the fresh level's value, and the player is at 1330, 190 rather
        // than where the walk began.
        assertArrayEquals(new int[] {0, 1, 1330, 190, 37, 5, 200, 1, 1, 1}, new int[] {GameCanvas.level,
                GameCanvas.currentRoom, P().x, P().y, Actor.coins, Actor.healthLevel, Actor.energy,
                Actor.collectedItems[0], Actor.unlockFlags[0], Actor.clearedLevels[0]});
        assertNull(a(8)); // its upgrade stays found
    }

    @Test
    public void deathResumesAtTheCheckpoint() {
        level(1);
        Actor.coins = 5;
        go(630, 230); // checkpoint 7
        // Everything changed from here on comes after checkpoint 7 and must be undone by the
        // respawn.
        Actor.staminaLevel = 3; // then the stamina upgrade (as LevelFlowTest collects it) and coins
        MathUtil.setBit(Actor.upgradeFlags, 1, true);
        GameCanvas.removeActor(a(12));
        Actor.coins = 50;
        Actor p = P();
        int deaths = Actor.deathCount;
        // With no energy the player is in state 7 one tick later; the respawn is seen as a new
        // player actor.
        Actor.energy = 0;
        tick(1);
        assertEquals(7, st(p));
        sure(100, () -> P() != p);
        // Coins come back as 5, not 50, and stamina level as 2, not 3: the record taken at the
        // checkpoint wins.
        assertArrayEquals(new int[] {deaths + 1, 1, 630, 190, 5, 2, 120}, new int[] {Actor.deathCount, GameCanvas.level,
                P().x, P().y, Actor.coins, Actor.staminaLevel, Actor.energy});
        assertNotNull(a(12)); // the upgrade is back
    }

    @Test
    public void levelsClearedInTurn() {
        int[][] levels = {{50, 1500, 19, 2960}, {60, 1200, 66, 2560}, {70, 1400, 76, 2760}, {80, 1400, 84, 2960},
                {90, 1400, 94, 2960}, {97, 1400, 153, 2960}}; // main arena, its start, end trigger, its x
        Actor.coins = 11;
        Actor.healthLevel = 4;
        for (int lv = 0; lv < 6; lv++) {
            int[] l = levels[lv];
            // Runs on the level loaded by the previous pass, so the arena is empty and ends when
            // entered.
            keepOnly(l[0], l[2]);
            place(l[1] + 20, 230);
            sure(4, () -> a(l[0]) == null);
            assertTrue(MathUtil.isBitSet(Actor.clearedLevels, lv) && shown(7)); // LEVEL CLEAR!
            // Achievement 9 comes with the third cleared level and 10 with the sixth.
            assertEquals(lv >= 2, has(9));
            assertEquals(lv >= 5, has(10));
            // Level 5's end leads to level 0, hence (lv + 1) % 6.
            go(l[3] + 20, 230); // its start: the checkpoint
            assertArrayEquals(new int[] {(lv + 1) % 6, 80, 230, 80, 11, 4}, new int[] {GameCanvas.level, P().x, P().y,
                    GameCanvas.checkpointX, Actor.coins, Actor.healthLevel});
        }
    }

    @Test
    public void comboAchievements() {
        level(0, 50, 51);
        go(1520, 230);
        // c / 100 picks the achievement: 40 and 45 give 6, 100 gives 7 and 200 gives 8, announced
        // as texts 106 to 108.
        for (int c : new int[] {40, 100, 200, 45}) {
            // Empties the message queue so shown sees only this round's announcement.
            field(GameCanvas.class, "message", (Object) null);
            field(GameCanvas.class, "messageTicks", 0);
            field(GameCanvas.class, "waitingCount", 0);
            Actor.combo = c;
            // Fires only when the player is idle (state 0), holding the combo at c at least and
            // the foe's hp at 60, till a hit raises the combo above c.
            for (int i = 0; i < 200 && Actor.combo <= c; i++) { // a hit on him ends it
                Actor.combo = Math.max(Actor.combo, c);
                a(51).hp = 60;
                place(a(51).x - 40, a(51).y);
                P().facingLeft = false;
                tap(st(P()) == 0 ? 53 : 0);
            }
            assertEquals(c != 45, shown(106 + c / 100)); // 45: 6 is not announced again
            assertTrue(has(6 + c / 100));
        }
        // Clears achievements 0 to 15; reloading the record brings 6 and 8 back.
        Actor.unlockFlags[0] = Actor.unlockFlags[1] = 0;
        GameCanvas.loadData(MathUtil.load("checkpoint"));
        assertTrue(has(6) && has(8));
    }

    @Test
    public void totalAchievements() {
        // 0x1F sets bits 0 to 4, and 0x1E sets bits 1 to 4, leaving bit 0 for level 0's clear
        // below.
        Actor.collectedItems[0] = 0x1F;
        Actor.clearedLevels[0] = 0x1E; // five items and four levels
        keepOnly(50);
        place(1520, 230); // level 0's main arena, emptied, ends: its clear makes 10
        sure(4, () -> a(50) == null);
        assertTrue(has(13) && !has(14) && shown(113));
        Actor.collectedItems[0] = (byte) 0xFF;
        Actor.collectedItems[1] = 1; // nine items and five levels make 14
        level(5, 97);
        place(1420, 230); // level 5's: 15
        sure(4, () -> a(97) == null);
        assertTrue(has(14) && shown(114));
        Actor.unlockFlags[1] = 0;
        GameCanvas.loadData(MathUtil.load("checkpoint"));
        assertTrue(has(13) && has(14)); // saved
    }

    /**
     * Kept so that the statics can be loaded back at the end.
     */
    @Test
    public void saveRecordRoundTrip() {
        byte[] before = GameCanvas.saveData();
        GameCanvas.level = 3;
        GameCanvas.checkpointX = 1234;
        // 99999 does not fit in 16 bits and -7 is negative, so the round trip shows both are
        // stored whole.
        GameCanvas.checkpointCoins = 99999;
        Actor.collectedItems[1] = Actor.unlockFlags[2] = 3;
        Actor.extraScore = -7;
        byte[] d = GameCanvas.saveData();
        GameCanvas.level = GameCanvas.checkpointX = GameCanvas.checkpointCoins = Actor.extraScore = 0;
        Actor.collectedItems[1] = Actor.unlockFlags[2] = 0;
        assertTrue(GameCanvas.loadData(d));
        assertArrayEquals(new int[] {3, 1234, 99999, 3, 3, -7}, new int[] {GameCanvas.level, GameCanvas.checkpointX,
                GameCanvas.checkpointCoins, Actor.collectedItems[1], Actor.unlockFlags[2], Actor.extraScore});
        // Zeroed again so the checks below show that the refused loads wrote nothing;
        // checkpointCoins is not among them.
        GameCanvas.level = GameCanvas.checkpointX = Actor.extraScore = 0;
        Actor.collectedItems[1] = Actor.unlockFlags[2] = 0;
        assertFalse(GameCanvas.loadData(java.util.Arrays.copyOf(d, d.length - 4))); // cut short
        // The first byte of the record is the level.
        d[0] = 6; // no level 6
        assertFalse(GameCanvas.loadData(d));
        assertArrayEquals(new int[5], new int[] {GameCanvas.level, GameCanvas.checkpointX, Actor.collectedItems[1],
                Actor.unlockFlags[2], Actor.extraScore}); // a refused record changes nothing
        GameCanvas.loadData(before);
    }
}
