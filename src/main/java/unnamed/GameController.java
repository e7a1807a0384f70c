/*
 * Runs the MIDlet's screen and lifecycle, routing display, size, key and pause events to the
 * engine, the media player and two root panels. initCanvases creates the main and secondary
 * canvases and posts this object to UiScheduler; run() then wires the engine, InputManager and
 * player, so engine and player stay null until it has run. While overlayActive is set, painting
 * and keys go first to the overlay panel on the secondary canvas, otherwise to the game panel on
 * the main canvas. pause cancels the timers held in activeTasks and resume schedules them again.
 * The static helpers give package code access to the private state, such as switchPage for the
 * overlay and renderTo for the game panel.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameController implements Runnable {
    private GameMidlet midlet;
    private Display display;
    private BaseController engine;
    private Canvas mainCanvas;
    private Canvas secondaryCanvas;
    /**
     * Set by the first renderTo so the main canvas is made current and sized only once.
     */
    private boolean canvasShown;
    /**
     * keyPressed ignores every key while this is set; pause sets it and resume clears it.
     */
    private boolean stopped = false;
    private VideoPlayer player;
    private Listener currentScreen;
    private InputManager screenManager;
    private RootPanel gameScreen;
    private RootPanel overlayScreen;
    /**
     * Written by switchPage and read by painting and key handling; volatile so a change made on
     * one thread is seen by the others.
     */
    private volatile boolean overlayActive;
    private static int backgroundColor = 0x404040;
    /**
     * Last value passed to setPaused; run() hands it to the engine's setVisible.
     */
    private boolean muted = false;
    /**
     * Named timers of type DelayedCall; pause replaces each entry with the result of its cancel().
     */
    private Hashtable activeTasks = new Hashtable();

    public GameController(GameMidlet midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
    }

    public final BaseController getEngine() {
        return this.engine;
    }

    public final RootPanel getGameScreen() {
        return this.gameScreen;
    }

    public final VideoPlayer getPlayer() {
        return this.player;
    }

    public final void initCanvases() {
        CanvasFactory factory = new CanvasFactory(this);
        this.mainCanvas = factory.createCanvas(AppProperties.canvas);
        // The skin is sized to the main canvas before any screen is built.
        SkinLoader.getInstance().setSkinSize(this.mainCanvas.getWidth(), this.mainCanvas.getHeight());
        this.secondaryCanvas = factory.createCanvas(CanvasFactory.secondaryCanvasType);
        UiScheduler.setDisplay(this.display);
        // The remaining setup happens later in run() on the scheduler, so isReady stays false
        // until then.
        UiScheduler.post(this);
    }

    public final void run() {
        try {
            this.engine = this.midlet.getHandler();
            this.screenManager = new InputManager(this, null);
            // The engine's view is the InputManager built just above, which holds this controller.
            this.engine.view = this.screenManager;
            this.player = new MediaPlayerView(this, this.display, this.mainCanvas);
            {
                String microcode = AppProperties.videoMicrocode;
                if (microcode != null) {
                    VideoPlayer.setDefaultMicrocode(microcode);
                }
                this.player.setYOffset(AppProperties.videoOffsetY);
                this.player.setHideOnClose(AppProperties.mediaHideOnClose);
                this.player.setVolumeTracking(AppProperties.muteApiSyncedWithVolumeKeys);
                this.player.setVolumeRamp(AppProperties.volumeApiSilentAtZeroLevel);
                this.player.setHandleDevices(AppProperties.pausePlayerOnDeviceUnavailable);
                this.player.setSeekOnResume(AppProperties.requiresRewindToResume);
                // A mute type containing "volume" overrides the volume-tracking setting made a few
                // lines above, so this check must come after it.
                if (AppProperties.muteType != null && AppProperties.muteType.indexOf("volume") != -1) {
                    this.player.setVolumeTracking(false);
                }
            }
            this.currentScreen = this.engine;
            Resources.startWatching();
            // The main canvas must implement GameListener, or this cast throws and run() disposes
            // the MIDlet.
            this.gameScreen = new RootPanel((GameListener) this.mainCanvas);
            {
                this.mainCanvas.setFullScreenMode(true);
                if (this.secondaryCanvas != null) {
                    this.secondaryCanvas.setFullScreenMode(true);
                }
                this.gameScreen.setSize(this.midlet.screenWidth, this.midlet.screenHeight);
                this.player.startPlayback();
                // Engine visibility follows muted, which is false unless setPaused(true) ran
                // first.
                this.engine.setVisible(this.muted);
                this.engine.activate();
            }
        } catch (Exception e) {
            this.dispose(); // a start-up that failed half-way ends the MIDlet rather than leave it on the loading screen
        }
    }

    public final boolean isReady() {
        return this.engine != null && this.engine.active;
    }

    /**
     * Records the flag, passes it to the engine if one exists and, when unpausing, brings the main
     * canvas back to the front.
     */
    private void setPaused(boolean b) {
        this.muted = b;
        if (this.engine != null) {
            this.engine.setVisible(b);
        }
        if (!b) {
            Display.getDisplay(this.midlet).setCurrent(this.mainCanvas);
        }
    }

    /**
     * With a secondary canvas, a size larger than the MIDlet's view in both directions counts as
     * full size: it ends the pause while the overlay shows, or is applied to the game panel
     * otherwise; a smaller size resizes the overlay or pauses. Without one, only
     * supportMultipleDimensions triggers a relayout.
     */
    public final void onSizeChanged(int width, int height) {
        if (this.secondaryCanvas != null) {
            if (this.overlayActive) {
                if (width > this.midlet.viewWidth && height > this.midlet.viewHeight) {
                    this.setPaused(false);
                } else {
                    this.overlayScreen.setSize(width, height);
                }
            } else {
                if (width > this.midlet.viewWidth && height > this.midlet.viewHeight) {
                    this.applySize(width, height);
                } else {
                    this.setPaused(true);
                }
            }
        } else if (AppProperties.supportMultipleDimensions) {
            // The canvas is told only when both width and height differ from its current size.
            if (width != this.mainCanvas.getWidth() && height != this.mainCanvas.getHeight()
                    && this.mainCanvas instanceof GameListener) {
                GameListener canvas = (GameListener) this.mainCanvas;
                canvas.onPointerPressed(width, height);
                canvas.onShow();
            }
            this.player.hideVideo();
            SkinLoader.getInstance().setSkinSize(width, height);
            // A failed layout reload is ignored and the resize carries on with the old layout.
            try {
                this.engine.app.loadResource("layout.properties");
            } catch (Exception e) {
                e.getMessage();
            }
            // Drops cached images once the skin size has changed, before the engine updates and
            // the new size is applied.
            CachedImage.clearCache();
            this.engine.onUpdate();
            this.applySize(width, height);
            this.player.showVideoAsync();
        }
    }

    /**
     * Stores the size in the MIDlet, resizes and invalidates the game panel, then resizes the
     * screen manager's owner when there is one.
     */
    private void applySize(int width, int height) {
        this.midlet.screenWidth = width;
        this.midlet.screenHeight = height;
        this.gameScreen.setSize(width, height);
        this.gameScreen.invalidate();
        if (this.screenManager.owner != null) {
            this.screenManager.owner.resize(width, height, 1);
        }
    }

    public final void pause() {
        this.stopped = true;
        // the timers stop here; resume schedules their copies
        Enumeration names = this.activeTasks.keys();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // The value from cancel() is kept under the same key, and that is what resume
            // schedules.
            this.activeTasks.put(name, ((DelayedCall) this.activeTasks.get(name)).cancel());
        }
        this.engine.onPause();
        this.player.pause();
    }

    public final void resume() {
        this.stopped = false;
        InputManager manager = this.screenManager;
        // Reads the timer table through the controller held by the screen manager.
        Enumeration e = GameController.timersOf(manager.controller).elements();
        while (e.hasMoreElements()) {
            ((DelayedCall) e.nextElement()).schedule();
        }
        this.player.resumePlayer();
        this.engine.onResume();
    }

    public final void dispose() {
        this.shutdown(true);
    }

    public final void notifyHidden() {
        this.engine.onSuspend();
    }

    /**
     * Teardown runs only when cleanupOnShutdown is set, and its exceptions are swallowed so
     * notifyDestroyed is still reached when notify is true.
     */
    public final void shutdown(boolean notify) {
        if (AppProperties.cleanupOnShutdown) {
            try {
                this.engine.deactivate();
                // The flag skips terminating the player; a second flag below skips waiting for its
                // thread.
                if (!AppProperties.softkeyPaintingOnExitFix) {
                    this.player.terminate();
                }
                UiScheduler.shutdown();
                Resources.stopWatching();
                if (!AppProperties.joinOnMediaPlaybackThreadHangs) {
                    ((Thread) this.player).join();
                }
                TaskQueue.stop();
            } catch (Exception e) {
            }
        }
        if (notify) {
            ((MIDlet) this.midlet).notifyDestroyed();
        }
    }

    /**
     * Asks for a refresh through the main canvas's onHide; checkRefresh and switchPage call it.
     */
    private void refreshCanvas() {
        ((GameListener) this.mainCanvas).onHide();
    }

    public final void checkRefresh() {
        // Refreshes only when either root panel has been marked dirty.
        if (this.gameScreen.isDirty() || (this.overlayScreen != null && this.overlayScreen.isDirty())) {
            this.refreshCanvas();
        }
    }

    public final void showActive() {
        if (this.overlayActive) {
            this.overlayScreen.onShow();
        } else {
            this.gameScreen.onShow();
        }
    }

    public final void hideActive() {
        if (this.overlayActive) {
            this.overlayScreen.onHide();
        } else {
            this.gameScreen.onHide();
        }
    }

    /**
     * Clears the clip to the background color, then paints the overlay if active, else the game
     * panel when ignoreFullScreenBackground is set or the screen manager is not idle; any
     * Throwable is swallowed so painting never throws.
     */
    public final void paint(Graphics g) {
        try {
            g.setColor(backgroundColor);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            if (this.overlayActive) {
                this.overlayScreen.paint(g);
            } else if (this.gameScreen != null && AppProperties.ignoreFullScreenBackground) {
                this.gameScreen.paint(g);
            } else if (this.gameScreen != null && !this.screenManager.isIdle()) {
                this.gameScreen.paint(g);
            }
        } catch (Throwable t) {
        }
    }

    public final void keyPressed(int keyCode) {
        if (this.stopped) {
            return;
        }
        if (AppProperties.customKeyCodes) {
            // letter keys of a QWERTY keypad stand in for the number keys
            if (keyCode == '.') keyCode = Canvas.KEY_NUM0;
            else if (keyCode == 'u') keyCode = Canvas.KEY_NUM1;
            else if (keyCode == 'i') keyCode = Canvas.KEY_NUM2;
            else if (keyCode == 'o') keyCode = Canvas.KEY_NUM3;
            else if (keyCode == 'j') keyCode = Canvas.KEY_NUM4;
            else if (keyCode == 'k') keyCode = Canvas.KEY_NUM5;
            else if (keyCode == 'l') keyCode = Canvas.KEY_NUM6;
            else if (keyCode == 'b') keyCode = Canvas.KEY_NUM7;
            else if (keyCode == 'n') keyCode = Canvas.KEY_NUM8;
            else if (keyCode == 'm') keyCode = Canvas.KEY_NUM9;
            else if (keyCode == 'y') keyCode = Canvas.KEY_POUND;
            else if (keyCode == 'f') keyCode = Canvas.KEY_STAR;
        }
        // The clear key becomes -8; digits, star and pound keep their codes, and every other key
        // is rewritten from its game action to a fixed code.
        if (keyCode == AppProperties.clearKeyCode) {
            keyCode = -8;
        } else if ("0123456789*#".indexOf((char) keyCode) == -1) {
            try {
                // getGameAction throws IllegalArgumentException for a code that is not a valid
                // key; the catch then leaves the code unchanged.
                switch (this.mainCanvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    keyCode = 85;
                    break;
                case Canvas.LEFT:
                    keyCode = 76;
                    break;
                case Canvas.RIGHT:
                    keyCode = 82;
                    break;
                case Canvas.DOWN:
                    keyCode = 68;
                    break;
                case Canvas.FIRE:
                    keyCode = 43;
                    break;
                case Canvas.GAME_A:
                    keyCode = -6;
                    break;
                case Canvas.GAME_B:
                    keyCode = -7;
                    break;
                case Canvas.GAME_C:
                    keyCode = 11;
                    break;
                case Canvas.GAME_D:
                    keyCode = 12;
                    break;
                }
            } catch (IllegalArgumentException e1) {
            }
        }
        // Tries the overlay, then the game panel, then the engine; the first that handles the key
        // triggers checkRefresh and ends dispatch, and an exception in one handler passes the key
        // on to the next.
        try {
            if (this.overlayActive) {
                try {
                    if (this.overlayScreen.handleKey(keyCode)) {
                        this.checkRefresh();
                        return;
                    }
                } catch (Exception e) {
                }
            }
            if (this.gameScreen != null) {
                try {
                    if (this.gameScreen.handleKey(keyCode)) {
                        this.checkRefresh();
                        return;
                    }
                } catch (Exception e) {
                }
            }
            try {
                if (this.engine.onKey(keyCode)) {
                    this.checkRefresh();
                }
            } catch (Exception e1) {
            }
        } finally {
            // The engine gets onRelease after every key that gets past the stopped check, handled
            // or not.
            this.engine.onRelease();
        }
    }

    public static VideoPlayer playerOf(GameController controller) {
        return controller.player;
    }

    public static void stopPlayback(GameController controller) {
        controller.player.pause();
    }

    public static void resumePlayback(GameController controller) {
        controller.player.resumePlayer();
    }

    /**
     * A null page returns to the game panel, sized to the main canvas along with the manager's
     * owner; otherwise the overlay is created on first use on the secondary canvas and shows the
     * page at its size.
     */
    static void switchPage(GameController controller, TimedViewGroup page) {
        if (page == null) {
            controller.overlayActive = false;
            controller.gameScreen.setSize(controller.mainCanvas.getWidth(), controller.mainCanvas.getHeight());
            if (controller.screenManager.owner != null) {
                controller.screenManager.owner.resizeTo(controller.gameScreen.width, controller.gameScreen.height);
            }
        } else {
            if (controller.overlayScreen == null && controller.secondaryCanvas != null) {
                controller.overlayScreen = new RootPanel((GameListener) controller.secondaryCanvas);
                controller.overlayScreen.setSize(controller.secondaryCanvas.getWidth(), controller.secondaryCanvas.getHeight());
            }
            controller.overlayActive = true;
            controller.overlayScreen.setChild(page);
            page.setSize(controller.overlayScreen.width, controller.overlayScreen.height);
            page.onShow();
        }
        // Both branches end with a refresh so the canvas shows the change.
        controller.refreshCanvas();
    }

    static BaseController engineOf(GameController controller) {
        return controller.engine;
    }

    /**
     * Hides the current content, sets the page as the game panel's child at full panel size and
     * shows it. The first call also makes the main canvas current and runs a size pass, and every
     * call ends by repainting the page's area.
     */
    static void renderTo(GameController controller, TimedViewGroup page) {
        controller.gameScreen.onHide();
        controller.gameScreen.setChild(page);
        page.setSize(controller.gameScreen.width, controller.gameScreen.height);
        page.onShow();
        if (!controller.canvasShown) {
            controller.canvasShown = true;
            controller.display.setCurrent(controller.mainCanvas);
            controller.onSizeChanged(controller.mainCanvas.getWidth(), controller.mainCanvas.getHeight());
        }
        int w = page.width;
        int h = page.height;
        ((GameListener) controller.mainCanvas).onRepaint(0, 0, w, h);
    }

    static Hashtable timersOf(GameController controller) {
        return controller.activeTasks;
    }

    /**
     * Stores the listener and returns it.
     */
    static Listener setScreenOf(GameController controller, Listener listener) {
        return controller.currentScreen = listener;
    }

    public static GameMidlet midletOf(GameController controller) {
        return controller.midlet;
    }

    public static Display displayOf(GameController controller) {
        return controller.display;
    }

    static Listener screenOf(GameController controller) {
        return controller.currentScreen;
    }
}
