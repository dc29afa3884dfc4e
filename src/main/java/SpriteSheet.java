import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Placeholder sprite sheet: animations of frames drawn as plain coloured blocks.
 *
 * /sheets/<id>.txt: "colors c0 c1 ..." (hex RGB per palette), "face -1" (unmirrored frames face -x), '#' comments,
 * and per frame "anim dur(0 = hold) tag offx" then body, attack and extent boxes "l t r b" relative to the feet.
 * A missing file or an animation without frames gets one held frame.
 */
public final class SpriteSheet {
    /**
     * Palette used by the next draw; Actor sets it before a draw and resets it to 0 after.
     */
    public int palette;
    /**
     * Global index of each animation's first frame.
     */
    public int[] animStart;
    /**
     * Per global frame, the body x shift applied when a state is left with shift.
     */
    public int[] frameOffsetX;

    private int[] animFrames;
    /**
     * 16 per global frame, as in the file: anim dur tag offx, then body, attack and extent boxes.
     */
    private int[] frames;
    private int[] colors = {0x808080};
    private int faceSign = 1;

    /**
     * The frame given to an animation without one.
     */
    private static final int[] HELD = {0, 0, 0, 0, -10, -40, 10, 0, 0, 0, 0, 0, -10, -40, 10, 0};

    public SpriteSheet(int id) {
        String[] lines = TextFont.readLines("/sheets/" + id + ".txt");
        Vector rows = new Vector();
        int anims = 1;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int[] values = TextFont.parseInts(line);
            if (line.startsWith("colors")) {
                values = TextFont.parseInts(line.substring(6), 16);
                if (values.length > 0) {
                    colors = values;
                }
            } else if (line.startsWith("face")) {
                values = TextFont.parseInts(line.substring(4));
                faceSign = values.length > 0 && values[0] < 0 ? -1 : 1;
            } else if (values.length > 0 && values[0] >= 0) {
                rows.addElement(values);
                if (values[0] >= anims) {
                    anims = values[0] + 1;
                }
            }
        }
        animStart = new int[anims];
        animFrames = new int[anims];
        frames = new int[(rows.size() + anims) * 16];
        int g = 0;
        for (int a = 0; a < anims; a++) {
            animStart[a] = g;
            for (int i = 0; i < rows.size(); i++) {
                int[] row = (int[]) rows.elementAt(i);
                if (row[0] == a) {
                    System.arraycopy(row, 0, frames, g++ * 16, row.length < 16 ? row.length : 16);
                }
            }
            if (g == animStart[a]) {
                System.arraycopy(HELD, 0, frames, g++ * 16, 16);
            }
            animFrames[a] = g - animStart[a];
        }
        frameOffsetX = new int[g];
        for (int f = 0; f < g; f++) {
            frameOffsetX[f] = frames[f * 16 + 3];
        }
    }

    /**
     * Global frame of (anim, frame); an unknown animation gives frame 0, the frame is clamped.
     */
    private int global(int anim, int frame) {
        if (anim < 0 || anim >= animStart.length) {
            return 0;
        }
        if (frame >= animFrames[anim]) {
            frame = animFrames[anim] - 1;
        }
        if (frame < 0) {
            frame = 0;
        }
        return animStart[anim] + frame;
    }

    private int clampFrame(int frame) {
        return frame < 0 ? 0 : frame >= frameOffsetX.length ? frameOffsetX.length - 1 : frame;
    }

    public int frameCount(int anim) {
        if (anim < 0 || anim >= animStart.length) {
            return 1;
        }
        return animFrames[anim];
    }

    /**
     * Ticks the frame lasts, 0 = hold. A frame index past the end lasts 1 tick so the animation wraps.
     */
    public int frameDuration(int anim, int frame) {
        if (anim < 0 || anim >= animStart.length) {
            return 0;
        }
        if (frame < 0 || frame >= animFrames[anim]) {
            return 1;
        }
        return Math.max(0, frames[(animStart[anim] + frame) * 16 + 1]);
    }

    public int frameTag(int anim, int frame) {
        if (anim < 0 || anim >= animStart.length || frame < 0 || frame >= animFrames[anim]) {
            return 0;
        }
        return frames[(animStart[anim] + frame) * 16 + 2];
    }

    public void drawAnimFrame(Graphics g, int anim, int frame, int x, int y, int mirror, int cameraX, int cameraY) {
        draw(g, global(anim, frame), x - cameraX, y - cameraY, mirror);
    }

    public void drawAnim(Graphics g, int anim, int x, int y, int mirror) {
        draw(g, global(anim, 0), x, y, mirror);
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int mirror, int cameraX, int cameraY) {
        draw(g, clampFrame(frame), x - cameraX, y - cameraY, mirror);
    }

    /**
     * Extent block in the palette colour, a darker facing mark, and the attack box outline.
     */
    private void draw(Graphics g, int f, int x, int y, int mirror) {
        int color = palette >= 0 && palette < colors.length ? colors[palette] : colors[0];
        int b = f * 16 + 4;
        int l = frames[b + 8];
        int t = frames[b + 9];
        int r = frames[b + 10];
        int w = r - l;
        int h = frames[b + 11] - t;
        if (mirror != 0) {
            l = -r;
        }
        if (w > 0 && h > 0) {
            g.setColor(color);
            g.fillRect(x + l, y + t, w, h);
            int mw = w >> 2 < 3 ? (w < 3 ? w : 3) : w >> 2;
            int mh = h >> 2 < 3 ? (h < 3 ? h : 3) : h >> 2;
            g.setColor(color >> 1 & 0x7F7F7F);
            g.fillRect((mirror != 0 ? -faceSign : faceSign) > 0 ? x + l + w - mw : x + l, y + t, mw, mh);
        }
        l = frames[b + 4];
        t = frames[b + 5];
        r = frames[b + 6];
        w = r - l;
        h = frames[b + 7] - t;
        if (w > 0 && h > 0) {
            if (mirror != 0) {
                l = -r;
            }
            g.setColor((color >> 1 & 0x7F7F7F) + 0x808080);
            g.drawRect(x + l, y + t, w - 1, h - 1);
        }
    }

    public void getAnimFrameRect(short[] out, int anim, int frame, int box, int mirror, int ox, int oy) {
        rect(out, global(anim, frame), box, mirror, ox, oy);
    }

    public void getAnimRect(short[] out, int anim) {
        rect(out, global(anim, 0), -1, 0, 0, 0);
    }

    public void getFrameRect(short[] out, int frame, int box, int mirror, int ox, int oy) {
        rect(out, clampFrame(frame), box, mirror, ox, oy);
    }

    /**
     * Writes all four entries [l, t, r, b] of box 0, 1 or -1 (any other value: -1).
     */
    private void rect(short[] out, int f, int box, int mirror, int ox, int oy) {
        int b = f * 16 + 4 + (box == 0 ? 0 : box == 1 ? 4 : 8);
        int l = frames[b];
        int r = frames[b + 2];
        if (mirror != 0) {
            int tmp = l;
            l = -r;
            r = -tmp;
        }
        out[0] = (short) (l + ox);
        out[1] = (short) (frames[b + 1] + oy);
        out[2] = (short) (r + ox);
        out[3] = (short) (frames[b + 3] + oy);
    }
}
