import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Voice and effect clips plus one looping music track, played with the MIDP media API.
 * <p>
 * Clip id n is read from /sounds/c&lt;n&gt;.wav and track n from /sounds/m&lt;n&gt;.wav. No real sound
 * ships yet, so every clip id and every track id falls back to the one silent placeholder
 * /sounds/silence.wav (0.3 s, 8 kHz mono 8-bit). Real sounds can be dropped in under those names.
 * <p>
 * Nothing here may stop the game: without a sound card Java Sound opens no line, so every failure
 * is caught and only ends the clip, and update() ends a clip that never reports its end after its
 * length plus a margin.
 */
public final class SoundPlayer implements PlayerListener {
    /**
     * True from play() until the last clip of the range has ended.
     */
    public static boolean playing;
    /**
     * False mutes everything: clips then end on the next update() and no music starts.
     */
    public static boolean enabled = true;
    /**
     * The track last requested, -1 for none. It is restarted by setEnabled(true).
     */
    public static int currentTrack = -1;
    /**
     * Ticks per second of the engine, used to turn clip lengths into ticks.
     */
    private static final int TICKS_PER_SECOND = 15;
    /**
     * Extra ticks a clip may run past its length before update() ends it.
     */
    private static final int MARGIN_TICKS = 8;
    private static final String SILENCE = "/sounds/silence.wav";
    private static final SoundPlayer listener = new SoundPlayer();
    private static byte[] silence;
    private static Player clipPlayer;
    private static Player musicPlayer;
    /**
     * Set by the listener (a media thread) when the current clip ends; guarded by listener.
     */
    private static boolean clipEnded;
    private static int clipId;
    private static int lastClip;
    private static int clipTimer;

    private SoundPlayer() {
    }

    /**
     * Plays clips first..last in turn. Channel 1 is the voice/effect channel; there is only one
     * clip channel, so a new call replaces whatever is playing. playing is true when this returns.
     */
    public static void play(int channel, int first, int last) {
        stopClip();
        if (last < first) {
            last = first;
        }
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
        if (playing) {
            boolean ended;
            synchronized (listener) {
                ended = clipEnded;
            }
            clipTimer--;
            if (ended || clipTimer <= 0) {
                stopClip();
                if (clipId < lastClip) {
                    clipId++;
                    startClip();
                } else {
                    playing = false;
                }
            }
        }
        if (InputFlags.pendingTrack >= 0) {
            int track = InputFlags.pendingTrack;
            InputFlags.pendingTrack = -1;
            playMusic(track);
        }
    }

    /**
     * Starts a looping music track, replacing the current one. A negative id only stops the music.
     */
    public static void playMusic(int track) {
        stopMusic();
        currentTrack = track;
        if (track < 0 || !enabled) {
            return;
        }
        Player p = null;
        try {
            byte[] data = load("/sounds/m" + track + ".wav");
            p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            if (p == null) {
                return;
            }
            p.realize();
            p.prefetch();
            p.setLoopCount(-1);
            musicPlayer = p;
            p.start();
        } catch (Throwable t) {
            musicPlayer = null;
            close(p);
        }
    }

    /**
     * Stops the music; currentTrack is kept so that it can be restarted.
     */
    public static void stopMusic() {
        Player p = musicPlayer;
        musicPlayer = null;
        close(p);
    }

    /**
     * Stops every sound and ends playing. For the engine's pause (hideNotify) and exit.
     */
    public static void stopAll() {
        stopClip();
        playing = false;
        stopMusic();
    }

    /**
     * Sound option. Turning it off stops everything; turning it on restarts the current track.
     */
    public static void setEnabled(boolean on) {
        enabled = on;
        if (on) {
            playMusic(currentTrack);
        } else {
            int track = currentTrack;
            stopAll();
            currentTrack = track;
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        if (PlayerListener.END_OF_MEDIA.equals(event) || PlayerListener.ERROR.equals(event)
                || PlayerListener.CLOSED.equals(event) || PlayerListener.DEVICE_UNAVAILABLE.equals(event)) {
            synchronized (listener) {
                if (player == clipPlayer) {
                    clipEnded = true;
                }
            }
        }
    }

    private static void startClip() {
        byte[] data = load("/sounds/c" + clipId + ".wav");
        clipTimer = lengthInTicks(data) + MARGIN_TICKS;
        synchronized (listener) {
            clipEnded = !enabled;
        }
        if (!enabled) {
            return;
        }
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            if (p == null) {
                endClip();
                return;
            }
            synchronized (listener) {
                clipPlayer = p;
            }
            p.addPlayerListener(listener);
            p.realize();
            p.prefetch();
            p.start();
        } catch (Throwable t) {
            // No sound device, a bad file or anything else: the clip simply counts as ended.
            endClip();
            close(p);
        }
    }

    private static void endClip() {
        synchronized (listener) {
            clipPlayer = null;
            clipEnded = true;
        }
    }

    private static void stopClip() {
        Player p;
        synchronized (listener) {
            p = clipPlayer;
            clipPlayer = null;
        }
        close(p);
    }

    private static void close(Player p) {
        if (p == null) {
            return;
        }
        try {
            p.stop();
        } catch (Throwable t) {
            // Already stopped or never started.
        }
        try {
            p.close();
        } catch (Throwable t) {
            // Already closed.
        }
    }

    /**
     * Length of a PCM WAV file in ticks, rounded up, from its byte rate (header offset 28) and the
     * bytes after a 44-byte header.
     */
    private static int lengthInTicks(byte[] data) {
        if (data == null || data.length <= 44) {
            return 1;
        }
        int byteRate = (data[28] & 0xFF) | (data[29] & 0xFF) << 8 | (data[30] & 0xFF) << 16 | (data[31] & 0xFF) << 24;
        if (byteRate <= 0) {
            byteRate = 8000;
        }
        return (int) (((long) (data.length - 44) * TICKS_PER_SECOND + byteRate - 1) / byteRate);
    }

    /**
     * The bytes of a sound resource, or of the silent placeholder when it does not exist.
     */
    private static byte[] load(String resource) {
        byte[] data = readAll(resource);
        if (data != null) {
            return data;
        }
        if (silence == null) {
            silence = readAll(SILENCE);
            if (silence == null) {
                silence = new byte[0];
            }
        }
        return silence;
    }

    private static byte[] readAll(String resource) {
        InputStream in = null;
        try {
            in = SoundPlayer.class.getResourceAsStream(resource);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk, 0, chunk.length)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (Throwable t) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    // Nothing to do.
                }
            }
        }
    }
}
