// Stand-in for Nokia's UI API, which no registry reached here serves. MIDP has no alpha for
// drawing calls, so setARGBColor sets the plain RGB colour and the alpha is dropped.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }

    public void setARGBColor(int argbColor) {
        graphics.setColor(argbColor & 0xFFFFFF);
    }
}
