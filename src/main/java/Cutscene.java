import javax.microedition.lcdui.Graphics;

/**
 * Level intro cutscenes: caption cards shown in turn between black letterbox bars. The content is
 * /cutscenes.txt, one line per cutscene, "id ticks textId ticks textId ..." (each card's duration
 * in ticks and its text id in GameCanvas.fonts[0]). A cutscene ends by itself after its last card,
 * or at once on fire/5 or key 0.
 */
public final class Cutscene {
    public static boolean playing;
    /**
     * Id of the cutscene shown, -1 for none.
     */
    public static int current = -1;
    private static int[][] scenes;
    private static int[] scene;
    private static int card;
    private static int timer;
    /**
     * False until a tick has passed without a skip key, so a key already pressed when the cutscene
     * starts does not skip it.
     */
    private static boolean armed;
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
        current = -1;
        scene = null;
        card = 0;
        timer = 0;
        armed = false;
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
        current = id;
        timer = scene[0];
        playing = true;
    }

    /**
     * Called by the engine once per tick while playing.
     */
    public static void update() {
        if (!playing) {
            return;
        }
        if (!GameCanvas.isKeyPressed(KEY_SKIP)) {
            armed = true;
        } else if (armed) {
            reset();
            return;
        }
        timer--;
        if (timer <= 0) {
            card++;
            if (card * 2 + 1 >= scene.length) {
                reset();
                return;
            }
            timer = scene[card * 2];
        }
    }

    /**
     * Draws the letterbox bars and the current caption, centred in the bottom bar.
     */
    public static void draw(Graphics g) {
        if (!playing) {
            return;
        }
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(0x000000);
        g.fillRect(0, 0, SCREEN_W, BAR_H);
        g.fillRect(0, SCREEN_H - BAR_H, SCREEN_W, BAR_H);
        TextFont font = GameCanvas.fonts[0];
        int textId = scene[card * 2 + 1];
        short[] text = textId >= 0 && textId < font.texts.length ? font.texts[textId] : null;
        int oldColor = font.color;
        int lineHeight = font.height();
        int lines = font.countLines(text, SCREEN_W - 16);
        font.color = 0xFFFFFF;
        font.drawWrapped(g, text, SCREEN_W / 2, SCREEN_H - BAR_H + (BAR_H - lines * lineHeight) / 2, SCREEN_W - 16,
                Graphics.HCENTER);
        if (TEXT_SKIP_HINT < font.texts.length) {
            font.color = 0x808080;
            font.drawText(g, font.texts[TEXT_SKIP_HINT], SCREEN_W - 4, (BAR_H - lineHeight) / 2,
                    Graphics.TOP | Graphics.RIGHT);
        }
        font.color = oldColor;
    }
}
