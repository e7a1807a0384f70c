package unnamed;

import java.util.Vector;

/** Lays out the item list of an ArtistListScreen. */
final class ListRenderer implements ActionCallback {
    private final TextRenderer itemStyle;
    private final ThemeResources itemFactory;
    private final ScrollingText scroller;
    private final int itemCount;
    private final TimedViewGroup screen;
    private final LayoutPanel container;
    private final Vector items;
    private final LazyImage itemTemplate;
    private final LayoutPanel panel;
    private final int margin;
    private final ArtistListScreen host;

    ListRenderer(ArtistListScreen screen, LayoutPanel container, LayoutPanel panel, int margin, ThemeResources factory, int count, Vector items, TextRenderer style, LazyImage template, ScrollingText scroller, TimedViewGroup hostScreen) {
        host = screen;
        this.container = container;
        this.panel = panel;
        this.margin = margin;
        itemFactory = factory;
        itemCount = count;
        this.items = items;
        itemStyle = style;
        itemTemplate = template;
        this.scroller = scroller;
        this.screen = hostScreen;
    }

    /** Arrange the list panel and its rows. */
    public final void execute() {
        /* rebuild the list layout */
        final LayoutPanel container = this.container;
        final int containerWidth = container.width - (AppConfig.smallMargin << 1);
        final int containerHeight = container.height - AppConfig.smallMargin * 5;
        this.panel.setSize(containerWidth, containerHeight);
        /* inset by one margin on both axes */
        this.panel.setLocation(AppConfig.smallMargin, AppConfig.smallMargin);
        /* width left for the main cell after the leading cell */
        final int x = this.margin;
        final int cellW = containerWidth - x;
        final ThemeResources factory = this.itemFactory;
        final LazyImage itemBg = factory.createCell(cellW, 0); // main row cell
        final LazyImage itemHighlight = factory.createCell(cellW, 1); // highlighted row cell
        final Vector items = this.items;
        for (int i = this.itemCount - 1; i >= 0; i--) {
            final MerchandiseOffer item = (MerchandiseOffer) items.elementAt(i);
            String title = EventRegistry.titleOf(item);
            if (!title.equals(Strings.untitled)) {
                TextLabel artistLabel = new TextLabel(0);
                artistLabel.setFont(this.itemStyle);
                artistLabel.setText(title);
                Button mainRow = new Button(itemBg, artistLabel, item);
                mainRow.setHighlight(itemHighlight);
                mainRow.setPadding(4, 0, 0);
                mainRow.alignTargetLeft();
                mainRow.setResultHandler(host);
                AlignedImage trackBadge = new AlignedImage(this.itemTemplate);
                Button trackRow = new Button(factory.createCell(x, 0), trackBadge, null);
                GroupPanel row = new GroupPanel(new Widget[] { trackRow, mainRow });
                row.focusMainCell();
                Widget oldRow = host.list.getChild(i);
                host.list.replaceChild(oldRow, row);
            }
        }
        final LazyImage ringtoneImage = host.ringtoneView.source;
        final int imgHeight = (ringtoneImage == null) ? 0 : ringtoneImage.getHeight();
        final int imgWidth = (ringtoneImage == null) ? 0 : ringtoneImage.getWidth();
        // set image as anchor
        host.ringtoneView.setPreferredSize(imgWidth, imgHeight);
        /* list area height = rows * row height */
        int imgH = this.itemCount * itemBg.getHeight();
        scroller.setWidth(containerWidth);
        int playTextH = scroller.getPreferredHeight();
        if (imgH > containerHeight - playTextH - imgHeight) {
            imgH = containerHeight - playTextH - imgHeight;
            imgH -= imgH % itemBg.getHeight(); // snap to row boundaries
        }
        int scrollSpaceY = containerHeight - imgH - imgHeight;
        // set image and text under it
        scroller.setLocation(0, imgHeight);
        scroller.setSize(-1, scrollSpaceY);
        host.list.setPreferredSize(containerWidth, imgH);
        host.list.setSize(containerWidth, imgH);
        host.list.setLocation(0, containerHeight - imgH);
        host.list.setArrows(CachedImage.load("/arrowupwhite.png"), CachedImage.load("/arrowdownwhite.png"));
        panel.addChild(host.list);
        screen.invalidate();
        screen.repaint();
    }
}
