/*
 * Plays the running MIDlet with keys and ticks to check the start state, walking against walls,
 * the double-tap dash and two camera markers. Before each test only ids 2, 3, 10 and 11 stay in
 * the level, so no enemy acts. Each test then holds or presses keys, steps ticks and compares the
 * player's position and state and the camera fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * Start, walk, dash and the camera markers, played through the running MIDlet.
 */
public class EngineCoreTest extends GameTest {
    @Before
    public void onlyMarkersAndDoors() {
        keepOnly(2, 3, 10, 11);
    }

    @Test
    public void startShowsLevel0FirstRoomWithPlayerAndFullBars() {
        assertTrue(cMidlet.canvas.isShown());
        assertArrayEquals(new int[] {0, 0, 80, 230, 120, 3 * 40, 40, 2 * 20}, started);
        assertEquals(20, GameCanvas.tileAt(0, 3));
        assertEquals(20, GameCanvas.tileAt(21, 8));
        assertEquals(21, GameCanvas.tileAt(5, 15));
        assertEquals(0, GameCanvas.tileAt(5, 8));
    }

    @Test
    public void keysWalkFourWaysTurnStopAtWallsAndCameraFollows() {
        Actor p = GameCanvas.player;
        hold(cMidlet.canvas.getKeyCode(Canvas.RIGHT), 8); // an arrow, through getGameAction
        assertEquals(140, p.x); // 10 px a tick once walking
        assertEquals(230, p.y);
        tick(12);
        // Once walking stops, the camera settles with its left edge 120 px behind the player.
        assertEquals(p.x - 120, GameCanvas.cameraX);
        int x = p.x;
        hold(52, 1); // back: only turns round, no step
        assertTrue(p.facingLeft);
        assertNotEquals(2, intOf(p, "state"));
        tick(2);
        assertEquals(x, p.x);
        hold(52, 20); // the map's left wall (column 0)
        // 40 is as far left as the player gets against the wall column.
        assertEquals(40, p.x);
        tick(10);
        assertEquals(0, GameCanvas.cameraX); // kept inside the map
        hold(50, 20); // the wall rows 0-3
        assertEquals(130, p.y);
        hold(56, 20); // the '=' row 15 (code 21)
        assertEquals(290, p.y);
        assertEquals(40, p.x);
    }

    @Test
    public void doubleTapForwardDashesAndLeavesTrailsThatVanish() {
        Actor p = GameCanvas.player;
        hold(54, 3);
        press(54);
        int dashTicks = 0;
        int trails = 0;
        for (int i = 0; i < 12; i++) {
            int x = p.x;
            tick(1);
            if (intOf(p, "state") == 3) {
                dashTicks++;
                if (p.x - x == 18) {
                    release(54);
                }
            }
            trails = Math.max(trails, count(102));
        }
        assertTrue("dashed", dashTicks >= 5);
        assertTrue("trail left", trails >= 1);
        assertNotEquals(3, intOf(p, "state"));
        tick(10);
        assertEquals(0, count(102));
    }

    @Test
    public void offsetMarkerShiftsCameraAndRemovesItself() {
        Actor p = GameCanvas.player;
        p.x = 500;
        p.y = 290;
        press(54);
        for (int i = 0; i < 30 && GameCanvas.findActor(2) != null; i++) {
            tick(1);
        }
        release(54);
        assertNull(GameCanvas.findActor(2));
        // Once marker 2 is passed it is gone, and p.x minus the offset is 540. Fifteen ticks later
        // the camera sits at that value, further right than the usual 120 px behind the player.
        assertEquals(540, p.x - GameCanvas.cameraOffsetX); // its stored width 540
        tick(15);
        assertEquals(p.x - GameCanvas.cameraOffsetX, GameCanvas.cameraX);
        assertTrue(GameCanvas.cameraX > p.x - 120);
    }

    @Test
    public void lockMarkerInViewHoldsCameraLeftEdge() {
        Actor p = GameCanvas.player;
        p.x = 1400;
        GameCanvas.roomId = 1;
        GameCanvas.loadRoom(0);
        hold(52, 6); // stops short of door 11 at the wall
        tick(10);
        // While the marker is in view the camera's left edge stays at 1300, though the player is
        // less than 120 px past it.
        assertEquals(1300, GameCanvas.lockLeft);
        assertTrue(p.x - 120 < 1300);
        assertEquals(1300, GameCanvas.cameraX); // the room alone would allow 1220
        p.x = 1800;
        tick(20);
        // At x 1800 the marker is out of view, so the lock clears and the camera follows to 1800 -
        // 120 = 1680.
        assertEquals(0, GameCanvas.lockLeft); // out of view: released
        assertEquals(1680, GameCanvas.cameraX);
    }
}
