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

    /**
     * Opens the prompt at once with the question's text id and the answer selected at first,
     * 0 = Yes, anything else = No.
     */
    public static void show(int textId, int selected) {
        question = textId;
        choice = selected == 0 ? 0 : 1;
        accepted = false;
        mode = 1;
    }

    /**
     * Called by the engine once per tick while mode != 0.
     */
    public static void update() {
        // 4112 is left (the arrow or 4), 8256 right (the arrow or 6).
        if (GameCanvas.isKeyPressed(4112)) {
            choice = 0;
        } else if (GameCanvas.isKeyPressed(8256)) {
            choice = 1;
        }
        // 65568 is fire or 5, and 1 the 0 key.
        if (GameCanvas.isKeyPressed(65568 | 1)) {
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
        // The box is 200 px wide at x 20, centred on the 240x320 screen, with 8 px of padding.
        int boxH = 2 * lineHeight + 3 * 8 + 4;
        int boxY = (320 - boxH) / 2;
        int answerY = boxY + 8 + lineHeight + 8;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x101830);
        g.fillRect(20, boxY, 200, boxH);
        g.setColor(0xFFFFFF);
        g.drawRect(20, boxY, 199, boxH - 1);
        g.setColor(0xC06010);
        g.fillRect(45 + choice * 90, answerY, 60, lineHeight + 4);
        // Texts 61 and 62 are Yes and No, centred 45 px either side of the middle (120).
        font.drawText(g, font.texts[question], 120, boxY + 8, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, font.texts[61], 75, answerY + 2, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, font.texts[62], 165, answerY + 2, Graphics.TOP | Graphics.HCENTER);
    }
}
