/*
 * A focusable checkbox widget with a label. The constructor sizes it from the label width and the
 * icon height. paint draws the label, the unchecked image, then the checked image when checked,
 * and the icon when selected. toggle flips checked and repaints. It is called by key 43 while the
 * widget is selected, or by a pointer release inside its bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ToggleItem extends Widget {
	public boolean checked = false;

	private String label = "";
	private TextRenderer font;

	private int itemWidth = 0;
	private int itemHeight = 0;

	private int padding = 10;

	private LazyImage uncheckedImage;
	private LazyImage checkedImage;
	private LazyImage icon;

	/**
	 * Example: a label 40 wide and an icon 16 high give a width of 42 + 16 + 4 = 62 and a height
	 * of 26.
	 */
	public ToggleItem(String label, TextRenderer font, LazyImage uncheckedImage, LazyImage checkedImage, LazyImage icon) {
		this.label = label;
		this.font = font;
		this.itemWidth = this.font.stringWidth(this.label) + 2;

		this.uncheckedImage = uncheckedImage;
		this.checkedImage = checkedImage;
		this.icon = icon;

		this.itemHeight = this.icon.getHeight();
		this.itemWidth += this.itemHeight + this.itemHeight / 4;
		this.itemHeight += padding;
	}

	public final int getPreferredWidth() {
		return this.preferredWidth == -1 ? this.itemWidth : this.preferredWidth;
	}

	public final int getPreferredHeight() {
		return this.preferredHeight == -1 ? this.itemHeight : this.preferredHeight;
	}

	protected final void paint(Graphics graphics) {
		int baseX = 0;
		int baseY = this.padding / 2;

		// itemHeight already includes padding, hence the subtraction. With height 26: 26 + 6 - 10
		// = 22.
		int textX = baseX + this.itemHeight + this.itemHeight / 4 - this.padding;
		// Centres the text in the height minus padding. With height 26 and line height 12: 5 + (16
		// - 12) / 2 = 7.
		int textY = baseY + (this.itemHeight - this.padding - this.font.getLineHeight()) / 2;

		this.font.drawText(graphics, this.label, textX, textY);

		Image iconImage = this.icon.getImage();
		int iconX = baseX + iconImage.getWidth() / 2;
		int iconY = baseY + iconImage.getHeight() / 2;

		// The unchecked image is always drawn. The checked image is overlaid at the same centre.
		graphics.drawImage(this.uncheckedImage.getImage(), iconX, iconY, Graphics.VCENTER | Graphics.HCENTER);

		if(this.checked) {
			graphics.drawImage(this.checkedImage.getImage(), iconX, iconY, Graphics.VCENTER | Graphics.HCENTER);
		}

		if(this.selected) {
			graphics.drawImage(iconImage, baseX, baseY, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected final boolean handleKey(int key) {
		// Consumed only while selected. Otherwise false is returned so others can handle the key.
		if(key == 43 && this.selected) {
			this.toggle();
			return true;
		}

		return false;
	}

	private void toggle() {
		boolean value = this.checked;
		this.checked = !value;

		this.repaint();
	}

	protected final boolean isFocusable() {
		return true;
	}

	public final void onPointerPressed(int x, int y) {

	}

	/**
	 * Press and drag do nothing. Only a release inside the bounds toggles.
	 */
	public final void onPointerReleased(int x, int y) {
		if(this.contains(x, y)) {
			this.toggle();
		}
	}

	public final void onPointerDragged(int x, int y) {

	}
}
