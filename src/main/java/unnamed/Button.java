/*
 * A focusable container that draws a normal or highlight image centered behind one child widget.
 * It lays the child out inside the padding and reports activation to resultHandler with tag. Its
 * preferred size is the larger of the two images, cached in preferredWidth and preferredHeight
 * while they are not -1. It fires on key 43, or on a pointer release inside its bounds while
 * selected. A pointer press inside its bounds is passed to the parent through onChildPressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button
extends Container {
    private LazyImage normalImage;
    private LazyImage highlightImage;
    private Widget target;

    public Object tag;

    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;

    /**
     * The flags, ipl and ipr arguments are not used. Both images start as the same image, so the
     * highlight shows the normal image until setHighlight is called. Align 1 makes layoutChildren
     * center the target.
     */
    private Button(LazyImage lazyimage, Widget widget, Object obj,
                   int flags, int ipl, int ipr) {

        normalImage = lazyimage;
        highlightImage = lazyimage;
        target = widget;
        tag = obj;

        paddingLeft = 0;
        paddingRight = 0;
        paddingBottom = 0;

        target.setParent(this);
        target.setLayoutAlign(1);
    }

    public Button(LazyImage lazyimage, Widget widget, Object obj) {
        this(lazyimage, widget, obj, 1, 0, 0);
    }

    private Button(LazyImage lazyimage, String s, TextRenderer textRenderer,
                   int flags, int ipl, int ipr) {
        // Text buttons wrap the string in a single-line ScrollingText. This overload uses the
        // string itself as tag; the one below takes a separate tag and the default TextRenderer.
        this(lazyimage, new ScrollingText(s, textRenderer), s, 1, 0, 0);
        ((ScrollingText) target).setSingleLine();
    }

    public Button(LazyImage lazyimage, String s, TextRenderer textRenderer) {
        this(lazyimage, s, textRenderer, 1, 0, 0);
    }

    private Button(LazyImage lazyimage, String s, Object obj, int flags, int ipl, int ipr) {
        this(lazyimage,
                new ScrollingText(s, TextRenderer.getInstance()), obj, 1, 0, 0);
        ((ScrollingText) target).setSingleLine();
    }

    public Button(LazyImage lazyimage, String s, Object obj) {
        this(lazyimage, s, obj, 1, 0, 0);
    }

    public final void setPadding(int left, int right, int bottom) {
        paddingLeft = left;
        paddingRight = right;
        paddingBottom = bottom;
        // invalidate forces layoutChildren to run again with the new padding.
        invalidate();
    }

    public final void setHighlight(LazyImage lazyimage) {
        highlightImage = lazyimage;
        // The highlight image is drawn only while selected, so repainting is needed only then.
        if (selected) {
            repaint();
        }
    }

    public final int getPreferredWidth() {
        // -1 means not yet computed. The result is the wider of the two images, or 0 when neither
        // exists. For example, normal 60 and highlight 64 gives 64.
        if (preferredWidth == -1) {
            int hilightWidth = -1;
            int normalWidth = -1;

            if (highlightImage != null)
                hilightWidth = highlightImage.getWidth();

            if (normalImage != null)
                normalWidth = normalImage.getWidth();

            int i = hilightWidth;
            if (hilightWidth < normalWidth)
                i = normalWidth;

            if (i == -1)
                i = 0;
            preferredWidth = i;
        }

        return preferredWidth;
    }

    public final int getPreferredHeight() {
        // Same rule as getPreferredWidth, applied to heights.
        if (preferredHeight == -1) {
            int hilightHeight = -1;
            int normalHeight = -1;

            if (highlightImage != null)
                hilightHeight = highlightImage.getHeight();

            if (normalImage != null)
                normalHeight = normalImage.getHeight();

            int i = hilightHeight;
            if (hilightHeight < normalHeight)
                i = normalHeight;

            if (i == -1)
                i = 0;
            preferredHeight = i;
        }

        return preferredHeight;
    }

    protected final boolean handleKey(int keyCode) {
        boolean handled = false;
        if (resultHandler != null)
            switch (keyCode) {
                // Key code 43 fires only when a resultHandler is set. Every other key returns
                // false.
                case 43:
                    handled = true;
                    fire();
                    break;
            }

        return handled;
    }

    private void fire() {
        if (resultHandler != null)
            resultHandler.onResult(this, tag);
    }

    protected final void paint(Graphics g) {
        // The caller's clip is saved because this method narrows it twice; it is restored at the
        // end.
        int g_cx = g.getClipX();
        int g_cy = g.getClipY();
        int g_cw = g.getClipWidth();
        int g_ch = g.getClipHeight();

        super.paint(g);

        // The clip is limited to the button's own bounds so the centered image cannot spill
        // outside them.
        g.clipRect(0, 0, width, height);

        Image image = null;
        // The highlight is used only when it exists and the button is selected; otherwise the
        // normal image is drawn.
        if (highlightImage != null && selected)
            image = highlightImage.getImage();
        else if (normalImage != null)
            image = normalImage.getImage();

        if (image != null)
            g.drawImage(image, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);

        if (target != null) {
            // Area inside the padding that is available for the widget.
            int w = width - (paddingLeft + paddingRight);
            // Only bottom padding is subtracted vertically; there is no top padding.
            int h = height - (0 + paddingBottom);
            g.clipRect(paddingLeft, 0, w, h);
            // A dirty target is validated first so that relX and relY are current before they are
            // used.
            if (target.isDirty())
                target.validate();
            int x = target.relX;
            int y = target.relY;
            // The origin moves to the target's position for its paint and is moved back
            // afterwards, leaving the caller's origin unchanged.
            g.translate(x, y);
            target.paint(g);
            g.translate(-x, -y);
        }
        g.setClip(g_cx, g_cy, g_cw, g_ch);
    }

    protected final boolean isFocusable() {
        return true;
    }

    protected final void setSelected(boolean selected) {
        super.setSelected(selected);

        if (highlightImage != null)
            repaint();
    }

    public final void alignTargetLeft() {
        if (target != null) {
            // Align 0 makes the centering multiplier in layoutChildren 0, so the target sits at
            // the left padding.
            target.setLayoutAlign(0);
        }
    }

    protected final void layoutChildren() {

        // The horizontal offset is half the spare width times layoutAlign. For example, width 100,
        // padding 10 and 10, preferred 50: w is 80 and x is 10 + 15 = 25; with align 0, x is 10.
        int w = width - (paddingLeft + paddingRight);
        int h = height - (0 + paddingBottom);

        int x_pos = paddingLeft;
        int y_pos = 0;

        int cx = target.getPreferredWidth();
        int cy = target.getPreferredHeight();
        int x_size = cx;
        int y_size = cy;
        // An unknown (-1) or too-large preferred size stretches the target to the full available
        // width. The same rule applies to height below, which is always centered.
        if (cx != -1 && cx <= w)
            x_pos += ((w - cx) / 2) * target.layoutAlign;
        else
            x_size = w;

        if (cy != -1 && cy <= h)
            y_pos += ((h - cy) / 2);
        else
            y_size = h;

        setBounds(target, x_pos, y_pos, x_size, y_size);
    }

    public final boolean isTargetOf(Widget widget) {
        return (widget == target);
    }

    public final void onHide() {
        target.onHide();
    }

    public final void onShow() {
        target.onShow();
    }

    public final void onPointerReleased(int i, int i1) {
        // Firing needs both a release inside the bounds and a selected state.
        if (contains(i, i1) && isSelected())
            fire();
    }

    public final void onPointerDragged(int i, int i1) {
    }

    public final void onPointerPressed(int i, int i1) {
        if (contains(i, i1) && parent != null)
            parent.onChildPressed(this);
    }
}
