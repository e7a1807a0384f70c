/*
 * Hosts at most one TimedViewGroup as the visible screen and forwards painting, keys, show and
 * hide calls, and pointer events to it, doing nothing when none is set. Repaint requests go to the
 * GameListener given at construction. Pointer y values are reduced by
 * AppProperties.canvasPointerOffsetY before forwarding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RootPanel extends Container {

    private GameListener repaintListener;
    private TimedViewGroup screen;
    
    public RootPanel(GameListener repaintListener) {
        this.repaintListener = repaintListener;
    }
    
    public final void paint(Graphics g) {
        if (screen != null)
            screen.paint(g);
    }
    
    public final void repaintRegion(int x, int y, int width, int height) {
        repaintListener.onRepaint(x, y, width, height);
    }
    
    /**
     * Ignores any widget that is not a TimedViewGroup, including null, so clearing the screen
     * takes removeChild; the old screen is detached before the new one is attached.
     */
    public final void setChild(Widget widget) {
        if (widget instanceof TimedViewGroup) {
            if (screen != null)
                screen.setParent((Container) null);
            
            screen = (TimedViewGroup) widget;
            if (screen != null)
                screen.setParent(this);
        }
    }
    
    /**
     * With no screen set, hasChild(null) returns true.
     */
    public final boolean hasChild(Widget widget) {
        return widget == screen ? true : false;
    }
    
    public final void removeChild(Widget widget) {
        if (screen == widget) {
            screen.setParent((Container) null);
            screen = null;
        }
    }
    
    /**
     * Returns false when no screen is set, so the key counts as unhandled.
     */
    public final boolean handleKey(int key) {
        return screen != null && screen.handleKey(key);
    }
    
    public final void onHide() {
        if (screen != null)
            screen.onHide();
    }
    
    public final void onShow() {
        if (screen != null)
            screen.onShow();
    }
    
    public final void onPointerPressed(int x, int y) {
        if (screen != null)
            screen.onPointerPressed(x, y - AppProperties.canvasPointerOffsetY);
    }
    
    public final void onPointerDragged(int x, int y) {
        if (screen != null)
            screen.onPointerDragged(x, y - AppProperties.canvasPointerOffsetY);
    }
    
    public final void onPointerReleased(int x, int y) {
        if (screen != null)
            screen.onPointerReleased(x, y - AppProperties.canvasPointerOffsetY);
    }
}
