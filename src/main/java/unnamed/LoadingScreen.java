package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The MIDlet's first screen: shown while the application loads; once shown
 * (or first painted) it measures the screen and starts GameMidlet.run.
 */
final class LoadingScreen extends Canvas {
    private final GameMidlet midlet;
    private boolean started;

    LoadingScreen(GameMidlet midlet, Object marker) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The icon is drawn only when present. The black background is always painted.
        if (this.midlet.icon != null) {
            g.drawImage(this.midlet.icon, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Some devices paint before showNotify, so either call may start the application.
        start();
    }

    protected final void showNotify() {
        start();
    }

    /**
     * Synchronized and guarded by started, so paint and showNotify together start only one thread.
     * The screen size is stored before the thread starts, so run sees it.
     */
    private synchronized void start() {
        if (!this.started) {
            this.started = true;
            this.midlet.screenWidth = getWidth();
            this.midlet.screenHeight = getHeight();
            new Thread(this.midlet).start();
        }
    }
}
