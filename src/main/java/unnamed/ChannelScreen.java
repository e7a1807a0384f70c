/*
 * Draws and drives a soft-key bar of three ItemLabel slots, left, right and center, each owning a
 * list that can be expanded. Soft keys press one slot after collapsing the other two, while other
 * keys go to the first expanded slot. A non-null label from a press, or a selection reported back
 * through onResult, is logged with the manager's title and passed to resultHandler. Style setters
 * apply the same value to all three slot lists, and paint lays the slots out from the current
 * width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ChannelScreen extends Widget implements KeyHandler {

    public TextRenderer    theme           = TextRenderer.getInstance();
    protected int           backgroundColor = 6710886;
    String                  title           = null;
    String                  helpText        = null;
    public ItemLabel        leftKey         = new ItemLabel(this, this);
    public ItemLabel        rightKey        = new ItemLabel(this, this);
    public ItemLabel        centerKey       = new ItemLabel(this, this);

    protected ChannelScreen() {
        this(null, null);
    }

    private ChannelScreen(String body, String softKey) {
    }

    /**
     * The slots are attached to the same parent container as the bar.
     */
    public final void setParent(Container parent) {
        super.setParent(parent);
        leftKey.setParent(parent);
        rightKey.setParent(parent);
        centerKey.setParent(parent);
    }

    public final void setKeyIcons(LazyImage left, LazyImage center, LazyImage right) {
        leftKey.icon = left;
        centerKey.icon = center;
        rightKey.icon = right;
    }

    public final void setItemAlignment(int align) {
        leftKey.list.setMaxRows(align);
        rightKey.list.setMaxRows(align);
        centerKey.list.setMaxRows(align);
    }

    public final void setColors(TextRenderer fonts, TextRenderer font1) {
        leftKey.list.setFonts(fonts, font1);
        rightKey.list.setFonts(fonts, font1);
        centerKey.list.setFonts(fonts, font1);
    }

    public final void setFonts(LazyImage image, LazyImage patch) {
        leftKey.list.setRowImages(image, patch);
        rightKey.list.setRowImages(image, patch);
        centerKey.list.setRowImages(image, patch);
    }

    public final void setBorders(LazyImage up, LazyImage down) {
        leftKey.list.setArrows(up, down);
        rightKey.list.setArrows(up, down);
        centerKey.list.setArrows(up, down);
    }

    /**
     * Computed once and cached, with -1 meaning not yet computed. The left icon's height wins when
     * present; otherwise the theme line height plus 4 is used, so a 14-pixel line gives 18. Later
     * icon or font changes do not alter the cached value.
     */
    public final int getPreferredHeight() {
        if (preferredHeight == -1) {
            if (leftKey.icon != null) {
                preferredHeight = leftKey.icon.getHeight();
            } else {
                preferredHeight = theme.getLineHeight() + 4;
            }
        }
        return preferredHeight;
    }

    /**
     * Soft keys are consumed whenever the bar is visible. Other keys reach only an expanded slot,
     * tried left, right, then center, and nothing is handled while the bar is hidden.
     */
    public final boolean handleKey(int keyCode) {
        if (isVisible()
                && (keyCode == AppProperties.softKeyLeft || keyCode == AppProperties.softKeyRight || keyCode == AppProperties.softKeyCenter)) {
            handleKeyPress(keyCode);
            return true;
        }
        if (isVisible()) {
            if (dispatchKey(keyCode, leftKey)) {
                return true;
            }
            if (dispatchKey(keyCode, rightKey)) {
                return true;
            }
            if (dispatchKey(keyCode, centerKey)) {
                return true;
            }
        }
        return false;
    }

    private static boolean dispatchKey(int keyCode, ItemLabel slot) {
        if (slot.expanded) {
            // Key code -8 collapses the open slot instead of reaching its list.
            if (keyCode == -8) {
                slot.expanded = false;
                return true;
            }
            return slot.list.handleKey(keyCode);
        }
        return false;
    }

    public final boolean hasPendingKeys() {
        return leftKey.expanded || rightKey.expanded || centerKey.expanded;
    }

    public final void clearKeyStates() {
        ItemLabel left = leftKey;
        ItemLabel right = rightKey;
        centerKey.expanded = false;
        right.expanded = false;
        left.expanded = false;
    }

    /**
     * Collapsing the other two slots first keeps at most one list open from soft-key use. A null
     * label from press skips the log and the resultHandler call.
     */
    private void handleKeyPress(int keyCode) {
        String label = null;
        if (keyCode == AppProperties.softKeyLeft) {
            rightKey.expanded = false;
            centerKey.expanded = false;
            label = leftKey.press();
            invalidate();
        } else if (keyCode == AppProperties.softKeyRight) {
            centerKey.expanded = false;
            leftKey.expanded = false;
            label = rightKey.press();
            invalidate();
        } else if (keyCode == AppProperties.softKeyCenter) {
            rightKey.expanded = false;
            leftKey.expanded = false;
            label = centerKey.press();
            invalidate();
        }
        if (resultHandler != null && label != null) {
            TimedViewGroup app = getManager();
            // The manager may be absent, in which case a null title is logged.
            Log.reportSoftKeyFired(app != null ? app.getTitle() : null, label);
            resultHandler.onResult(this, label);
        }
    }

    /**
     * Every slot is collapsed and repainted before the null check, so a null selection just closes
     * the lists.
     */
    public final void onResult(Widget parent, Object eventData) {
        clearKeyStates();
        invalidate();
        if (eventData == null) {
            return;
        }
        if (resultHandler != null) {
            TimedViewGroup app = getManager();
            Log.reportSoftKeyFired(app != null ? app.getTitle() : null, eventData.toString());
            resultHandler.onResult(this, eventData);
        }
    }

    /**
     * Only the left setter records the name as title; both setters pass the current helpText.
     */
    public final void setLeftItems(String name, String[] items) {
        title = name;
        leftKey.setItems(name, items, helpText);
        invalidate();
    }

    public final void setRightItems(String name, String[] items) {
        rightKey.setItems(name, items, helpText);
        invalidate();
    }

    public final boolean hasItem(String value) {
        return leftKey.hasItem(value) || rightKey.hasItem(value) || centerKey.hasItem(value);
    }

    /**
     * Delegates to setItemValue with slot 1, so the item lands in the left slot.
     */
    public final void setValue(String value, Object text) {
        setItemValue(1, value, 1, text);
        invalidate();
    }

    /**
     * Every insert goes to the left slot whatever role is, with name, slot and text passed through
     * to insertItem.
     */
    public final void setItemValue(int role, String name, int slot, Object text) {
        leftKey.insertItem(name, slot, text);
        invalidate();
    }

    /**
     * Codes 1, 2 and 4 select the left, right and center slot; any other code removes nothing but
     * still invalidates.
     */
    public final void removeKeyItem(int softKey, String value) {
        switch (softKey) {
            case 1: {
                leftKey.removeItem(value);
                break;
            }
            case 2: {
                rightKey.removeItem(value);
                break;
            }
            case 4: {
                centerKey.removeItem(value);
                break;
            }
            default: {
                break;
            }
        }
        invalidate();
    }

    public final void setItemText(String value, String text) {
        leftKey.replaceItem(value, text);
        invalidate();
    }

    /**
     * Stays dirty while any slot reports isOpen, in addition to the widget's own flag.
     */
    public final boolean isDirty() {
        return super.isDirty() || leftKey.isOpen() || rightKey.isOpen() || centerKey.isOpen();
    }

    /**
     * Positions are recomputed on every paint from the current width: left at x 0, center at
     * width/2 and right at width, with second arguments 0, 1 and 2.
     */
    public final void paint(Graphics g) {
        centerKey.setPosition(width / 2, 1);
        rightKey.setPosition(width, 2);
        leftKey.setPosition(0, 0);
        leftKey.paint(g);
        rightKey.paint(g);
        centerKey.paint(g);
    }

    /**
     * A press is tested against each slot's onPointerReleased, and every slot that reports a hit
     * fires its soft key as if its key were pressed.
     */
    public final void onPointerPressed(int x, int y) {
        if (leftKey != null && leftKey.onPointerReleased(x, y)) {
            handleKeyPress(AppProperties.softKeyLeft);
            invalidate();
        }
        if (rightKey != null && rightKey.onPointerReleased(x, y)) {
            handleKeyPress(AppProperties.softKeyRight);
        }
        if (centerKey != null && centerKey.onPointerReleased(x, y)) {
            handleKeyPress(AppProperties.softKeyCenter);
        }
    }

    /**
     * Drags go to each slot's onPointerPressed, and the next method forwards releases to each
     * slot's onPointerDragged.
     */
    public final void onPointerDragged(int x, int y) {
        if (leftKey != null) {
            leftKey.onPointerPressed(x, y);
        }
        if (rightKey != null) {
            rightKey.onPointerPressed(x, y);
        }
        if (centerKey != null) {
            centerKey.onPointerPressed(x, y);
        }
    }

    public final void onPointerReleased(int x, int y) {
        if (leftKey != null) {
            leftKey.onPointerDragged(x, y);
        }
        if (rightKey != null) {
            rightKey.onPointerDragged(x, y);
        }
        if (centerKey != null) {
            centerKey.onPointerDragged(x, y);
        }
    }
}
