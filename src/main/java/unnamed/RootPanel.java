package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RootPanel extends Container {

    private GameListener layout;
    private TimedViewGroup child;
    
    public RootPanel(GameListener layout) {
        this.layout = layout;
    }
    
    public final void paint(Graphics g) {
        if (child != null)
            child.paint(g);
    }
    
    public final void repaintRegion(int x, int y, int width, int height) {
        layout.onRepaint(x, y, width, height);
    }
    
    public final void setChild(Widget widget) {
        if (widget instanceof TimedViewGroup) {
            if (child != null)
                child.setParent((Container) null);
            
            child = (TimedViewGroup) widget;
            if (child != null)
                child.setParent(this);
        }
    }
    
    public final boolean hasChild(Widget widget) {
        return widget == child ? true : false;
    }
    
    public final void removeChild(Widget widget) {
        if (child == widget) {
            child.setParent((Container) null);
            child = null;
        }
    }
    
    public final boolean handleKey(int key) {
        return child != null && child.handleKey(key);
    }
    
    public final void onHide() {
        if (child != null)
            child.onHide();
    }
    
    public final void onShow() {
        if (child != null)
            child.onShow();
    }
    
    public final void onPointerPressed(int x, int y) {
        if (child != null)
            child.onPointerPressed(x, y - AppProperties.canvasPointerOffsetY);
    }
    
    public final void onPointerDragged(int x, int y) {
        if (child != null)
            child.onPointerDragged(x, y - AppProperties.canvasPointerOffsetY);
    }
    
    public final void onPointerReleased(int x, int y) {
        if (child != null)
            child.onPointerReleased(x, y - AppProperties.canvasPointerOffsetY);
    }
}
