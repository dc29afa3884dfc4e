import javax.microedition.lcdui.Graphics;

/**
 * The yes/no prompt opened by a switch (type 70). While mode is non-zero the prompt owns the keys:
 * left and right pick Yes or No, fire/5 or key 0 confirms. Confirming stores the answer in accepted
 * and sets mode back to 0, which the switch reads on its next tick.
 */
public final class InputState {
    /**
     * 0 = no prompt open; 1 = the yes/no prompt is open.
     */
    public static int mode;
    /**
     * The last answer: true = Yes. Valid once mode is back to 0.
     */
    public static boolean accepted;
    /**
     * Text id of the question.
     */
    public static int question;
    /**
     * 0 = Yes is selected, 1 = No.
     */
    public static int choice;
    /**
     * False until a tick has passed without a confirm key, so the key press that opened the prompt
     * cannot also answer it.
     */
    private static boolean armed;
    private static final int KEY_LEFT = 4112;
    private static final int KEY_RIGHT = 8256;
    private static final int KEY_CONFIRM = 65568 | 1;
    private static final int TEXT_QUESTION = 60;
    private static final int TEXT_YES = 61;
    private static final int TEXT_NO = 62;
    private static final int SCREEN_W = 240;
    private static final int SCREEN_H = 320;
    private static final int BOX_W = 200;
    private static final int PAD = 8;

    /**
     * Opens the prompt at once. a = text id of the question (falls back to text 60 when a is not a
     * valid, non-empty text); b = the answer selected at first, 0 = Yes, anything else = No.
     */
    public static void show(int a, int b) {
        question = a;
        choice = b == 0 ? 0 : 1;
        accepted = false;
        armed = false;
        mode = 1;
    }

    /**
     * Called by the engine once per tick while mode != 0.
     */
    public static void update() {
        if (mode == 0) {
            return;
        }
        if (GameCanvas.isKeyPressed(KEY_LEFT)) {
            choice = 0;
        } else if (GameCanvas.isKeyPressed(KEY_RIGHT)) {
            choice = 1;
        }
        if (!GameCanvas.isKeyPressed(KEY_CONFIRM)) {
            armed = true;
        } else if (armed) {
            accepted = choice == 0;
            mode = 0;
        }
    }

    /**
     * Draws the prompt box centred on the screen: the question, then Yes and No side by side with
     * the selected answer highlighted.
     */
    public static void draw(Graphics g) {
        if (mode == 0) {
            return;
        }
        TextFont font = GameCanvas.fonts[0];
        short[][] texts = font.texts;
        int id = question;
        if (id < 0 || id >= texts.length || texts[id].length == 0) {
            id = TEXT_QUESTION;
        }
        short[] text = id < texts.length ? texts[id] : null;
        int lineHeight = font.height();
        int textWidth = BOX_W - 2 * PAD;
        int lines = font.countLines(text, textWidth);
        int boxH = PAD + lines * lineHeight + PAD + lineHeight + 4 + PAD;
        int boxX = (SCREEN_W - BOX_W) / 2;
        int boxY = (SCREEN_H - boxH) / 2;
        int oldColor = font.color;
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(0x101830);
        g.fillRect(boxX, boxY, BOX_W, boxH);
        g.setColor(0xFFFFFF);
        g.drawRect(boxX, boxY, BOX_W - 1, boxH - 1);
        font.color = 0xFFFFFF;
        font.drawWrapped(g, text, SCREEN_W / 2, boxY + PAD, textWidth, Graphics.HCENTER);
        int answerY = boxY + PAD + lines * lineHeight + PAD;
        drawAnswer(g, font, TEXT_YES, SCREEN_W / 2 - 45, answerY, choice == 0);
        drawAnswer(g, font, TEXT_NO, SCREEN_W / 2 + 45, answerY, choice == 1);
        font.color = oldColor;
    }

    private static void drawAnswer(Graphics g, TextFont font, int textId, int centerX, int y, boolean selected) {
        short[] text = textId < font.texts.length ? font.texts[textId] : null;
        if (selected) {
            g.setColor(0xC06010);
            g.fillRect(centerX - 30, y, 60, font.height() + 4);
            font.color = 0xFFFF40;
        } else {
            font.color = 0x9090A0;
        }
        font.drawText(g, text, centerX, y + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
