/*
 * Base of the UI tree. Each widget keeps its bounds, preferred size and parent Container, and
 * passes invalidation, repaint requests and manager lookup up through that parent. Absolute
 * coordinates are summed from relative offsets along the parent chain, and contains hit-tests
 * against them. The size and location setters ignore unchanged values; otherwise they invalidate
 * and repaint the whole widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
	protected int x;
	protected int y;
	public int width;
	public int height;
	
	/**
	 * Offsets from the parent, summed by getAbsoluteX and getAbsoluteY. setLocation does not
	 * change them.
	 */
	protected int  relX;
	protected int  relY;
	
	public Container parent;
	protected KeyHandler resultHandler;
	
	protected boolean visible = true;
	protected int layoutAlign = 0;
	
	/**
	 * Starts true, so invalidate does nothing until validate first clears it.
	 */
	protected boolean dirty = true;
	boolean active = true;
	
	/**
	 * Values given to setPreferredSize. resetPreferredSize restores the preferred size from them,
	 * and -1 means none was set.
	 */
	private int fixedWidth = -1;
	private int fixedHeight = -1;
	protected int preferredWidth = -1;
	protected int preferredHeight = -1;
	
	protected boolean selected = false;
	
	private final int hash;

	protected Widget()
	{
		this (0, 0, 0, 0);
	}

	protected Widget (final int id, final int dx)
	{
		this (0, 0, 0, 0);
	}

	/**
	 * The four values set x, y, width and height, in that order.
	 */
	protected Widget (final int q, final int g, final int w, final int width)
	{
		x = q;
		y = g;
		this.width = w;
		height = width;
		
		// Keeps Object's identity hash, so hashCode stays identity-based whatever the subclass.
		hash = super.hashCode();
	}
	
	public final void setLocation (final int q, final int dir)
	{
		if (q == x && dir == y) {
			return;
		}
		
		x = q;
		y = dir;
		
		invalidate();
		repaint();
	}

	private int getAbsoluteX()
	{
		// The root contributes nothing, so a position counts only the offsets of the widgets below
		// it.
		if (parent != null) {
			return relX + ((Widget) parent).getAbsoluteX ();
		}
		
		return 0;
	}

	public final int getAbsoluteY()
	{
		if (parent != null) {
			return relY + parent.getAbsoluteY ();
		}
		
		return 0;
	}
    
	public final void setWidth (final int w)
	{
		setSize (w, height);
	}

	public void setHeight (final int h)
	{
		setSize (width, h);
	}
	
	public final void setSize (final int q, final int height)
	{
		if (q == width && height == this.height) {
			return;
		}
		
		width = q;
		this.height = height;
		
		invalidate();
		repaint();
	}
	
	protected void setParent (final Container newParent)
	{
		// Looks up the manager before and after the parent changes. When they differ, the widget
		// leaves the old manager and joins the new one only if the old manager held it.
		final TimedViewGroup oldManager = getManager();
		parent = newParent;
		
		final TimedViewGroup newManager = getManager();
		if (oldManager != newManager) {
			boolean exception = false;
			
			if (oldManager != null) {
				if (exception = oldManager.containsItem (this)) {
					oldManager.removeItem (this);
				}
				
				oldManager.removeItem (this);
			}
			
			if (exception && newManager != null) {
				newManager.addItem (this);
			}
		}
	}
	
	public TimedViewGroup getManager()
	{
		if (parent != null) {
			return parent.getManager ();
		}
		
		return null;
	}
	
	public final void setResultHandler (final KeyHandler s)
	{
		resultHandler = s;
	}
	
	public final void setLayoutAlign (final int layoutAlign)
	{
		this.layoutAlign = layoutAlign;
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
	
	public final boolean isSelected()
	{
		return selected;
	}

	protected void setSelected (final boolean selected)
	{
		this.selected = selected;
	}

	protected boolean isFocusable()
	{
		return false;
	}
	
	public final void deactivate()
	{
		active = false;
		
		invalidate();
		repaint();
	}

	public int getPreferredWidth()
	{
		return preferredWidth;
	}
	
	public int getPreferredHeight()
	{
		return preferredHeight;
	}

	public final void setPreferredSize (final int fixedWidth, final int fixedHeight)
	{
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
		
		preferredWidth = fixedWidth;
		preferredHeight = fixedHeight;
		
		invalidate();
	}

	protected final void resetPreferredSize()
	{
		preferredWidth = fixedWidth;
		preferredHeight = fixedHeight;
	}
	
	public void invalidate()
	{
		// Propagation stops at the first widget that is already dirty, and climbs only through
		// parents whose layout is active.
		if (dirty) {
			return;
		}
		
		dirty = true;
		
		if (parent != null && parent.isLayoutActive()) {
			parent.invalidate();
		}
	}

	public void validate()
	{
		dirty = false;
	}

	public boolean isDirty()
	{
		return dirty;
	}
    
	protected void paint (final Graphics g)
	{
	    //do nothing
	}

	public void repaintRegion (final int left, final int top, final int w, final int h)
	{
		// A widget without a parent cannot request a repaint.
		if (parent != null) {
			parent.repaintRegion (this, left, top, w, h);
		}
	}

	public final void repaint()
	{
		repaintRegion (0, 0, width, height);
	}

	public void onShow()
	{
		//do nothing
	}

	public void onHide()
	{
		//do nothing
	}
	
	protected boolean handleKey (final int code)
	{
		return false;
	}
	
	public int hashCode()
	{
		return hash;
	}
	
	public void onPointerPressed (final int px, final int py)
	{
		//do nothing
	}

	public void onPointerDragged (final int px, final int py)
	{
		//do nothing
	}

	public void onPointerReleased (final int px, final int py)
	{
		//do nothing
	}
	
	public final boolean contains (final int px, final int py)
	{

		final int left = getAbsoluteX ();
		final int right = left + width;
		
		final int top = getAbsoluteY ();
		final int bottom = top + height;

		// Edges are inclusive, so a widget 10 wide at absolute x 0 hits for px 0 through 10.
		return px >= left && px <= right && py >= top && py <= bottom;
	}
}
