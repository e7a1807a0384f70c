/*
 * Lays out, paints and routes input for a list of child widgets on a Java ME Graphics surface. In
 * layout modes 1 and 2, layoutChildren sizes active children along a vertical or horizontal axis,
 * splits leftover space among children with no preferred size, chains their positions and applies
 * alignment bits; with layout off, children are sized from their own offsets. paint runs layout
 * first, draws the background colour and image, then draws each child translated to its relative
 * position. Focus changes from adding or replacing children, arrow keys and child presses go
 * through setFocusedChild, which toggles selection and notifies an optional listener.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayoutPanel extends Container {

	protected Vector children; // child widgets
	/**
	 * Copy of children.size(), refreshed after each add and remove; 0 while children is null.
	 */
	protected int childCount;

	/** The background fill color, or -1 for none. */
	protected int backgroundColor;

	/** The optional background image. */
	public LazyImage backgroundImage;

	/** Alignment for the background image. */
	private int horizontalAlign, verticalAlign;

	/** 0: no layout, 1: stack children vertically, 2: stack children horizontally. */
	private int layoutMode;

	/**
	 * Enable U/D and L/R focus movement in handleKey; both start true.
	 */
	private boolean verticalNavEnabled, horizontalNavEnabled;

	/**
	 * Child that gets keys first in handleKey; set through setFocusedChild, which keeps the
	 * selected flags in step.
	 */
	protected Widget focusedChild;
	/**
	 * Told through updateDetails each time setFocusedChild accepts a focus change.
	 */
	private ItemListScreen listener;
	
	public LayoutPanel() {
		childCount = 0;
		// 0xffffffff is the int -1, the no-fill value, so a new panel paints no background until
		// setBackgroundColor is called.
		backgroundColor = 0xffffffff;
		layoutMode = 1;
		verticalNavEnabled = true;
		horizontalNavEnabled = true;
		horizontalAlign = Graphics.HCENTER;
		verticalAlign = Graphics.VCENTER;
		focusedChild = null;
	}

	/**
	 * Create a new LayoutPanel.
	 * 
	 * @param x
	 *            The relative x coordinate in pixels.
	 * @param width
	 *            The width in pixels.
	 * @param height
	 *            The height in pixels.
	 */
	public LayoutPanel(int x, int width, int height) {
		// y is fixed at 0; only x, width and height come from the caller.
		super(x, 0, width, height);
		childCount = 0;
		backgroundColor = 0xffffffff;
		layoutMode = 1;
		verticalNavEnabled = true;
		horizontalNavEnabled = true;
		horizontalAlign = Graphics.HCENTER;
		verticalAlign = Graphics.VCENTER;
		focusedChild = null;
	}

	/**
	 * Any non-zero mode counts as active; a mode other than 1 or 2 then skips sizing and chaining
	 * but still gets alignment applied.
	 */
	public final boolean isLayoutActive() {
		return (layoutMode != 0);
	}
	
	/**
	 * Enabling resets the mode to 1, so a horizontal panel becomes vertical after
	 * setLayoutActive(true).
	 */
	public final void setLayoutActive(boolean active) {
		if (active) this.layoutMode = 1;
		else this.layoutMode = 0;
	}
	
	public final void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public final int getChildCount() {
		return childCount;
	}

	public final void invalidate() {
		super.invalidate();
		if (children != null) {
			for (int i = 0; i < childCount; i++) {
				getChild(i).invalidate();
			}
		}
	}
	
	public final void addChild(Widget child) {
		if (child == null) {
			return;
		}

		// Lazily initialise
		if (children == null) {
			children = new Vector();
		}

		if (children.contains(child)) { // Check dupes
			return;
		}

		children.addElement(child);
		child.setParent(this);
		childCount = children.size();

		// The first focusable child added takes focus while nothing is focused.
		if ((focusedChild == null) && child.isFocusable()) {
			setFocusedChild(child);
		}
		invalidate();
		repaint();
	}

	/**
	 * Detaches every current child and clears focus, then adds the one given widget; passing null
	 * leaves the panel empty.
	 */
	public final void setChildren(Widget child) {
		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				((Widget) children.elementAt(i)).setParent((Container) null);
			}
			children = null;
		}
		childCount = 0;
		focusedChild = null;
		addChild(child);
	}

	/**
	 * Inserting at index 0 puts the child first in paint order, beneath the others, and first in
	 * forward focus scans.
	 */
	public final void addChildFirst(Widget child) {
		// Lazily initialise
		if (children == null) {
			children = new Vector();
		}

		if (children.contains(child)) { // Check dupes
			return;
		}

		children.insertElementAt(child, 0);
		child.setParent(this);
		childCount = children.size();

		if ((focusedChild == null) && child.isFocusable()) {
			setFocusedChild(child);
		}
		invalidate();
		repaint();
	}

	public final void removeChild(Widget child) {
		if ((child == null) || (children == null)) {
			return;
		}

		children.removeElement(child);
		child.setParent((Container) null);
		childCount = children.size();

		// Do we need to change focus?
		if (child == focusedChild) {
			// The removed child is no longer in the list, so focusNext gets -1 from indexOf and
			// scans from index 0 for a focusable child with a larger relY than the removed one;
			// with no children left it returns false at once.
			boolean changed = focusNext();
			if (!changed) {
				changed = focusPrevious();
			}
			// If no neighbour took focus, the removed child is deselected and the panel keeps no
			// focus.
			if (!changed) {
				child.setSelected(false);
				focusedChild = null;
			}
		}
		invalidate();
		repaint();
	}

	/**
	 * Swaps in place at the same index, so childCount and the order of the other children stay the
	 * same; focus moves to the replacement only if the old child was selected, and false means the
	 * child was not present.
	 */
	public final boolean replaceChild(Widget child, Widget replacementWidget) {
		if (children == null) {
			return false;
		}

		boolean replaced = false;
		int index = children.indexOf(child);

		if (index != -1) {
			boolean wasSelected = child.isSelected();
			child.setParent((Container) null);
			replacementWidget.setParent(this);
			children.setElementAt(replacementWidget, index);

			if (wasSelected) {
				setFocusedChild(replacementWidget);
			}
			invalidate();
			repaint();
			replaced = true;
		}
		return replaced;
	}

	public final boolean containsChild(Widget child) {
		if (children != null) {
			return children.contains(child);
		} else {
			return false;
		}
	}

	public final int indexOfChild(Widget child) {
		if (children != null) {
			return children.indexOf(child);
		} else {
			return -1;
		}
	}

	/**
	 * Returns null while the children Vector does not exist; otherwise an out-of-range index makes
	 * Vector.elementAt throw ArrayIndexOutOfBoundsException.
	 */
	public final Widget getChild(int index) {
		if (children != null) {
			return (Widget) children.elementAt(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Set the desired color of the background, or -1 if it should be
	 * transparent.
	 * 
	 * @param color
	 *            The desired background color value as 0xRRGGBB.
	 */
	public final void setBackgroundColor(int color) {
		backgroundColor = color;
		repaint();
	}

	public final void setBackgroundImage(LazyImage bgImage) {
		backgroundImage = bgImage;
		repaint();
	}

	/**
	 * Alignment is stored before setBackgroundImage so the repaint it requests sees the new
	 * values.
	 */
	public final void setBackground(LazyImage bgImage, int horizontal, int vertical) {
		horizontalAlign = horizontal;
		verticalAlign = vertical;
		setBackgroundImage(bgImage);
	}

	public final void setListener(ItemListScreen listener) {
		this.listener = listener;
	}
	  
	  /**
	   * Runs only when the panel is dirty: sizing first, then positioning, then each child is laid
	   * out if it is a Container and validated.
	   */
	  protected void layoutChildren() {
		  if(! isDirty()) return;
		  
		  if(isLayoutActive()) {
			  // Size the children along the layout direction
			  LayoutPanel ls = this;
			  int avfreeh = ls.height, avfreew = ls.width;
			  // nullWidgets collects the active children left unsized by the first pass, so the
			  // leftover space can be shared among them.
			  Widget child, nullWidgets[] = new Widget[ls.childCount];
			  int nullCount = 0;
			  if(ls.layoutMode == 1) {
				  for (int i = 0; i < ls.childCount; i++) {
					  child = ls.getChild(i);
					  if(child.active) {
						  child.resetPreferredSize();
						  int prefWidth = child.getPreferredWidth(), prefHeight = child.getPreferredHeight();
						  
						  // A child with both preferred sizes is clamped to the panel width and
						  // the remaining height; one with only a height stretches to full width;
						  // any other, including one with only a width, is deferred.
						  if(prefWidth != -1 && prefHeight != -1) {
							  child.width = Math.min(prefWidth, ls.width);
							  child.height = Math.min(prefHeight, avfreeh);
							  avfreeh -= child.height;
						  }
						  else if(prefHeight != -1) {
							  child.height = Math.min(prefHeight, avfreeh);
							  child.width = ls.width;
							  child.preferredWidth = ls.width;
							  avfreeh -= child.height;
						  } else {
							  nullWidgets[nullCount++] = child;
						  }
						  child.invalidate();
					  }
				  }
				  if(nullCount > 0) {
					  // share the remaining height among children without a preferred height
					  nullWidgets[0].width = (nullWidgets[0].getPreferredWidth() != -1) ? Math.min(nullWidgets[0].getPreferredWidth(), ls.width) : ls.width;
					  // The first deferred child also takes the remainder: 100 px left for 3
					  // children gives 34, 33 and 33.
					  nullWidgets[0].height = (avfreeh / nullCount) + (avfreeh % nullCount);
					  nullWidgets[0].preferredWidth = nullWidgets[0].width;
					  nullWidgets[0].preferredHeight = nullWidgets[0].height;
					  for (int i = 1; i < nullCount; i++) {
						  nullWidgets[i].width = (nullWidgets[i].getPreferredWidth() != -1) ? Math.min(nullWidgets[i].getPreferredWidth(), ls.width) : ls.width;
						  nullWidgets[i].height = (avfreeh / nullCount);
						  nullWidgets[i].preferredWidth = nullWidgets[i].width;
						  nullWidgets[i].preferredHeight = nullWidgets[i].height;
					  }
				  }
			  } else if(ls.layoutMode == 2){
				  for (int i = 0; i < ls.childCount; i++) {
					  child = ls.getChild(i);
					  if(child.active) {
						  child.resetPreferredSize();
						  int prefWidth = child.getPreferredWidth(), prefHeight = child.getPreferredHeight();
						  
						  // Mirror of the vertical case: width comes from the remaining space, and
						  // a child with only a preferred height is deferred.
						  if(prefWidth != -1 && prefHeight != -1) {
							  child.height = Math.min(prefHeight, ls.height);
							  child.width = Math.min(prefWidth, avfreew);
							  avfreew -= child.width;
						  }
						  else if(prefWidth != -1) {
							  child.width = Math.min(prefWidth, avfreew);
							  child.height = ls.height;
							  child.preferredHeight = ls.height;
							  avfreew -= child.width;
						  } else {
							  nullWidgets[nullCount++] = child;
						  }
						  child.invalidate();
					  }
				  }
				  if(nullCount > 0) {
					  // share the remaining width among children without a preferred width
					  nullWidgets[0].height = (nullWidgets[0].getPreferredHeight() != -1) ? Math.min(nullWidgets[0].getPreferredHeight(), ls.height) : ls.height;
					  // Same split on the width: 50 px left for 2 children gives 25 each, as 50 %
					  // 2 is 0.
					  nullWidgets[0].width = (avfreew / nullCount) + (avfreew % nullCount);
					  nullWidgets[0].preferredWidth = nullWidgets[0].width;
					  nullWidgets[0].preferredHeight = nullWidgets[0].height;
					  for (int i = 1; i < nullCount; i++) {
						  nullWidgets[i].height = (nullWidgets[i].getPreferredHeight() != -1) ? Math.min(nullWidgets[i].getPreferredHeight(), ls.height) : ls.height;
						  nullWidgets[i].width = (avfreew / nullCount);
						  nullWidgets[i].preferredWidth = nullWidgets[i].width;
						  nullWidgets[i].preferredHeight = nullWidgets[i].height;
					  }
				  }
			  }
			  
			  if(ls.backgroundImage != null) {
				  LazyImage i = ls.backgroundImage;
				  // The background image is re-laid-out and cleared only when the panel size
				  // differs from its last layout size.
				  if(i.layoutWidth != ls.width || i.layoutHeight != ls.height) {
					  ls.backgroundImage.setLayoutSize(ls.width, ls.height);
					  ls.backgroundImage.clear();
				  }
			  }
		  } else {
			  // do not layout but set w + h of children to widget pos - self
			  sizeChildrenFixed();
		  }

		  // Position all the children.
		  LayoutPanel ls = this;
		  // if container not layoutmanager, deal absolute
		  if(! isLayoutActive()) {
			  for (int i = 0; i < ls.childCount; i++) {
				  Widget cp = ls.getChild(i);
				  int align = cp.layoutAlign;
				  // Bit 4 centres horizontally; otherwise (align & 7)/2 of the slack is added to
				  // x: panel 100, child 40, align 2 gives relX = x + 60 * 2 / 2 = x + 60.
				  if ((align & 4) != 0) cp.relX = (ls.width - cp.width) / 2;
				  else cp.relX = cp.x + (ls.width - cp.width) * (align & 7) / 2;
				  
				  // Bit 0x20 centres vertically; otherwise (align & 0x38)/16 of the slack is added
				  // to y: panel 80, child 20, align 0x10 gives y + 60 and align 8 gives y + 30.
				  if((align & 0x20) != 0) cp.relY = (ls.height - cp.height) / 2;
				  else cp.relY = cp.y + (ls.height - cp.height) * (align & 0x38) / 16;
			  }
		  } else {
			  // if in layoutmode direction, tidy up 
			  Widget cp;
			  // Chains children from index 1: each active child starts where the previous one
			  // ends, so a previous child at y 10 with height 30 puts this one at y 40; child 0
			  // keeps its own position, and an inactive child still serves as the base for the
			  // next.
			  for (int i = 1; i < ls.childCount; i++) {
				  cp = ls.getChild(i);
				  int prev = i-1;
				  if(cp.active) {
					  if (ls.layoutMode == 1)
						  cp.y = ls.getChild(prev).y + ls.getChild(prev).height;
					  else if (ls.layoutMode == 2)
						  cp.x = ls.getChild(prev).x + ls.getChild(prev).width;
				  }
			  }
			  for (int i = 0; i < ls.childCount; i++) {
				  cp = ls.getChild(i);
				  // Only dirty children get new relative positions, using the same alignment
				  // arithmetic as the absolute case.
				  if(! cp.isDirty()) continue;
				  int align = cp.layoutAlign;
  				  if ((align & 4) != 0) cp.relX = (ls.width - cp.width) / 2;
				  else cp.relX = cp.x + (ls.width - cp.width) * (align & 7) / 2;
				  
				  if((align & 0x20) != 0) cp.relY = (ls.height - cp.height) / 2;
				  else cp.relY = cp.y + (ls.height - cp.height) * (align & 0x38) / 16;
			  }
		  }
		  
		  // Nested containers are laid out only after this panel has set their size.
		  for(int i = 0; i < childCount; i++) {
			  Widget child = getChild(i);
			  if(child instanceof Container) ((Container) child).layoutChildren();
			  child.validate();
		  }
	  }
	
	/**
	 * Used when layout is off: a positive preferred size wins, otherwise the child fills from its
	 * own x or y to the panel's far edge, e.g. panel width 200 and child x 50 give width 150.
	 */
	protected final void sizeChildrenFixed() {
		Widget child;
		for (int i = 0; i < childCount; i++) {
			child = getChild(i);
			int prefWidth = child.getPreferredWidth(), prefHeight = child.getPreferredHeight();
			if(prefWidth > 0) child.width = prefWidth;
			else child.width = this.width - child.x;
			
			if(prefHeight > 0) child.height = prefHeight;
			else child.height = this.height - child.y;
		}
	}

	public void setFocusedChild(Widget widget) {
		// Ignored when the widget already has focus or is not a child of this panel.
		if ((focusedChild == widget) || !children.contains(widget)) {
			return;
		}

		if (focusedChild != null) {
			focusedChild.setSelected(false);
		}
		widget.setSelected(true);
		focusedChild = widget;

		// The listener hears about each accepted focus change.
		if (listener != null) {
			listener.updateDetails(widget);
		}
	}

	public Widget getFocusedChild() {
		return focusedChild;
	}

	/**
	 * A pressed child takes focus if it belongs to this panel.
	 */
	public void onChildPressed(Widget child) {
		setFocusedChild(child);
	}

	/**
	 * Moves focus upward: scans back from the index before the focused child for the first
	 * focusable child with a strictly smaller relY, so children on the same row are passed over;
	 * returns false when the focused child is at index 0 or none qualifies.
	 */
	private boolean focusPrevious() {
		boolean changed = false;
		Widget prev = null;
		int i = childCount - 1;
		if (i >= 0) {
			if (focusedChild != null && (i = children.indexOf(focusedChild)) == 0) {
				return false;
			} else {
				--i;

				for (; i > -1; --i) {
					prev = (Widget) children.elementAt(i);
					if (((focusedChild == null)
							|| (prev.relY < focusedChild.relY)) && prev.isFocusable()) {
						setFocusedChild(prev);
						changed = true;
						break;
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Moves focus downward: scans forward from the index after the focused child for the first
	 * focusable child with a strictly greater relY; returns false when the focused child is last
	 * or none qualifies.
	 */
	private boolean focusNext() {
		boolean changed = false;
		Widget next = null;
		int i = 0;
		if (childCount > 0) {
			
			int currentFocus = 0;
			
			if (focusedChild != null && (currentFocus = children.indexOf(focusedChild)) == childCount-1) {
				return false;
			} else {
				i = currentFocus + 1;

				for (; i < childCount; ++i) {
					next = (Widget) children.elementAt(i);
					if (((focusedChild == null)
							|| (next.relY > focusedChild.relY))
							&& next.isFocusable()) {
						setFocusedChild(next);
						changed = true;
						break;
					}
				}
			}
		}
		return changed;

	}

	public void paint(Graphics g) {
		// Layout runs at the start of each paint, so changes made since the last frame are applied
		// before drawing.
		layoutChildren();
		
		// Draw background
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		g.clipRect(0, 0, width, height);
		
		if (backgroundColor != -1) {
			int prevColor = g.getColor();
			g.setColor(backgroundColor);
			g.fillRect(0, 0, width, height);
			g.setColor(prevColor);
		}

		if (backgroundImage != null && backgroundImage.getImage() != null) {
			int x = 0;
			int y = 0;
			
			// The anchor point matches the anchor flags: width 240 with HCENTER gives x = 120,
			// centring the image on the panel.
			if (horizontalAlign == Graphics.HCENTER) {
				x = width / 2;
			} else if (horizontalAlign == Graphics.LEFT) {
				x = 0;
			} else if (horizontalAlign == Graphics.RIGHT) {
				x = width;
			}
			if (verticalAlign == Graphics.VCENTER) {
				y = height / 2;
			} else if (verticalAlign == Graphics.TOP) {
				y = 0;
			} else if(verticalAlign == Graphics.BOTTOM) {
				y = height;
			}
			g.drawImage(backgroundImage.getImage(), x, y, horizontalAlign | verticalAlign );
		}
		
		g.setClip(clipX, clipY, clipW, clipH);

		// Draw the children at their positions
		for (int i = 0; i < this.childCount; ++i) {
			// Children are drawn in list order, so later ones paint over earlier ones.
			Widget child = getChild(i);
			int x = child.relX;
			int y = child.relY;

			// Move the origin to the location of the child
			g.translate(x, y);
			// Paint the child
			child.paint(g);
			// Move the origin back
			g.translate(-x, -y);
		}
	}

	public void onShow() {
		for (int i = 0; i < childCount; i++) {
			getChild(i).onShow();
		}
	}

	public void onHide() {
		for (int i = 0; i < childCount; i++) {
			getChild(i).onHide();
		}
	}

	public boolean handleKey(int keyCode) {
		// The focused child gets the key first, then every child from last to first, the focused
		// one included again; only keys no child handles move focus.
		if ((focusedChild != null) && focusedChild.handleKey(keyCode)) { 
			return true;
		}

		for (int i = childCount-1; i >= 0; --i) {
			if (getChild(i).handleKey(keyCode)) {
				return true;
			}
		}

		// Up/down move the focus between rows
		if (verticalNavEnabled) {
			if (keyCode == 'U') {
				return focusPrevious();
			} else if (keyCode == 'D') {
				return focusNext();
			}
		}
		// Left/right move the focus within a row
		if(horizontalNavEnabled) {
			if (keyCode == 'L') {
				boolean changed = false;
				Widget prev = null;
				int i = childCount - 1;
				if (i >= 0) {
					// L looks backward for the nearest focusable child with a smaller relX on
					// exactly the same relY; a focused child at index 0 leaves focus unchanged.
					if ((focusedChild == null) || ((i = children.indexOf(focusedChild)) != 0)) {
						--i;
						for (; i > -1; --i) {
							prev = (Widget) children.elementAt(i);
							if (((focusedChild == null)
									|| ((prev.relX < focusedChild.relX) && (prev.relY == focusedChild.relY)))
									&& prev.isFocusable()) {
								setFocusedChild(prev);
								changed = true;
								break;
							}
						}
					}
				}
				return changed;
			} else if (keyCode == 'R') {
				boolean changed = false;
				Widget next = null;
				int i = 0;
				if (childCount > 0) {
					// R looks forward for a focusable child with a larger relX on exactly the same
					// relY; a focused last child leaves focus unchanged.
					if ((focusedChild == null) || ((i = children.indexOf(focusedChild)) != childCount - 1)) {
						++i;
						for (; i < childCount; ++i) {
							next = (Widget) children.elementAt(i);
							if (((focusedChild == null)
									|| (next.relX > focusedChild.relX && (next.relY == focusedChild.relY)))
									&& next.isFocusable()) {
								setFocusedChild(next);
								changed = true;
								break;
							}
						}
					}
				}
				return changed;
			}
		}

		return false;
	}

	/**
	 * Every child receives the same untranslated coordinates in list order, so each child decides
	 * for itself whether the point falls on it.
	 */
	public void onPointerPressed(int x, int y) {
		if (children == null)
			return;
		Enumeration en = children.elements();
		Widget cur = null;
		while (en.hasMoreElements()) {
			cur = (Widget) en.nextElement();
			if (cur != null) {
				cur.onPointerPressed(x, y);
			}
		}
	}

	/**
	 * Forwarded to every child the same way as presses.
	 */
	public void onPointerDragged(int x, int y) {
		if (children == null)
			return;
		Enumeration en = children.elements();
		Widget cur = null;
		while (en.hasMoreElements()) {
			cur = (Widget) en.nextElement();
			if (cur != null) {
				cur.onPointerDragged(x, y);
			}
		}
	}

	/**
	 * Forwarded to every child the same way as presses.
	 */
	public void onPointerReleased(int x, int y) {
		if (children == null)
			return;
		Enumeration en = children.elements();
		Widget cur = null;
		while (en.hasMoreElements()) {
			cur = (Widget) en.nextElement();
			if (cur != null) {
				cur.onPointerReleased(x, y);
			}
		}
	}

	/**
	 * Builds a PaddedSpacer with the given spacing; non-negative spacing also sets layout align 1.
	 */
	public static LayoutPanel create(int spaceX) {
		PaddedSpacer panel = new PaddedSpacer(spaceX);
		if (spaceX >= 0) {
			panel.setLayoutAlign(1);
		}
		return panel;
	}

}
