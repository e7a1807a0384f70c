/*
 * A MIDP canvas that forwards show, hide, paint, key and size events to the GameController given
 * to setListener, so that listener must be set before the canvas is shown or painted. It reports
 * the configured AppProperties size until sizeChanged supplies a real one. When clipped repaint is
 * enabled, it limits painting to the area below the bounds captured from the video player in
 * onHide.
 */
package device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.AppProperties;
import unnamed.CanvasHost;
import unnamed.GameController;
import unnamed.GameListener;
import unnamed.VideoPlayer;

public class PlainCanvasImpl
extends Canvas
implements GameListener, CanvasHost {
    private GameController listener;
    private int width = AppProperties.canvasWidth;
    private int height = AppProperties.canvasHeight;

    private int[] clipRegion = null;

    protected void showNotify() {
        listener.showActive();
    }

    protected void hideNotify() {
        listener.hideActive();
    }

    protected void paint(Graphics g) {
        if (AppProperties.enableClippedRepaint) {
            if (clipRegion != null) {
                // newY is element 1 plus element 3 of the stored bounds. For example {0, 20, 176,
                // 144} gives 164, so only rows 164 through height are painted.
                int newY = clipRegion[1] + clipRegion[3];
                g.clipRect(0, newY, width, height - newY);
            }
        }
        listener.paint(g);
    }

    protected void keyPressed(int keyCode) {
        listener.keyPressed(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        //nothing
    }

    public final void onPointerPressed(int i, int i1) {
        // nothing
    }

    public final void onShow() {
        // nothing
    }

    public final void onHide() {
        VideoPlayer player = listener.getPlayer();
        // The bounds are kept for paint's clipping, then a full repaint is requested so the new
        // clip takes effect.
        clipRegion = player.getVideoBounds();
        repaint();
    }

    public final void onRepaint(int i, int i1, int i2, int i3) {
        repaint(i, i1, i2, i3);
    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        width = w;
        height = h;
        // The controller learns the new size only after the local fields are updated, so getWidth
        // and getHeight already return the new values.
        listener.onSizeChanged(w, h);
    }

    /**
     * A stored width of 0 or less falls back to Canvas's own value. getHeight below follows the
     * same rule.
     */
    public int getWidth(){
        if (width > 0)
            return width;
        else
            return super.getWidth();
    }

    public int getHeight(){
        if (height > 0)
            return height;
        else
            return super.getHeight();
    }

    public final void setListener(GameController listener) {
        this.listener = listener;
    }
}
