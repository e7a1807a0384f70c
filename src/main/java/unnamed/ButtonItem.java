/*
 * Draws one channel row: an optional number cell, an icon cell and a text label. It forwards game
 * actions 68 and 85 to the result handler. setContent replaces the text, number, icon id, icon
 * style and highlight together under the object lock, and paint copies them under the same lock,
 * so one paint never mixes old and new values. The icon is resolved lazily in paint through
 * IconCache. While the icon is still loading, the item registers itself as listener and draws a
 * fallback, and notifyUpdated clears the cached image so the next paint fetches the real icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The channel info bar: channel number, icon and name or programme; up and down are passed to its result handler, the player. */
public final class ButtonItem extends Widget implements IconListener {
    /**
     * When false, the number column is skipped and the icon cell starts at x = 0.
     */
    public boolean showNumber = true;

    private ThemeResources theme;
    private String text;
    private int number;
    private int iconId;
    private int iconStyle;
    private boolean highlighted;
    private boolean dimmed;
    private TextRenderer font;
    /**
     * Resolved icon reused by later paints. It is null until the cache yields a real or stock
     * icon, and it stays null while only a fallback is shown, so each paint retries the lookup.
     */
    private Image image;

    public ButtonItem(ThemeResources r) {
        theme = r;
    }

    /**
     * Sets dimmed to true whatever the argument is; the public font constructor goes through here,
     * so every item built with a font is drawn dimmed.
     */
    private ButtonItem(ThemeResources r, boolean dimmed) {
        this(r);
        this.dimmed = true;
    }

    public ButtonItem(ThemeResources r, TextRenderer font) {
        this(r, true);
        this.font = font;
    }

    /**
     * Clears image because the new iconId or iconStyle may need a different icon; the next paint
     * looks it up again.
     */
    public final synchronized void setContent(String textArg, int number, int iconIdArg,
                                         int iconStyleArg, boolean highlightedArg) {
        text = textArg;
        this.number = number;
        iconId = iconIdArg;
        iconStyle = iconStyleArg;
        highlighted = highlightedArg;
        image = null;
        repaint();
    }

    /**
     * Leaves image and the other fields alone, so only the label changes on the next paint.
     */
    public final synchronized void setText(String t) {
        text = t;
        repaint();
    }

    public final int getPreferredHeight() {
        // -1 marks a height not yet computed; the theme's row height is cached on first call.
        if (preferredHeight == -1) {
            preferredHeight = theme.rowHeight;
        }
        return preferredHeight;
    }

    protected final boolean handleKey(int gameAction) {
        switch (gameAction) {
            // Both actions are consumed and return true even when no handler is set, so the parent
            // never sees them; every other action goes to Widget.handleKey.
            case 68:
            case 85:
                if (resultHandler != null) {
                    resultHandler.onResult(this, null);
                }
                return true;
            default:
                return super.handleKey(gameAction);
        }
    }

    protected final void paint(Graphics g) {
        String localText;
        int localNumber;
        int localIconId;
        int localIconStyle;
        // The snapshot is taken under the lock that setContent holds, so text, number and icon
        // fields come from the same update.
        synchronized (this) {
            localText = text;
            localNumber = number;
            localIconId = iconId;
            localIconStyle = iconStyle;
        }

        // A number of 0 yields null, which draws an empty number cell.
        String numberStr = (localNumber != 0) ? Integer.toString(localNumber) : null;

        Image icon = image;
        if (image == null) {
            IconCache cache = IconCache.getInstance();
            // An iconId of 0 means no channel icon, so the stock icon for the style is used and
            // cached at once.
            if (localIconId != 0) {
                icon = cache.getIcon(localIconId);
                // Not loaded yet: request it, get notified when it arrives, and draw the default
                // for now without caching it in image.
                if (icon == null) {
                    cache.requestIcon(localIconId, false);
                    cache.addListener(localIconId, this);
                    icon = cache.getIconOrDefault(localIconId, localIconStyle);
                } else {
                    image = icon;
                }
            } else {
                image = icon = cache.getStockIcon(localIconStyle);
            }
        }

        int x = 0;

        // Example: number width 20 and arrow width 16 put the label at x = 36 with width - 36
        // pixels.
        if (showNumber) {
            int numWidth = theme.getNumberWidth();
            theme.drawCellText(g, 0, 0, numWidth, numberStr, dimmed);
            x = numWidth;
        }

        int arrowWidth = theme.getArrowWidth();
        theme.drawImageCellFull(g, x, 0, arrowWidth, icon, dimmed, 0);
        x += arrowWidth;

        int style = 0;
        // Highlighted rows pass style 0x10 to the theme's label drawing; otherwise style 0 is
        // used.
        if (highlighted) {
            style = 0x10;
        }
        theme.drawLabelFull(g, x, AppConfig.streamingChannelInfoDy,
                width - x, localText, style, null, dimmed, font);
    }

    /**
     * IconCache callback after the icon loads; dropping image makes the next paint take the cache
     * path and store the real icon.
     */
    public final void notifyUpdated() {
        image = null;
        repaint();
    }

    /**
     * Repaints only while no icon is cached, so a row already showing a real or stock icon is left
     * as it is.
     */
    public final void notifyFailed() {
        if (image == null) {
            repaint();
        }
    }
}
