/*
 * Touch keypad of ten digit buttons in a five-column grid plus a delete button, reporting presses
 * to a KeyHandler as Integer values. With a NumericField, the field and a "<" key form a top row
 * above the digits; without one, an image delete key sits below them. Child order matters, because
 * onResult maps a button's child index back to its digit.
 */
package unnamed;

public final class NumberKeypad extends LayoutPanel implements KeyHandler {
	
	private KeyHandler listener = null;

	private LazyImage cellImage = null;

	private LazyImage cursorImage = null;

	private Button deleteKey;

	private LazyImage deleteImage = null;

	private LazyImage deletePressedImage = null;

	private NumericField field;

	private TextRenderer font = null;

	public NumberKeypad(NumericField field, LazyImage cellImage,
			LazyImage cursorImage, TextRenderer font,
			KeyHandler l) {
		this(cellImage, cursorImage, font, l);
		this.field = field;
		this.layoutButtons();
	}

	public NumberKeypad(LazyImage cellImage, LazyImage cursorImage, LazyImage deleteImage,
			LazyImage deletePressedImage, TextRenderer font,
			KeyHandler l) {
		this(cellImage, cursorImage, font, l);
		this.deleteImage = deleteImage;
		this.deletePressedImage = deletePressedImage;
		this.layoutButtons();
	}

	/**
	 * Shared setup; the public constructors call layoutButtons only after the field or the delete
	 * images are set, since the layout reads them.
	 */
	private NumberKeypad(LazyImage cellImage, LazyImage cursorImage, TextRenderer font,
			KeyHandler listener) {
		this.setLayoutMode(0);
		this.setLayoutAlign(1);
		this.cellImage = cellImage;
		this.cursorImage = cursorImage;
		this.font = font;
		this.listener = listener;
	}

	private void layoutButtons() {
		int top = 0;
		if (this.field != null) {
			this.addChild(this.field);
			this.field.setLayoutAlign(0);
			this.deleteKey = this.createKey("<");
			this.addChild(this.deleteKey);
			// Centres the field, the spacing and the delete key in the preferred width; for
			// example, with cell height 50 the spacing is 10 and the width 300, so a 180 px field
			// and a 50 px key give w 240, x 30 and the key at 220.
			int w = this.field.getPreferredWidth() + this.spacing();
			w += this.deleteKey.getPreferredWidth();
			int x = (this.getPreferredWidth() - w) / 2;
			int y = x + this.field.getPreferredWidth()
					+ this.spacing();
			this.field.setLocation(x, this.spacing());
			this.deleteKey.setLocation(y, this.spacing());
			top = this.deleteKey.getPreferredHeight() + this.spacing();
		}
		for (int i = 0; i < "0123456789".length(); ++i) {
			// Column pitch uses the cell height and row pitch uses the cell width; digit 7 lands
			// in column 7 % 5 = 2, row 7 / 5 = 1.
			int x = (this.cellImage.getHeight() + this.spacing()) * (i % 5);
			int y = (this.cellImage.getWidth() + this.spacing()) * (i / 5) + top;
			y += this.spacing();
			Button button = this.createKey(new Character(
					"0123456789".charAt(i)).toString());
			button.setLocation(x, y);
			this.addChild(button);
		}
		if (this.field == null) {
			// The image delete key is centred by its image height and placed one cell width above
			// the preferred height, which counts a third row for it.
			int x = this.getPreferredWidth() / 2 - this.deleteImage.getHeight() / 2;
			int y = this.getPreferredHeight() - this.cellImage.getWidth() + top;
			this.deleteKey = this.createButton(this.deleteImage, this.deletePressedImage, "");
			this.deleteKey.setLocation(x, y);
			this.addChild(this.deleteKey);
		}
	}

	private Button createKey(String text) {
		return createButton(this.cellImage, this.cursorImage, text);		
	}

	private Button createButton(LazyImage image, LazyImage cursor,
			String text) {
		Button button = new Button(image, text, this.font);
		button.setResultHandler((KeyHandler) this);
		button.setLayoutAlign(0);
		button.setSize(image.getWidth(), image.getHeight());
		button.setHighlight(cursor);
		return button;
	}

	/**
	 * The delete key reports Integer -8; a digit's index drops by 2 when the field and "<" key
	 * come first, and indexes past the digits are ignored.
	 */
	public final void onResult(Widget widget, Object info) {
	 	Button button = (Button) widget;
		if (button.equals(this.deleteKey)) {
            this.listener.onResult(this, new Integer(-8));
            return;
		}
		int i = this.indexOfChild(button);
		if (i != -1 && this.listener != null) {
			if (this.field != null) {
				i -= 2;
			}
			if (i >= "0123456789".length()) {
				return;
			}
			// new Integer(char) widens the char to its code, so pressing "7" reports 55, not 7.
			this.listener.onResult(this, new Integer("0123456789"
					.charAt(i)));
		}
	}

	public final int getPreferredWidth() {
		return (this.cellImage.getHeight() + this.spacing()) * 5;
	}

	/**
	 * 10 / 5 + 1 gives three rows: two of digits and one for the delete key.
	 */
	public final int getPreferredHeight() {
		int rows = "0123456789".length() / 5 + 1;
		return (this.cellImage.getWidth() + this.spacing()) * rows;
	}

	/**
	 * Spacing is a fifth of the cell height, e.g. 10 for a 50 px cell.
	 */
	private int spacing() {
		return this.cellImage.getHeight() / 5;
	}

}
