import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Placeholder sprite sheet: animations of frames drawn as plain coloured blocks.
 *
 * Data file "/sheets/<id>.txt", plain ASCII text, read once by the constructor:
 * <pre>
 * # comment (lines starting with #), blank lines ignored
 * colors c0 c1 c2 ...      hex RGB, one per palette index (palette out of range uses c0)
 * face -1                  optional: unmirrored frames face -x (default 1 = +x); only moves the facing mark
 * anim dur tag offx  bl bt br bb  al at ar ab  el et er eb     one line per frame
 * </pre>
 * anim = animation index (frames of one animation consecutive, animations ascending from 0);
 * dur = ticks, 0 = hold; tag = frame tag; offx = body x shift used when the state is left with shift;
 * b = body box (box 0), a = attack box (box 1, all 0 = none), e = whole extent (box -1);
 * boxes are [left top right bottom] relative to the feet, y negative upward, for the unmirrored frame.
 * A missing file gives one animation with one held frame; an animation index with no frames gets one.
 */
public final class SpriteSheet {
    /** Palette used by the next draw; Actor sets it before a draw and resets it to 0 after. */
    public int palette;
    /** Global index of each animation's first frame. */
    public int[] animStart;
    /** Per global frame, the body x shift applied when a state is left with shift. */
    public int[] frameOffsetX;

    private int[] animFrames;
    private int[] durations;
    private int[] tags;
    /** 12 per global frame: body l t r b, attack l t r b, extent l t r b. */
    private short[] boxes;
    private int[] colors;
    private int faceSign = 1;

    private static final int FIELDS = 16;

    public SpriteSheet(int id) {
        int[] raw = new int[FIELDS * 32];
        int count = 0;
        int[] colorList = null;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/sheets/" + id + ".txt");
            if (in != null) {
                byte[] buf = new byte[256];
                int len = 0;
                String[] tok = new String[FIELDS + 4];
                int c;
                do {
                    c = in.read();
                    if (c != '\n' && c != '\r' && c != -1) {
                        if (len == buf.length) {
                            byte[] nb = new byte[len * 2];
                            System.arraycopy(buf, 0, nb, 0, len);
                            buf = nb;
                        }
                        buf[len++] = (byte) c;
                        continue;
                    }
                    int n = split(buf, len, tok);
                    len = 0;
                    if (n == 0 || tok[0].charAt(0) == '#') {
                        continue;
                    }
                    if (tok[0].equals("colors")) {
                        colorList = new int[n - 1];
                        for (int i = 1; i < n; i++) {
                            colorList[i - 1] = parse(tok[i], 16);
                        }
                    } else if (tok[0].equals("face")) {
                        faceSign = n > 1 && parse(tok[1], 10) < 0 ? -1 : 1;
                    } else if (tok[0].charAt(0) == '-' || tok[0].charAt(0) >= '0' && tok[0].charAt(0) <= '9') {
                        if ((count + 1) * FIELDS > raw.length) {
                            int[] nr = new int[raw.length * 2];
                            System.arraycopy(raw, 0, nr, 0, raw.length);
                            raw = nr;
                        }
                        for (int i = 0; i < FIELDS; i++) {
                            raw[count * FIELDS + i] = i < n ? parse(tok[i], 10) : 0;
                        }
                        if (raw[count * FIELDS] >= 0) {
                            count++;
                        }
                    }
                } while (c != -1);
            }
        } catch (Exception e) {
            // Keep whatever was read before the error.
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        if (colorList == null || colorList.length == 0) {
            colorList = new int[] {0x808080};
        }
        colors = colorList;
        build(raw, count);
    }

    /** Splits one line into whitespace-separated tokens; returns the token count. */
    private static int split(byte[] buf, int len, String[] tok) {
        int n = 0;
        int i = 0;
        while (i < len && n < tok.length) {
            while (i < len && buf[i] <= ' ') {
                i++;
            }
            int start = i;
            while (i < len && buf[i] > ' ') {
                i++;
            }
            if (i > start) {
                tok[n++] = new String(buf, start, i - start);
            }
        }
        return n;
    }

    private static int parse(String s, int radix) {
        try {
            if (radix == 16 && (s.startsWith("0x") || s.startsWith("0X"))) {
                s = s.substring(2);
            }
            return Integer.parseInt(s, radix);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Orders the parsed frames by animation and fills any animation that has none. */
    private void build(int[] raw, int count) {
        int maxAnim = 0;
        for (int i = 0; i < count; i++) {
            if (raw[i * FIELDS] > maxAnim) {
                maxAnim = raw[i * FIELDS];
            }
        }
        int anims = maxAnim + 1;
        int total = count;
        animFrames = new int[anims];
        for (int i = 0; i < count; i++) {
            animFrames[raw[i * FIELDS]]++;
        }
        for (int a = 0; a < anims; a++) {
            if (animFrames[a] == 0) {
                total++;
            }
        }
        animStart = new int[anims];
        frameOffsetX = new int[total];
        durations = new int[total];
        tags = new int[total];
        boxes = new short[total * 12];
        int g = 0;
        for (int a = 0; a < anims; a++) {
            animStart[a] = g;
            if (animFrames[a] == 0) {
                animFrames[a] = 1;
                int b = g * 12;
                boxes[b] = boxes[b + 8] = -10;
                boxes[b + 1] = boxes[b + 9] = -40;
                boxes[b + 2] = boxes[b + 10] = 10;
                g++;
                continue;
            }
            for (int i = 0; i < count; i++) {
                int r = i * FIELDS;
                if (raw[r] != a) {
                    continue;
                }
                durations[g] = raw[r + 1] < 0 ? 0 : raw[r + 1];
                tags[g] = raw[r + 2];
                frameOffsetX[g] = raw[r + 3];
                for (int k = 0; k < 12; k++) {
                    boxes[g * 12 + k] = (short) raw[r + 4 + k];
                }
                g++;
            }
        }
    }

    /** Global frame of (anim, frame); an unknown animation gives frame 0, the frame is clamped. */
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
        return frame < 0 ? 0 : frame >= durations.length ? durations.length - 1 : frame;
    }

    public int frameCount(int anim) {
        if (anim < 0 || anim >= animStart.length) {
            return 1;
        }
        return animFrames[anim];
    }

    /** Ticks the frame lasts, 0 = hold. A frame index past the end lasts 1 tick so the animation wraps. */
    public int frameDuration(int anim, int frame) {
        if (anim < 0 || anim >= animStart.length) {
            return 0;
        }
        if (frame < 0 || frame >= animFrames[anim]) {
            return 1;
        }
        return durations[animStart[anim] + frame];
    }

    public int frameTag(int anim, int frame) {
        if (anim < 0 || anim >= animStart.length || frame < 0 || frame >= animFrames[anim]) {
            return 0;
        }
        return tags[animStart[anim] + frame];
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

    /** Extent block in the palette colour, a darker facing mark, and the attack box outline. */
    private void draw(Graphics g, int f, int x, int y, int mirror) {
        int color = palette >= 0 && palette < colors.length ? colors[palette] : colors[0];
        int b = f * 12;
        int l = boxes[b + 8];
        int t = boxes[b + 9];
        int r = boxes[b + 10];
        int w = r - l;
        int h = boxes[b + 11] - t;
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
        l = boxes[b + 4];
        t = boxes[b + 5];
        r = boxes[b + 6];
        w = r - l;
        h = boxes[b + 7] - t;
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

    /** Writes all four entries [l, t, r, b] of box 0, 1 or -1 (any other value: -1). */
    private void rect(short[] out, int f, int box, int mirror, int ox, int oy) {
        int b = f * 12 + (box == 0 ? 0 : box == 1 ? 4 : 8);
        int l = boxes[b];
        int r = boxes[b + 2];
        if (mirror != 0) {
            int tmp = l;
            l = -r;
            r = -tmp;
        }
        out[0] = (short) (l + ox);
        out[1] = (short) (boxes[b + 1] + oy);
        out[2] = (short) (r + ox);
        out[3] = (short) (boxes[b + 3] + oy);
    }
}
