/*
 * Text widget that wraps its text to its width, places it by alignment flag bits and scrolls
 * vertically by key codes or pointer drags when the wrapped lines are taller than the widget.
 * Wrapped lines are cached and rebuilt when null or when the widget is dirty. When text overflows
 * and both arrow images exist, text wraps narrower, leaving a column for arrows at the right edge.
 * scrollOffset is zero or negative and clamped so the last line can just reach the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingText extends Widget {
	public TextRenderer font = TextRenderer.getInstance();

	public String text;

	/**
	 * Line data from font.wrapLines; stays null until the widget has a width above zero.
	 */
	private int[] lines = null;

	private int alignment;

	private boolean wrapped = true;

	/**
	 * Kept between height - contentHeight and 0; more negative values show text further down.
	 */
	private int scrollOffset;

	private LazyImage upArrow;

	private LazyImage downArrow;

	private boolean dragging = false;

	private int dragStartY = 0;

	public ScrollingText(String text, TextRenderer font) {
		this(0, 0, text, font);
	}

	public ScrollingText(int aligment, int anchor, String text,
			TextRenderer font) {
		super(0, 0);
		this.alignment = aligment;
		// Null text is stored as an empty string, and a null font keeps the shared TextRenderer
		// instance.
		this.text = text != null ? text : "";
		if (font != null) {
			this.font = font;
		}
	}

	/**
	 * Clears the offset and the line cache so the new text starts at the top and is rewrapped.
	 */
	public final void setText(String newText) {
		String safeText = newText != null ? newText : "";
		this.text = safeText;
		this.scrollOffset = 0;
		this.lines = null;
		this.invalidate();
		this.repaint();
	}

	/**
	 * Returns -1 while no lines exist (width 0), which keeps isScrollable false.
	 */
	private int contentHeight() {
		int[] wrappedLines = getLines();
		if (wrappedLines != null) {
			return wrappedLines.length * this.font.getLineHeight();
		}
		return -1;
	}

	/**
	 * Reserves the wider arrow plus 2 pixels; for example, width 200 with arrows 12 and 14 wide
	 * leaves 184.
	 */
	private int getTextWidth() {
		if (this.getUpArrow() != null && this.getDownArrow() != null) {
			return this.width
					- 2
					- Math.max(this.getUpArrow().getWidth(), this
							.getDownArrow().getWidth());
		}
		return this.width;
	}

	public final void setAlignment(int flags) {
		this.alignment = flags;
		this.repaint();
	}

	public final void setSingleLine() {
		this.wrapped = false;
		this.invalidate();
		this.repaint();
	}

	private int[] getLines() {
		// Wraps at the full width first and rewraps at the narrower width only if the text is too
		// tall and both arrows exist; without arrows the full-width lines are kept.
		if ((this.lines == null || this.isDirty()) && this.width > 0) {
			this.lines = this.font.wrapLines(this.text, this.width);
			int totalH = this.lines.length * this.font.getLineHeight();
			if (totalH > this.height) {
				if (this.getUpArrow() == null
						|| this.getDownArrow() == null) {
					return this.lines;
				}
				this.lines = this.font.wrapLines(this.text,
						this.getTextWidth());
			}
		}
		return this.lines;
	}

	private boolean isScrollable() {
		return this.contentHeight() > this.height;
	}

	/**
	 * Example: height 100 and content 250 clamp the offset to -150..0, so two scrollBy(-80) calls
	 * give -80, then -150.
	 */
	private void scrollBy(int amount) {
		int totalH = this.contentHeight();
		if (totalH <= this.height) {
			return;
		}
		this.scrollOffset += amount;
		if (this.scrollOffset > 0) {
			this.scrollOffset = 0;
		}
		if (this.scrollOffset < -totalH + this.height) {
			this.scrollOffset = -totalH + this.height;
		}
		this.repaint();
	}

	public final void setArrows(LazyImage up, LazyImage down) {
		this.upArrow = up;
		this.downArrow = down;
		this.invalidate();
		this.repaint();
	}

	private Image getUpArrow() {
		if (this.upArrow != null) {
			return this.upArrow.getImage();
		}
		return null;
	}

	private Image getDownArrow() {
		if (this.downArrow != null) {
			return this.downArrow.getImage();
		}
		return null;
	}

	/**
	 * Single-line or non-overflowing text ignores keys; a page is the height minus three lines but
	 * at least one line, and code 68 moves the offset negative while 85 moves it back toward zero.
	 */
	protected final boolean handleKey(int key) {
		if (!this.isScrollable() || !this.wrapped) {
			return false;
		}
		int pageStep = Math.max(this.font.getLineHeight(), this.height
				- (this.font.getLineHeight() * 3));
		switch (key) {
		case 68:
			this.scrollBy(-pageStep);
			return true;
		case 85:
			this.scrollBy(pageStep);
			return true;
		}
		return false;
	}

	protected final void paint(Graphics g) {
		if (this.text == null) {
			return;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// The clip is narrowed to the widget bounds for drawing and restored to the caller's clip
		// at the end.
		g.setClip(0, 0, this.width, this.height);
		int y = this.scrollOffset;
		int wrapWidth = this.isScrollable() ? this
				.getTextWidth() : this.width;
		int textH = this.wrapped ? this.contentHeight() : this.font
				.getLineHeight();
		int drawX = 0;
		// With flag 4 clear, the spare width is multiplied by (alignment & 7) / 2; alignment 1
		// with width 200 and wrap width 184 gives drawX 8.
		if ((this.alignment & 4) == 0) {
			drawX = (this.width - wrapWidth)
					* (this.alignment & 7) / 2;
		}
		int drawY = 0;
		// With flag 32 clear, the spare height is multiplied by (alignment & 56) / 16, so flag 8
		// takes half of it and flag 16 takes all of it.
		if ((this.alignment & 32) == 0) {
			drawY = (this.height - textH)
					* (this.alignment & 56) / 16;
		}
		// Overflowing text always starts at the top, and scrolling moves it only through
		// scrollOffset.
		if (this.isScrollable()) {
			drawY = 0;
		}
		g.translate(drawX, drawY);
		if (this.wrapped) {
			this.font.drawWrapped(g, this.text, 0, y,
					wrapWidth, this.getLines(), this.alignment);
		} else {
			this.font.drawText(g, this.text, 0, y);
		}
		g.translate(-drawX, -drawY);
		// Arrows are anchored on the right edge (24 is TOP|RIGHT and 40 is BOTTOM|RIGHT in MIDP
		// Graphics); up shows when not at the top, down when not at the bottom limit.
		if (this.isScrollable() && this.getUpArrow() != null
				&& this.getDownArrow() != null) {
			if (this.scrollOffset != 0) {
				g.drawImage(this.getUpArrow(), this.width, 0, 24);
			}
			if (this.scrollOffset != -this.contentHeight()
					+ this.height) {
				g.drawImage(this.getDownArrow(), this.width, this.height,
						40);
			}
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final String toString() {
		return super.toString();
	}

	/**
	 * A single line is one line high; wrapped height is only known once width is above zero, and
	 * until then stays -1.
	 */
	public final int getPreferredHeight() {
		if (this.preferredHeight == -1) {
			if (!this.wrapped) {
				this.preferredHeight = this.font.getLineHeight();
			} else if (this.width > 0) {
				this.preferredHeight = this.contentHeight();
			}
		}
		return this.preferredHeight;
	}

	/**
	 * Only single-line text measures its width; wrapped text returns the stored preferred width.
	 */
	public final int getPreferredWidth() {
		if (this.preferredWidth == -1 && !this.wrapped) {
			this.preferredWidth = this.font.stringWidth(this.text);
		}
		return this.preferredWidth;
	}

	public final void onPointerPressed(int x, int y) {
		if (this.contains(x, y)) {
			this.dragging = true;
			this.dragStartY = y;
		}
	}

	public final void onPointerReleased(int x, int y) {
		this.dragging = false;
	}

	public final void onPointerDragged(int x, int y) {
		if (this.dragging) {
			int delta = y - this.dragStartY;
			// A drag must cover height / lineHeight pixels to page; with height 100 and 20 px
			// lines, a 5 px move down acts like key 85.
			int lineStep = this.height / this.font.getLineHeight();
			if (delta / lineStep > 0) {
				this.handleKey(85);
				this.repaint();
				this.dragStartY = y;
			} else if (delta / lineStep < 0) {
				this.handleKey(68);
				this.repaint();
				this.dragStartY = y;
			}
		}
	}

}
