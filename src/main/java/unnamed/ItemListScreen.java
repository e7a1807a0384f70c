/*
 * Builds a purchase screen for a merchandise offer: a cover image on top, a text description below
 * it, and a horizontal list of product rows at the bottom. Focusing a row rewrites the description
 * and swaps the cover when the row's icon id differs. Confirming a row shows a charge notice when
 * the offer type text is set; otherwise it opens the item's buy URL at once. The screen logs
 * navigation events with the offer id and artist on display, confirmation and exit. updateDetails
 * relies on the views that update creates.
 */
package unnamed;

public final class ItemListScreen extends InputWidget
{

	private MerchandiseOffer	offer;
	// the item selected from the list
	private ProductInfo		selectedItem	= null;

	private HorizontalScroller 	itemList; // list
	private AlignedImage 		coverView; // album cover
	private TextLabel 			textView; // item details
	private TimedViewGroup 		owner;
	private String 				artist;

	/**
	 * Icon id of the cover on display. updateDetails compares against it so the cover is reloaded
	 * only when a row with a different id gets focus.
	 */
	private int					coverIconId		= -1;

	/**
	 * Joins the description parts, e.g. "price | label | artist".
	 */
	private static String 		separator 		= " | "; // separator

	public ItemListScreen (final MerchandiseOffer offer, final AppController controller)
	{
		super (offer, controller);
		this.offer = offer;
		this.selectedItem = null;
	}

	public final void update()
	{
		// This screen becomes the menu's result handler, so menu choices arrive in onResult.
		final ChannelScreen menu = navigator.createMenu (Strings.menuTitle,
				Strings.menuItem);
		menu.setResultHandler (this);

		final TimedViewGroup panel = navigator.createHeaderScreen (menu, Strings.purchaseTitle);

		final LayoutPanel content = panel.getContent();

		final LayoutPanel group = new LayoutPanel();

		// The group is the content less one small margin on each side and five margins of height.
		// For example, 240x300 content with a margin of 4 gives 232x280.
		int width = content.width - (AppConfig.smallMargin << 1);
		int height = content.height - (AppConfig.smallMargin * 5);

		group.setSize (width, height);
		group.setLocation (AppConfig.smallMargin, AppConfig.smallMargin);
		group.deactivate();

		this.textView = new TextLabel (1);
		this.textView.margin = AppConfig.smallMargin;
		this.textView.setWidth (width);

		final LayoutPanel description = new LayoutPanel();
		// The description's layout is inactive, so invalidations from the text view stop there
		// instead of climbing further up the tree.
		description.setLayoutActive (false);
		description.addChild (this.textView);

		final ProductInfo[] items = offer.items;

		// With no items, none of the cover, list or row views are built, and only the empty header
		// screen is shown.
		if ((items != null) && (items.length > 0)) {
			coverIconId = items[0].storeFrontIconId;
			IconImage icon = null;

			// A zero icon id leaves the cover without an image. Otherwise the image is requested
			// right away.
			if (coverIconId != 0) {
				icon = new IconImage (coverIconId, CachedImage.load (
						"ringtone_icon.png"), panel);
				icon.getImage();
			}

			coverView = new AlignedImage (icon);

			final ThemeResources styles = navigator.getButtonStyles();

			final LazyImage defaultImage = CachedImage.load ("/ringtone_icon.png");
			final LazyImage ringtoneImage = CachedImage.load ("/ringtone_icon.png");
			final LazyImage wallpaperImage = CachedImage.load ("/wallpaper_icon.png");
			final LazyImage songImage = CachedImage.load ("/track_icon.png");

			itemList = new HorizontalScroller();
			// The scroller is first sized to its own preferred height and pinned to the group's
			// bottom. It is resized below once the cover height is known.
			itemList.setPreferredSize (width, itemList.getPreferredHeight());
			itemList.setSize (width, itemList.getPreferredHeight());
			itemList.setLocation (0, height - itemList.getPreferredHeight());
			itemList.deactivate();
			itemList.setListener (this);
			itemList.setArrows (CachedImage.load ("arrowupwhite.png"),
					CachedImage.load ("arrowdownwhite.png"));

			// Every row leaves room for the default icon's width plus 4 pixels.
			int iconWidth = defaultImage.getWidth() + 4;

			final int w = width - iconWidth;

			final LazyImage mainItemStyle = styles.createCell (w, 0);
			final LazyImage highlightedItemStyle = styles.createCell (w, 1);

			final TextRenderer font = TextRenderer.getInstance();

			final ListLayout layout = new ListLayout (
					this,
					panel,
					group,
					iconWidth,
					styles,
					items,
					ringtoneImage,
					wallpaperImage,
					songImage,
					defaultImage,
					description);

			// One row per product, in offer order, each built by ListLayout.
			for (int i = 0; i < items.length; ++i) {
				itemList.addChild (layout.createRow (i, mainItemStyle, highlightedItemStyle, font));
			}

			group.addChild (coverView);
			group.addChild (description);
			group.addChild (itemList);

			content.addChild (group);

			// With no cover image, the cover takes no width or height.
			final int coverHeight = (coverView.source == null) ? 0 : coverView.source.getHeight();
			final int coverWidth = (coverView.source == null) ? 0 : coverView.source.getWidth();

			coverView.setPreferredSize (coverWidth, coverHeight);

			int itemListHeight = itemList.getPreferredHeight();

			textView.setWidth (width);

			final int tvHeight = AppConfig.merchandiseDescriptionHeight;
			// If the list's preferred height leaves too little room for the fixed description
			// height beside the cover, the list is cut to the space left and rounded down to whole
			// rows. For example, height 280, description 80 and cover 100 leave 100; with 30-pixel
			// rows the list gets 90.
			if (itemListHeight > (height - tvHeight - coverHeight)) {
				itemListHeight = (height - tvHeight - coverHeight);
				itemListHeight = (itemListHeight - (itemListHeight % mainItemStyle.getHeight()));
			}

			// The description takes all height not used by the cover and the list, and sits
			// directly under the cover.
			final int tdHeight = height - itemListHeight - coverHeight;
			description.setPreferredSize (-1, tdHeight);
			description.setLocation (0, coverHeight);

			textView.setLocation (0, 0);
			textView.setSize (-1, tdHeight);

			// Final list size, anchored again at the group's bottom.
			itemList.setPreferredSize (width, itemListHeight);
			itemList.setSize (width, itemListHeight);
			itemList.setLocation (0, height - itemListHeight);
			itemList.setArrows (CachedImage.load ("arrowupwhite.png"), CachedImage.load ("arrowdownwhite.png"));

			group.addChild (itemList);

			// ListLayout receives the panel's resize events.
			panel.setResizeListener (layout);
		}

		// inputPanel is set here, and updateDetails later passes it to new cover images.
		panel.refreshSize();
		this.inputPanel = panel;
		navigator.showScreen (panel);

		// log this navigation
		this.artist = EventRegistry.titleOf ((MerchandiseOffer) node);
		// A missing artist is logged as an empty string instead of "null".
		if (this.artist == null) {
			this.artist = "";
		}

		navigator.logNavigation (
				"ITEM_LIST",
				"offerId="
						+ ((IconEntry) node).id
						+ ",artist="
						+ this.artist);
	}

	/**
	 * Remembers the pick for onConfirm. A nonempty offerType is shown as the charge notice;
	 * otherwise the buy URL opens with no prompt.
	 */
	private void showConfirmation (final ProductInfo selected)
	{
		selectedItem = selected;
		// notify user of phone charge
		final String message = offer.offerType;
		if ((message != null) && (message.length() > 0)) {
			showConfirmation (message);
			// log this action
			String itemType = "generic";
			// Type checks run in this order, and any other product is logged as generic.
			if (selected instanceof Ringtone) {
				itemType = "ringtone";
			} else if (selected instanceof WallpaperProduct) {
				itemType = "wallpaper";
			} else if (selected instanceof SongItem) {
				itemType = "track";
			}

			navigator.logNavigation (
					"WAP_CONFIRMATION",
					"offerId=" + ((IconEntry) node).id + ",artist="
							+ this.artist
							+ ",item=" + selected.label
							+ ",itemType=" + itemType
							+ ",buyurl=" + selected.buyUrl);
		} else {
			onConfirm();
		}
	}

	public final void setOwner (final TimedViewGroup panel)
	{
		owner = panel;
	}

	/**
	 * Updates the text view when given a group panel.
	 */
	public final void updateDetails (final Widget source)
	{
		// Only group panels are handled. Their focused child must be a Button tagged with a
		// ProductInfo, or the casts fail.
		if (source instanceof GroupPanel) {
			final GroupPanel panel = (GroupPanel) source;

			final Button menuItem = (Button) panel.getFocusedChild();
			final ProductInfo item = (ProductInfo) menuItem.tag;

			// Scrolls the description back to its top for the new item.
			textView.scrollStart = 0;

			final String price = (item.price == null) ? "" : item.price;
			final String label = (item.label == null) ? "" : item.label;

			final StringBuffer textBuffer = new StringBuffer();

			// Ringtones and wallpapers show price, media label and item label, each joined by the
			// separator.
			if ((item instanceof Ringtone) || (item instanceof WallpaperProduct)) {

				String mediaType = ((item instanceof Ringtone)) ? Strings.ringtoneLabel
						: Strings.wallpaperLabel;

				textBuffer.append (price).append (separator)
						.append (mediaType).append (separator)
						.append (label);

			} else if (item instanceof SongItem) {

				final SongItem si = (SongItem) item;

				final String album = (si.songInfo.album == null) ? ""
						: si.songInfo.album;
				final String artistName = (si.songInfo.artist == null) ? ""
						: si.songInfo.artist;

				// Songs lead with the price only when one is set, then add artist and album when
				// they are nonempty. For example, a free song with no album shows "label |
				// artist". Other product kinds leave the text empty.
				if (price.length() > 0) {
					textBuffer.append (price).append (separator).append (label);

				} else {
					textBuffer.append (label);
				}

				if (artistName.length() > 0) {
					textBuffer.append (separator).append (artistName);
				}
				if (album.length() > 0) {
					textBuffer.append (separator).append (album);
				}
			}

			textView.setText (textBuffer.toString());

			final int itemCoverIconId = item.storeFrontIconId;

			// set the new content type id
			if (itemCoverIconId != coverIconId) {
				coverIconId = itemCoverIconId;

				final IconImage img = new IconImage (coverIconId,
									CachedImage.load ("/ringtone_icon.png"),
									inputPanel);
				coverView.setSource (img);
				img.getImage();
			}

		}
	}

	protected final void onConfirm()
	{
		// Does nothing until showConfirmation has picked an item.
		if (selectedItem != null) {
			navigator.logNavigation ("EXIT_TO_WAP",
					"offerId=" + ((IconEntry) node).id + ",artist=" + artist
							+ ",item=" + selectedItem.label +
							",buyurl=" + selectedItem.buyUrl);
			navigator.openBuyUrl (selectedItem.buyUrl, this);
		}
	}

	public final void dismiss()
	{
		navigator.navigateBack();
	}

	public final void onResult (final Widget widget, final Object eventData)
	{
		// A confirmation-panel result carrying confirmTag completes the purchase already chosen.
		if (widget.getManager() == confirmPanel && eventData == confirmTag) {
			onConfirm();
			return;
		}

		// A string equal to confirmTag, or any Button result, starts confirmation for the focused
		// row inside the scroller's focused group. Every other result goes to InputWidget.
		if ((eventData instanceof String) && (eventData != null) && eventData.equals (confirmTag) ||
				(widget instanceof Button)) {

			if ((itemList != null) && (itemList.getChildCount() > 0)) {

				final GroupPanel panel = (GroupPanel) itemList.getFocusedChild();
				final Button menuItem = (Button) panel.getFocusedChild();
				showConfirmation ((ProductInfo) menuItem.tag);
			}
		} else {
			super.onResult (widget, eventData);
		}
	}

	protected final void onInputEntered()
	{
		if ((itemList != null) && (itemList.getChildCount() > 0)) {
			final GroupPanel panel = (GroupPanel) itemList.getFocusedChild();
			final Button menuItem = (Button) panel.getFocusedChild();
			showConfirmation ((ProductInfo) menuItem.tag);
		}
	}

	public final boolean isOwnPanel (final TimedViewGroup panel)
	{
		// Claims the panel set through setOwner as well as any panel the base class claims.
		if (panel != owner && !super.isOwnPanel (panel)) {
			return false;
		}
		return true;
	}

	/**
	 * Static accessors expose the private views to other classes in the package.
	 */
	static HorizontalScroller getItemList (ItemListScreen x)
	{
		return x.itemList;
	}

	static AlignedImage getCoverView (ItemListScreen x)
	{
		return x.coverView;
	}

	static TextLabel getTextView(ItemListScreen x) {
		return x.textView;
	}
}
