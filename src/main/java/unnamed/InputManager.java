package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The screen, timer and player manager of GameController: shows pages, runs
 * named timers for the engine and drives the media player.
 */
public final class InputManager {
    final GameController controller;

    /** The page shown. */
    TimedViewGroup owner;

    final MIDlet context;

    private boolean overlayVisible;

    private boolean idle;

    /** Names of the timers that repeat. */
    private final Hashtable repeating = new Hashtable();

    InputManager(GameController controller, Object marker) {
        this.controller = controller;
        this.context = GameController.midletOf(controller);
    }

    /**
     * Shows the page on the main screen.
     */
    public final void showScreen(TimedViewGroup page) {
        // onCovered fires only when a different page replaces the old one. Re-showing the same
        // page does not cover it, and the first page logs a null old title.
        TimedViewGroup old = this.owner;
        if (old != null && old != page) {
            old.onCovered();
        }
        this.owner = page;
        GameController.renderTo(this.controller, page);
        Log.reportScreenChange(old != null ? old.getTitle() : null, page.getTitle());
    }

    public final int getWidth() {
        return this.controller.getGameScreen().width;
    }

    public final int getHeight() {
        return this.controller.getGameScreen().height;
    }

    public final int getScreenWidth() {
        return GameController.midletOf(this.controller).screenWidth;
    }

    /**
     * True while no page has been shown, or while the player screen waits for a video channel
     * (GameController then leaves the page unpainted).
     */
    public final boolean isIdle() {
        // GameController leaves the page unpainted while this is true.
        return this.owner == null || this.idle;
    }

    /** Set by StreamingPlayer while neither an audio channel is ready nor a channel plays. */
    public final void setIdleMode(boolean idle) {
        this.idle = idle;
    }

    /**
     * Lays the shown page out again at the given size.
     */
    public final void updateLayout(int width, int height) {
        if (this.owner != null) {
            this.owner.resize(width, height, 0);
        }
    }

    public final boolean isOverlayVisible() {
        return this.overlayVisible;
    }

    /**
     * Shows the current page on the secondary display, or takes it off.
     */
    public final void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
        GameController.switchPage(this.controller, visible ? this.owner : null);
    }

    /**
     * Starts (or restarts) the named timer: after delay the engine gets onMessage(name, data).
     */
    public final void startTimer(String name, long delay, Object data) {
        this.startRepeatingTimer(name, data, delay, 0L);
    }

    public final void startRepeatingTimer(String name, Object data, long delay, long period) {
        // Cancelling first means restarting a name drops the earlier call, so two calls never run
        // under one name.
        this.cancelTimer(name);
        DelayedCall call = new DelayedCall(GameController.engineOf(this.controller), name, data, delay, period);
        GameController.timersOf(this.controller).put(name, call);
        // Only repeating timers are recorded here. timerFired keeps these in the timer table and
        // drops one-shot timers.
        if (period > 0L) {
            this.repeating.put(name, name);
        }
        call.schedule();
    }

    public final void cancelTimer(String name) {
        DelayedCall call = (DelayedCall) GameController.timersOf(this.controller).remove(name);
        this.repeating.remove(name);
        if (call != null) {
            // The call is only flagged, so a call already scheduled checks the flag instead of
            // being unscheduled.
            call.cancelled = true;
        }
    }

    /**
     * Forgets a one-shot timer that has fired (so that a resume does not run it again).
     */
    public final void timerFired(Object name) {
        // A one-shot timer is removed once it has fired, so a resume does not schedule it again. A
        // repeating timer stays until cancelTimer.
        if (!this.repeating.containsKey(name)) {
            GameController.timersOf(this.controller).remove(name);
        }
    }

    /**
     * Plays the url, sending the player's events to the listener.
     */
    public final void play(String url, boolean onDemand, boolean resume, boolean audio, Listener listener) {
        VideoPlayer player = GameController.playerOf(this.controller);
        // The listener is set before open, so the events raised by opening already reach it.
        GameController.setScreenOf(this.controller, listener);
        // The flags must be set before open to take effect for this url.
        player.seekable = onDemand;
        player.keepMediaTime = resume;
        player.noVideo = audio;
        player.open(url);
        // A player left paused would not start the new url without this resume.
        if (player.isPaused()) {
            player.resumePlayer();
        }
    }

    /**
     * Sends the player's events to the listener.
     */
    public final void register(Listener listener) {
        GameController.setScreenOf(this.controller, listener);
    }

    /**
     * Stops the player and gives its events back to the engine.
     */
    public final void cancel() {
        GameController.playerOf(this.controller).requestStop();
        GameController.setScreenOf(this.controller, GameController.engineOf(this.controller));
    }

    /**
     * Stops the player, and the segment player feeding it.
     */
    public final void stop() {
        Listener segments = GameController.screenOf(this.controller);
        // The segment player is stopped first, so it does not feed the player again after the
        // stop.
        if (segments instanceof ReportCallback) {
            ((ReportCallback) segments).stop();
        }
        GameController.playerOf(this.controller).requestStop();
    }

    public final boolean isPaused() {
        return GameController.playerOf(this.controller).isPaused();
    }

    /**
     * True when the player was paused on request.
     */
    public final boolean isBusy() {
        return GameController.playerOf(this.controller).isPaused();
    }

    /**
     * Position of the media, in ms.
     */
    public final long getPosition() {
        // The player's media time is divided by 1000: 2500000 gives 2500.
        return GameController.playerOf(this.controller).getMediaTime() / 1000L;
    }

    public final int getVolume() {
        return GameController.playerOf(this.controller).getVolume();
    }

    public final void setVolume(int volume) {
        GameController.playerOf(this.controller).setVolume(volume);
    }

    public final void setVideoBounds(int x, int y, int w, int h) {
        VideoPlayer player = GameController.playerOf(this.controller);
        player.setDisplayOffset(x, y);
        player.setDisplaySize(w, h);
    }
}
