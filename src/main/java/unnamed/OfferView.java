package unnamed;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * The channel guide grid: a title bar, then one row per item of a guide folder (channels with their programs, sub-folders).
 */
public class OfferView extends Widget implements IconListener, PlaybackListener {

	/** Seconds of programs shown across a row when expanded. */
	private static final int TIME_SPAN = 5400;
	/** Step of the time window and of an empty cell, in seconds. */
	private static final int TIME_STEP = 1800;

	public ThemeResources theme;
	/** Row icons already resolved, by item. */
	public final Hashtable imageCache = new Hashtable();
	public boolean showIndex;
	public int indexWidth;
	public boolean showLabel = true;
	public int iconWidth;
	public boolean highlightEnabled = true;
	public MediaState focusedItem;
	public MediaMetadata selectedProgram;
	public int focusedIndex;
	/** The focused time, in UTC seconds. */
	public int selStart;
	public TextLabel textLabel = new TextLabel(0);
	public int firstIndex;
	public GuideFolder folder;
	public GuideManager guide;
	/** The chosen (playing) item of the folder. */
	public int selectedIndex = -1;
	public String title;
	public String label;
	/** The folders above this one; null marks the top. */
	public final Stack history = new Stack();
	public Handler handler;
	public boolean autoHide, editable, scrollWrap;

	private boolean titleVisible = true;
	private boolean scrollable = true;
	private boolean expanded = true;
	/** Left edge of the time window, in UTC seconds. */
	private int startTime;
	private boolean refreshPosted;
	/** Rows have come into view (folder shown, loaded or scrolled): their missing icons are asked for once. */
	private boolean iconsDue;

	public OfferView(ThemeResources theme) {
		this.theme = theme;
		indexWidth = theme.getNumberWidth();
		iconWidth = theme.getArrowWidth();
		reset();
	}

	/** The stock icon of an item without its own icon. */
	public static int stockIconOf(MediaState item) {
		return (item instanceof Channel) ? channelStockIcon((Channel) item) : -1;
	}

	/** Converts seconds to pixels of the program area. */
	public static int offsetOf(OfferView view, int sec) {
		// Seconds are scaled to the program area's width over the span. With a width of 240, an
		// indent of 40 and a span of 5400, 1800 s gives 66 px. When collapsed, the span is 1.
		return sec * (view.width - view.getIndentX()) / view.span();
	}

	/** The stock icon of a channel. */
	public static int channelStockIcon(Channel channel) {
		// On-demand takes precedence over audio.
		if (channel.isOnDemand) {
			return -3;
		}
		return channel.isAudio ? -6 : -5;
	}

	private int span() {
		return expanded ? TIME_SPAN : 1;
	}

	public final boolean isHighlighted(Channel channel) {
		// Bounds are checked because selectedIndex is -1 when nothing is chosen, and the folder
		// may have fewer items.
		return folder != null && selectedIndex >= 0 && selectedIndex < folder.getCount() && folder.getItem(selectedIndex) == channel;
	}

	public final int getIndentX() {
		return (showIndex ? indexWidth : 0) + (showLabel ? iconWidth : 0);
	}

	private int headerHeight() {
		return titleVisible ? theme.bgHeight : 0;
	}

	public final int visibleCount() {
		// A height of 300, a header of 20 and rows of 40 give 7 rows. A non-positive row height
		// gives 0 instead of dividing by it.
		return theme.rowHeight > 0 ? Math.max(0, (height - headerHeight()) / theme.rowHeight) : 0;
	}

	public final ThemeResources getTheme() {
		return theme;
	}

	public final ThemeResources getRowMetrics() {
		return theme;
	}

	/** Goes up one folder; false at the top. */
	public final boolean handleBack() {
		// reset always leaves a null at the bottom of the stack, so peek never meets an empty
		// stack.
		if (history.peek() == null) {
			return false;
		}
		GuideFolder child = folder;
		GuideFolder parentFolder = (GuideFolder) history.pop();
		int row = 0;
		// Focuses the row that referenced the child. The last match wins, and row 0 is used if
		// none matches.
		for (int i = 0; i < parentFolder.getCount(); i++) {
			MediaState item = parentFolder.getItem(i);
			if (item instanceof ReferenceNode && ((ReferenceNode) item).getReference() == child) {
				row = i;
			}
		}
		setFolder(parentFolder, row, selStart);
		return true;
	}

	public final void reset() {
		history.removeAllElements();
		// The null sentinel marks the top folder for handleBack.
		history.push(null);
		focusedIndex = 0;
		firstIndex = 0;
		focusedItem = null;
		selectedProgram = null;
		imageCache.clear();
		repaint();
	}

	/** Shows a folder with its item sel chosen and focused, at the time utcSec. */
	public final void setFolder(GuideFolder folder, int sel, int utcSec) {
		this.folder = folder;
		selectedIndex = sel;
		selStart = utcSec;
		// The window start is aligned down to a step: 4000 becomes 3600.
		startTime = utcSec - utcSec % TIME_STEP;
		// firstIndex is cleared before focus so that focus scrolls from the top. It is then
		// recentred to keep getFirstRowIndex rows above the focus.
		firstIndex = 0;
		imageCache.clear();
		// A sel of -1 focuses row 0 while leaving no item chosen.
		focus(Math.max(0, sel));
		firstIndex = Math.max(0, focusedIndex - getFirstRowIndex());
		fetch();
		if (handler != null) {
			handler.onOfferShown(this, folder);
		}
		invalidate();
		repaint();
	}

	public final void setGuide(GuideManager guide) {
		this.guide = guide;
		guide.addListener(this);
	}

	/** A folder has loaded, or channel details without a time range: asks again for what the rows miss. */
	public void onSuccess(GuideManager manager, int type, int flags, Object data) {
		// refreshPosted allows one pending RefreshTask at a time until refresh runs.
		if ((type == 1 && data == folder || type == 3 && (flags & 4) != 0) && !refreshPosted) {
			refreshPosted = true;
			UiScheduler.post(new RefreshTask(this, firstIndex, firstIndex + visibleCount()));
		}
	}

	public void onError(GuideManager manager, int type, Exception error, Object data) {
	}

	public final void activate() {
		active = true;
		invalidate();
		repaint();
	}

	public final void show() {
		visible = true;
		fetch();
		if (handler != null) {
			handler.onOfferShown(this, folder);
		}
		repaint();
	}

	public final void hide() {
		visible = false;
		TimedViewGroup manager = getManager();
		if (manager != null) {
			manager.removeItem(this);
		}
		repaint();
	}

	/** Whether the focus wraps from the last row to the first. */
	public final void setLooping(boolean loop) {
		scrollWrap = loop;
	}

	public final void setTitleVisible(boolean v) {
		titleVisible = v;
		invalidate();
	}

	/** Shows the channel numbers column. */
	public final void setShowIndex(boolean show) {
		showIndex = show;
		repaint();
	}

	/** Asks for the details of the rows in view, then repaints. */
	public final void refresh() {
		refreshPosted = false;
		fetch();
		repaint();
	}

	/** Repaints the rows between two row indexes. */
	public final void draw(int fromRow, int toRow) {
		// The row range may be given in either order. draw(5, 3) with firstIndex 2 repaints 3 rows
		// starting at the second visible row.
		int top = Math.min(fromRow, toRow) - firstIndex;
		int rows = Math.abs(toRow - fromRow) + 1;
		repaintRegion(0, headerHeight() + top * theme.rowHeight, width, rows * theme.rowHeight);
	}

	public void setSelectable(boolean selectable) {
		highlightEnabled = selectable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Shows a time window of programs (true) or just what is on at the focused time (false). */
	public synchronized void setExpanded(boolean expanded) {
		this.expanded = expanded;
		repaint();
	}

	/** How many rows above the focused one setFolder keeps in view. */
	protected int getFirstRowIndex() {
		return visibleCount() / 2;
	}

	/** Whether the focus may rest on a channel. */
	protected boolean accepts(Channel channel) {
		return channel != null;
	}

	private void fetch() {
		// Nothing is asked for while hidden. show calls fetch again.
		if (folder != null && visible) {
			iconsDue = true;
			// Always asks for the full TIME_SPAN from startTime, even when collapsed.
			folder.fetchRange(firstIndex, firstIndex + visibleCount(), startTime, startTime + TIME_SPAN, 23, 0);
		}
	}

	private void focus(int index) {
		int old = focusedIndex;
		focusedIndex = index;
		focusedItem = (folder != null && index < folder.getCount()) ? folder.getItem(index) : null;
		selectedProgram = (focusedItem instanceof Channel && ((Channel) focusedItem).hasItems())
				? ((Channel) focusedItem).getProgramAt(selStart) : null;
		int rows = visibleCount();
		int top = firstIndex;
		// Scrolls only as far as needed to bring the row into view. With no visible rows, it only
		// scrolls up.
		if (index < firstIndex) {
			firstIndex = index;
		} else if (rows > 0 && index >= firstIndex + rows) {
			firstIndex = index - rows + 1;
		}
		// A scroll needs new data and a full repaint. Otherwise only the old and new rows are
		// redrawn, on the UI scheduler.
		if (firstIndex != top) {
			fetch();
			repaint();
		} else {
			UiScheduler.post(new DrawTask(this, old, index));
		}
	}

	protected boolean handleKey(int key) {
		if (folder == null || !visible || !active) {
			return false;
		}
		int count = folder.getCount();
		switch (key) {
		case 'U':
		case 'D':
			if (!scrollable || count == 0) {
				return false;
			}
			int step = (key == 'U') ? -1 : 1;
			int i = focusedIndex;
			// At most count steps, so rows rejected by accepts are skipped without looping
			// forever. If every row is rejected, the key is still consumed and the focus does not
			// move.
			for (int n = 0; n < count; n++) {
				i += step;
				if (i < 0 || i >= count) {
					// Without wrap, the edge consumes the key without moving.
					if (!scrollWrap) {
						return true;
					}
					// Wraps -1 to count - 1, and count to 0.
					i = (i + count) % count;
				}
				MediaState item = folder.getItem(i);
				if (!(item instanceof Channel) || accepts((Channel) item)) {
					focus(i);
					if (handler != null) {
						handler.onOfferChanged(this);
					}
					return true;
				}
			}
			return true;
		case 'L':
		case 'R':
			if (!expanded || !(focusedItem instanceof Channel)) {
				return false;
			}
			moveTime(key == 'R');
			return true;
		case '+':
			fire();
			return true;
		}
		return false;
	}

	/** Moves the focused time to the next or previous program of the focused channel. */
	private void moveTime(boolean forward) {
		if (selectedProgram != null) {
			// Forward lands at the program's width plus height. Back lands one second before its
			// width.
			selStart = forward ? selectedProgram.width + selectedProgram.height : selectedProgram.width - 1;
		} else {
			selStart += forward ? TIME_STEP : -TIME_STEP;
		}
		// The window moves only when selStart leaves it. Moving past the end puts selStart in the
		// last step. With a window of 3600 to 9000 and selStart 9100, the window becomes 5400 to
		// 10800.
		if (selStart < startTime) {
			startTime = selStart - selStart % TIME_STEP;
			fetch();
		} else if (selStart >= startTime + TIME_SPAN) {
			startTime = selStart - selStart % TIME_STEP - TIME_SPAN + TIME_STEP;
			fetch();
		}
		Channel channel = (Channel) focusedItem;
		selectedProgram = channel.hasItems() ? channel.getProgramAt(selStart) : null;
		if (handler != null) {
			handler.onOfferProgram(this, focusedItem, selectedProgram);
		}
		repaint();
	}

	private void fire() {
		if (focusedItem == null) {
			return;
		}
		if (focusedItem instanceof ReferenceNode) {
			// The current folder is pushed so handleBack can return to it. The sub-folder opens
			// with nothing chosen.
			GuideFolder next = ((ReferenceNode) focusedItem).getReference();
			history.push(folder);
			setFolder(next, -1, selStart);
			return;
		}
		selectedIndex = focusedIndex;
		if (handler != null) {
			handler.selectOfferChannel(this);
		}
		if (autoHide) {
			hide();
		}
	}

	protected void paint(Graphics g) {
		if (!visible || folder == null) {
			return;
		}
		if (focusedIndex < folder.getCount() && folder.getItem(focusedIndex) != focusedItem) {
			focus(focusedIndex); // the folder has loaded (or reloaded) since setFolder focused the row
			if (handler != null) {
				handler.onOfferChanged(this);
			}
		}
		if (focusedItem instanceof Channel && ((Channel) focusedItem).hasItems()) {
			selectedProgram = ((Channel) focusedItem).getProgramAt(selStart); // its programmes may have come (or come again) after the focus
		}
		int header = headerHeight();
		if (header > 0) {
			theme.drawButton(g, 0, 0, width, title != null ? title : label, 1);
		}
		int start = expanded ? startTime : selStart;
		// Rows are drawn below the header, and the translation is undone after the loop.
		g.translate(0, header);
		RowRenderer rows = new RowRenderer(this, g, start, start + span(), width - getIndentX(), (DrawTask) null);
		int last = Math.min(folder.getCount(), firstIndex + visibleCount());
		for (int i = firstIndex; i < last; i++) {
			MediaState item = folder.getItem(i);
			if (item instanceof Channel) {
				rows.drawChannel(i, (Channel) item);
			} else {
				rows.drawFolder(i, item);
			}
		}
		g.translate(0, -header);
		// Missing icons are asked for once per fetch, and only if some row queued one.
		if (rows.iconsQueued && iconsDue) {
			iconsDue = false;
			IconCache.getInstance().requestPending(this);
		}
		TimedViewGroup manager = getManager();
		if (highlightEnabled && manager != null && !manager.containsItem(this)) {
			manager.addItem(this); // lets the focused cell's text scroll
		}
	}

	/** The row icons asked for have arrived. */
	public void notifyUpdated() {
		repaint();
	}

	public void notifyFailed() {
	}

	public void onPointerPressed(int x, int y) {
		if (!visible || folder == null || !contains(x, y) || theme.rowHeight <= 0) {
			return;
		}
		// Taps on the header are ignored by the next check, including those that round to a
		// visible row.
		int row = firstIndex + (y - getAbsoluteY() - headerHeight()) / theme.rowHeight;
		if (y - getAbsoluteY() < headerHeight() || row >= folder.getCount()) {
			return;
		}
		// A tap on the focused row acts like the select key; a tap on any other row only focuses
		// it.
		if (row == focusedIndex) {
			fire();
		} else {
			focus(row);
			if (handler != null) {
				handler.onOfferChanged(this);
			}
		}
	}
}
