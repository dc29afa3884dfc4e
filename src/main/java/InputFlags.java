/**
 * Screen-effect state: the world freeze, the fade, the long shake, the tint and the music request.
 */
public final class InputFlags {
    /**
     * Bit value 2 freezes every actor. Nothing sets it: the pause menu stops the whole tick.
     */
    public static int flags;
    /**
     * Bit value 4 is the skill-B storm layer, set while the storm runs.
     */
    public static int mask;
    /**
     * A music track to start, or -1.
     */
    public static int pendingTrack = -1;
    public static boolean fading;
    public static boolean dark;
    /**
     * How dark the screen is, 0..255.
     */
    public static int fadeLevel;
    private static int fadeStep;
    public static int shakeTicks;
    public static boolean tintEnabled;
    public static int tintLevel;
    public static int tintTarget;
    public static int tintStep;

    /**
     * Fades out and back in by itself. speed is the number of 1/256 steps per tick toward dark and
     * back; the second argument is the colour mode and only black is drawn.
     */
    public static void startFade(int speed, int mode) {
        fading = true;
        dark = true;
        fadeStep = speed;
    }

    public static void startShake(int ticks, int mode) {
        shakeTicks = ticks;
    }

    /**
     * Once per tick before the actors run. When the screen has gone fully dark, fading is false for
     * exactly one tick with dark still set; then the fade back in starts.
     */
    public static void update() {
        if (dark) {
            if (!fading) {
                // The dark tick has passed: the fade back in starts.
                fading = true;
                fadeStep = -fadeStep;
            }
            fadeLevel = Math.max(0, Math.min(255, fadeLevel + fadeStep));
            if (fadeLevel == 255 && fadeStep > 0) {
                fading = false;
            } else if (fadeLevel == 0 && fadeStep < 0) {
                fading = false;
                dark = false;
            }
        }
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (tintLevel < tintTarget) {
            tintLevel = Math.min(tintTarget, tintLevel + tintStep);
        } else if (tintLevel > tintTarget) {
            tintLevel = Math.max(tintTarget, tintLevel - tintStep);
        }
        if (tintEnabled && tintLevel == 0 && tintTarget == 0) {
            tintEnabled = false;
        }
    }
}
