package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class OfferViewTest {

	@BeforeClass
	public static void setUpLcdui() throws Exception {
		Lcdui.init();
	}

	/** A loaded guide folder. */
	static final class Folder extends GuideFolder {
		/** The time range of the last fetchRange. */
		int rangeStart, rangeEnd;

		/**
		 * The rows are put in directly: no request is made for them.
		 */
		Folder(String name, MediaState[] items) {
			super(name, null);
			children = new Vector();
			for (int i = 0; i < items.length; i++) {
				children.addElement(items[i]);
			}
		}

		/**
		 * Only the time range is kept, for the window checks; it always reports success.
		 */
		public boolean fetchRange(int start, int end, int rangeStart, int rangeEnd, int mask, int mode) {
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
			return true;
		}

		public boolean isPlaylist() {
			return false;
		}

		protected void appendPath(int length, StringBuffer buffer) {
			buffer.append('/').append(name);
		}
	}

	static final class Events implements Handler {
		OfferView chosen;
		GuideFolder shown;
		int changes;

		public void onOfferChanged(OfferView offer) {
			changes++;
		}

		public void onOfferShown(OfferView offer, GuideFolder folder) {
			shown = folder;
		}

		public void onOfferProgram(OfferView offer, MediaState media, MediaMetadata program) {
		}

		public void selectOfferChannel(OfferView offer) {
			chosen = offer;
		}
	}

	/**
	 * The channel number is taken from the id.
	 */
	static Channel channel(int id, String name, boolean blackedOut) {
		ChannelInfo info = new ChannelInfo();
		info.id = id;
		info.number = id;
		info.name = name;
		info.blackedOut = blackedOut;
		return new Channel(info);
	}

	@Test
	public void firingAFolderRowOpensItAndBackReturns() {
		Folder music = new Folder("Music", new MediaState[] { channel(7, "Jazz", false) });
		ReferenceNode musicRow = new ReferenceNode("Music", music);
		Folder top = new Folder("Top", new MediaState[] { channel(1, "News", false), musicRow });
		OfferView view = new OfferView(new ThemeResources());
		Events events = new Events();
		view.handler = events;
		view.setFolder(top, 0, 1000);

		// Down moves from News to the Music row; 43 then fires it.
		assertTrue(view.handleKey('D'));
		assertSame(musicRow, view.focusedItem);
		assertTrue(view.handleKey(43));
		assertSame(music, view.folder);
		// Opening a folder row reports it through onOfferShown.
		assertSame(music, events.shown);

		// Back restores the parent folder and the row that was fired.
		assertTrue(view.handleBack());
		assertSame(top, view.folder);
		assertSame(musicRow, view.focusedItem);
		// At the top folder Back is not taken, so the caller can handle it.
		assertFalse(view.handleBack());
	}

	@Test
	public void aFolderLoadedAfterItOpensHasItsFirstRowFocused() {
		Channel jazz = channel(7, "Jazz", false);
		Folder radio = new Folder("Radio", new MediaState[] { jazz });
		Vector rows = radio.children;
		// With no rows the view opens the folder as not yet loaded.
		radio.children = null;
		OfferView view = new OfferView(new ThemeResources());
		Events events = new Events();
		view.handler = events;
		view.setFolder(radio, -1, 1000);
		// The rows arrive after setFolder; only the paint below should pick the first row.
		radio.children = rows;
		view.paint(Image.createImage(176, 100).getGraphics()); // the first paint after the folder loads

		assertSame(jazz, view.focusedItem);
		assertTrue(view.handleKey(43));
		assertSame(view, events.chosen);
	}

	@Test
	public void miniGuideSkipsBlackedOutChannelsAndChoosesTheFocusedOne() {
		Channel news = channel(1, "News", false);
		Channel hidden = channel(2, "Movies", true);
		Channel sport = channel(3, "Sport", false);
		Folder lineup = new Folder("All", new MediaState[] { news, hidden, sport });
		// Down from News passes the blacked-out Movies row and lands on Sport, with one change
		// event for the one move.
		OfferView view = new LockedControl(new ThemeResources());
		Events events = new Events();
		view.handler = events;
		view.setFolder(lineup, 0, 1000);

		assertTrue(view.handleKey('D'));
		assertSame(sport, view.focusedItem);
		assertEquals(1, events.changes);
		assertTrue(view.handleKey(43));

		assertSame(view, events.chosen);
		// The index counts the blacked-out row: Sport is third in the folder.
		assertEquals(2, view.selectedIndex);
		assertTrue(view.isHighlighted(sport));
		assertFalse(view.isHighlighted(news));
	}

	/**
	 * The start is kept in width and the duration in height; the test reads selectedProgram.width
	 * as the start.
	 */
	static MediaMetadata program(int start, int duration) {
		MediaMetadata program = new MediaMetadata();
		program.width = start;
		program.height = duration;
		return program;
	}

	@Test
	public void movingAcrossALongProgramKeepsTheFocusedTimeInTheWindow() {
		ChannelInfo info = new ChannelInfo();
		info.id = 21;
		info.name = "Pop Radio";
		info.hasProgramData = true;
		Channel pop = new Channel(info);
		// Back to back: 0–1800, 1800–9000 (two hours) and 9000–10800.
		pop.programs = new MediaMetadata[] { program(0, 1800), program(1800, 7200), program(9000, 1800) };
		Folder radio = new Folder("Radio", new MediaState[] { pop });
		OfferView view = new OfferView(new ThemeResources());
		view.setFolder(radio, 0, 1000);

		assertTrue(view.handleKey('R'));
		assertTrue(view.handleKey('R')); // past the two-hour program
		// The first Right lands on the two-hour program, the second on the one at 9000.
		assertEquals(9000, view.selectedProgram.width);
		// The view must have fetched a window holding the focused time.
		assertTrue(radio.rangeStart <= 9000 && 9000 < radio.rangeEnd);
		assertTrue(view.handleKey('L'));
		assertTrue(view.handleKey('L')); // back before it
		assertEquals(0, view.selectedProgram.width);
		// Moving back, the fetched window must still hold selStart.
		assertTrue(radio.rangeStart <= view.selStart && view.selStart < radio.rangeEnd);
	}

	@Test
	public void gridDrawsTheRowsInView() {
		ThemeResources theme = new ThemeResources();
		OfferView view = new OfferView(theme);
		// Room for the header and three rows, so three rows count as visible though the folder has
		// two.
		view.setSize(176, theme.bgHeight + 3 * theme.rowHeight);
		view.setFolder(new Folder("All", new MediaState[] { channel(1, "News", false), channel(2, "Sport", false) }), 0, 1000);
		// An untouched image of the same size: differing pixels show the paint drew something.
		Image blank = Image.createImage(176, view.height);
		Image image = Image.createImage(176, view.height);
		Graphics g = image.getGraphics();

		view.paint(g);

		assertEquals(3, view.visibleCount());
		int[] drawn = new int[176 * view.height];
		int[] empty = new int[176 * view.height];
		image.getRGB(drawn, 0, 176, 0, 0, 176, view.height);
		blank.getRGB(empty, 0, 176, 0, 0, 176, view.height);
		assertFalse(Arrays.equals(drawn, empty));
	}

	@Test
	public void aFailedIconIsAskedForAgainWhenRowsComeIntoViewNotAtEachPaint() {
		final Vector asked = new Vector();
		// IconCache is a singleton, so this loader stays for the tests that follow; every request
		// fails at once, inside the call.
		IconCache.getInstance().setLoader(new ServiceRegistry() {
			public boolean sendIconRequest(int[] ids, long timeout, LoadListener h, Object ctx) {
				asked.addElement(ids);
				IconRequest request = new IconRequest();
				request.iconIdList = IntList.join(ids, ids.length, ',');
				h.handleFailure(new java.io.IOException("refused"), request, ctx); // the server is down
				return true;
			}

			public boolean sendLineupRequestWithDefaults(String key, int a, int b, RequestListener h, Object ctx) {
				return false;
			}

			public boolean sendLineupRequest(String key, int a, int b, int c, RequestListener h, Object ctx) {
				return false;
			}

			public boolean sendLineupDetailRequest(String key, String text, int x, int y, boolean p1, boolean p2, boolean p3,
					boolean p4, boolean p5, boolean p6, ConfigCallback style, Object ctx) {
				return false;
			}

			public boolean sendLineupDetailRequestWithTimeout(String key, int[] arr, int start, int end, boolean p1, boolean p2,
					boolean p3, boolean p4, long ts, ConfigCallback style, Object ctx) {
				return false;
			}
		});
		ChannelInfo info = new ChannelInfo();
		info.id = 1;
		info.name = "News";
		info.iconId = 9101; // not loaded
		Channel news = new Channel(info);
		ThemeResources theme = new ThemeResources();
		OfferView view = new OfferView(theme);
		view.setSize(176, theme.bgHeight + 3 * theme.rowHeight);
		view.setFolder(new Folder("All", new MediaState[] { news }), 0, 1000);
		Graphics g = Image.createImage(176, view.height).getGraphics();

		view.paint(g);
		view.paint(g); // the focused cell's text repaints
		// Two paints, one request: a failed icon is not asked for again on repaint.
		assertEquals(1, asked.size());
		// Rows coming into view again is what brings the second request.
		view.refresh(); // the folder has loaded
		view.paint(g);
		assertEquals(2, asked.size());
		// the icon arrives: it is no longer pending for the tests after this one
		IconResponse answer = new IconResponse();
		answer.icons = new Icon[] { new Icon() };
		answer.icons[0].id = 9101;
		IconCache.getInstance().handleResult(answer, null, null);
	}
}
