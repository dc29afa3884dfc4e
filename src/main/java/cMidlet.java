import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it makes the game canvas current in full-screen mode and starts its loop.
 */
public class cMidlet extends MIDlet {
    public static GameCanvas canvas;

    @Override
    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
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
