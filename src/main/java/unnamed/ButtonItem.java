package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ButtonItem extends Widget implements IconListener {
    public boolean showCount = true;

    private ThemeResources renderer;
    private String text;
    private int number;
    private int iconId;
    private int iconStyle;
    private boolean highlighted;
    private boolean dimmed;
    private TextRenderer listener;
    private Image image;

    public ButtonItem(ThemeResources r) {
        renderer = r;
    }

    private ButtonItem(ThemeResources r, boolean dimmed) {
        this(r);
        this.dimmed = true;
    }

    public ButtonItem(ThemeResources r, TextRenderer listener) {
        this(r, true);
        this.listener = listener;
    }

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

    public final synchronized void setText(String t) {
        text = t;
        repaint();
    }

    public final int getPreferredHeight() {
        if (preferredHeight == -1) {
            preferredHeight = renderer.rowHeight;
        }
        return preferredHeight;
    }

    protected final boolean handleKey(int gameAction) {
        switch (gameAction) {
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
        synchronized (this) {
            localText = text;
            localNumber = number;
            localIconId = iconId;
            localIconStyle = iconStyle;
        }

        String numberStr = (localNumber != 0) ? Integer.toString(localNumber) : null;

        Image icon = image;
        if (image == null) {
            IconCache cache = IconCache.getInstance();
            if (localIconId != 0) {
                icon = cache.getIcon(localIconId);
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

        if (showCount) {
            int numWidth = renderer.getNumberWidth();
            renderer.drawCellText(g, 0, 0, numWidth, numberStr, dimmed);
            x = numWidth;
        }

        int arrowWidth = renderer.getArrowWidth();
        renderer.drawImageCellFull(g, x, 0, arrowWidth, icon, dimmed, 0);
        x += arrowWidth;

        int style = 0;
        if (highlighted) {
            style = 0x10;
        }
        renderer.drawLabelFull(g, x, AppConfig.streamingChannelInfoDy,
                width - x, localText, style, null, dimmed, listener);
    }

    public final void notifyUpdated() {
        image = null;
        repaint();
    }

    public final void notifyFailed() {
        if (image == null) {
            repaint();
        }
    }
}
