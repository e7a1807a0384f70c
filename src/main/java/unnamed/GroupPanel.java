package unnamed;

/**
 * A row of widgets side by side (an icon button and its main button, or a label and its value).
 */
public final class GroupPanel extends LayoutPanel {

	private final boolean focusable;

	public GroupPanel(Widget[] cells) {
		this(cells, true);
	}

	public GroupPanel(Widget[] cells, boolean focusable) {
		this.focusable = focusable;
		setLayoutMode(2);
		for (int i = 0; i < cells.length; i++) {
			addChild(cells[i]);
		}
	}

	protected final boolean isFocusable() {
		return focusable;
	}

	/** Moves the focus to the last (main) cell, the one whose tag the list reads. */
	public final void focusMainCell() {
		// Searches from the last cell, so the rightmost focusable cell wins. If no cell is
		// focusable, the focus is left unchanged.
		for (int i = childCount - 1; i >= 0; i--) {
			if (getChild(i).isFocusable()) {
				setFocusedChild(getChild(i));
				focusedChild.setSelected(selected);
				return;
			}
		}
	}

	protected final void setSelected(boolean selected) {
		super.setSelected(selected);
		if (focusedChild != null) {
			focusedChild.setSelected(selected);
		}
	}

	public final int getPreferredHeight() {
		// -1 means not yet measured. With no children the max stays -1, so the height is measured
		// again on every call.
		if (preferredHeight == -1) {
			for (int i = 0; i < childCount; i++) {
				preferredHeight = Math.max(preferredHeight, getChild(i).getPreferredHeight());
			}
		}
		return preferredHeight;
	}
}
