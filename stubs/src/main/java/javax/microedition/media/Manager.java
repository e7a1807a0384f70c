/*
 * Stand-in for JSR-135's javax.microedition.media.Manager that DECODES NOTHING.
 * It goes on the emulator's classpath ahead of MicroEmulator 2.0.4's jar, whose
 * Manager makes no player for video, RTSP or the media segments. Its players
 * play silence and show no picture: createPlayer(InputStream, type) reads the
 * stream in full and "plays" it for as long as its bytes last at the type's
 * nominal bit rate (a WAV's own byte rate); createPlayer(locator) plays for the
 * locator's "duration=<seconds>" parameter, or until stopped when it has none.
 * Each player moves through the real states, reports STARTED, a media time that
 * rises with the clock, END_OF_MEDIA (then PREFETCHED) at its end, and has a
 * VolumeControl, and a VideoControl for video types.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    /** The content types of the media segments and streams the server sends. */
    private static final String[] CONTENT_TYPES = { "audio/amr", "audio/aac", "video/3gpp", "audio/x-wav",
            "audio/basic", "audio/mpeg", "audio/midi" };

    /** Nominal bytes per second of each content type above (AMR 12.2 kbit/s, AAC 64, 3GPP 128). */
    private static final int[] BYTE_RATES = { 1600, 8000, 16000, 16000, 8000, 16000, 1000 };

    private static final String[] PROTOCOLS = { "rtsp", "http", "https", "file" };

    private static final PCTone pcTone = new PCTone();

    /**
     * The protocol argument is ignored and the same seven types always come back, whereas JSR-135
     * returns the types for the given protocol, or all of them for null.
     */
    public static String[] getSupportedContentTypes(String protocol) {
        return (String[]) CONTENT_TYPES.clone();
    }

    /**
     * The contentType argument is ignored, whereas JSR-135 returns only the protocols for that
     * type.
     */
    public static String[] getSupportedProtocols(String contentType) {
        return (String[]) PROTOCOLS.clone();
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        int colon = locator.indexOf(':');
        String protocol = colon > 0 ? locator.substring(0, colon).toLowerCase() : "";
        int i = PROTOCOLS.length - 1;
        while (i >= 0 && !PROTOCOLS[i].equals(protocol)) {
            i--;
        }
        if (i < 0) {
            throw new MediaException("unsupported locator " + locator);
        }
        long duration = Player.TIME_UNKNOWN;
        int d = locator.indexOf("duration=");
        if (d >= 0) {
            int end = d + 9;
            while (end < locator.length() && Character.isDigit(locator.charAt(end))) {
                end++;
            }
            if (end > d + 9) {
                duration = Long.parseLong(locator.substring(d + 9, end)) * 1000000L;
            }
        }
        String type = locator.indexOf(".amr") > 0 ? "audio/amr" : locator.indexOf(".aac") > 0 ? "audio/aac" : "video/3gpp";
        return register(new SilentPlayer(type, duration));
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        // A null or unlisted type throws MediaException here, while in JSR-135 a null type makes
        // the player try to work the type out itself.
        int i = CONTENT_TYPES.length - 1;
        while (i >= 0 && !CONTENT_TYPES[i].equals(type)) {
            i--;
        }
        if (i < 0) {
            throw new MediaException("unsupported content type " + type);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        byte[] data = out.toByteArray();
        long rate = BYTE_RATES[i];
        if ("audio/x-wav".equals(type) && data.length >= 44) {
            // RIFF header: byte rate at offset 28 (little-endian)
            long wavRate = (data[28] & 0xff) | (data[29] & 0xff) << 8 | (data[30] & 0xff) << 16 | (data[31] & 0xffL) << 24;
            if (wavRate > 0) {
                rate = wavRate;
            }
        }
        return register(new SilentPlayer(type, data.length * 1000000L / rate));
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }

    private static Player register(Player player) {
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /** A player that plays nothing for its duration; its own thread keeps the clock and sends the events. */
    private static final class SilentPlayer implements Player, VolumeControl, VideoControl, Runnable {
        private final String type;
        private final long duration;
        private final Vector listeners = new Vector();
        private final Vector events = new Vector();
        private int state = UNREALIZED;
        private long baseTime;
        private long startedAt;
        private int loopCount = 1;
        private int loopsLeft;
        private int level = 100;
        private boolean muted;

        SilentPlayer(String type, long duration) {
            this.type = type;
            this.duration = duration;
            Thread thread = new Thread(this, "SilentPlayer " + type);
            thread.setDaemon(true);
            thread.start();
        }

        public synchronized void realize() throws MediaException {
            checkOpen();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() throws MediaException {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() throws MediaException {
            prefetch();
            if (state == STARTED) {
                return;
            }
            if (duration != TIME_UNKNOWN && baseTime >= duration) {
                baseTime = 0;
            }
            loopsLeft = loopCount;
            startedAt = System.currentTimeMillis();
            state = STARTED;
            post(PlayerListener.STARTED, new Long(baseTime));
        }

        public synchronized void stop() throws MediaException {
            checkOpen();
            if (state == STARTED) {
                baseTime = getMediaTime();
                state = PREFETCHED;
                post(PlayerListener.STOPPED, new Long(baseTime));
            }
        }

        public synchronized void deallocate() {
            checkOpen();
            if (state == STARTED) {
                baseTime = getMediaTime();
                post(PlayerListener.STOPPED, new Long(baseTime));
            }
            if (state > REALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                state = CLOSED;
                post(PlayerListener.CLOSED, null);
                MIDletBridge.removeMediaPlayer(this);
            }
        }

        public synchronized long setMediaTime(long now) throws MediaException {
            if (state == UNREALIZED || state == CLOSED) {
                throw new IllegalStateException();
            }
            baseTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
            startedAt = System.currentTimeMillis();
            notifyAll();
            return baseTime;
        }

        /**
         * A closed player gives TIME_UNKNOWN here; JSR-135 throws IllegalStateException in the
         * CLOSED state.
         */
        public synchronized long getMediaTime() {
            if (state == CLOSED) {
                return TIME_UNKNOWN;
            }
            long t = baseTime;
            if (state == STARTED) {
                t += (System.currentTimeMillis() - startedAt) * 1000L;
            }
            return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
        }

        public synchronized int getState() {
            return state;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * No state check: JSR-135 throws IllegalStateException when the player is UNREALIZED or
         * CLOSED, this stub returns the type anyway.
         */
        public String getContentType() {
            return type;
        }

        public synchronized void setLoopCount(int count) {
            // A started player gets IllegalArgumentException here, while JSR-135 throws
            // IllegalStateException in the STARTED state and keeps IllegalArgumentException for a
            // count of 0.
            if (count == 0 || state == STARTED) {
                throw new IllegalArgumentException();
            }
            loopCount = count;
        }

        public void addPlayerListener(PlayerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        public Control[] getControls() {
            return new Control[] { this };
        }

        public Control getControl(String name) {
            if (name.endsWith("VolumeControl") || name.endsWith("VideoControl") && type.startsWith("video/")) {
                return this;
            }
            return null;
        }

        public synchronized void setMute(boolean mute) {
            if (mute != muted) {
                muted = mute;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
        }

        public synchronized boolean isMuted() {
            return muted;
        }

        public synchronized int setLevel(int value) {
            value = Math.max(0, Math.min(100, value));
            if (value != level) {
                level = value;
                post(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        public synchronized int getLevel() {
            return level;
        }

        /**
         * Always null, so no displayable Item is given for USE_GUI_PRIMITIVE as JSR-135 does; the
         * display setters below do nothing.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int width, int height) throws MediaException {
        }

        public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException {
        }

        public void setVisible(boolean visible) {
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }

        private void post(String event, Object data) {
            events.addElement(new Object[] { event, data });
            notifyAll();
        }

        /** Ends each loop at the duration and hands the events to the listeners in order. */
        public void run() {
            while (true) {
                Object[] event;
                synchronized (this) {
                    while (events.isEmpty()) {
                        if (state == CLOSED) {
                            return;
                        }
                        long left = state == STARTED && duration != TIME_UNKNOWN ? (duration - getMediaTime()) / 1000 : 0;
                        if (state == STARTED && duration != TIME_UNKNOWN && left <= 0) {
                            if (--loopsLeft != 0) {
                                baseTime = 0;
                                startedAt = System.currentTimeMillis();
                                continue;
                            }
                            baseTime = duration;
                            state = PREFETCHED;
                            post(PlayerListener.END_OF_MEDIA, new Long(duration));
                        } else {
                            try {
                                wait(left);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                    event = (Object[]) events.elementAt(0);
                    events.removeElementAt(0);
                }
                for (int i = 0; i < listeners.size(); i++) {
                    ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, (String) event[0], event[1]);
                }
            }
        }
    }
}
