import javax.microedition.lcdui.Graphics;

/**
 * Level intro cutscenes: one-line caption cards shown in turn between black letterbox bars.
 * /cutscenes.txt has one line per cutscene, "id ticks textId ticks textId ...".
 * A cutscene ends by itself after its last card, or at once on fire/5 or key 0.
 */
public final class Cutscene {
    public static boolean playing;
    private static int[][] scenes;
    private static int[] scene;
    private static int card;
    private static int timer;

    /**
     * Stops any cutscene.
     */
    public static void reset() {
        playing = false;
        card = 0;
    }

    /**
     * Starts cutscene id. An id without content leaves playing false.
     */
    public static void start(int id) {
        if (scenes == null) {
            scenes = TextFont.loadDialogs("/cutscenes.txt");
        }
        reset();
        if (id < 0 || id >= scenes.length || scenes[id] == null || scenes[id].length < 2) {
            return;
        }
        scene = scenes[id];
        timer = scene[0];
        playing = true;
    }

    /**
     * Called by the engine once per tick while playing.
     */
    public static void update() {
        // 65568 is fire or 5, and 1 the 0 key.
        if (GameCanvas.isKeyPressed(65568 | 1)) {
            reset();
            return;
        }
        if (--timer <= 0) {
            card++;
            if (card * 2 + 1 >= scene.length) {
                reset();
                return;
            }
            timer = scene[card * 2];
        }
    }

    /**
     * Draws the letterbox bars, the skip hint in the top bar and the caption in the bottom bar.
     */
    public static void draw(Graphics g) {
        TextFont font = GameCanvas.fonts[0];
        // Bars 40 px high at the top and bottom of the 240x320 screen, a line of text centred in each.
        int top = (40 - font.font.getHeight()) / 2;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 40);
        g.fillRect(0, 280, 240, 40);
        // Text 69 is the skip hint.
        font.drawText(g, font.texts[69], 236, top, Graphics.TOP | Graphics.RIGHT);
        font.drawText(g, font.texts[scene[card * 2 + 1]], 120, 280 + top, Graphics.TOP | Graphics.HCENTER);
    }
}
