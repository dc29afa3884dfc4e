import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * Float texts, the item message and the HUD, read from the painted screen.
 */
public class HudTest extends GameTest {
    Actor p;

    @Before
    public void samePlay() throws Exception {
        CombatTest.steady();
        p = GameCanvas.player;
    }

    static Image paint() {
        Image img = Image.createImage(240, 320);
        cMidlet.canvas.paint(img.getGraphics());
        return img;
    }

    /**
     * The colours at x, y, x, y, ...
     */
    static String px(Image img, int... xy) {
        String s = "";
        int[] c = new int[1];
        for (int i = 0; i < xy.length; i += 2) {
            img.getRGB(c, 0, 1, xy[i], xy[i + 1], 1, 1);
            s += Integer.toHexString(c[0] & 0xFFFFFF) + " ";
        }
        return s.trim();
    }

    /**
     * The first row y0..y1 with that colour in columns x0..x1, or -1.
     */
    static int top(Image img, String color, int x0, int x1, int y0, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (px(img, x, y).equals(color)) {
                    return y;
                }
            }
        }
        return -1;
    }

    String queued(String field) {
        return java.util.Arrays.toString(java.util.Arrays.copyOf((int[]) field(p, field), intOf(p, "floatCount")));
    }

    @Test
    public void skillsWithoutStaminaQueueFiveLabelsRisingOldestFirst() {
        Actor.stamina = 19;
        for (int x : new int[] {60, 105, 150, 60, 105, 150}) { // A, B, C, A, B, C: the sixth label is dropped
            invoke(cMidlet.canvas, "pointerPressed", new Class<?>[] {int.class, int.class}, x, 300);
            tick(1);
        }
        assertEquals("0 19", intOf(p, "state") + " " + Actor.stamina); // no skill started
        assertEquals("[66, 66, 66, 66, 66]", queued("floatKind"));
        assertEquals("[20, 35, 30, 20, 35]", queued("floatValue")); // the costs
        int x = p.x - GameCanvas.cameraX;
        assertEquals(-1, top(paint(), "ffff80", x - 60, x + 90, 0, 270)); // not yet above 80
        Image shown = paint();
        int y = top(shown, "ffff80", x - 60, x + 90, 0, 270);
        assertTrue(y > 0 && y < p.y - GameCanvas.cameraY - 80);
        int label = 0, number = 240; // the label's last white column, the number's first yellow one
        for (int k = Math.max(0, x - 90); k < x + 90; k++) {
            for (int r = y - 2; r < y + 12; r++) {
                number = px(shown, k, r).equals("ffff80") ? Math.min(number, k) : number;
                label = px(shown, k, r).equals("ffffff") && k < number ? Math.max(label, k) : label;
            }
        }
        assertTrue(number - label > 5); // "NEED STAMINA: 20", a space apart, not ":20"
        assertEquals(y - 3, top(paint(), "ffff80", x - 60, x + 90, 0, 270));
        for (int i = 0; i < 7; i++) {
            paint();
        }
        assertEquals("[35, 30, 20, 35]", queued("floatValue")); // the oldest leaves at 110
    }

    @Test
    public void droppedItemIsAnnouncedWithPrefixAndNameOncePerSave() throws Exception {
        int found = -1;
        for (int i = 0; i < 150; i++) { // an 8 % chance at each death
            field(GameCanvas.class, "message", (Object) null);
            GameCanvas.loadLevel(0);
            Actor e = GameCanvas.findActor(51);
            invoke(e, "activate", new Class<?>[] {boolean.class}, false);
            e.hp = 0;
            e.setAnimState(8, true, false); // dying
            tick(15);
            if (field(GameCanvas.class, "message") != null) {
                assertEquals(-1, found);
                found = i;
                String m = "";
                for (short c : (short[]) field(GameCanvas.class, "message")) {
                    m += (char) c;
                }
                assertEquals("Found: Pocket Watch", m); // texts 170 and 165, item 5's name
                assertEquals("202040", px(paint(), 12, 112));
            }
        }
        assertTrue(found >= 0 && found < 100);
    }

    @Test
    public void barsCoinsAndSkillButtonsFollowTheStats() throws Exception {
        Actor e = CombatTest.foe(100, 51);
        Actor.energy = 60; // of 120
        field(Actor.class, "arenaPeakCombo", 100); // top tier: coins always drop
        invoke(e, "dropLoot", CombatTest.NONE);
        CombatTest.until(() -> Actor.coins > 0, 100);
        hold(49, 1); // skill A: stamina 40 -> 20, short for B (35) and C (30)
        // half bars, the coin, buttons A, B and C
        int[] at = {30, 8, 80, 8, 30, 18, 80, 18, 175, 10, 59, 290, 104, 290, 149, 290};
        assertEquals("d02020 202020 2080e0 202020 ffffff 3060a0 505050 505050", px(paint(), at));
        tick(1);
        assertEquals("d02020 202020 2080e0 202020 e0b000 3060a0 c02020 c02020", px(paint(), at));
    }

    @Test
    public void enemyBarDrainsBehindAHitAndTheComboCountShows() throws Exception {
        Actor e = CombatTest.foe(40, 51);
        for (int i = 0; i < 12 && Actor.combo < 2; i++) {
            hold(53, 1);
        }
        Image img = paint();
        int end = 70 + 100 * e.hp / e.maxHp;
        assertEquals("e06000 f0e060", px(img, end - 2, 29, end + 2, 29)); // health lost, still shown
        assertTrue(top(img, "ffffff", 200, 230, 45, 80) > 0);
        tick(40);
        end = 70 + 100 * e.hp / e.maxHp; // more hits may have landed
        assertEquals("e06000 202020", px(paint(), end - 2, 29, end + 2, 29)); // drained
    }

    @Test
    public void eventTimerAndKillGoalShowWhileTheEventRuns() {
        GameCanvas.loadLevel(2);
        keepOnly(30); // level 2's timed event
        Actor.killCount = 7; // from earlier levels
        GameCanvas.player.x = 830;
        int[] timer = {105, 135, 38, 52}; // the seconds left, white, about x 120; kills "0/5", yellow, at x 5
        int[] kills = {5, 40, 26, 37};
        assertEquals("-1 -1", top(paint(), "ffffff", timer) + " " + top(paint(), "ffff80", kills));
        for (int i = 0; i < 20 && GameCanvas.eventTimer == 0; i++) {
            hold(48, 1); // through the event's dialog
        }
        assertEquals(900, GameCanvas.eventTimer);
        Image img = paint();
        assertTrue(top(img, "ffffff", timer) > 0 && top(img, "ffff80", kills) > 0);
        tick(15); // a second less
        Actor.killCount++;
        Image later = paint();
        assertNotEquals(area(img, timer), area(later, timer));
        assertNotEquals(area(img, kills), area(later, kills));
    }

    static int top(Image img, String color, int[] r) {
        return top(img, color, r[0], r[1], r[2], r[3]);
    }

    /**
     * The colours of the rectangle x0..x1, y0..y1.
     */
    static String area(Image img, int[] r) {
        String s = "";
        for (int y = r[2]; y <= r[3]; y++) {
            for (int x = r[0]; x <= r[1]; x++) {
                s += px(img, x, y);
            }
        }
        return s;
    }
}
