/*
 * Shows its children as a vertical list through a window of rows firstVisible..lastVisible, with
 * focusIndex marking the current row. Key codes 85 and 76 move focus up and 68 and 82 down, first
 * to the nearest focusable row in the window and otherwise by scrolling one row. layoutChildren
 * stacks the visible rows from y 0 and paint draws just those, plus arrow images when rows are
 * hidden above or below. A press picks a row from its y, a drag of one row height scrolls one row,
 * and a tap is passed on as key code 43.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HorizontalScroller extends LayoutPanel
{
	private int focusIndex;
	private int firstVisible;
	private int lastVisible;
    private LazyImage upArrow;
	private LazyImage downArrow;
	private boolean dragging;
	private boolean dragMoved;
	private int dragStartY;

	public HorizontalScroller() {
		focusIndex = 0;
		firstVisible = 0;
		lastVisible = 0;
		dragging = false;
		dragMoved = false;
		dragStartY = 0;
	}

	public final void setArrows(LazyImage up, LazyImage down) {
		upArrow = up;
		downArrow = down;
		invalidate();
	}

	/**
	 * When no focusable row is found, focusIndex can be left at firstVisible and false is
	 * returned, so handleKey then scrolls.
	 */
	private boolean focusPrevious() {
		if (focusIndex > 0) {
			while (focusIndex > firstVisible) {
				--focusIndex;
				if (((Widget)super.children.elementAt(focusIndex)).isFocusable()) {
					setFocusedChild((Widget)super.children.elementAt(focusIndex));
					return true;
				}
			}
		}
		return false;
	}

	private boolean focusNext() {
		if (focusIndex < super.childCount - 1) {
			while (focusIndex < lastVisible) {
				++focusIndex;
				if (((Widget)super.children.elementAt(focusIndex)).isFocusable()) {
					setFocusedChild((Widget)super.children.elementAt(focusIndex));
					return true;
				}
			}
		}
		return false;
	}

	public final int getPreferredHeight() {
		if (preferredHeight < 0 && super.childCount > 0) {
			preferredHeight = 0;
			int idx = 0;
			while (idx < super.childCount) {
				Widget child = (Widget)super.children.elementAt(idx);
				int h = preferredHeight + Math.max(child.height, child.getPreferredHeight());
				preferredHeight = h;
				++idx;
			}
		}
		return preferredHeight;
	}

	private void updateVisibleRange() {
		int totalHeight = 0;
		lastVisible = firstVisible;
		// The test reads the panel's height field; the local declared in the body holds one
		// child's height.
		while (totalHeight <= height) {
			if (lastVisible > super.childCount - 1) {
				return;
			}
			int height;
			totalHeight += height = Math.max(((Widget)super.children.elementAt(lastVisible)).height, ((Widget)super.children.elementAt(lastVisible)).getPreferredHeight());
			++lastVisible;
		}
		// The loop stops one past the row that overflowed, so subtracting 2 leaves the last row
		// that fits whole: height 100 with 40-high rows from 0 stops at 3 and gives 1. If rows run
		// out first it returns with lastVisible equal to childCount, hence the clamping by
		// callers.
		lastVisible -= 2;
	}

	private boolean scrollUp() {
		if (super.childCount > 0 && firstVisible > 0) {
			--focusIndex;
			--firstVisible;
			updateVisibleRange();
			if (((Widget)super.children.elementAt(focusIndex)).isFocusable()) {
				setFocusedChild((Widget)super.children.elementAt(focusIndex));
			} else {
				focusPrevious();
			}
			invalidate();
			return true;
		}
		return false;
	}

	private boolean scrollDown() {
		if (super.childCount > 0 && lastVisible < super.childCount - 1) {
			if (focusIndex < super.childCount - 1) {
				++focusIndex;
				++firstVisible;
				updateVisibleRange();
				if (((Widget)super.children.elementAt(focusIndex)).isFocusable()) {
					setFocusedChild((Widget)super.children.elementAt(focusIndex));
				} else {
					focusNext();
				}
				invalidate();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public final boolean handleKey(int line) {
		if (focusedChild != null && focusedChild.handleKey(line)) {
			return true;
		}
		if (line != 85 && line != 76) {
			if (line != 68 && line != 82) {
				return false;
			}
			if (focusNext()) {
				return true;
			}
			return scrollDown();
		}
		if (focusPrevious()) {
			return true;
		}
		return scrollUp();
	}

	protected final void layoutChildren() {
		if (!isDirty()) {
			return;
		}
		sizeChildrenFixed();
		// Clamps focus after children were removed (0 when empty) and keeps the window from
		// starting below the focused row.
		if (focusIndex >= super.childCount) {
			focusIndex = Math.max(0, super.childCount - 1);
		}
		if (firstVisible > focusIndex) {
			firstVisible = focusIndex;
		}
		updateVisibleRange();
		int ll = Math.min(lastVisible, super.childCount - 1);
		int idx = 0;
		while (idx < super.childCount) {
			Widget child = getChild(idx);
			if (idx >= firstVisible && idx <= ll) {
				int w;
				if (idx > 0 && idx > firstVisible) {
					Widget ns = getChild(idx - 1);
					child.y = ns.y + ns.height;
				} else {
					child.y = 0;
				}
				// Bit 4 keeps the child's own x; otherwise x moves by (w & 7) halves of the spare
				// width, so width 100 and child width 60 adds 20 for 1 and 40 for 2.
				if (((w = child.layoutAlign) & 4) != 0) {
					child.relX = child.x;
				} else {
					int x = child.x + (width - child.width) * (w & 7) / 2;
					child.relX = x;
				}
				int relY = child.y;
				child.relY = relY;
			}
			if (child instanceof Container) {
				((Container)child).layoutChildren();
			}
			child.validate();
			++idx;
		}
	}

	public final void paint(Graphics screen) {
		layoutChildren();
		int clipX = screen.getClipX();
		int clipY = screen.getClipY();
		int clipWidth = screen.getClipWidth();
		int clipHeight = screen.getClipHeight();
		// Clips to own bounds so rows past the window are cut off; the caller's clip is restored
		// at the end.
		screen.setClip(0, 0, width, height);
		if (super.backgroundColor != -1) {
			int saveColor = screen.getColor();
			screen.setColor(super.backgroundColor);
			screen.fillRect(0, 0, width, height);
			screen.setColor(saveColor);
		}
		if (backgroundImage != null && backgroundImage.getImage() != null) {
			screen.drawImage(backgroundImage.getImage(), width / 2, height / 2, 3);
		}
		Widget child = null;
		int ll = Math.min(lastVisible, super.childCount - 1);
		int idx = firstVisible;
		while (idx <= ll) {
			child = (Widget)super.children.elementAt(idx);
			int relX = child.relX;
			int relY = child.relY;
			screen.translate(relX, relY);
			child.paint(screen);
			screen.translate(-relX, -relY);
			++idx;
		}
		if (firstVisible > 0 && upArrow != null && upArrow.getImage() != null) {
			// Anchor 24 is TOP|RIGHT and 40 is BOTTOM|RIGHT in MIDP Graphics, so both arrows hug
			// the right edge.
			screen.drawImage(upArrow.getImage(), width - 1, 1, 24);
		}
		if (lastVisible < super.childCount - 1 && downArrow != null && downArrow.getImage() != null) {
			screen.drawImage(downArrow.getImage(), width - 1, height - 1, 40);
		}
		screen.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void onPointerPressed(int x, int y) {
		if (contains(x, y)) {
			int itemHeight = getItemHeight();
			int oldIndex = y;
			HorizontalScroller s = this;
			// Assumes every row has the first child's height: itemHeight 20, top 100, y 145 and
			// firstVisible 3 select row 5. focusIndex moves even to a row that cannot take focus.
			int index = firstVisible + (oldIndex - s.getAbsoluteY()) / itemHeight;
			dragging = true;
			dragMoved = false;
			dragStartY = y;
			if (index >= 0 && index < super.childCount) {
				focusIndex = index;
				if (((Widget)super.children.elementAt(focusIndex)).isFocusable()) {
					setFocusedChild((Widget)super.children.elementAt(focusIndex));
				}
			}
		}
	}

	public final void onPointerReleased(int x, int y) {
		if (dragging && !dragMoved) {
			// A press released without a scroll counts as key 43, which reaches the focused child
			// first through handleKey.
			handleKey(43);
		} else if (dragMoved) {
			repaint();
		}
		dragging = false;
	}

	public final void onPointerDragged(int x, int y) {
		if (dragging) {
			int delta;
			// Dragging down by at least one row height scrolls up one row and restarts the
			// measure, so each further row height scrolls once more; smaller moves give 0 and do
			// nothing.
			if ((delta = (y - dragStartY) / getItemHeight()) > 0) {
				scrollUp();
				dragStartY = y;
				dragMoved = true;
			} else if (delta < 0) {
				scrollDown();
				dragStartY = y;
				dragMoved = true;
			}
		}
	}

	private int getItemHeight() {
		if (super.children != null && super.children.size() > 0) {
			return ((Widget)super.children.elementAt(0)).height;
		}
		return 1;
	}
}
