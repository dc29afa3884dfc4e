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
    private static int question;
    /**
     * 0 = Yes is selected, 1 = No.
     */
    private static int choice;
    private static final int KEY_LEFT = 4112;
    private static final int KEY_RIGHT = 8256;
    private static final int KEY_CONFIRM = 65568 | 1;
    private static final int TEXT_YES = 61;
    private static final int TEXT_NO = 62;
    private static final int SCREEN_W = 240;
    private static final int SCREEN_H = 320;
    private static final int BOX_W = 200;
    private static final int PAD = 8;

    /**
     * Opens the prompt at once. a = text id of the question; b = the answer selected at first,
     * 0 = Yes, anything else = No.
     */
    public static void show(int a, int b) {
        question = a;
        choice = b == 0 ? 0 : 1;
        accepted = false;
        mode = 1;
    }

    /**
     * Called by the engine once per tick while mode != 0.
     */
    public static void update() {
        if (GameCanvas.isKeyPressed(KEY_LEFT)) {
            choice = 0;
        } else if (GameCanvas.isKeyPressed(KEY_RIGHT)) {
            choice = 1;
        }
        if (GameCanvas.isKeyPressed(KEY_CONFIRM)) {
            accepted = choice == 0;
            mode = 0;
        }
    }

    /**
     * Draws the prompt box centred on the screen: the question, then Yes and No side by side with
     * the selected answer on a highlight.
     */
    public static void draw(Graphics g) {
        TextFont font = GameCanvas.fonts[0];
        int lineHeight = font.font.getHeight();
        int boxH = 2 * lineHeight + 3 * PAD + 4;
        int boxY = (SCREEN_H - boxH) / 2;
        int answerY = boxY + PAD + lineHeight + PAD;
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        g.setColor(0x101830);
        g.fillRect((SCREEN_W - BOX_W) / 2, boxY, BOX_W, boxH);
        g.setColor(0xFFFFFF);
        g.drawRect((SCREEN_W - BOX_W) / 2, boxY, BOX_W - 1, boxH - 1);
        g.setColor(0xC06010);
        g.fillRect(SCREEN_W / 2 - 75 + choice * 90, answerY, 60, lineHeight + 4);
        font.drawText(g, font.texts[question], SCREEN_W / 2, boxY + PAD, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, font.texts[TEXT_YES], SCREEN_W / 2 - 45, answerY + 2, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, font.texts[TEXT_NO], SCREEN_W / 2 + 45, answerY + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
