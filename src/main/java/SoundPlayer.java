import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Voice and effect clips (/sounds/c<n>.wav) plus one looping music track (/sounds/m<n>.wav); a
 * missing file plays /sounds/silence.wav. Nothing here may stop the game: every failure is caught
 * and ends the clip, and a clip that never reports its end is ended after its length plus a margin.
 */
public final class SoundPlayer implements PlayerListener {
    /**
     * True from play() until the last clip of the range has ended.
     */
    public static boolean playing;
    private static final SoundPlayer listener = new SoundPlayer();
    private static Player clipPlayer;
    private static Player musicPlayer;
    /**
     * The last player that reported its end; set by the listener on a media thread.
     */
    private static Player endedPlayer;
    private static int clipId;
    private static int lastClip;
    private static int clipTimer;

    /**
     * Plays clips first..last in turn. There is only one clip channel, so a new call replaces
     * whatever is playing.
     */
    public static void play(int channel, int first, int last) {
        clipId = first;
        lastClip = last;
        playing = true;
        startClip();
    }

    /**
     * Called by the engine once per tick. Moves on to the next clip when the current one has ended
     * (or has run too long), and starts the music track requested in InputFlags.pendingTrack.
     */
    public static void update() {
        if (playing && (clipPlayer == null || clipPlayer == endedPlayer || --clipTimer <= 0)) {
            if (clipId < lastClip) {
                clipId++;
                startClip();
            } else {
                close(clipPlayer);
                clipPlayer = null;
                playing = false;
            }
        }
        if (InputFlags.pendingTrack >= 0) {
            close(musicPlayer);
            musicPlayer = open(load("/sounds/m" + InputFlags.pendingTrack + ".wav"), -1);
            InputFlags.pendingTrack = -1;
        }
    }

    @Override
    public void playerUpdate(Player player, String event, Object eventData) {
        if (END_OF_MEDIA.equals(event) || ERROR.equals(event)) {
            endedPlayer = player;
        }
    }

    private static void startClip() {
        close(clipPlayer);
        byte[] data = load("/sounds/c" + clipId + ".wav");
        // Ticks (15 a second) the clip may run: its length from the byte rate at offset 28 of the
        // 44-byte WAV header, plus a margin.
        int byteRate = data.length > 44 ? (data[28] & 0xFF) | (data[29] & 0xFF) << 8 | (data[30] & 0xFF) << 16 : 0;
        clipTimer = (byteRate > 0 ? (data.length - 44) * 15 / byteRate : 0) + 9;
        clipPlayer = open(data, 1);
    }

    /**
     * A started player of WAV data, or null when it cannot play.
     */
    private static Player open(byte[] data, int loops) {
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            p.addPlayerListener(listener);
            p.setLoopCount(loops);
            p.start();
            return p;
        } catch (Throwable t) {
            // No sound device, a bad file or anything else.
            close(p);
            return null;
        }
    }

    private static void close(Player p) {
        try {
            p.close();
        } catch (Throwable t) {
            // Null, or already closed.
        }
    }

    /**
     * The bytes of a sound resource, or of the silent placeholder when it does not exist.
     */
    private static byte[] load(String resource) {
        byte[] data = TextFont.readBytes(resource);
        return data != null ? data : TextFont.readBytes("/sounds/silence.wav");
    }
}
