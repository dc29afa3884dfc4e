import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Integer maths, rectangles, bit arrays and the save record.
 */
public final class MathUtil {
    private static final Random rng = new Random();
    /**
     * sin of 0..90 degrees, scaled by 256.
     */
    private static final short[] SIN = {0, 4, 9, 13, 18, 22, 27, 31, 36, 40, 44, 49, 53, 58, 62, 66, 71, 75, 79, 83,
            88, 92, 96, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 139, 143, 147, 150, 154, 158, 161, 165, 168,
            171, 175, 178, 181, 184, 187, 190, 193, 196, 199, 202, 204, 207, 210, 212, 215, 217, 219, 222, 224, 226,
            228, 230, 232, 234, 236, 237, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 252, 253, 254, 254,
            255, 255, 255, 256, 256, 256, 256};

    /**
     * A whole number from min to max, both included.
     */
    public static int random(int min, int max) {
        return min + rng.nextInt(max - min + 1);
    }

    public static int abs(int v) {
        return v < 0 ? -v : v;
    }

    /**
     * Rectangles are [left, top, right, bottom]; an empty or missing one meets nothing.
     */
    public static boolean intersects(short[] a, short[] b) {
        if (a == null || b == null || a[0] == a[2] || a[1] == a[3] || b[0] == b[2] || b[1] == b[3]) {
            return false;
        }
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static boolean contains(int x, int y, short[] r) {
        return x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    public static boolean isBitSet(byte[] bits, int index) {
        return index >= 0 && index >> 3 < bits.length && (bits[index >> 3] & 1 << (index & 7)) != 0;
    }

    public static void setBit(byte[] bits, int index, boolean value) {
        if (index < 0 || index >> 3 >= bits.length) {
            return;
        }
        if (value) {
            bits[index >> 3] |= 1 << (index & 7);
        } else {
            bits[index >> 3] &= ~(1 << (index & 7));
        }
    }

    /**
     * Degrees, 0 = right and 90 = down.
     */
    public static int sin(int deg) {
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return SIN[deg];
        }
        if (deg <= 180) {
            return SIN[180 - deg];
        }
        if (deg <= 270) {
            return -SIN[deg - 180];
        }
        return -SIN[360 - deg];
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }

    /**
     * The heading of (dx, dy) in degrees 0..359, 0 = right and 90 = down.
     */
    public static int angleOf(int dx, int dy) {
        int ax = abs(dx);
        int ay = abs(dy);
        // The first-quadrant angle is found from the sine table by the ratio of the sides.
        int a = 0;
        if (ax == 0) {
            a = 90;
        } else if (ay != 0) {
            int s = (ay << 16) / distance(ax << 8, ay << 8);
            while (a < 90 && SIN[a] < s) {
                a++;
            }
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        return a % 360;
    }

    /**
     * The length of (dx, dy), in the same units.
     */
    public static int distance(int dx, int dy) {
        long sq = (long) dx * dx + (long) dy * dy;
        long r = (long) Math.sqrt(sq);
        return (int) r;
    }

    public static boolean isNear(int x1, int y1, int x2, int y2, int range) {
        return distance(x2 - x1, y2 - y1) <= range;
    }

    /**
     * Writes the game's progress to the record store of that name.
     */
    public static void save(String name) {
        try {
            byte[] data = GameCanvas.saveData();
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // The game goes on without a save.
        }
    }

    /**
     * The stored record of that name, or null.
     */
    public static byte[] load(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
