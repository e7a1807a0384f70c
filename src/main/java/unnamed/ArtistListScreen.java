/*
 * Builds and shows a menu page that lists the offers registered under this node's label and opens
 * an item list for the one chosen. update() creates the page and, when offers exist, loads a cover
 * from the first offer's first item. It adds one row per titled offer, sizes the heading and list
 * into the space left under the cover, and hands the pieces to a ListRenderer as resize listener.
 * onResult opens an ItemListScreen for the offer tied to a pressed button, or for the focused row
 * when the confirm tag arrives.
 */
package unnamed;

import java.util.Vector;

public final class ArtistListScreen extends InputWidget {
	HorizontalScroller list;
	/**
	 * Stays -1 until update() runs with offers; becomes 0 when the first offer has no items, and
	 * then no cover image is created.
	 */
	private int coverIconId = -1;
	AlignedImage coverView;

	public ArtistListScreen(MerchandiseOffer node, AppController g) {
        super(node, g);
    }

	public final void update() {
		/* Create menu screen */
		ChannelScreen menu = navigator.createMenu(Strings.menuLabel, Strings.backLabel);
		menu.setResultHandler(this);

		/* Extract dialog */
		TimedViewGroup page = navigator.createHeaderScreen(menu, Strings.artistListTitle);
		final LayoutPanel dialog = page.getContent();
		// Width less one small margin on each side; with a 240-wide dialog and a margin of 4 this
		// is 232.
		final int dw = dialog.width - (AppConfig.smallMargin << 1);
		// Leaves five small margins of vertical room.
		final int dh = dialog.height - AppConfig.smallMargin * 5;
		final LayoutPanel split = new LayoutPanel();
		split.setSize(dw, dh);
		split.setLocation(AppConfig.smallMargin, AppConfig.smallMargin);
		split.deactivate();

		/* View contents and count */
		String label = super.node.label;
		Vector offers = EventRegistry.getInstance().getOffers(label);
		// A null vector counts as no offers, so only the bare page is shown.
		int count = offers == null ? 0 : offers.size();
		if(count > 0) {

			/* Load ringtone image */
			ProductInfo[] items = ((MerchandiseOffer)offers.elementAt(0)).items;
			this.coverIconId = (items != null && items.length > 0) ?
					items[0].storeFrontIconId : 0;
			LazyImage coverImage = null;
			if(coverIconId != 0) {
				coverImage = new IconImage(coverIconId,
						CachedImage.load("/ringtone_icon.png"),
						page
				);
				// Asks for the image here, before the layout below reads its width and height.
				coverImage.getImage();
			}

			/* Populate layout */
			coverView = new AlignedImage(coverImage);
			ScrollingText heading = new ScrollingText(Strings.artistListHeading, null);

			final ThemeResources res = navigator.getButtonStyles();
			final TextRenderer text = TextRenderer.getInstance();
			final LazyImage left = CachedImage.load("/artist_icon.png");
			final HorizontalScroller list = this.list = new HorizontalScroller();
			list.setPreferredSize(-1, -1);
			list.setArrows(CachedImage.load("/arrowupwhite.png"),
                                CachedImage.load("/arrowdownwhite.png"));
			list.deactivate();
			// Left column is the artist icon's width plus 4; the right column takes the rest of
			// dw.
			final int lw = left.getWidth() + 4;
			final int rw = dw - lw;
			// Style 0 gives the normal row background and style 1 the highlighted one passed to
			// setHighlight.
			final LazyImage rf = res.createCell(rw, 0);
			final LazyImage rh = res.createCell(rw, 1);
			// Walks the offers from last to first, so rows are added in reverse vector order;
			// offers whose title equals Strings.untitled get no row.
			for(int i = count - 1; i >= 0; --i) {
				MerchandiseOffer it = (MerchandiseOffer)offers.elementAt(i);
				String title = EventRegistry.titleOf(it);
				if(!title.equals(Strings.untitled)) {
					final TextLabel rtop = new TextLabel(0);
					rtop.setFont(text);
					rtop.setText(title);
					// The offer is the button's tag, so a press reports it to onResult as the
					// result object.
					final Button rb = new Button(rf, rtop, it);
					rb.setHighlight(rh);
					rb.setPadding(4, 0, 0);
					rb.alignTargetLeft();
					rb.setResultHandler(this);
					final AlignedImage left2 = new AlignedImage(left);
					final Button lb = new Button(res.createCell(lw, 0), left2, null);
					GroupPanel row = new GroupPanel(new Widget[]{lb, rb});
					row.focusMainCell();
					list.addChild(row);
				}
			}

			/* Position layout */
			split.addChild(heading);
			split.addChild(coverView);
			split.addChild(list);
			dialog.addChild(split);
			// With no cover the cover view takes no space, so the heading starts at the top.
			int rvw = coverImage == null ? 0 : coverImage.getWidth();
			int rvh = coverImage == null ? 0 : coverImage.getHeight();
			coverView.setPreferredSize(rvw, rvh);
			int lh = list.getPreferredHeight();
			heading.setWidth(dw);
			int hh = heading.getPreferredHeight();
			// Shrinks the list when it would overflow the space under cover and heading, then
			// rounds down to whole rows; with dh 300, heading 40, cover 60 and rows 36 high, 200
			// becomes 180.
			if(lh > dh - hh - rvh) {
				lh = dh - hh - rvh;
				lh -= lh % rf.getHeight();
			}
			// Whatever the list and cover leave over goes to the heading.
			int hb = dh - lh - rvh;
			heading.setLocation(0, rvh);
			heading.setSize(-1, hb);
			list.setPreferredSize(dw, lh);
			list.setSize(dw, lh);
			// Anchors the list to the bottom of the split panel.
			list.setLocation(0, dh - lh);
			list.setArrows(CachedImage.load("/arrowupwhite.png"),
                                CachedImage.load("/arrowdownwhite.png"));
			split.addChild(list);
			// Gets the layout pieces and offers so the page can be laid out again when its size
			// changes.
			page.setResizeListener(new ListRenderer(this, dialog, split, lw, res, count, offers, text, left,
                        heading, page));
		}
		
		/* Show screen */
		page.refreshSize();
		this.inputPanel = page;
		navigator.showScreen(page);
		// Assumes the node is an IconEntry; its id is logged with the screen name.
		this.navigator.logNavigation("ARTIST_LIST", new StringBuffer().
                append("offerId=").append(((IconEntry)node).id).toString());
	}
	public final void onResult(Widget w, Object o) {
		// A row button press delivers its offer directly.
		if(w instanceof Button && o instanceof MerchandiseOffer) {
			ItemListScreen next = new ItemListScreen((MerchandiseOffer)o,
                                navigator);
			// Makes this page the owner of the next screen.
			next.setOwner(inputPanel);
			next.update();
		} else if(o instanceof String && o != null && o.equals(confirmTag)) {
			// Confirm acts on the focused row: its focused cell is cast to Button and the button's
			// tag is read as the offer.
			Button focused = (Button)((GroupPanel)list.getFocusedChild()).getFocusedChild();
			ItemListScreen next = new ItemListScreen((MerchandiseOffer)focused.tag,
                                navigator);
			next.setOwner(inputPanel);
			next.update();
		} else {
			super.onResult(w, o);
		}
	}
}
