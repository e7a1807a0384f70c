package unnamed;

/**
 * Base of the widgets that hold other widgets: lays them out and passes their repaints up.
 */
public abstract class Container extends Widget {

	protected Container() {
	}

	protected Container(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/** Lays the children out; nothing to do by default. */
	protected void layoutChildren() {
	}

	public boolean isLayoutActive() {
		return true;
	}

	public void repaintRegion(Widget child, int x, int y, int width, int height) {
		// Child coordinates are relative to this container, so the region is shifted by the
		// child's offset. A child at 10,20 with a region at 5,5 repaints 15,25 here.
		repaintRegion(child.relX + x, child.relY + y, width, height);
	}

	public void onChildPressed(Widget child) {
	}

	/**
	 * Writes the child's fields directly, with no relayout or repaint.
	 */
	protected final void setBounds(Widget child, int x, int y, int width, int height) {
		child.relX = x;
		child.relY = y;
		child.width = width;
		child.height = height;
	}
}
