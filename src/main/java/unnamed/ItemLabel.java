package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One soft key of a menu bar (ChannelScreen): its label or icon, and the popup list of its commands when it has more than one.
 */
public final class ItemLabel
{
	private TextRenderer font;
	
	protected LazyImage icon;
	
	private String text;
	
	protected boolean expanded;
	
	protected ChoiceList list;
	
	private int x;
	private int align;
	
	private boolean visible;
	private boolean textVisible;
	
	private final ChannelScreen owner;

	ItemLabel (final ChannelScreen owner, final KeyHandler resultHandler)
	{
		super();

		this.owner = owner;
		font = TextRenderer.getInstance();
		visible = true;
		textVisible = true;
		list = new ChoiceList();
		list.setResultHandler (resultHandler);
		list.setLayoutAlign (16);
	}

	final void setParent (final Container panel)
	{
		list.setParent (panel);
	}

	final void setPosition (final int q, final int align)
	{
		x = q;
		this.align = align;
	}

	public final void setFont (final TextRenderer f)
	{
		font = f;
		list.setFonts (f, f);
	}

	/** The key was pressed: its one command, or null once its list has been opened or closed. */
	public final String press()
	{
		if (text != null) {
			final ChoiceList choices = list;
			
			// A key with one command returns it at once. With more commands, each press opens or
			// closes the popup instead.
			if (choices.items.size() <= 1) {
				return text;
			}
			
			expanded = !expanded;
		}
		
		return null;
	}

	public final boolean hasItem (final String key)
	{
		if (list != null && list.indexOf (key) != -1) {
			return true;
		}
		
		return false;
	}

	/**
	 * Adds a key and label to the list.
	 */
	private void addEntry (final String key, final String value)
	{
		list.append (key, value);
		updateLabel();
	}

	/**
	 * Updates label to reflect the number of items defined in the list.
	 */
	private void updateLabel()
	{
		final int size;
		final ChoiceList choices = list;
		
		// With several items the label shows the owner's title, and keeps its old text if the
		// title is null. With one item it shows that item. With none, the text is left as it was.
		if ((size = choices.items.size()) > 1) {
			if (owner.title != null) {
				text = owner.title;
			}
			
		} else if (size == 1) {
			text = list.getString (0);
		}
	}

	/**
	 * Removes a key and label from the list.
	 */
	public final void removeItem (final String value)
	{
		final int index;
		
		if ((index = list.indexOf (value)) > -1) {
			list.removeAt (index);
			updateLabel();
		}
	}
	
	/**
	 * Replaces a key and label to the list.
	 */
	public final void replaceItem (final String key, final String label)
	{
		final int value = list.indexOf (key);
		
		// Index 0 is the entry shown when it is the only one, so the label text follows it.
		if (value == 0) {
			text = label;
		}
		
		if (value >= 0) {
			// Removing and reinserting would move the selection and the scroll position, so both
			// are saved and put back.
			final int index = list.selectedIndex;
			final int y = list.firstVisible;
			list.removeAt (value);
			list.insertItem (label, value, label);
			list.setSelectedIndex (index);
			list.firstVisible = y;
			list.repaint();
			updateLabel();
		}
	}

	/**
	 * Sets the labels and keys for the list.
	 */
	final void setItems (final String label, final String[] keys, final String seperator)
	{
		list.clear();

		text = label;

		// The list is already cleared, so passing neither keys nor a label leaves it empty with no
		// text.
		if (keys == null && label == null) {
			return;
		}
		
		final String[] items;
		if (keys != null) { //list
			int size;

			// An empty key array keeps the label as text and leaves the list empty.
			if ((size = keys.length) <= 0) {
				return;
			} else if (size == 1) {
				text = keys[0];
			} else if (seperator != null && seperator.trim().length() > 0) {
				addEntry (seperator, null);
			}
			
			items = keys;
			
		} else { //from label
			items = new String[] { label };
		}
		
		for (int i = 0; i < items.length; i++) {
			addEntry (items[i], items[i]);
		}
	}

	/**
	 * Returns true if the list is open and needs to be repainted.
	 */
	public final boolean isOpen()
	{
		return expanded && list.isDirty();
	}

	/**
	 * Adds a key and label to the list if it is not in the list already.
	 */
	public final void insertItem (final String key, final int index, final Object tag)
	{
		if (text == null) {
			text = key;
		}
		
		boolean exists = false;
		
		final ChoiceList choices = list;
		// Keys are matched against element 0 of each stored entry. A duplicate leaves the list
		// unchanged.
		for (int i = 0; i < choices.items.size(); i++) {
			if (key.equals ((String) ((Object[]) choices.items.elementAt (i))[0])) {
				exists = true;
				break;
			}
		}
		
		if (!exists) {
			final int size;
			final ChoiceList choices1 = list;
			// An index past the end is clamped so the key is appended.
			if ((size = choices1.items.size()) < index) {
				list.insertItem (key, size, tag);
			} else {
				list.insertItem (key, index, tag);
			}
			
			updateLabel();
		}
	}

	/**
	 * Clears the selection in the list.
	 */
	public final void clearSelection()
	{
		final ChoiceList choices = list;
		choices.firstVisible = 0;
		choices.selectedIndex = 0;
	}

	/**
	 * Paints the label and if highlighted, paints the list.
	 */
	public final void paint (final Graphics graphics)
	{
		if (!visible || text == null && icon == null) {
			return;
		}
		
		int y = 4;
		
		int x = 0;
		int width = 0;
		int height = 0;
		
		// Align 0 anchors at the left, 1 centres on x and 2 ends at x. The local y holds the
		// matching Graphics anchor (LEFT 4, HCENTER 1, RIGHT 8), which is combined with TOP 16.
		switch (align) {
		case 0:
			y = 4;
			x = 0;
			break;

		case 1:
			y = 1;
			x = -list.width / 2;
			break;

		case 2:
			y = 8;
			x = -list.width;
			break;
		}

		if (icon != null) {
			width = icon.getWidth();
			height = icon.getHeight();
			graphics.drawImage (icon.getImage(), this.x, 0, y | 16);
		}
		
		if (font == null) {
			return;
		}
		
		if (icon == null) {
			width = font.stringWidth (text);
			height = font.getLineHeight();
			graphics.setColor (owner.backgroundColor);
			// The background is shifted by the same anchor rule, so it lies under the text.
			graphics.fillRect (this.x - (align == 2 ? width : align == 1 ? width / 2 : 0), 0, width, height);
		}
        
		switch (align) {
		case 1:
			this.x -= width / 2;
			break;

		case 2: {
			this.x -= width;
			
			// A right-aligned popup wider than the label moves left by the excess, so its right
			// edge lines up with the label.
			final int diff = list.getPreferredWidth() - width;
			x = this.x - (diff > 0 ? diff : 0);
			}
			break;
		}

		if (textVisible) {
			final int width1 = width;
			final int x1 = this.x;
			
			// Centres one line of text vertically within the icon height when an icon is shown.
			int y2 = 0 + (height - font.getLineHeight()) / 2;
			font.drawTruncated (graphics, text, x1, y2, width1, 9);
		}

		if (owner.visible) {
			if (expanded) {
            
            	// size the list before drawing it
            	if (list.width == 0 || list.isDirty()) {
            		list.width = list.getPreferredWidth();
            	}
            	if (list.height == 0 || list.isDirty()) {
            		list.height = list.getPreferredHeight();
            	}
            	
				final ChoiceList choices = list;
				final int nx = x;
				// The popup is drawn above the bar with its bottom at y 0. The translation is
				// undone right after.
				final int ny = -list.height;
            	graphics.translate (nx, ny);
				choices.paint (graphics);
				graphics.translate (-nx, -ny);
			}
		} else {
			// dim the label with a checkerboard of translucent pixels
			int diff = 1;
			final int[] rgb = new int[width * height];
			// Each row starts on the opposite phase from the row before. For example, 3x2 gives
			// row 0 as clear, dim, clear and row 1 as dim, clear, dim.
			for (int i = 0; i != height; ++i) {
				int item = diff;
				
				for (int j = 0; j != width; ++j) {
					rgb[i * width + j] = (item != 0) ? 0 : 2130706432;
					item = (item == 0) ? 1 : 0;
				}
				
				diff = (diff == 0) ? 1 : 0;
			}
			
			graphics.drawRGB (rgb, 0, width, this.x, 0, width, height, true);
		}
	}
    
	public final boolean onPointerPressed (final int x, final int y)
	{
		if (expanded) {
			// The coordinates are moved into the popup's frame, which starts list.height above the
			// owner's top.
			list.onPointerDragged (x, y - (owner.getAbsoluteY() - list.height));
		}
    	
		return hitIcon (x, y);
	}

	public final boolean onPointerReleased (final int x, final int y)
	{
		if (expanded) {
			// A release outside the popup, or on the icon, closes it and reports the release as
			// not handled.
			if (!list.contains (x, y - (owner.getAbsoluteY() - list.height))
				|| hitIcon (x, y)) {
				
				expanded = false;
				owner.invalidate();
				
				return false;
			}
			
			list.onPointerPressed (x, y - (owner.getAbsoluteY() - list.height));
		}
        
		return hitIcon (x, y);
	}

	public final void onPointerDragged (final int x, final int y)
	{
		if (expanded) {
			list.onPointerReleased (x, y - (owner.getAbsoluteY() - list.height));
		}
	}

	private boolean hitIcon (final int x, final int y)
	{
		if (icon == null) {
			return false;
		}
		
		final int width;
		final int height;
		
		final int x1;
		final int y1;
		final int right;
		final int bottom;
		
		// The bounds include all four edges, so the hit area is one pixel wider and taller than
		// the icon.
		return x >= (x1 = this.x)
				&& x <= (right = x1 + (width = icon.getWidth()))
				&& y >= (y1 = owner.getAbsoluteY())
				&& y <= (bottom = y1 + (height = icon.getHeight()));
	}
}
