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
    private static final int KEY_SKIP = 65568 | 1;
    private static final int TEXT_SKIP_HINT = 69;
    private static final int SCREEN_W = 240;
    private static final int SCREEN_H = 320;
    private static final int BAR_H = 40;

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
        if (GameCanvas.isKeyPressed(KEY_SKIP)) {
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
        int top = (BAR_H - font.font.getHeight()) / 2;
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(0x000000);
        g.fillRect(0, 0, SCREEN_W, BAR_H);
        g.fillRect(0, SCREEN_H - BAR_H, SCREEN_W, BAR_H);
        font.drawText(g, font.texts[TEXT_SKIP_HINT], SCREEN_W - 4, top, Graphics.TOP | Graphics.RIGHT);
        font.drawText(g, font.texts[scene[card * 2 + 1]], SCREEN_W / 2, SCREEN_H - BAR_H + top,
                Graphics.TOP | Graphics.HCENTER);
    }
}
