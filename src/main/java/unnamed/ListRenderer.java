/*
 * Lays out an artist list screen's rows, cover image, heading and scrolling list inside the host's
 * content panel. The constructor only stores the widgets and sizes it is given; execute does all
 * the work in one pass. It first rebuilds row widgets in place in host.list, then sizes the cover,
 * heading and list against the remaining height. Finally it attaches the list to the panel and
 * invalidates and repaints the owning screen.
 */
package unnamed;

import java.util.Vector;

/** Lays out the item list of an ArtistListScreen. */
final class ListRenderer implements ActionCallback {
    private final TextRenderer itemStyle;
    private final ThemeResources itemFactory;
    private final ScrollingText heading;
    private final int itemCount;
    private final TimedViewGroup screen;
    private final LayoutPanel container;
    private final Vector items;
    private final LazyImage artistIcon;
    private final LayoutPanel panel;
    private final int iconWidth;
    private final ArtistListScreen host;

    ListRenderer(ArtistListScreen screen, LayoutPanel container, LayoutPanel panel, int iconWidth, ThemeResources factory, int count, Vector items, TextRenderer style, LazyImage icon, ScrollingText heading, TimedViewGroup hostScreen) {
        host = screen;
        this.container = container;
        this.panel = panel;
        this.iconWidth = iconWidth;
        itemFactory = factory;
        itemCount = count;
        this.items = items;
        itemStyle = style;
        artistIcon = icon;
        this.heading = heading;
        this.screen = hostScreen;
    }

    /** Arrange the list panel and its rows. */
    public final void execute() {
        /* rebuild the list layout */
        final LayoutPanel container = this.container;
        // The panel loses one margin on each side horizontally and five margins vertically.
        final int containerWidth = container.width - (AppConfig.smallMargin << 1);
        final int containerHeight = container.height - AppConfig.smallMargin * 5;
        this.panel.setSize(containerWidth, containerHeight);
        /* inset by AppConfig.smallMargin on both axes */
        this.panel.setLocation(AppConfig.smallMargin, AppConfig.smallMargin);
        /* width left for the main cell after the leading cell */
        final int x = this.iconWidth;
        // Rows are two cells side by side: a fixed icon cell iconWidth wide and a main cell taking
        // the rest of the panel width.
        final int cellW = containerWidth - x;
        final ThemeResources factory = this.itemFactory;
        final LazyImage itemBg = factory.createCell(cellW, 0); // main row cell
        final LazyImage itemHighlight = factory.createCell(cellW, 1); // highlighted row cell
        final Vector items = this.items;
        // Assumes items holds at least itemCount offers and host.list already has a child at each
        // index, because each new row replaces the child at the same position.
        for (int i = this.itemCount - 1; i >= 0; i--) {
            final MerchandiseOffer item = (MerchandiseOffer) items.elementAt(i);
            String title = EventRegistry.titleOf(item);
            // Offers without a usable title keep whatever row host.list already holds at that
            // index.
            if (!title.equals(Strings.untitled)) {
                TextLabel artistLabel = new TextLabel(0);
                artistLabel.setFont(this.itemStyle);
                artistLabel.setText(title);
                Button mainRow = new Button(itemBg, artistLabel, item);
                mainRow.setHighlight(itemHighlight);
                mainRow.setPadding(4, 0, 0);
                mainRow.alignTargetLeft();
                mainRow.setResultHandler(host);
                AlignedImage iconImage = new AlignedImage(this.artistIcon);
                // The icon cell passes null as its payload, while the main row carries the offer
                // and reports to the host.
                Button iconCell = new Button(factory.createCell(x, 0), iconImage, null);
                GroupPanel row = new GroupPanel(new Widget[] { iconCell, mainRow });
                row.focusMainCell();
                Widget oldRow = host.list.getChild(i);
                host.list.replaceChild(oldRow, row);
            }
        }
        final LazyImage coverImage = host.coverView.source;
        // A missing cover image counts as zero by zero, so the heading starts at the top.
        final int imgHeight = (coverImage == null) ? 0 : coverImage.getHeight();
        final int imgWidth = (coverImage == null) ? 0 : coverImage.getWidth();
        // set image as anchor
        host.coverView.setPreferredSize(imgWidth, imgHeight);
        /* list area height = rows * row height */
        int listHeight = this.itemCount * itemBg.getHeight();
        heading.setWidth(containerWidth);
        int headingHeight = heading.getPreferredHeight();
        // The list is shrunk only when the rows would not fit below the cover and heading. For
        // example, containerHeight 200, heading 30, cover 50 and 10 rows of 25 give 250 > 120, so
        // the height becomes 120 and is snapped to 100.
        if (listHeight > containerHeight - headingHeight - imgHeight) {
            listHeight = containerHeight - headingHeight - imgHeight;
            listHeight -= listHeight % itemBg.getHeight(); // snap to row boundaries
        }
        // The heading receives all height not used by the cover and list, here 200 - 100 - 50 =
        // 50, so it can be taller than its preferred height.
        int headingSpace = containerHeight - listHeight - imgHeight;
        // set image and text under it
        heading.setLocation(0, imgHeight);
        heading.setSize(-1, headingSpace);
        host.list.setPreferredSize(containerWidth, listHeight);
        host.list.setSize(containerWidth, listHeight);
        // The list is pinned to the bottom of the panel, directly under the heading.
        host.list.setLocation(0, containerHeight - listHeight);
        host.list.setArrows(CachedImage.load("/arrowupwhite.png"), CachedImage.load("/arrowdownwhite.png"));
        panel.addChild(host.list);
        screen.invalidate();
        screen.repaint();
    }
}
