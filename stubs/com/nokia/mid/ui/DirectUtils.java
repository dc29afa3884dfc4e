// Stand-in for Nokia's UI API, which no registry reached here serves. Only the members the game
// calls are here, done with plain MIDP calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
