import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text table and the font that draws it. A text is a short[] whose shorts are character
 * codes (UTF-16 values), so no other encoding is needed. Drawing uses a MIDP system font. The table
 * comes from a UTF-8 resource with one line per text, "id<TAB>text", ids ascending; missing ids
 * become empty texts, and lines starting with '#' are comments. The class also reads the plain
 * integer tables of dialogs.txt and cutscenes.txt ("id value value ...").
 */
public final class TextFont {
    /**
     * One text per id. Never null: an id without a line in the resource holds an empty text.
     */
    public short[][] texts;
    public Font font;
    /**
     * Colour of the text; a negative value keeps the colour already set on the Graphics.
     */
    public int color = 0xFFFFFF;
    /**
     * Colour of the 1 px drop shadow drawn under the text; a negative value draws no shadow.
     */
    public int shadowColor = 0x000000;
    /**
     * Scratch buffer for Font.charsWidth and Graphics.drawChars, so drawing allocates nothing.
     */
    private static char[] buffer = new char[64];

    public TextFont(String resource) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        texts = parseTexts(readResource(resource));
    }

    /**
     * Height of one line in pixels.
     */
    public int height() {
        return font.getHeight();
    }

    /**
     * Width of the whole text in pixels.
     */
    public int width(short[] text) {
        if (text == null) {
            return 0;
        }
        return width(text, 0, text.length);
    }

    private int width(short[] text, int offset, int length) {
        fill(text, offset, length);
        return font.charsWidth(buffer, 0, length);
    }

    /**
     * Draws a text on one line. The anchor works as for Graphics.drawString (TOP, BASELINE, BOTTOM
     * with LEFT, HCENTER, RIGHT; 0 means TOP|LEFT), and VCENTER is also accepted. Returns the x just
     * past the right end of the text.
     */
    public int drawText(Graphics g, short[] text, int x, int y, int anchor) {
        if (text == null) {
            return x;
        }
        return drawPart(g, text, 0, text.length, x, y, anchor);
    }

    /**
     * Draws a text wrapped at spaces to lines of at most maxWidth pixels, each line placed
     * horizontally by anchor (LEFT, HCENTER or RIGHT) with its top at the running y. Returns the y
     * just below the last line.
     */
    public int drawWrapped(Graphics g, short[] text, int x, int y, int maxWidth, int anchor) {
        if (text == null) {
            return y;
        }
        int start = 0;
        int lineHeight = font.getHeight();
        while (true) {
            start = skipSpaces(text, start);
            if (start >= text.length) {
                return y;
            }
            int end = lineEnd(text, start, maxWidth);
            drawPart(g, text, start, end - start, x, y, (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT))
                    | Graphics.TOP);
            y += lineHeight;
            start = end;
        }
    }

    /**
     * Number of lines drawWrapped would use (at least 1).
     */
    public int countLines(short[] text, int maxWidth) {
        if (text == null) {
            return 1;
        }
        int lines = 0;
        int start = 0;
        while (true) {
            start = skipSpaces(text, start);
            if (start >= text.length) {
                return lines > 0 ? lines : 1;
            }
            start = lineEnd(text, start, maxWidth);
            lines++;
        }
    }

    private int drawPart(Graphics g, short[] text, int offset, int length, int x, int y, int anchor) {
        fill(text, offset, length);
        int w = font.charsWidth(buffer, 0, length);
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            left = x - w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            left = x - w;
        }
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        if ((anchor & Graphics.VCENTER) != 0) {
            // Text has no VCENTER anchor in MIDP, so it is turned into TOP here.
            y -= font.getHeight() / 2;
            vertical = Graphics.TOP;
        } else if (vertical == 0) {
            vertical = Graphics.TOP;
        }
        if (length > 0) {
            g.setFont(font);
            if (shadowColor >= 0) {
                g.setColor(shadowColor);
                g.drawChars(buffer, 0, length, left + 1, y + 1, vertical | Graphics.LEFT);
            }
            if (color >= 0) {
                g.setColor(color);
            }
            g.drawChars(buffer, 0, length, left, y, vertical | Graphics.LEFT);
        }
        return left + w;
    }

    /**
     * End (exclusive) of the line that starts at start: the last space break that fits, or as many
     * characters as fit (at least one) when a single word is too wide.
     */
    private int lineEnd(short[] text, int start, int maxWidth) {
        int end = start;
        int lastBreak = -1;
        while (end < text.length) {
            int next = end + 1;
            if (width(text, start, next - start) > maxWidth) {
                break;
            }
            end = next;
            if (end < text.length && text[end] == ' ') {
                lastBreak = end;
            }
        }
        if (end >= text.length) {
            return text.length;
        }
        if (lastBreak > start) {
            return lastBreak;
        }
        return end > start ? end : start + 1;
    }

    private static int skipSpaces(short[] text, int index) {
        while (index < text.length && text[index] == ' ') {
            index++;
        }
        return index;
    }

    private static void fill(short[] text, int offset, int length) {
        if (buffer.length < length) {
            buffer = new char[length + 16];
        }
        for (int i = 0; i < length; i++) {
            buffer[i] = (char) text[offset + i];
        }
    }

    /**
     * Joins two texts with one space between them. A null or empty part is left out with its space.
     */
    public static short[] join(short[] a, short[] b) {
        if (a == null) {
            a = new short[0];
        }
        if (b == null) {
            b = new short[0];
        }
        int gap = a.length > 0 && b.length > 0 ? 1 : 0;
        short[] result = new short[a.length + gap + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        if (gap != 0) {
            result[a.length] = ' ';
        }
        System.arraycopy(b, 0, result, a.length + gap, b.length);
        return result;
    }

    /**
     * Converts a String to the text encoding.
     */
    public static short[] toText(String s) {
        short[] result = new short[s.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (short) s.charAt(i);
        }
        return result;
    }

    /**
     * Reads a table of the form "id value value ..." (one line per entry, values separated by spaces
     * or tabs, '#' lines are comments) and returns the values of each line indexed by its id, null
     * where no line has that id. Used for dialogs.txt (the text ids of each dialog's lines) and
     * cutscenes.txt.
     */
    public static int[][] loadDialogs(String resource) {
        String data = readResource(resource);
        Vector rows = new Vector();
        int maxId = -1;
        int pos = 0;
        while (data != null && pos < data.length()) {
            int end = data.indexOf('\n', pos);
            if (end < 0) {
                end = data.length();
            }
            String line = data.substring(pos, end).trim();
            pos = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int[] values = parseInts(line);
            if (values.length == 0 || values[0] < 0) {
                continue;
            }
            rows.addElement(values);
            if (values[0] > maxId) {
                maxId = values[0];
            }
        }
        int[][] table = new int[maxId + 1][];
        for (int i = 0; i < rows.size(); i++) {
            int[] values = (int[]) rows.elementAt(i);
            int[] row = new int[values.length - 1];
            System.arraycopy(values, 1, row, 0, row.length);
            table[values[0]] = row;
        }
        return table;
    }

    /**
     * The integers of a line separated by spaces or tabs. Parsing stops at the first token that is
     * not a number.
     */
    static int[] parseInts(String line) {
        int[] values = new int[8];
        int count = 0;
        int pos = 0;
        int length = line.length();
        while (pos < length) {
            while (pos < length && (line.charAt(pos) == ' ' || line.charAt(pos) == '\t')) {
                pos++;
            }
            int start = pos;
            while (pos < length && line.charAt(pos) != ' ' && line.charAt(pos) != '\t') {
                pos++;
            }
            if (pos == start) {
                break;
            }
            int value;
            try {
                value = Integer.parseInt(line.substring(start, pos));
            } catch (NumberFormatException e) {
                break;
            }
            if (count == values.length) {
                int[] grown = new int[count * 2];
                System.arraycopy(values, 0, grown, 0, count);
                values = grown;
            }
            values[count++] = value;
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    private static short[][] parseTexts(String data) {
        Vector ids = new Vector();
        Vector lines = new Vector();
        int maxId = -1;
        int pos = 0;
        while (data != null && pos < data.length()) {
            int end = data.indexOf('\n', pos);
            if (end < 0) {
                end = data.length();
            }
            int lineEnd = end;
            if (lineEnd > pos && data.charAt(lineEnd - 1) == '\r') {
                lineEnd--;
            }
            String line = data.substring(pos, lineEnd);
            pos = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int tab = line.indexOf('\t');
            String idPart = tab < 0 ? line : line.substring(0, tab);
            int id;
            try {
                id = Integer.parseInt(idPart.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (id < 0) {
                continue;
            }
            ids.addElement(new Integer(id));
            lines.addElement(tab < 0 ? "" : line.substring(tab + 1));
            if (id > maxId) {
                maxId = id;
            }
        }
        short[][] table = new short[maxId + 1][];
        for (int i = 0; i < ids.size(); i++) {
            table[((Integer) ids.elementAt(i)).intValue()] = toText((String) lines.elementAt(i));
        }
        short[] empty = new short[0];
        for (int i = 0; i < table.length; i++) {
            if (table[i] == null) {
                table[i] = empty;
            }
        }
        return table;
    }

    /**
     * The whole resource as a String decoded from UTF-8, without a leading byte order mark, or null
     * when it is missing or unreadable.
     */
    static String readResource(String resource) {
        InputStream in = null;
        try {
            in = TextFont.class.getResourceAsStream(resource);
            if (in == null) {
                return null;
            }
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer sb = new StringBuffer();
            char[] chunk = new char[512];
            int n;
            while ((n = reader.read(chunk, 0, chunk.length)) != -1) {
                sb.append(chunk, 0, n);
            }
            if (sb.length() > 0 && sb.charAt(0) == '\uFEFF') {
                sb.deleteCharAt(0);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // Nothing to do.
                }
            }
        }
    }
}
