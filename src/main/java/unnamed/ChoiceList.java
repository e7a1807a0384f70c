package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The popup list of commands behind one soft key; firing a row passes its value to the key handler.
 */
public final class ChoiceList extends Widget {

	/** The rows, each an Object[] {String label, Object value}. */
	public Vector items = new Vector();
	public int selectedIndex;
	/** Index of the first visible row. */
	public int firstVisible;

	private TextRenderer font = TextRenderer.getInstance();
	private TextRenderer selectedFont = font;
	private LazyImage rowImage, selectedRowImage;
	private LazyImage upArrow, downArrow;
	/** The most rows shown at once; 0 for all. */
	private int maxRows;
	private int pressedIndex = -1;

	public final void append(String label, Object value) {
		insertItem(label, items.size(), value);
	}

	public final void insertItem(String label, int index, Object value) {
		items.insertElementAt(new Object[] { label, value }, index);
		invalidate();
	}

	public final void removeAt(int index) {
		items.removeElementAt(index);
		if (selectedIndex >= items.size()) {
			setSelectedIndex(items.size() - 1);
		}
		invalidate();
	}

	public final int indexOf(String label) {
		for (int i = 0; i < items.size(); i++) {
			if (getString(i).equals(label)) {
				return i;
			}
		}
		return -1;
	}

	public final String getString(int index) {
		return (String) ((Object[]) items.elementAt(index))[0];
	}

	public final void setSelectedIndex(int index) {
		// A negative index becomes 0. Removing the only row passes -1, which lands here as 0.
		selectedIndex = Math.max(0, index);
		int rows = visibleRows();
		// Scrolls just enough to keep the selection visible. With 5 rows shown from row 0,
		// selecting row 7 sets firstVisible to 3.
		if (selectedIndex < firstVisible) {
			firstVisible = selectedIndex;
		} else if (rows > 0 && selectedIndex >= firstVisible + rows) {
			firstVisible = selectedIndex - rows + 1;
		}
		repaint();
	}

	public final void clear() {
		items.removeAllElements();
		selectedIndex = 0;
		firstVisible = 0;
		invalidate();
	}

	public final void setFonts(TextRenderer normal, TextRenderer selected) {
		font = normal;
		selectedFont = selected;
		invalidate();
	}

	public final void setRowImages(LazyImage row, LazyImage selectedRow) {
		rowImage = row;
		selectedRowImage = selectedRow;
		invalidate();
	}

	public final void setArrows(LazyImage up, LazyImage down) {
		upArrow = up;
		downArrow = down;
		repaint();
	}

	/** Sets the number of rows shown at once. */
	public final void setMaxRows(int rows) {
		maxRows = rows;
		invalidate();
	}

	private int rowHeight() {
		// Two pixels more than the taller font, or the row image height if that is larger.
		int h = Math.max(font.getLineHeight(), selectedFont.getLineHeight()) + 2;
		if (rowImage != null) {
			h = Math.max(h, rowImage.getHeight());
		}
		return h;
	}

	private int visibleRows() {
		int n = items.size();
		// A maxRows of 0, or one at least the row count, shows every row.
		return (maxRows > 0 && maxRows < n) ? maxRows : n;
	}

	public final int getPreferredWidth() {
		// -1 means not measured. invalidate() resets it, so every change that affects size must
		// call invalidate().
		if (preferredWidth == -1) {
			int w = (rowImage != null) ? rowImage.getWidth() : 0;
			for (int i = 0; i < items.size(); i++) {
				// The 4 matches the 2 px text inset on each side in paint().
				w = Math.max(w, Math.max(font.stringWidth(getString(i)), selectedFont.stringWidth(getString(i))) + 4);
			}
			preferredWidth = w;
		}
		return preferredWidth;
	}

	public final int getPreferredHeight() {
		if (preferredHeight == -1) {
			preferredHeight = visibleRows() * rowHeight();
		}
		return preferredHeight;
	}

	public final void invalidate() {
		resetPreferredSize();
		super.invalidate();
	}

	protected final void paint(Graphics g) {
		int rowH = rowHeight();
		int last = Math.min(items.size(), firstVisible + visibleRows());
		int y = 0;
		for (int i = firstVisible; i < last; i++) {
			boolean sel = (i == selectedIndex);
			LazyImage bg = sel ? selectedRowImage : rowImage;
			if (bg != null && bg.getImage() != null) {
				g.drawImage(bg.getImage(), 0, y, Graphics.TOP | Graphics.LEFT);
			} else {
				// Without a loaded row image, the row is filled with plain color: black when
				// selected, 0x666666 otherwise.
				g.setColor(sel ? 0 : 6710886);
				g.fillRect(0, y, width, rowH);
			}
			TextRenderer f = sel ? selectedFont : font;
			f.drawTruncated(g, getString(i), 2, y + (rowH - f.getLineHeight()) / 2, width - 4, 0);
			y += rowH;
		}
		if (firstVisible > 0 && upArrow != null && upArrow.getImage() != null) {
			g.drawImage(upArrow.getImage(), width / 2, 0, Graphics.TOP | Graphics.HCENTER);
		}
		if (last < items.size() && downArrow != null && downArrow.getImage() != null) {
			// The BOTTOM anchor at y puts the arrow over the end of the last drawn row.
			g.drawImage(downArrow.getImage(), width / 2, y, Graphics.BOTTOM | Graphics.HCENTER);
		}
		validate();
	}

	protected final boolean handleKey(int keyCode) {
		switch (keyCode) {
		case 'U':
			if (selectedIndex > 0) {
				setSelectedIndex(selectedIndex - 1);
			}
			return true;
		case 'D':
			if (selectedIndex < items.size() - 1) {
				setSelectedIndex(selectedIndex + 1);
			}
			return true;
		case 43:
			fire();
			return true;
		}
		// Other keys return false, so the caller can handle them.
		return false;
	}

	private void fire() {
		// The index check covers an empty list, where selectedIndex is still 0.
		if (resultHandler != null && selectedIndex < items.size()) {
			resultHandler.onResult(this, ((Object[]) items.elementAt(selectedIndex))[1]);
		}
	}

	private int rowAt(int y) {
		// Negative y and rows past the visible ones give -1.
		int i = firstVisible + y / rowHeight();
		return (y >= 0 && i < Math.min(items.size(), firstVisible + visibleRows())) ? i : -1;
	}

	public final void onPointerPressed(int x, int y) {
		// A press only selects. The row fires on release over the same row.
		pressedIndex = rowAt(y);
		if (pressedIndex != -1) {
			setSelectedIndex(pressedIndex);
		}
	}

	public final void onPointerDragged(int x, int y) {
		// Dragging off the pressed row cancels the press for good. Moving back does not restore
		// it.
		if (rowAt(y) != pressedIndex) {
			pressedIndex = -1;
		}
	}

	public final void onPointerReleased(int x, int y) {
		if (pressedIndex != -1 && rowAt(y) == pressedIndex) {
			fire();
		}
		pressedIndex = -1;
	}
}
