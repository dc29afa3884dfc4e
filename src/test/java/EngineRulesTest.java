import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the engine core rests on: wall sliding and removing actors while the list runs.
 */
public class EngineRulesTest extends GameTest {
    @Before
    public void onlyMarkersAndDoors() {
        keepOnly(2, 3, 10, 11);
    }
    static final short[] BLOCK = {400, 160, 440, 220}; // the wall block at columns 20-21, rows 8-10

    /**
     * Walks right from (370, y) for n ticks; returns the most the body ever overlapped the block.
     */
    static int walkRightPastBlock(int y, int n) {
        Actor p = GameCanvas.player;
        p.x = 370;
        p.y = y;
        press(54);
        int worst = 0;
        for (int i = 0; i < n; i++) {
            tick(1);
            short[] b = p.bounds;
            worst = Math.max(worst, Math.min(Math.min(b[2], BLOCK[2]) - Math.max(b[0], BLOCK[0]),
                    Math.min(b[3], BLOCK[3]) - Math.max(b[1], BLOCK[1])));
        }
        release(54);
        return worst;
    }

    @Test
    public void wallSlidesPlayerRoundACorner() {
        int worst = walkRightPastBlock(170, 14); // feet 10 px below the block's top
        assertTrue(worst <= 5); // at most the half-step nudge
        assertTrue(GameCanvas.player.x - 14 >= BLOCK[2]); // went on past the block...
        assertTrue(GameCanvas.player.y <= BLOCK[1] && GameCanvas.player.y >= BLOCK[1] - 10); // ...lifted over its corner
    }

    @Test
    public void wallBlockStopsAHeadOnWalk() {
        assertEquals(0, walkRightPastBlock(210, 6)); // both corners of the body's edge in the block
        assertEquals(380, GameCanvas.player.x); // stopped before the step that would enter it
    }

    @Test
    public void removedActorLeavesNullSlotLoopGoesOnListPackedAfterTick() {
        Actor p = GameCanvas.player;
        Class<?>[] types = {int.class, int.class, int.class, int.class, int.class, int.class};
        int n = GameCanvas.actorCount;
        invoke(p, "spawnChild", types, 102, 0, 27, 200, 100, 230);
        Actor first = GameCanvas.actors[n];
        invoke(p, "spawnChild", types, 102, 0, 27, 200, 120, 230);
        Actor second = GameCanvas.actors[n + 1];
        for (int i = 0; i < 4; i++) {
            first.advanceFrame(); // one tick from its end
        }
        tick(1); // first removes itself inside the loop
        assertEquals(n + 1, GameCanvas.actorCount);
        assertSame(second, GameCanvas.actors[n]);
        assertEquals(1, intOf(second, "subFrame")); // not skipped in that tick
        GameCanvas.removeActor(second);
        assertNull(GameCanvas.actors[n]);
        assertEquals(n + 1, GameCanvas.actorCount);
        tick(1);
        assertEquals(n, GameCanvas.actorCount);
        for (int i = 0; i < n; i++) {
            assertNotNull(GameCanvas.actors[i]);
        }
    }

    @Test
    public void tempChildIsOutsideTheListAndDetachedWhenRemoved() {
        Actor p = GameCanvas.player;
        int n = GameCanvas.actorCount;
        invoke(p, "spawnTemp", new Class<?>[] {int.class, int.class, int.class, int.class}, 700, 8, 0, 300);
        Actor spark = p.child;
        assertTrue(spark.isTemp);
        assertSame(p, spark.parent);
        assertEquals(n, GameCanvas.actorCount);
        tick(1);
        assertSame(spark, p.child);
        tick(1); // it reaches its last frame (1 tick long) and removes itself
        assertNull(p.child);
        assertEquals(n, GameCanvas.actorCount);
    }
}
