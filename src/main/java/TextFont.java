import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text table and the font that draws it, white with a black shadow. A text is a short[]
 * of UTF-16 character codes. The table resource is UTF-8, one "id<TAB>text" line per text.
 */
public final class TextFont {
    /**
     * One text per id. Never null: an id without a line in the resource holds an empty text.
     */
    public short[][] texts;
    public Font font;
    /**
     * Scratch buffer for Font.charsWidth and Graphics.drawChars, so drawing allocates nothing.
     */
    private static char[] buffer = new char[64];

    public TextFont(String resource) {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        String[] lines = lines(resource);
        texts = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int tab = line == null ? -1 : line.indexOf('\t');
            texts[i] = new short[tab < 0 ? 0 : line.length() - tab - 1];
            for (int k = 0; k < texts[i].length; k++) {
                texts[i][k] = (short) line.charAt(tab + 1 + k);
            }
        }
    }

    /**
     * Draws a text on one line with its top at y, placed by the LEFT, HCENTER or RIGHT bit of anchor.
     * Returns the x just past the right end of the text.
     */
    public int drawText(Graphics g, short[] text, int x, int y, int anchor) {
        int length = text.length;
        if (buffer.length < length) {
            buffer = new char[length];
        }
        for (int i = 0; i < length; i++) {
            buffer[i] = (char) text[i];
        }
        int w = font.charsWidth(buffer, 0, length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        g.setFont(font);
        g.setColor(0x000000);
        g.drawChars(buffer, 0, length, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFFFF);
        g.drawChars(buffer, 0, length, x, y, Graphics.TOP | Graphics.LEFT);
        return x + w;
    }

    /**
     * Joins two texts with one space between them.
     */
    public static short[] join(short[] a, short[] b) {
        short[] result = new short[a.length + 1 + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        result[a.length] = ' ';
        System.arraycopy(b, 0, result, a.length + 1, b.length);
        return result;
    }

    /**
     * Reads a table of "id value value ..." lines (dialogs.txt, cutscenes.txt) as the values of
     * each line at its id, null where no line has that id.
     */
    public static int[][] loadDialogs(String resource) {
        String[] lines = lines(resource);
        int[][] table = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                int[] values = parseInts(lines[i]);
                table[i] = new int[values.length - 1];
                System.arraycopy(values, 1, table[i], 0, table[i].length);
            }
        }
        return table;
    }

    /**
     * The lines of a resource that start with an id >= 0, each at its id; other lines, such
     * as '#' comments, are skipped.
     */
    private static String[] lines(String resource) {
        String[] lines = readLines(resource);
        String[] table = new String[0];
        for (int i = 0; i < lines.length; i++) {
            int[] values = parseInts(lines[i]);
            if (values.length > 0 && values[0] >= 0) {
                if (values[0] >= table.length) {
                    String[] grown = new String[values[0] + 1];
                    System.arraycopy(table, 0, grown, 0, table.length);
                    table = grown;
                }
                table[values[0]] = lines[i];
            }
        }
        return table;
    }

    /**
     * The lines of a resource, as written (a label's trailing space is kept); none when it is
     * missing.
     */
    static String[] readLines(String resource) {
        String data = readResource(resource);
        Vector lines = new Vector();
        int pos = 0;
        while (data != null && pos < data.length()) {
            int end = data.indexOf('\n', pos);
            if (end < 0) {
                end = data.length();
            }
            lines.addElement(data.substring(pos, end));
            pos = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The integers of a line separated by white space. Parsing stops at the first token that is
     * not a number.
     */
    static int[] parseInts(String line) {
        return parseInts(line, 10);
    }

    static int[] parseInts(String line, int radix) {
        int length = line.length();
        int[] values = new int[length / 2 + 1];
        int count = 0;
        int pos = 0;
        while (true) {
            while (pos < length && line.charAt(pos) <= ' ') {
                pos++;
            }
            int start = pos;
            while (pos < length && line.charAt(pos) > ' ') {
                pos++;
            }
            if (pos == start) {
                break;
            }
            try {
                values[count] = Integer.parseInt(line.substring(start, pos), radix);
            } catch (NumberFormatException e) {
                break;
            }
            count++;
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    /**
     * The whole resource as a String decoded from UTF-8, or null when it is missing or unreadable.
     */
    private static String readResource(String resource) {
        byte[] data = readBytes(resource);
        try {
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bytes of a resource, or null when it is missing or unreadable.
     */
    static byte[] readBytes(String resource) {
        InputStream in = TextFont.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk, 0, chunk.length)) != -1) {
                out.write(chunk, 0, n);
            }
            in.close();
        } catch (Exception e) {
            return null;
        }
        return out.toByteArray();
    }
}
