/*
 * Runs MIDP media Players on a dedicated worker thread that is driven by requests from other
 * threads. Public methods set flags, queue open requests or internal events under the object's
 * monitor, and then call notify. The run loop sleeps for a timeout that depends on its state,
 * chooses one action while holding the lock, and does the player work after releasing it. Opening
 * a source runs a string of one-letter codes through executeMicrocode, which builds a
 * pendingPlayer, prepares and starts it, and promotes it to activePlayer. Codes that must wait
 * save the rest of the string in microcode, and a later ACTION_CONTINUE picks it up. State
 * changes, errors and volume changes go out through overridable hooks, which do nothing here.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Player events reach playerUpdate because code 's' registers this object as a listener on each
 * player it starts. startPlayback must be called before any queued work is done.
 */
public class VideoPlayer extends Thread implements PlayerListener {

    // actions chosen by the worker thread
    private static final int ACTION_CONTINUE = 0;
    private static final int ACTION_OPEN_REQUEST = 1;
    private static final int ACTION_PAUSE_PLAYER = 2;
    private static final int ACTION_RESUME_PLAYER = 3;
    private static final int ACTION_HANDLE_EVENTS = 4;
    private static final int ACTION_STOP_PLAYER = 5;
    private static final int ACTION_CHECK_BUFFERING = 6;
    /**
     * This is the default action on every loop pass: no player call is made, and only the
     * state-change reporting at the end of the loop runs.
     */
    private static final int ACTION_NONE = 7;

    // player states
    private static final int STATE_IDLE = 0;
    /**
     * The player was STARTED and has been stopped by a pause, so lifting the pause restarts that
     * same player.
     */
    private static final int STATE_PLAYER_PAUSED = 1;
    /**
     * The pause was taken while no started player existed, so lifting it only restores lastState
     * and does not start anything.
     */
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;
    /**
     * Entered through code 'w' while an old player is still active; the loop polls until less than
     * one second of that player's media is left, then continues the saved codes.
     */
    private static final int STATE_WAIT_NEAR_END = 4;
    /**
     * Entered through code 'e'; the loop continues the saved codes once the active player reports
     * PREFETCHED, which it does after a stop, or once no active player remains.
     */
    private static final int STATE_WAIT_STOP = 5;
    /**
     * Entered through code 'b', which hands the rest of the codes to display.callSerially; while
     * in this state the loop takes no action and only polls once a second.
     */
    private static final int STATE_CONNECTING = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_PLAYING_ERROR = 8;
    /**
     * Entered through code ','; the loop sleeps 200 ms and then continues the saved codes.
     */
    private static final int STATE_DELAY = 9;
    /**
     * Entered when a playing state finds its active player no longer STARTED; the player is
     * resumed only if a device-available event arrives within RESUME_TIMEOUT, otherwise the state
     * becomes STATE_ERROR.
     */
    private static final int STATE_RESUMING = 10;

    /**
     * Source kinds carried in each queued request. SRC_NONE is used when executeMicrocode gets no
     * request, and in that case code 'n' creates no player.
     */
    private static final int SRC_STREAM = 1;
    private static final int SRC_URL = 2;
    private static final int SRC_NONE = 3;

    /**
     * Value in milliseconds. For example, a bufferStartTime of 10000 gives a resume deadline of
     * 13000.
     */
    private static final long RESUME_TIMEOUT = 3000;

    /**
     * Each character is one instruction for executeMicrocode, and the string is copied into
     * microcode on every ACTION_OPEN_REQUEST. Traced through the switch: create a pending player,
     * realize it, wait near the end of an active one, stop, deallocate and close the active one,
     * prefetch, set up direct video, size, place, start and show.
     */
    private static String defaultMicrocode = "nrwxdcpizlsv";

    private static final String MICROCODE_END = "";

    /**
     * These names are compared with the event strings that players deliver to playerUpdate.
     */
    private static final String EVENT_ERROR = "error";
    private static final String EVENT_STARTED = "started";
    private static final String EVENT_STOPPED = "stopped";
    private static final String EVENT_SIZE_CHANGED = "sizeChanged";
    private static final String EVENT_DEVICE_UNAVAILABLE = "deviceUnavailable";
    private static final String EVENT_DEVICE_AVAILABLE = "deviceAvailable";
    private static final String EVENT_END_OF_MEDIA = "endOfMedia";
    private static final String EVENT_VOLUME_CHANGED = "volumeChanged";
    /**
     * These types are posted internally by setFullScreen, setMuted, getMediaTime and setVolume, so
     * that the player calls they lead to happen on the worker thread.
     */
    private static final String EVENT_CHANGE_FULLSCREEN = "com.mobitv.SET_FULLSCREEN";
    private static final String EVENT_SET_MUTE = "com.mobitv.SET_MUTE";
    private static final String EVENT_GET_TIME = "com.mobitv.GET_TIME";
    private static final String EVENT_CHANGE_VOLUME = "com.mobitv.CHANGE_VOLUME";

    /**
     * Status strings passed to onStateChanged when the media clock stalls or moves again.
     */
    private static final String EVENT_BUFFERING_STARTED = "BUFFERING_STARTED";
    private static final String EVENT_BUFFERING_ENDED = "BUFFERING_ENDED";

    /**
     * Values of the status argument of onStateChanged.
     */
    private static final String ERROR = "ERROR";
    private static final String END_OF_MEDIA = "END_OF_MEDIA";
    private static final String PAUSED = "PAUSED";
    private static final String STARTED = "STARTED";
    private static final String RESUME_FAILED = "RESUME_FAILED";
    private static final String MEDIA_STARTED = "MEDIA STARTED";

    /**
     * Target label given to onError when switching to or from full screen throws.
     */
    private static final String PLAYER_SET_FULLSCREEN = "PLAYER_SET_FULLSCREEN";

    private static final String MEDIA_EXT_3GP = ".3gp";
    private static final String VT_AAC = "audio/aac";
    private static final String VT_AAC_ALT = "audio/mp4a-latm";
    private static final String VT_3GP_MP4 = "video/3gpp";
    private static final String VT_3GP_ALT = "video/3gp";
    private static final String VT_MP4V = "video/mp4";
    private static final String VT_MP4V_ALT = "video/mp4v-es";
    private static final String VT_MP4V_ALT2 = "video/h263";
    private static final String VT_WAV = "audio/wav";
    private static final String VT_WAV_ALT = "audio/x-wav";
    /**
     * appendExtension leaves a URL that already ends with one of these unchanged; otherwise it
     * adds the first one as a query parameter.
     */
    private static String mediaExtensions[] = { MEDIA_EXT_3GP, ".3g2" };
    /**
     * enqueue inserts at index 0 and pop takes the last element, so requests are served oldest
     * first.
     */
    private Stack pendingRequests = new Stack();
    /**
     * postEvent appends here. run swaps this stack with otherEvents under the lock and walks the
     * events from index 0, which keeps them in arrival order.
     */
    private Stack pendingEvents = new Stack();
    private Canvas canvas;
    private Display display;
    /**
     * The player being built by the current codes. It becomes activePlayer only when
     * executeMicrocode reaches the end of the codes.
     */
    private Player pendingPlayer;
    private Player activePlayer;
    /**
     * Holds the codes still to be run. It is set to the default on each open, cut to the remaining
     * tail by waiting codes, and extended with "lzvC" when showVideo asks for a resume.
     */
    private String microcode = MICROCODE_END;
    /**
     * Written by run while it holds the lock, so synchronized getters such as isPlaying and
     * getMediaTime read a consistent value.
     */
    protected int state;

    /**
     * When true, the next loop pass adopts state as it stands instead of the worker's newState,
     * and then clears this flag.
     */
    protected boolean restoreState;
    /**
     * Set by other threads and read and cleared only inside run's synchronized block.
     * stopRequested wins over every other request.
     */
    private boolean stopRequested;
    private boolean pauseRequested;
    private boolean resumeRequested = false;
    protected boolean seekable = false;
    protected boolean keepMediaTime = false;
    /**
     * Holds -1 (Player.TIME_UNKNOWN) until saveMediaTime records a time, and only increases while
     * keepMediaTime is true. Code 'T' seeks a new player to it.
     */
    protected long savedMediaTime = -1;
    /**
     * When true, getVideoControl returns null, so every video code is skipped.
     */
    protected boolean noVideo;
    /**
     * These are volatile because they are written from other threads: started from the player's
     * callback thread, visible by code 'v', and exitRequested by terminate.
     */
    private volatile boolean exitRequested;
    private volatile boolean started;
    private volatile boolean visible;
    private int displayX= 0;
    private int displayY= 0;
    private int videoX= 0;
    private int videoY= 0;
    /**
     * Sizes used by the layout codes. With these 176x144 defaults, code 'P' computes 176*144/144 =
     * 176 for the width, so the video fills the full 176x144.
     */
    private int sourceWidth= 176;
    private int sourceHeight= 144;
    private int maxWidth= 176;
    private int maxHeight= 144;
    private int displayWidth= 176;
    private int displayHeight= 144;
    /**
     * Added to displayY by codes 'l' and 'L'.
     */
    private int yOffset= 0;
    private boolean fullScreen= false;
    /**
     * The media time seen at the last ACTION_CHECK_BUFFERING. An unchanged positive value on the
     * next poll marks the player as buffering.
     */
    private long lastMediaTime= 0;
    private boolean buffering= false;
    /**
     * Set by code 'u'. Until then showCanvas does nothing.
     */
    private boolean canvasActive= false;
    private boolean hideOnClose= false;
    /**
     * Set to -1 by code 's'. run reads the active player's media time until it is positive and
     * then reports MEDIA_STARTED once.
     */
    private long mediaStartTime= -1;
    private boolean muted;
    /**
     * Counts volumeChanged events expected because of this class's own volume or mute changes.
     * playerUpdate drops one event per count.
     */
    private int ignoreVolumeEvents;
    /**
     * Holds -1 until a level is known; code 'V' falls back to 50 in that case.
     */
    private int savedVolume= -1;
    /**
     * The level to restore on unmute; -1 until a mute records one.
     */
    private int mutedVolume= -1;
    /**
     * A one-shot skip: when set, the next volumeChanged event reaching the event handler is
     * ignored and the flag is cleared.
     */
    private boolean ignoreVolumeChange= false;
    private boolean volumeTracking = true;
    private boolean seekOnResume = false;
    private boolean volumeRamp = true;

    private boolean handleDevices = false;
    /**
     * The moment the loop entered STATE_RESUMING. It is compared with deviceAvailableTime and with
     * RESUME_TIMEOUT.
     */
    private long bufferStartTime;
    /**
     * Shared by all instances and built once by initContentTypes. Only the first type of each
     * alias row is used as a key.
     */
    private static Hashtable contentTypeMap;
    /**
     * Each row is one format family, and its order sets the preference. For example, if the device
     * lists "video/3gp" but not "video/3gpp", the key "video/3gpp" maps to "video/3gp".
     */
    private static String[][] contentTypeAliases = {
        {VT_AAC, VT_AAC_ALT},
        {VT_3GP_MP4, VT_3GP_ALT, VT_MP4V, VT_MP4V_ALT, VT_MP4V_ALT2},
        {VT_WAV, VT_WAV_ALT},
    };

    /**
     * Set by hideVideo. showVideo clears it once the video is actually reshown, after a STARTED
     * event or a full-screen change.
     */
    private boolean visibleRequested= false;

    /**
     * Passing null restores the built-in codes. The new value applies to later opens, because it
     * is copied into microcode only when a request is opened.
     */
    public static void setDefaultMicrocode(String microcode) {
        defaultMicrocode= microcode != null ? microcode : "nrwxdcpizlsv";
    }

    /**
     * Only the shared content-type map is prepared here. No worker runs until startPlayback is
     * called.
     */
    public VideoPlayer(Display display, Canvas canvas) {
        this.display= display;
        this.canvas= canvas;
        initContentTypes();
    }

    // maps each content type group to the first alias the device supports
    private static void initContentTypes() {
        if (contentTypeMap != null)
            return;
        contentTypeMap= new Hashtable();

        // A null protocol asks the Manager for the types it supports over all protocols.
        String[] ct= Manager.getSupportedContentTypes(null);
        Hashtable supportedContentTypes= new Hashtable();
        for (int i= 0; i < ct.length; i++) {
            supportedContentTypes.put(ct[i], ct[i]);
        }

        // The inner loop stops at the first alias the device supports. A row with none gets no
        // entry, and openStream then passes the caller's type through unchanged.
        for (int i= 0; i < contentTypeAliases.length; i++) {
            String[] n= contentTypeAliases[i];
            for (int j = 0; j < n.length; j++) {
                if (supportedContentTypes.containsKey(n[j])) {
                    contentTypeMap.put(n[0], n[j]);
                    break;
                }
            }
        }
    }

    /**
     * Read by codes 'l', 'L' and 'R' the next time codes run, so a video already on screen moves
     * only when codes such as the resume string "lzvC" run again.
     */
    public final void setDisplayOffset(int x, int y) {
        displayX= x;
        displayY= y;
    }

    /**
     * Used as-is by code 'z'. Codes 'A' and 'P' overwrite these values with a computed fit.
     */
    public final void setDisplaySize(int w, int h) {
        displayWidth= w;
        displayHeight= h;
    }

    /**
     * When true, applyMute only calls setMute and does not change the level itself.
     */
    public final void setVolumeTracking(boolean b) {
        this.volumeTracking= b;
    }

    /**
     * Only takes effect when volume tracking is off. Muting then sets the level to zero and
     * unmuting restores it, instead of calling setMute.
     */
    public final void setVolumeRamp(boolean b) {
        this.volumeRamp= b;
    }

    /**
     * When enabled, device-unavailable and device-available events set and clear pauseRequested.
     */
    public final void setHandleDevices(boolean enable) {
        this.handleDevices= enable;
    }

    /**
     * When enabled, ACTION_RESUME_PLAYER seeks to savedMediaTime after restarting the player.
     */
    public final void setSeekOnResume(boolean seekOnResume) {
        this.seekOnResume= seekOnResume;
    }

    /**
     * Stopping first drops and closes every queued request, so only this URL is left to open. Both
     * callees lock the same monitor, which Java allows to be re-entered.
     */
    public final synchronized void open(String url) {
        requestStop();
        enqueue(SRC_URL, null, url);
    }

    /**
     * Unlike open, this does not stop current playback or clear earlier queued requests. The type
     * is swapped for the device's preferred alias from contentTypeMap when one was found.
     */
    public final void openStream(InputStream is, String contentType) {
        String t= contentType;

        if (contentTypeMap.containsKey(contentType)) {
            contentType= (String)contentTypeMap.get(t);
        }
        enqueue(SRC_STREAM, is, contentType);
    }

    /**
     * Streams of requests not yet opened are closed at once. The woken loop then skips waiting and
     * takes ACTION_STOP_PLAYER, which also releases both players.
     */
    public final synchronized void requestStop() {

        stopRequested= true;
        clearPending(0);
        notify();
    }

    /**
     * Closes the players on the caller's thread as well, instead of waiting for the worker to do
     * it.
     */
    public final synchronized void release() {
        requestStop();
        releasePlayers();
    }

    /**
     * This is Thread.start, so calling it a second time throws IllegalThreadStateException.
     */
    public void startPlayback() {
        super.start();
    }

    /**
     * The loop stops the active player, saving its media time, and enters STATE_PLAYER_PAUSED, or
     * STATE_PAUSED if nothing was started.
     */
    public final synchronized void pause() {
        pauseRequested= true;
        notify();
    }

    /**
     * Hides the video right away on the caller's thread. The flag makes the next STARTED event or
     * full-screen change show it again through showVideo.
     */
    public final synchronized void hideVideo() {
        visibleRequested= true;
        if (!fullScreen && isActiveState(state)) {
            VideoControl vc= getVideoControl();
            if (vc != null) {
                vc.setVisible(false);
            }
        }
    }

    public final void showVideoAsync() {
        UiScheduler.post(new ControllerTask(this));
    }

    /**
     * Acts only outside full screen and in an active, non-paused state. The resume request makes
     * run append "lzvC" to the codes and run them again.
     */
    private synchronized void showVideo() {
        if (!fullScreen) {
            if (!isActiveState(state) || isPausedState(state))
                ;
            else {
                visibleRequested= false;
                resumeRequested= true;
                notify();
            }
        }
    }

    /**
     * Queued as an event so that VideoControl.setDisplayFullScreen runs on the worker thread.
     */
    public final void setFullScreen(boolean b) {
        postEvent(null, EVENT_CHANGE_FULLSCREEN, new Boolean(b));
    }

    public final boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * In a paused state, the loop then restores lastState and, for STATE_PLAYER_PAUSED, starts the
     * stopped player again.
     */
    public final synchronized void resumePlayer() {
        pauseRequested= false;
        notify();
    }

    /**
     * The loop exits after its current pass. Its finally block then closes the current stream,
     * both players and any streams still queued.
     */
    public final void terminate() {
        synchronized (this) {
            exitRequested= true;
            requestStop();
        }
    }

    /**
     * When video bounds are known, only the strip below the video is repainted. For example,
     * bounds with y 20 and height 144 repaint from y 164 to the bottom of the canvas; otherwise
     * the whole canvas is repainted.
     */
    private void repaintVideo() {
        if (canvas == null)
            return;
        int[] dim= getVideoBounds();
        if (dim != null) {
            int y= dim[1] + dim[3];
            canvas.repaint(0, y, canvas.getWidth(), canvas.getHeight() - y);
        } else {
            canvas.repaint();
        }
    }

    public final void setHideOnClose(boolean b) {
        this.hideOnClose= b;
    }

    public final void setYOffset(int o) {
        this.yOffset= o;
    }

    /**
     * For SRC_URL the URL travels in the request's contentType field, and executeMicrocode passes
     * it to Manager.createPlayer. A stream request without a stream is rejected here rather than
     * failing later in code 'n'.
     */
    private synchronized void enqueue(int streamType, InputStream is, String typeOrUrl) {
        if (streamType == SRC_STREAM && is == null)
            throw new NullPointerException("enqueue: stream is null");
        HttpStreamResult result= new HttpStreamResult(streamType, is, typeOrUrl);
        pendingRequests.insertElementAt(result, 0);
        notify();
    }

    /**
     * Internal events pass a null source, so the source checks in the event handler never match
     * them to a player.
     */
    private synchronized void postEvent(Controllable source, String type, Object data) {
        PlayerEvent event= new PlayerEvent(source, type, data);

        pendingEvents.addElement(event);
        notify();
    }

    /**
     * Pops every queued request and closes its stream, leaving the queue empty.
     */
    private void clearPending(int closeReason) {

        while (pendingRequests.size() > 0) {
            HttpStreamResult request= (HttpStreamResult)pendingRequests.pop();
            closeStream(request.stream);
        }
    }

    /**
     * Each pass has three phases: choose an action under the lock, carry it out without the lock,
     * then report any visible state change through onStateChanged. Every Throwable from the action
     * phase is caught and turned into a stop request, so the loop keeps running until
     * exitRequested is set.
     */
    public void run() {

        // Time of the last device-available event from the active player, and 0 after a
        // device-unavailable event. STATE_RESUMING resumes only when this is later than
        // bufferStartTime.
        long deviceAvailableTime= 0;
        // oldState is the state last reported and newState the one computed in this pass.
        // Reporting compares the two, so a pass with no change does not call onStateChanged.
        int oldState= STATE_IDLE;
        int newState= STATE_IDLE;

        // The state saved by ACTION_PAUSE_PLAYER and restored when the pause is lifted.
        int lastState= STATE_IDLE;

        // The request currently being played. Its stream stays open while the player may read it,
        // and it is closed when the next request is taken, on stop, or on exit.
        HttpStreamResult streamResult= null;
        // The second event buffer. It is swapped with pendingEvents so that events are handled
        // outside the lock while new ones collect in the other stack.
        Stack otherEvents= new Stack();
        String eventType= null;
        PlayerEvent event;
        try {
            while (!exitRequested) {
                String showStatus= null;
                int action= ACTION_NONE;

                // This runs outside the lock on every pass until the active player reports a
                // positive media time, which is then reported once as MEDIA_STARTED.
                if (mediaStartTime <= 0 && activePlayer != null) {
                    mediaStartTime= activePlayer.getMediaTime();
                    if (mediaStartTime > 0)
                        onStateChanged(true, MEDIA_STARTED);
                }

                try {
                    synchronized (this) {
                        try {
                            if (restoreState) {
                                newState= state;
                                restoreState= false;
                            }

                            // Publishing newState here, under the lock, is what lets synchronized
                            // callers see the worker's latest state.
                            state= newState;

                            // notify from any request method ends the wait early, so this is only
                            // an upper bound.
                            long timeout= 30000;

                            // A stop, or a pause not yet carried out, must be acted on at once, so
                            // there is no wait.
                            if (stopRequested)
                                timeout= 0;
                            else if (pauseRequested && !isPausedState(state))
                                timeout= 0;

                            else {
                                switch (state) {

                                case STATE_IDLE:
                                case STATE_ERROR:
                                    // Only a fully idle player with nothing queued and no player
                                    // left sleeps for the long timeout.
                                    if (pendingRequests.isEmpty() && pendingEvents.isEmpty() && activePlayer == null)
                                        timeout= 30000;
                                    else
                                        timeout= 0;
                                    break;

                                case STATE_PLAYER_PAUSED:
                                    // Pending events are handled at once while paused; otherwise
                                    // this falls through to the pause check below.
                                    if (!pendingEvents.isEmpty()) {
                                        timeout= 0;
                                        break;
                                    }
                                    // falls through
                                case STATE_PAUSED:
                                    // The long sleep applies while the pause still holds. Once it
                                    // is lifted, the state is left on this same pass.
                                    if (pauseRequested)
                                        timeout= 30000;
                                    else
                                        timeout= 0;
                                    break;

                                // Player times are in microseconds, so dividing by 1000 gives
                                // milliseconds, capped at one second. For example, a duration of
                                // 60,000,000 and a media time of 59,500,000 give a 500 ms wait.
                                case STATE_WAIT_NEAR_END:
                                    if (activePlayer != null) {
                                        int playerState= activePlayer.getState();
                                        long mediaTime;
                                        long duration;
                                        if (playerState == Player.STARTED
                                                && (duration= activePlayer.getDuration()) != Player.TIME_UNKNOWN
                                                && (mediaTime= activePlayer.getMediaTime()) != Player.TIME_UNKNOWN) {
                                            long interval= Math.min(((duration - mediaTime) / 1000), 1000);
                                            timeout= interval;
                                            break;
                                        }
                                    }
                                    // falls through
                                case STATE_PLAYING:
                                case STATE_WAIT_STOP:
                                case STATE_PLAYING_ERROR:
                                    timeout= 0;
                                    if ((activePlayer != null) && (activePlayer.getState() == Player.STARTED))
                                        timeout= 1000;
                                    break;

                                case STATE_CONNECTING:
                                    timeout= 1000;
                                    break;

                                case STATE_DELAY:
                                    timeout= 200;

                                    break;

                                // Sleeps until the end of the three-second resume window unless
                                // events are pending. For example, 1200 ms after bufferStartTime
                                // the wait is 1800 ms.
                                case STATE_RESUMING:
                                    timeout= 0;
                                    if (pendingEvents.isEmpty() && activePlayer != null) {
                                        long now= System.currentTimeMillis();
                                        long resumeTimeout= bufferStartTime + RESUME_TIMEOUT;
                                        if (now < resumeTimeout)
                                            timeout= resumeTimeout - now;
                                    }
                                    break;

                                default:
                                    break;
                                }
                            }

                            // Object.wait(0) would block until notified, so a zero or negative
                            // timeout must skip the wait entirely.
                            if (timeout > 0) {

                                wait(timeout);
                            }

                            // A stop overrides every other request and also cancels a pending
                            // pause.
                            if (stopRequested) {
                                action= ACTION_STOP_PLAYER;
                                state= STATE_IDLE;
                                stopRequested= false;
                                pauseRequested= false;
                            } else if (resumeRequested && pendingPlayer == null) {
                                // a next item that waits for the one playing takes the request once it plays
                                resumeRequested= false;
                                action= ACTION_CONTINUE;
                                // Moving the active player into pendingPlayer makes
                                // getVideoControl and the codes act on it. At the end of the codes
                                // it is promoted back without being closed, because activePlayer
                                // is null by then.
                                if (isActiveState(state)) {
                                    // place, resize, show and repaint the video again
                                    microcode += "lzvC";
                                    if (activePlayer != null) {
                                        pendingPlayer= activePlayer;
                                        activePlayer= null;
                                    }
                                }

                            } else if (pauseRequested && !isPausedState(state)) {

                                action= ACTION_PAUSE_PLAYER;
                            } else

                            switch (state) {
                            case STATE_IDLE:
                            case STATE_ERROR:
                                // Events come before new requests when idle. A player still held
                                // while idle is released through ACTION_STOP_PLAYER.
                                if (!pendingEvents.isEmpty())
                                    action= ACTION_HANDLE_EVENTS;
                                else if (!pendingRequests.isEmpty())
                                    action= ACTION_OPEN_REQUEST;
                                else if (activePlayer != null) {
                                    action= ACTION_STOP_PLAYER;
                                }
                                break;

                            case STATE_PLAYER_PAUSED:
                            case STATE_PAUSED:
                                action= ACTION_NONE;
                                // Once the pause is lifted, the state goes back to lastState; only
                                // STATE_PLAYER_PAUSED needs the player started again.
                                if (!pauseRequested) {
                                    action= state == STATE_PLAYER_PAUSED ? ACTION_RESUME_PLAYER : ACTION_NONE;
                                    state= lastState;
                                } else if (!pendingEvents.isEmpty()) {
                                    action= ACTION_HANDLE_EVENTS;
                                }
                                break;

                            case STATE_PLAYING:
                            case STATE_PLAYING_ERROR:
                                // A new request wins over events. With neither, a started player
                                // is checked for stalls, and a player that stopped by itself
                                // starts the resume window and reports BUFFERING_STARTED.
                                if (!pendingRequests.isEmpty())
                                    action= ACTION_OPEN_REQUEST;
                                else if (!pendingEvents.isEmpty()) {
                                    action= ACTION_HANDLE_EVENTS;
                                } else if (activePlayer != null) {
                                    if (activePlayer.getState() == Player.STARTED)
                                        action= ACTION_CHECK_BUFFERING;
                                    else {
                                        state= STATE_RESUMING;
                                        bufferStartTime= System.currentTimeMillis();
                                        showStatus= EVENT_BUFFERING_STARTED;
                                    }
                                }
                                break;

                            case STATE_WAIT_NEAR_END:
                                long mediaTime;
                                // With less than one second left, the saved codes continue.
                                // Otherwise a buffering check is chosen, though the WAIT_STOP
                                // logic it falls into can replace that action.
                                if (activePlayer != null
                                        && (mediaTime= activePlayer.getMediaTime()) != Player.TIME_UNKNOWN) {
                                    long duration;
                                    if ((duration= activePlayer.getDuration()) != Player.TIME_UNKNOWN
                                            && (duration - mediaTime < 1000)) {

                                        action= ACTION_CONTINUE;
                                        break;
                                    }
                                    action= ACTION_CHECK_BUFFERING;
                                }
                                // falls through
                            case STATE_WAIT_STOP:
                                // PREFETCHED means the stop from code 'x' or another stop has
                                // taken effect, so the saved codes can continue. A missing player
                                // continues at once.
                                if (activePlayer != null) {
                                    if (activePlayer.getState() == Player.PREFETCHED)
                                        action= ACTION_CONTINUE;
                                    else if (!pendingEvents.isEmpty()) {
                                        action= ACTION_HANDLE_EVENTS;
                                    }
                                } else
                                    action= ACTION_CONTINUE;
                                break;

                            case STATE_CONNECTING:
                                action= ACTION_NONE;
                                break;

                            case STATE_DELAY:
                                action= ACTION_CONTINUE;
                                break;

                            case STATE_RESUMING:
                                if (activePlayer != null) {
                                    // A device-available event newer than the moment buffering
                                    // began means the device is back, so the player is restarted.
                                    // Otherwise the state fails to STATE_ERROR after
                                    // RESUME_TIMEOUT.
                                    if (deviceAvailableTime > bufferStartTime) {
                                        action= ACTION_RESUME_PLAYER;
                                    } else if (!pendingEvents.isEmpty()) {
                                        action= ACTION_HANDLE_EVENTS;
                                    } else if (System.currentTimeMillis() - bufferStartTime > RESUME_TIMEOUT) {
                                        showStatus= RESUME_FAILED;
                                        state= STATE_ERROR;
                                    }
                                } else {
                                    showStatus= RESUME_FAILED;
                                    state= STATE_ERROR;
                                }
                                break;
                            }

                            // The swap hands the queued events to otherEvents for this pass and
                            // leaves an empty stack to collect new ones under the lock.
                            if (action == ACTION_HANDLE_EVENTS) {
                                Stack tmp= otherEvents;
                                otherEvents= pendingEvents;
                                pendingEvents= tmp;
                                pendingEvents.removeAllElements();
                            } else if (action == ACTION_OPEN_REQUEST) {
                                // The previous request's stream is closed before the oldest queued
                                // request is taken.
                                if (streamResult != null) {
                                    closeStream(streamResult.stream);
                                }
                                streamResult= (HttpStreamResult)pendingRequests.pop();

                            }
                        } catch (InterruptedException ex) {
                            onError("run", ex, new Integer(state));
                            action= ACTION_NONE;
                        }

                        // Copies back any state change made during the decision, such as a move to
                        // STATE_RESUMING or a restored lastState.
                        newState= state;
                    }

                    // Actions run without the lock, so slow player calls do not block callers of
                    // the synchronized methods.
                    switch (action) {

                    // Continues the codes saved in microcode, either with the current request or,
                    // after a resume, with only the moved player.
                    case ACTION_CONTINUE:
                        if (streamResult != null) {
                            newState= executeMicrocode(microcode, streamResult);

                            if (pendingPlayer != null) {
                                closeStream(streamResult.stream);
                                streamResult= null;
                            }
                        } else if (pendingPlayer != null) {
                            newState= executeMicrocode(microcode, null);
                        } else {
                            newState= STATE_PLAYING;
                        }
                        break;

                    case ACTION_OPEN_REQUEST:
                        // Each open restarts from the full default codes, whatever tail was left
                        // from before.
                        microcode= defaultMicrocode;
                        newState= executeMicrocode(microcode, streamResult);
                        break;

                    case ACTION_RESUME_PLAYER:
                        // Failure is assumed up front and cleared only if start succeeds. Only a
                        // PREFETCHED player, that is a stopped one, can be restarted here.
                        newState= STATE_ERROR;
                        showStatus= RESUME_FAILED;
                        if (activePlayer != null) {
                            if (activePlayer.getState() == Player.PREFETCHED) {
                                try {
                                    // When this property is set and the player is muted, one extra
                                    // volume event is counted in advance so that playerUpdate
                                    // drops the event caused by the start.
                                    if (AppProperties.deviceUnmuteOnStart) {
                                        if (muted) {
                                            ignoreVolumeEvents++;
                                        }
                                    }
                                    activePlayer.start();
                                    if (AppProperties.enableSetMuteOnResume) {
                                        applyMute(activePlayer, muted);
                                    }
                                    if (seekOnResume && savedMediaTime > 0)
                                        activePlayer.setMediaTime(savedMediaTime);
                                    newState= STATE_PLAYING;
                                    showStatus= null;
                                } catch (MediaException ex) {
                                    onError("run: ACTION_RESUME_PLAYER", ex, null);
                                }
                            }
                        }
                        break;

                    case ACTION_PAUSE_PLAYER:
                        // lastState records where to return to. The result is STATE_PLAYER_PAUSED
                        // only if a started player was actually stopped, and STATE_PAUSED
                        // otherwise.
                        lastState= newState;
                        newState= STATE_PAUSED;

                        if (activePlayer != null && activePlayer.getState() == Player.STARTED) {
                            try {
                                // The time is saved before stop so that a later code 'T' or
                                // seekOnResume can return to it.
                                saveMediaTime(activePlayer);
                                activePlayer.stop();
                                newState= STATE_PLAYER_PAUSED;
                            } catch (Exception ex) {
                                onError("run: ACTION_PAUSE_PLAYER", ex, null);
                            }
                        }
                        break;
                    case ACTION_STOP_PLAYER:
                        // Closes both players, closes the current request's stream and resets the
                        // codes, then repaints so the area the video covered is redrawn.
                        releasePlayers();

                        if (streamResult != null) {
                            closeStream(streamResult.stream);
                            streamResult= null;
                        }
                        microcode= MICROCODE_END;
                        repaintVideo();
                        break;
                    case ACTION_HANDLE_EVENTS:
                        // Events are handled in arrival order. Several events in one pass can each
                        // change newState and showStatus, and the last change wins.
                        int count= otherEvents.size();
                        for (int i= 0; i < count; i++) {

                            event= (PlayerEvent)otherEvents.elementAt(i);
                            Controllable source= event.source;
                            eventType= event.type;
                            new StringBuffer().append("handleEvents.").append(eventType).toString();
                            if (EVENT_ERROR.equals(eventType)) {
                                // Only errors from the player being built, or from the active
                                // player when nothing is being built, fail the state. An error
                                // from an outgoing player during a switch is ignored.
                                if (pendingPlayer == source
                                        || (activePlayer == source && pendingPlayer == null)) {
                                    newState= STATE_ERROR;
                                    showStatus= ERROR;

                                }
                            } else if (EVENT_END_OF_MEDIA.equals(eventType)) {
                                // The saved position is cleared, so the next player does not seek
                                // past the end. Only the active player's end changes the state.
                                savedMediaTime= Player.TIME_UNKNOWN;
                                Integer.toString(newState);
                                if (source == activePlayer) {
                                    showStatus= END_OF_MEDIA;
                                    if (newState == STATE_PLAYING) {
                                        newState= STATE_IDLE;
                                    } else if (newState == STATE_PLAYING_ERROR) {
                                        newState= STATE_ERROR;
                                    }
                                } else {

                                }
                            } else if (EVENT_STARTED.equals(eventType)) {
                                if (source == activePlayer) {
                                    showStatus= STARTED;
                                    showCanvas();
                                } else {
                                }

                            } else if (EVENT_CHANGE_VOLUME.equals(eventType)) {
                                // The level was boxed by setVolume, and setPlayerVolume does
                                // nothing when no active player exists.
                                int volume= ((Integer)event.data).intValue();
                                setPlayerVolume(activePlayer, volume);
                            } else if (EVENT_VOLUME_CHANGED.equals(eventType)) {
                                // When the flag is set, this one event is skipped and the flag is
                                // cleared. Otherwise the current level is recorded, and the hook
                                // runs only while muted and under the level or tracking condition.
                                if (!ignoreVolumeChange) {
                                    VolumeControl vc= null;
                                    if (event.data != null) {
                                        // The event data is used directly when it is a
                                        // VolumeControl; otherwise the control is looked up on the
                                        // source player.
                                        vc= (event.data instanceof VolumeControl)
                                                ? (VolumeControl)event.data
                                                : (VolumeControl)source.getControl("VolumeControl");
                                    }
                                    if (vc != null) {
                                        savedVolume= vc.getLevel();

                                        if (muted) {
                                            if (mutedVolume > 0 || savedVolume > 0 || volumeTracking)
                                                onVolumeChanged(savedVolume);
                                        }
                                    }
                                } else
                                    ignoreVolumeChange= false;

                            } else if (EVENT_CHANGE_FULLSCREEN.equals(eventType)) {
                                boolean fullscreen= ((Boolean)event.data).booleanValue();
                                // The switch is skipped without a player or while the player is
                                // stopped by a pause. Even then, leaving full screen still clears
                                // the flag below.
                                if (activePlayer != null && oldState != STATE_PLAYER_PAUSED) {
                                    try {
                                        VideoControl vc= (VideoControl)activePlayer.getControl("VideoControl");
                                        if (vc != null && fullScreen != fullscreen) {
                                            // without a volume control the flag is left as it was
                                            boolean updated= true;
                                            // Some devices change the volume when switching
                                            // display mode. The level is read before the switch
                                            // and written back if it changed.
                                            if (AppProperties.fullScreenResetVolume) {

                                                VolumeControl volumeControl= (VolumeControl)activePlayer.getControl("VolumeControl");
                                                if (volumeControl == null) {
                                                    vc.setDisplayFullScreen(fullscreen);
                                                    updated= false;
                                                } else {
                                                    int volumeLevel= volumeControl.getLevel();
                                                    vc.setDisplayFullScreen(fullscreen);
                                                    if (volumeControl.getLevel() != volumeLevel) {
                                                        volumeControl.setLevel(volumeLevel);
                                                    }
                                                }
                                            } else {
                                                vc.setDisplayFullScreen(fullscreen);
                                            }
                                            if (updated) {
                                                fullScreen= fullscreen;

                                                if (visibleRequested)
                                                    showVideo();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        onError(PLAYER_SET_FULLSCREEN, ex, null);
                                    }

                                }
                                if (!fullscreen) {

                                    fullScreen= false;
                                }

                                // The background is repainted after a full-screen change unless
                                // this property turns that off.
                                if (!AppProperties.ignoreFullScreenBackground) {
                                    repaintVideo();
                                }

                            } else if (EVENT_SET_MUTE.equals(eventType)) {

                                // Reached only when setMuted found no active player. The mute is
                                // applied if a player has become active since then.
                                if (activePlayer != null) {
                                    applyMute(activePlayer, muted);
                                }
                            } else if (EVENT_GET_TIME.equals(eventType)) {
                                // getMediaTime is waiting on this monitor for the holder to fill.
                                // notifyAll wakes it, with TIME_UNKNOWN unless the player is
                                // STARTED.
                                Long[] holder= (Long[])event.data;
                                long mediaTime= Player.TIME_UNKNOWN;
                                if (activePlayer != null && activePlayer.getState() == Player.STARTED)
                                    mediaTime= activePlayer.getMediaTime();

                                synchronized (this) {
                                    holder[0]= new Long(mediaTime);
                                    notifyAll();
                                }
                            } else if (EVENT_DEVICE_UNAVAILABLE.equals(eventType)) {
                                // Clearing the time stops STATE_RESUMING from restarting the
                                // player until a newer device-available event arrives.
                                if (activePlayer == source) {
                                    deviceAvailableTime= 0;
                                }

                                if (handleDevices) {
                                    synchronized (this) {
                                        pauseRequested= true;
                                    }
                                }

                            } else if (EVENT_DEVICE_AVAILABLE.equals(eventType)) {
                                if (activePlayer == source) {
                                    deviceAvailableTime= System.currentTimeMillis();

                                }

                                if (handleDevices) {
                                    synchronized (this) {
                                        pauseRequested= false;
                                    }
                                }
                            }

                        }

                        // The handled buffer is emptied so it can be swapped back in as the empty
                        // pending stack on the next pass.
                        otherEvents.trimToSize();
                        otherEvents.removeAllElements();

                        break;

                    case ACTION_CHECK_BUFFERING:

                        // Polls are about a second apart while the player is STARTED. For example,
                        // a reading of 5,000,000 followed by another 5,000,000 marks buffering,
                        // and a later different value ends it.
                        long mediaTime= activePlayer.getMediaTime();

                        if (mediaTime <= 0 || mediaTime != lastMediaTime) {
                            if (buffering) {
                                buffering= false;
                                showCanvas();
                                onStateChanged(true, EVENT_BUFFERING_ENDED);
                            }
                            lastMediaTime= mediaTime;

                        } else {
                            if (!buffering) {
                                onStateChanged(true, EVENT_BUFFERING_STARTED);
                            }
                            buffering= true;
                        }

                        break;

                    }
                } catch (Throwable ex) {
                    // Any failure in an action is reported and turned into a stop on the next
                    // pass, which releases the players.
                    onError("run", ex, new Integer(action));
                    synchronized (this) {
                        stopRequested= true;
                    }
                }

                try {
                    boolean stopReq= false;
                    synchronized (this) {
                        stopReq= stopRequested;
                    }
                    // Nothing is reported while a stop is pending or when the state did not
                    // change, except that an open request is always reported.
                    if (stopReq || (oldState == newState && action != ACTION_OPEN_REQUEST)) {
                        oldState= newState;
                        continue;
                    }

                    boolean activeState= isActiveState(oldState);
                    boolean active= isActiveState(newState);

                    boolean error= (newState == STATE_ERROR) || (newState == STATE_PLAYING_ERROR);

                    boolean paused= isPausedState(newState);

                    // Leaving the active states clears the visibility flags, so getVideoBounds
                    // returns null from then on.
                    if (!active) {
                        boolean wasVisible= visible;
                        visible= started= false;
                        if (wasVisible && canvas instanceof GameListener)
                            ((GameListener) canvas).onHide(); // the picture is gone: repaint all of the canvas
                    }

                    // If activity, pause and error status are all unchanged and no status was set,
                    // the change is internal and is not reported.
                    if (activeState == active && showStatus == null && !error
                            && isPausedState(oldState) == paused) {
                        oldState= newState;
                        continue;
                    }
                    // Without an explicit status, error comes first, then paused, then active. For
                    // example, going from STATE_RESUMING to STATE_PLAYING reports BUFFERING_ENDED
                    // rather than STARTED.
                    if (showStatus == null) {
                        if (error)
                            showStatus= ERROR;
                        else if (paused)
                            showStatus= PAUSED;
                        else if (active) {
                            showStatus= oldState == STATE_RESUMING
                                    ? EVENT_BUFFERING_ENDED
                                    : STARTED;
                        }
                    }
                    onStateChanged(active, showStatus);
                    oldState= newState;

                } catch (Throwable ex) {
                    onError("run.callback", ex, null);
                    oldState= newState;
                }
            }
        } finally {
            // Runs however the loop ends, so the last stream and both players are closed and the
            // streams still queued are closed too.
            if (streamResult != null) {
                closeStream(streamResult.stream);
            }
            closePlayer(pendingPlayer);
            closePlayer(activePlayer);
            clearPending(0);
        }

    }

    /**
     * Does nothing until code 'u' has set canvasActive.
     */
    private void showCanvas() {
        if (!canvasActive || canvas == null || display == null)
            return;
        display.setCurrent(canvas);
    }

    // Runs the microcode one character at a time and returns the resulting state;
    // codes that wait store the rest of the microcode for later.
    final int executeMicrocode(String codes, HttpStreamResult request) {
        int src;
        String contentType;
        InputStream inputStream;
        if (request != null) {
            src= request.streamType;
            inputStream= request.stream;
            contentType= request.contentType;
        } else {
            src= SRC_NONE;
            inputStream= null;
            contentType= null;
        }

        // The index is kept outside the loop so the check after the loop can see where it stopped.
        int i= 0;
        for (int count= codes.length(); i < count; i++) {
            int code= codes.charAt(i);
            try {

                switch (code) {
                case 't':
                    if (pendingPlayer != null) {
                        applyMute(pendingPlayer, muted);
                    }
                    break;
                case 'n':
                    // Any earlier pending player is closed before a new one is made. With SRC_NONE
                    // no player is created, and the method returns an error state.
                    closePlayer(pendingPlayer);
                    pendingPlayer= null;
                    switch (src) {

                    case SRC_STREAM:
                        pendingPlayer= Manager.createPlayer(inputStream, contentType);
                        break;
                    case SRC_URL:
                        pendingPlayer= Manager.createPlayer(contentType);
                        break;
                    }
                    if (pendingPlayer == null)
                        return activePlayer != null ? STATE_PLAYING_ERROR : STATE_ERROR;

                    break;
                case 'r':
                    if (pendingPlayer != null)
                        pendingPlayer.realize();
                    break;
                case 'x':
                    // The position is saved before stopping so that code 'T' can seek the new
                    // player to it.
                    if (activePlayer != null) {
                        saveMediaTime(activePlayer);
                        activePlayer.stop();
                    }
                    break;
                case 'd':
                    if (activePlayer != null)
                        activePlayer.deallocate();
                    break;
                case 'c':
                    closePlayer(activePlayer);
                    activePlayer= null;
                    break;
                case 'F':

                    if (request != null) {
                        request.stream= null;

                    }
                    break;
                case '3':
                    // Only URLs get the extension parameter; a stream's content type is left
                    // alone.
                    if (src == SRC_URL) {
                        contentType= appendExtension(contentType);
                    }
                    break;

                case 'p':
                    if (pendingPlayer != null) {
                        pendingPlayer.prefetch();
                    }
                    break;
                case '-':

                    if (activePlayer != null)
                        activePlayer.removePlayerListener(this);
                    break;
                case 's':
                    // Resetting lastMediaTime and mediaStartTime makes run report MEDIA_STARTED
                    // and measure buffering afresh for this player.
                    if (pendingPlayer != null) {
                        pendingPlayer.addPlayerListener(this);
                        if (AppProperties.deviceUnmuteOnStart) {
                            if (muted) {
                                ignoreVolumeEvents++;
                            }
                        }

                        pendingPlayer.start();

                        lastMediaTime= 0;
                        mediaStartTime= -1;

                        if (volumeTracking) {
                            ignoreVolumeChange= false;
                        }
                    }
                    break;
                case 'l':
                    // Places the video at the display offset without centering it.
                    VideoControl vc= getVideoControl();
                    if (vc != null) {
                        videoX= displayX;
                        videoY= displayY + yOffset;
                        vc.setDisplayLocation(videoX, videoY);
                    }
                    break;
                case 'u':
                    canvasActive= true;
                    showCanvas();
                    break;
                case 'A':
                    vc= getVideoControl();
                    if (vc != null) {
                        // Uses the source size, clipped to the maximum on each axis separately,
                        // without keeping the aspect ratio.
                        displayWidth= sourceWidth;
                        displayHeight= sourceHeight;
                        if (displayWidth > maxWidth)
                            displayWidth= maxWidth;
                        if (displayHeight > maxHeight)
                            displayHeight= maxHeight;
                        vc.setDisplaySize(displayWidth, displayHeight);
                    }
                    break;
                case 'P':
                    vc= getVideoControl();
                    if (vc != null) {
                        // Fits the source inside the maximum while keeping the aspect ratio. For
                        // example, 320x240 into 176x144 gives 192 for the width, which is too
                        // wide, so the width becomes 176 and the height 240*176/320 = 132.
                        displayWidth= sourceWidth * maxHeight / sourceHeight;
                        displayHeight= sourceHeight * maxWidth / sourceWidth;
                        if (displayWidth <= maxWidth) {
                            displayHeight= maxHeight;
                        } else {
                            displayWidth= maxWidth;
                        }

                        // Odd sizes are rounded up to even. For example, 131 becomes 132.
                        displayWidth+= (displayWidth % 2);
                        displayHeight+= (displayHeight % 2);
                        vc.setDisplaySize(displayWidth, displayHeight);
                    }
                    break;
                case 'z':
                    vc= getVideoControl();
                    if (vc != null) {
                        vc.setDisplaySize(displayWidth, displayHeight);
                    }
                    break;
                case 'i':
                    vc= getVideoControl();
                    if (vc != null) {
                        vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
                    }
                    break;
                case 'L':
                    vc= getVideoControl();
                    if (vc != null) {
                        // Centers the video in the maximum area. For example, 176x132 inside
                        // 176x144 gives hp 6, so the video sits 6 pixels lower.
                        int wp= (maxWidth - displayWidth) / 2;
                        int hp= (maxHeight - displayHeight) / 2;

                        videoX= displayX + wp;
                        videoY= displayY + yOffset + hp;
                        vc.setDisplayLocation(videoX, videoY);
                    }
                    break;
                case 'R':
                    // Repaints the canvas below the maximum video area.
                    int y= displayY + maxHeight;
                    canvas.repaint(0, y, canvas.getWidth(), canvas.getHeight() - y);

                    break;
                case 'v':
                    vc= getVideoControl();
                    if (vc != null) {
                        vc.setVisible(true);
                        visible= true;

                    }
                    break;
                case 'm':

                    // While an old player is still active and none is being built, its level is
                    // saved and set to zero. Once only a new player exists, that saved level is
                    // applied to it.
                    if (activePlayer != null && pendingPlayer == null) {
                        VolumeControl vc2= (VolumeControl)((Controllable)activePlayer).getControl("VolumeControl");
                        if (vc2 != null) {
                            savedVolume= vc2.getLevel();
                            vc2.setLevel(0);
                            new StringBuffer().append("---- saving volume of ").append(savedVolume)
                                    .append(", set to 0")
                                    .toString();
                        }
                    } else {

                        if (activePlayer == null && pendingPlayer != null && savedVolume >= 0) {
                            VolumeControl vc2= (VolumeControl)((Controllable)pendingPlayer).getControl("VolumeControl");
                            if (vc2 != null) {
                                new StringBuffer().append("---- setting volume of ").append(savedVolume).toString();
                                vc2.setLevel(savedVolume);
                            }
                        }
                    }

                    break;
                case 'V':
                    if (pendingPlayer != null) {
                        // 50 is the fallback when no level has been saved yet.
                        if (savedVolume == -1) {
                            savedVolume= 50;
                        }
                        setPlayerVolume(pendingPlayer, savedVolume);
                    }
                    break;
                case 'C':
                    canvas.repaint();
                    break;
                case 'e':

                    // Pauses the codes until the active player stops, keeping the tail for
                    // ACTION_CONTINUE. Without an active player there is nothing to wait for.
                    if (activePlayer != null) {
                        microcode= codes.substring(i + 1);
                        return STATE_WAIT_STOP;
                    }
                    break;
                case 'T':

                    // Seeks only a player that is at least realized, since an unrealized or closed
                    // player is skipped. A failed seek is swallowed so the remaining codes still
                    // run.
                    if (keepMediaTime && seekable && savedMediaTime > 0) {
                        int state= pendingPlayer.getState();
                        if (state == Player.UNREALIZED || state == Player.CLOSED) {
                        } else {
                            try {
                                pendingPlayer.setMediaTime(savedMediaTime);
                            } catch (Exception ex) {
                                new StringBuffer().append("Exception raised: ").append(ex.getMessage()).toString();
                            }
                        }
                    }

                    break;
                case 'w':

                    // Pauses the codes until the active player is near its end, keeping the tail.
                    // Without an active player the code is skipped.
                    if (activePlayer != null) {
                        microcode= codes.substring(i + 1);
                        return STATE_WAIT_NEAR_END;
                    }
                    break;
                case 'b':
                    // The tail of the codes is handed to a ConnectTask run through
                    // display.callSerially, and the loop takes no action while the state is
                    // STATE_CONNECTING.
                    microcode= codes.substring(i + 1);
                    display.callSerially(new ConnectTask(this, microcode));
                    return STATE_CONNECTING;
                case ',':
                    // The remaining codes are picked up by ACTION_CONTINUE after the 200 ms delay
                    // of STATE_DELAY.
                    microcode= codes.substring(i + 1);
                    return STATE_DELAY;
                default:
                    // Unknown codes are skipped and the rest of the string still runs.
                    new StringBuffer().append("unknown microcode '").append((char)code).append("'").toString();
                }
            } catch (Throwable ex) {
                onError(new StringBuffer().append("code.").append((char)code).toString(), ex, contentType);
                if (pendingPlayer != null) {
                    closeSafely(pendingPlayer);
                    pendingPlayer= null;
                }
                return this.activePlayer != null ? STATE_PLAYING_ERROR : STATE_ERROR;
            }

        }

        if (i == codes.length()) {
            microcode= codes.substring(i);
        }

        // The outgoing player is closed before the pending one takes its place. After a resume,
        // activePlayer is already null, so the same player is kept.
        if (activePlayer != null) {
            closeSafely(activePlayer);
        }
        activePlayer= pendingPlayer;
        pendingPlayer= null;

        return STATE_PLAYING;
    }

    private static String appendExtension(String url) {
        if (mediaExtensions == null)
            return url;
        int i= 0;
        for (int count= mediaExtensions.length; i < count; i++) {
            if (url.endsWith(mediaExtensions[i]))
                return url;
        }

        i= 0;
        if ((i= mediaExtensions.length) > 0) {
            StringBuffer buffer= new StringBuffer(url);
            if (url.indexOf('?') > 0)
                buffer.append('&');
            else
                buffer.append('?');
            buffer.append("a=b").append(mediaExtensions[0]);
            return buffer.toString();
        }
        return url;

    }

    /**
     * While codes remain to run, the player being built is the target; otherwise it is the active
     * one. A missing player, or noVideo, gives null.
     */
    private VideoControl getVideoControl() {
        Player player= null;
        if (!noVideo) {
            player= activePlayer;
            if (microcode.length() > 0)
                player= pendingPlayer;
            if (player != null) {
                return (VideoControl)player.getControl("VideoControl");
            }
        }
        return null;
    }

    public final synchronized boolean isMuted() {
        return muted;
    }

    /**
     * The flag is always stored. It is applied at once when an active player exists, and otherwise
     * queued, unless a property says to leave the mute alone while paused.
     */
    public final synchronized void setMuted(boolean b) {
        muted= b;
        if (!(AppProperties.doNotCallMuteOnPause && isPausedState(state))) {
            if (activePlayer != null) {
                applyMute(activePlayer, b);
            } else {
                postEvent(null, EVENT_SET_MUTE, new Boolean(b));
            }
        }
    }

    public final synchronized boolean isPaused() {
        return pauseRequested;
    }

    /**
     * There are three modes. Tracking mode only calls setMute, and flags the next volume event to
     * be skipped when muting. Ramp mode moves the level instead, for example muting at 70 stores
     * 70 and sets 0, and unmuting restores 70 or 50. The last mode calls setMute after making sure
     * an unmute does not leave the level at zero.
     */
    private void applyMute(Player player, boolean b) {
        VolumeControl vc= (VolumeControl)((Controllable)player).getControl("VolumeControl");
        if (vc != null) {
            if (volumeTracking) {

                this.ignoreVolumeChange= b;
            } else if (volumeRamp) {
                int level= vc.getLevel();
                int newLevel;
                if (b) {
                    newLevel= 0;
                    mutedVolume= level;
                } else {
                    if (mutedVolume > 0) {
                        newLevel= mutedVolume;
                    } else {
                        newLevel= 50;
                        mutedVolume= 50;
                    }
                }

                // The level is written only when it differs, so no volume event is counted for a
                // change the player will not report.
                if (newLevel != level) {
                    this.ignoreVolumeChange= b;

                    ignoreVolumeEvents++;
                    vc.setLevel(newLevel);
                }

                return;
            } else {

                // An unmute with the level at zero restores mutedVolume, or 50 if none was saved,
                // so that unmuting is audible.
                if (!b && vc.getLevel() <= 0) {
                    if (mutedVolume >= 0)
                        setPlayerVolume(player, mutedVolume);
                    else
                        setPlayerVolume(player, 50);
                }

                if (b) {
                    mutedVolume= vc.getLevel();
                }

                // One volume event is counted only when setMute will actually change the mute
                // state.
                if (vc.isMuted() != b)
                    ignoreVolumeEvents++;

            }
            vc.setMute(b);
        }
    }

    /**
     * While muted this returns the level saved at mute, which may still be -1. Otherwise it
     * returns the active player's level, or -1 without a player or a volume control.
     */
    public final synchronized int getVolume() {
        if (isMuted()) {
            return mutedVolume;
        }
        int volume= -1;
        VolumeControl vc;
        if (activePlayer != null) {
            if ((vc= (VolumeControl)((Controllable)activePlayer).getControl("VolumeControl")) != null) {
                volume= vc.getLevel();
            }
        }
        return volume;
    }

    public final synchronized void setVolume(int value) {
        postEvent(null, EVENT_CHANGE_VOLUME, new Integer(value));
    }

    private static void setPlayerVolume(Player player, int value) {
        if (player == null)
            return;
        VolumeControl vc;
        if ((vc= (VolumeControl)((Controllable)player).getControl("VolumeControl")) != null) {
            vc.setLevel(value);
        }
    }

    /**
     * Blocks until the worker answers through EVENT_GET_TIME. wait releases the monitor so the
     * worker can take it. The method gives up with TIME_UNKNOWN if the state leaves the active
     * set, and it must not be called from the worker thread, which would be waiting for itself.
     */
    public final synchronized long getMediaTime() {
        long result= Player.TIME_UNKNOWN;
        if (isActiveState(state)) {
            Long[] holder= new Long[1];
            postEvent(null, EVENT_GET_TIME, holder);
            try {
                while (isActiveState(state) && holder[0] == null) {
                    wait();
                }
            } catch (InterruptedException ex) {
                onError("getMediaTime", ex, null);
            }
            if (holder[0] != null)
                result= holder[0].longValue();
        }
        return result;
    }

    /**
     * Runs on the player's event thread. Volume events counted in ignoreVolumeEvents are dropped,
     * stopped and size-change events are ignored, and every other event is queued for the worker.
     * STARTED is also marked at once so that a requested show can happen.
     */
    public void playerUpdate(Player player, String event, Object data) {
        if (event.equals(EVENT_VOLUME_CHANGED) && ignoreVolumeEvents != 0) {
            --ignoreVolumeEvents;
            return;
        }
        if (event.equals(EVENT_STOPPED)) {
        } else if (event.equals(EVENT_SIZE_CHANGED)) {
        } else {
            postEvent(player, event, data);

            if (event.equals(EVENT_STARTED)) {
                this.started= true;
                if (visibleRequested)
                    showVideo();

            }
        }
    }

    /**
     * STATE_PLAYER_PAUSED counts as active, so a paused video keeps its place. STATE_PAUSED,
     * STATE_RESUMING and STATE_DELAY do not.
     */
    private static boolean isActiveState(int state) {
        return state == STATE_WAIT_STOP || state == STATE_WAIT_NEAR_END || state == STATE_PLAYING
                || state == STATE_CONNECTING || state == STATE_PLAYING_ERROR || state == STATE_PLAYER_PAUSED;

    }

    private static boolean isPausedState(int state) {
        return state == STATE_PAUSED || state == STATE_PLAYER_PAUSED;

    }

    private synchronized boolean isPlaying() {
        return isActiveState(state) && started;
    }

    /**
     * Returns x, y, width and height only while playing, started and visible; otherwise it returns
     * null.
     */
    public final synchronized int[] getVideoBounds() {
        if (isPlaying() && visible) {
            return new int[] { videoX, videoY, displayWidth, displayHeight };
        }
        return null;
    }

    /**
     * The position is saved before close. A failure is passed to onError instead of propagating.
     */
    private void closePlayer(Player player) {
        if (player == null)
            return;
        try {
            if (player.getState() != Player.CLOSED) {
                saveMediaTime(player);
                player.close();
            }
        } catch (Throwable ex) {
            onError("finalize", ex, player);
        }
    }

    /**
     * Keeps the largest known time, so an earlier reading never overwrites a later one. With
     * keepMediaTime off, the saved time is reset to TIME_UNKNOWN instead.
     */
    private void saveMediaTime(Player player) {
        if (player == null)
            return;

        if (!keepMediaTime) {
            savedMediaTime= Player.TIME_UNKNOWN;
            return;
        }

        if (player.getState() != Player.CLOSED) {
            try {
                long mediaTime= player.getMediaTime();
                if (mediaTime != Player.TIME_UNKNOWN && mediaTime > savedMediaTime) {
                    savedMediaTime= mediaTime;
                }
            } catch (Exception ex) {
                new StringBuffer().append("Exception raised: ").append(ex.getMessage()).toString();
            }
        }
    }

    /**
     * Closes both players and drops the references, so later codes start from nothing.
     */
    private void releasePlayers() {

        if (activePlayer != null) {
            closeSafely(activePlayer);
            activePlayer= null;
        }
        if (pendingPlayer != null) {
            closeSafely(pendingPlayer);
            pendingPlayer= null;
        }
    }

    private void closeStream(InputStream is) {
        try {
            if (is != null)
                is.close();
        } catch (Throwable ex) {
            onError("close", ex, is);
        }
    }

    /**
     * Releases the player step by step for its state: a started player is stopped, deallocated and
     * closed, and a realized or prefetched one is deallocated and then falls through to close.
     * Each step catches its own failure, so one failing call does not skip the next.
     */
    private void closeSafely(Player player) {
        fullScreen= false;
        if (hideOnClose) {
            try {
                VideoControl vc= (VideoControl)((Controllable)player).getControl("VideoControl");
                if (vc != null) {
                    vc.setVisible(false);
                }
            } catch (Exception nex) {
                onError("closeSafely", nex, null);
            }
        }

        saveMediaTime(player);
        int state= player.getState();
        int level= 0;

        switch (state) {
        case Player.CLOSED:
            try {
                player.close();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }
            break;

        case Player.PREFETCHED:
        case Player.REALIZED:
            try {
                player.deallocate();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }

        case Player.UNREALIZED:
            try {
                player.close();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }
            break;
        case Player.STARTED:
            try {
                player.stop();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }

            try {
                player.deallocate();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }

            try {
                player.close();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }
            break;
        default:
            try {
                player.close();
            } catch (Throwable ex) {
                onError("closeSafely", ex, null);
            }
            break;
        }
    }

    /**
     * Empty here. target names the step that failed, and the last argument gives context such as
     * the state, action or player.
     */
    protected void onError(String target, Throwable ex, Object paramObject) {

    }

    /**
     * Empty here. It is called with the level recorded from a volumeChanged event while muted.
     */
    protected void onVolumeChanged(int newVolume) {

    }

    /**
     * Empty here. It is called from the worker thread with whether playback is active and a status
     * string from the constants above.
     */
    protected void onStateChanged(boolean active, String status) {

    }

    /**
     * Lets other code in the package trigger showVideo, which is private and needs this object's
     * monitor.
     */
    static void showVideoFor(VideoPlayer player) {
        player.showVideo();
    }

}
