package unnamed;

public final class NumberKeypad extends LayoutPanel implements KeyHandler {
	
	private KeyHandler listener2 = null;

	private LazyImage cellImage = null;

	private LazyImage cursorImage = null;

	private Button separatorLabel;

	private LazyImage leftImage = null;

	private LazyImage rightImage = null;

	private NumericField prefixField;

	private TextRenderer style2 = null;

	public NumberKeypad(NumericField prefix, LazyImage cellImage,
			LazyImage cursorImage, TextRenderer style,
			KeyHandler l) {
		this(cellImage, cursorImage, style, l);
		this.prefixField = prefix;
		this.layoutButtons();
	}

	public NumberKeypad(LazyImage cellImage, LazyImage cursorImage, LazyImage leftImage,
			LazyImage rightImage, TextRenderer style,
			KeyHandler l) {
		this(cellImage, cursorImage, style, l);
		this.leftImage = leftImage;
		this.rightImage = rightImage;
		this.layoutButtons();
	}

	private NumberKeypad(LazyImage cellImage, LazyImage cursorImage, TextRenderer style,
			KeyHandler listener) {
		this.setLayoutMode(0);
		this.setLayoutAlign(1);
		this.cellImage = cellImage;
		this.cursorImage = cursorImage;
		this.style2 = style;
		this.listener2 = listener;
	}

	private void layoutButtons() {
		int top = 0;
		if (this.prefixField != null) {
			this.addChild(this.prefixField);
			this.prefixField.setLayoutAlign(0);
			this.separatorLabel = this.createLabel("<");
			this.addChild(this.separatorLabel);
			int w = this.prefixField.getPreferredWidth() + this.focusNext();
			w += this.separatorLabel.getPreferredWidth();
			int x = (this.getPreferredWidth() - w) / 2;
			int y = x + this.prefixField.getPreferredWidth()
					+ this.focusNext();
			this.prefixField.setLocation(x, this.focusNext());
			this.separatorLabel.setLocation(y, this.focusNext());
			top = this.separatorLabel.getPreferredHeight() + this.focusNext();
		}
		for (int i = 0; i < "0123456789".length(); ++i) {
			int x = (this.cellImage.getHeight() + this.focusNext()) * (i % 5);
			int y = (this.cellImage.getWidth() + this.focusNext()) * (i / 5) + top;
			y += this.focusNext();
			Button button = this.createLabel(new Character(
					"0123456789".charAt(i)).toString());
			button.setLocation(x, y);
			this.addChild(button);
		}
		if (this.prefixField == null) {
			int x = this.getPreferredWidth() / 2 - this.leftImage.getHeight() / 2;
			int y = this.getPreferredHeight() - this.cellImage.getWidth() + top;
			this.separatorLabel = this.createButtonLabel(this.leftImage, this.rightImage, "");
			this.separatorLabel.setLocation(x, y);
			this.addChild(this.separatorLabel);
		}
	}

	private Button createLabel(String text) {
		return createButtonLabel(this.cellImage, this.cursorImage, text);		
	}

	private Button createButtonLabel(LazyImage image, LazyImage cursor,
			String text) {
		Button button = new Button(image, text, this.style2);
		button.setResultHandler((KeyHandler) this);
		button.setLayoutAlign(0);
		button.setSize(image.getWidth(), image.getHeight());
		button.setHighlight(cursor);
		return button;
	}

	public final void onResult(Widget widget, Object info) {
	 	Button button = (Button) widget;
		if (button.equals(this.separatorLabel)) {
            this.listener2.onResult(this, new Integer(-8));
            return;
		}
		int i = this.indexOfChild(button);
		if (i != -1 && this.listener2 != null) {
			if (this.prefixField != null) {
				i -= 2;
			}
			if (i >= "0123456789".length()) {
				return;
			}
			this.listener2.onResult(this, new Integer("0123456789"
					.charAt(i)));
		}
	}

	public final int getPreferredWidth() {
		return (this.cellImage.getHeight() + this.focusNext()) * 5;
	}

	public final int getPreferredHeight() {
		int rows = "0123456789".length() / 5 + 1;
		return (this.cellImage.getWidth() + this.focusNext()) * rows;
	}

	private int focusNext() {
		return this.cellImage.getHeight() / 5;
	}

}
