import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Issue 4: float texts, the item message and the HUD, read from the painted screen. */
public class HudTest extends GameTest implements GameTables {
    static final int LEFT = Graphics.TOP | Graphics.LEFT;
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

    /** The colours at x, y, x, y, ... */
    static String px(Image img, int... xy) {
        String s = "";
        int[] c = new int[1];
        for (int i = 0; i < xy.length; i += 2) {
            img.getRGB(c, 0, 1, xy[i], xy[i + 1], 1, 1);
            s += Integer.toHexString(c[0] & 0xFFFFFF) + " ";
        }
        return s.trim();
    }

    /** The first row y0..y1 with that colour in columns x0..x1, or -1. */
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
    public void upgradeAndSkillsWithoutStaminaQueueFiveLabelsRisingOldestFirst() {
        keepOnly(8); // the health upgrade at (1000, 160)
        p.x = 960;
        p.y = 170;
        hold(54, 5);
        Actor.stamina = 19;
        for (int x : new int[] {60, 105, 150, 60}) { // A, B, C, A: the sixth label is dropped
            invoke(cMidlet.canvas, "pointerPressed", new Class<?>[] {int.class, int.class}, x, 300);
            tick(1);
        }
        assertEquals("0 19", intOf(p, "state") + " " + Actor.stamina); // no skill started
        assertEquals("[9, 11, 66, 66, 66]", queued("floatKind"));
        assertEquals("[40, 40, 20, 35, 30]", queued("floatValue")); // the costs
        int x = p.x - GameCanvas.cameraX;
        assertEquals(-1, top(paint(), "ffff80", x - 60, x + 90, 0, 270)); // not yet above 80
        Image shown = paint();
        int y = top(shown, "ffff80", x - 60, x + 90, 0, 270);
        assertTrue(y > 0 && y < p.y - GameCanvas.cameraY - 80);
        int label = 0, number = 240; // the label's last white column, the number's first yellow one
        for (int k = x - 90; k < x + 90; k++) {
            for (int r = y - 2; r < y + 12; r++) {
                number = px(shown, k, r).equals("ffff80") ? Math.min(number, k) : number;
                label = px(shown, k, r).equals("ffffff") && k < number ? Math.max(label, k) : label;
            }
        }
        assertTrue(number - label > 5); // "MAX HEALTH + 40", a space apart, not "+40"
        assertEquals(y - 3, top(paint(), "ffff80", x - 60, x + 90, 0, 270));
        for (int i = 0; i < 7; i++) {
            paint();
        }
        assertEquals("[11, 66, 66, 66]", queued("floatKind")); // the oldest leaves at 110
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
                short[][] texts = GameCanvas.fonts[0].texts;
                assertArrayEquals(TextFont.join(texts[170], texts[itemDrops[5][0]]), (short[]) field(GameCanvas.class, "message"));
                assertEquals("202040", px(paint(), 12, 112));
            }
        }
        assertTrue(found >= 0 && found < 100);
    }

    @Test
    public void barsCoinsAndSkillButtonsFollowTheStats() throws Exception {
        Actor e = CombatTest.foe(100, 51);
        Actor.energy = 60; // of 120
        field(Actor.class, "peakScore", 100); // top tier: coins always drop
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
        for (int i = 0; i < 20 && GameCanvas.eventTimer == 0; i++) {
            hold(48, 1); // through the event's dialog
        }
        assertEquals(900, GameCanvas.eventTimer);
        Image ref = Image.createImage(240, 320);
        Graphics g = ref.getGraphics();
        g.setColor(0x4A3828); // the wall behind the HUD
        g.fillRect(0, 0, 240, 320);
        GameCanvas.drawNumber(g, 60, 120, 38, Graphics.TOP | Graphics.HCENTER, 0); // 900 ticks of 66 ms
        int x = GameCanvas.drawNumber(g, 0, 5, 26, LEFT, 1); // kills 0 (of 5)
        Image img = paint();
        for (int y = 26; y < 56; y++) {
            for (int k = 5; k < 150; k++) {
                if (k < x || y > 37) {
                    assertEquals(k + "," + y, px(ref, k, y), px(img, k, y));
                }
            }
        }
    }

    @Test
    public void joinAndTheDrawCallsReturnWhereTheNextTextGoes() {
        assertArrayEquals(new short[] {'A', 'b', ' ', 'c'}, TextFont.join(new short[] {'A', 'b'}, new short[] {'c'}));
        Image img = Image.createImage(240, 320); // white
        Graphics g = img.getGraphics();
        TextFont f = GameCanvas.fonts[0];
        int[] ends = {f.drawText(g, f.texts[170], 20, 0, LEFT), GameCanvas.drawNumber(g, 123, 20, 40, LEFT, 1)};
        int[] right = new int[2];
        for (int i = 0; i < 240 * 70; i++) {
            right[i / 8400] = Math.max(right[i / 8400], px(img, i % 240, i / 240).equals("ffffff") ? 0 : i % 240);
        }
        for (int r = 0; r < 2; r++) {
            assertTrue(right[r] < ends[r] && right[r] >= ends[r] - 3); // just past the last pixel
        }
        int w = ends[0] - 20;
        assertEquals(120 - w / 2 + w, f.drawText(g, f.texts[170], 120, 100, Graphics.TOP | Graphics.HCENTER));
    }
}
