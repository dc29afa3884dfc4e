import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it starts the game canvas (its level loaded, its loop running), then makes it current in
 * full-screen mode, so the first paint finds the level.
 */
public class cMidlet extends MIDlet {
    public static GameCanvas canvas;

    @Override
    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            canvas.start();
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    @Override
    protected void pauseApp() {
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
    }
}
