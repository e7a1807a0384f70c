package unnamed;

/** Lays out the item list of an ItemListScreen again after its screen was resized. */
final class ListLayout implements ActionCallback {
	private final ItemListScreen screen;
	private final TimedViewGroup panel;
	private final LayoutPanel group;
	private final int iconWidth;
	private final ThemeResources styles;
	private final ProductInfo[] items;
	private final LazyImage ringtoneImage;
	private final LazyImage wallpaperImage;
	private final LazyImage songImage;
	private final LazyImage defaultImage;
	private final LayoutPanel description;

	ListLayout(ItemListScreen screen, TimedViewGroup panel, LayoutPanel group, int iconWidth, ThemeResources styles, ProductInfo[] items,
			LazyImage ringtoneImage, LazyImage wallpaperImage, LazyImage songImage, LazyImage defaultImage, LayoutPanel description) {
		this.screen = screen;
		this.panel = panel;
		this.group = group;
		this.iconWidth = iconWidth;
		this.styles = styles;
		this.items = items;
		this.ringtoneImage = ringtoneImage;
		this.wallpaperImage = wallpaperImage;
		this.songImage = songImage;
		this.defaultImage = defaultImage;
		this.description = description;
	}

	/** Rebuilds the rows with the new cell widths and sizes the cover, description and list. */
	public final void execute() {
		final LayoutPanel content = panel.getContent();
		// Two small margins come off the width and five off the height. With a margin of 4 and a
		// 240x320 content area, this gives 232x300.
		final int width = content.width - (AppConfig.smallMargin << 1);
		final int height = content.height - (AppConfig.smallMargin * 5);
		group.setSize(width, height);
		group.setLocation(AppConfig.smallMargin, AppConfig.smallMargin);

		final HorizontalScroller itemList = ItemListScreen.getItemList(screen);
		final int w = width - iconWidth;
		final LazyImage mainItemStyle = styles.createCell(w, 0);
		final LazyImage highlightedItemStyle = styles.createCell(w, 1);
		final TextRenderer font = TextRenderer.getInstance();

		// Row i replaces child i, so the list's children must stay in the order of items.
		// Replacing from the last index keeps each index valid.
		for (int i = items.length - 1; i >= 0; --i) {
			itemList.replaceChild(itemList.getChild(i), createRow(i, mainItemStyle, highlightedItemStyle, font));
		}

		final AlignedImage coverView = ItemListScreen.getCoverView(screen);
		// Without a cover image the cover takes no height.
		final int coverHeight = (coverView.source == null) ? 0 : coverView.source.getHeight();
		final int coverWidth = (coverView.source == null) ? 0 : coverView.source.getWidth();
		coverView.setPreferredSize(coverWidth, coverHeight);

		final TextLabel textView = ItemListScreen.getTextView(screen);
		textView.setWidth(width);

		int itemListHeight = items.length * mainItemStyle.getHeight();
		final int tvHeight = AppConfig.merchandiseDescriptionHeight;
		// When the rows do not fit beside the description and the cover, the list is cut to whole
		// rows. With a height of 300, a description of 60, a cover of 100 and rows of 30, the 140
		// pixels left become 120, which is 4 rows.
		if (itemListHeight > (height - tvHeight - coverHeight)) {
			itemListHeight = (height - tvHeight - coverHeight);
			itemListHeight = (itemListHeight - (itemListHeight % mainItemStyle.getHeight()));
		}

		// The description takes whatever height the list and the cover leave.
		final int tdHeight = height - itemListHeight - coverHeight;
		description.setPreferredSize(-1, tdHeight);
		description.setLocation(0, coverHeight);
		textView.setLocation(0, 0);
		textView.setSize(-1, tdHeight);

		itemList.setPreferredSize(width, itemListHeight);
		itemList.setSize(width, itemListHeight);
		// The list is anchored to the bottom of the group.
		itemList.setLocation(0, height - itemListHeight);

		panel.invalidate();
		panel.repaint();
	}

	/** The row of item i: its type's icon, then its label (the screen takes the selection). */
	final GroupPanel createRow(int i, LazyImage mainItemStyle, LazyImage highlightedItemStyle, TextRenderer font) {
		LazyImage image = defaultImage;
		// Checked in this order. An item of none of these types gets defaultImage.
		if (items[i] instanceof Ringtone) {
			image = ringtoneImage;
		} else if (items[i] instanceof WallpaperProduct) {
			image = wallpaperImage;
		} else if (items[i] instanceof SongItem) {
			image = songImage;
		}
		final TextLabel header = new TextLabel (0);
		header.setFont (font);
		header.setText (items[i].label);

		final Button menuItem = new Button (mainItemStyle, header, items[i]);

		menuItem.setPreferredSize (-1, -1);
		menuItem.setHighlight (highlightedItemStyle);
		menuItem.setPadding (4, 0, 0);
		menuItem.alignTargetLeft();
		menuItem.setResultHandler (screen);

		final AlignedImage img = new AlignedImage (image);

		// The icon cell has no target and a fixed width of iconWidth.
		final Button itemImage = new Button (styles.createCell (iconWidth, 0),
				img,
				null);

		final GroupPanel panel2 = new GroupPanel (new Widget[] {
				itemImage, menuItem });
		// Focuses the label button, so selecting the row reaches the screen's result handler.
		panel2.focusMainCell();
		return panel2;
	}
}
