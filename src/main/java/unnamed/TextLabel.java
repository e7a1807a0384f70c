package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line or multi-line text label that scrolls text which does not fit, on its screen's ticks.
 */
public class TextLabel extends Widget {

	/** Pause before the text starts moving, in ms. */
	private static final int SCROLL_DELAY = 1000;
	/** Time per pixel of a one-line scroll, in ms. */
	private static final int PIXEL_TIME = 25;
	/** Time per line of a multi-line scroll, in ms. */
	private static final int LINE_TIME = 1500;

	/**
	 * Never null: setText turns null into "".
	 */
	public String text = "";
	/** Left and right inset of the text. */
	public int margin;
	/** Top and bottom inset of the text. */
	public int padding;
	/** When the scroll started; 0 restarts it. */
	public long scrollStart;

	private final boolean multiLine;
	private TextRenderer font = TextRenderer.getInstance();
	private int alignment;
	private int maxLines;
	private int minWidth, minHeight;
	private int maxWidth = -1, maxHeight = -1;
	/**
	 * Wrapped line breaks, cached for linesWidth; dropped when the text or font changes.
	 */
	private int[] lines;
	private int linesWidth = -1;

	/**
	 * @param mode 0 for one line, 1 for a wrapped block
	 */
	public TextLabel(int mode) {
		multiLine = (mode == 1);
		// A one-line label shows one line; a block has no limit until setMaxLines.
		maxLines = multiLine ? 0 : 1;
	}

	public final void setText(String s) {
		if (s == null) {
			s = "";
		}
		// The same text keeps the scroll position and the cached sizes.
		if (s.equals(text)) {
			return;
		}
		text = s;
		lines = null;
		scrollStart = 0;
		resetPreferredSize();
		invalidate();
		repaint();
	}

	public final void setFont(TextRenderer f) {
		font = f;
		lines = null;
		resetPreferredSize();
		invalidate();
	}

	public final void setTextAlignment(int align) {
		alignment = align;
		repaint();
	}

	/** Sets the most lines shown at once; 0 for no limit. */
	public final void setMaxLines(int n) {
		maxLines = n;
		resetPreferredSize();
		invalidate();
	}

	public final void setMinimumSize(int w, int h) {
		minWidth = w;
		minHeight = h;
		invalidate();
	}

	/** Sets the largest preferred size; -1 for no limit. */
	public final void setMaximumSize(int w, int h) {
		maxWidth = w;
		maxHeight = h;
		invalidate();
	}

	private static int clamp(int v, int min, int max) {
		// A max of -1 means no upper bound; min wins when min is above max.
		if (max != -1 && v > max) {
			v = max;
		}
		return Math.max(v, min);
	}

	private int[] getLines(int w) {
		if (lines == null || linesWidth != w) {
			lines = font.wrapLines(text, w);
			linesWidth = w;
		}
		return lines;
	}

	private int lineCount(int n) {
		return (maxLines > 0 && maxLines < n) ? maxLines : n;
	}

	public final int getPreferredWidth() {
		// A wrapped block without maxWidth has no preferred width and stays at -1.
		if (preferredWidth == -1 && (!multiLine || maxWidth != -1)) {
			preferredWidth = clamp(multiLine ? maxWidth : font.stringWidth(text) + 2 * margin, minWidth, maxWidth);
		}
		return preferredWidth;
	}

	public final int getPreferredHeight() {
		if (preferredHeight == -1) {
			int n = 1;
			if (multiLine) {
				// The height depends on the wrapped width, so it is left uncached at -1 until a
				// width is set.
				if (width <= 0) {
					return preferredHeight;
				}
				n = lineCount(getLines(width - 2 * margin).length);
			}
			preferredHeight = clamp(n * font.getLineHeight() + 2 * padding, minHeight, maxHeight);
		}
		return preferredHeight;
	}

	protected void paint(Graphics g) {
		if (parent != null && parent.isFocusable() && !parent.selected) {
			scrollStart = 0; // only the focused button's label moves
		}
		if (drawLabel(g, margin, padding, width - 2 * margin, height - 2 * padding, alignment)) {
			TimedViewGroup manager = getManager();
			// A label that scrolls joins its screen's timed items so that it is repainted on
			// ticks.
			if (manager != null && !manager.containsItem(this)) {
				manager.addItem(this);
			}
		}
	}

	/**
	 * Draws the text inside the given box, scrolled as far as the time since scrollStart says.
	 *
	 * @return true if the text does not fit and scrolls
	 */
	public final boolean drawLabel(Graphics g, int x, int y, int w, int h, int flags) {
		if (w <= 0 || h <= 0) {
			return false;
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		int lineH = font.getLineHeight();
		long now = System.currentTimeMillis();
		if (scrollStart == 0) {
			scrollStart = now;
		}
		// Negative during the first SCROLL_DELAY ms, which holds the text still.
		int step = (int) (now - scrollStart - SCROLL_DELAY);
		boolean scrolls;
		if (!multiLine) {
			int tw = font.stringWidth(text);
			// (flags & 56) / 16 is the share of free height above the text: 0 gives none, 8 half,
			// 16 all.
			int ty = y + (h - lineH) * (flags & 56) / 16;
			scrolls = tw > w;
			if (!scrolls) {
				// (flags & 7) / 2 is the share of free width on the left: 0 gives none, 1 half, 2
				// all.
				font.drawText(g, text, x + (w - tw) * (flags & 7) / 2, ty);
			} else {
				// A copy follows loop pixels behind, with a gap of a third of the box. E.g. tw
				// 200, w 120: loop 240, restart 6000 ms after the delay.
				int loop = tw + w / 3;
				int offset = Math.max(0, step / PIXEL_TIME);
				if (offset >= loop) {
					scrollStart = now;
					offset = 0;
				}
				font.drawText(g, text, x - offset, ty);
				font.drawText(g, text, x - offset + loop, ty);
			}
		} else {
			int[] breaks = getLines(w);
			// At least one line, even when the box is shorter than a line.
			int shown = lineCount(Math.max(1, h / lineH));
			scrolls = breaks.length > shown;
			int ty = y;
			if (!scrolls) {
				ty += (h - breaks.length * lineH) * (flags & 56) / 16;
			} else {
				int first = Math.max(0, step / LINE_TIME);
				// first may go one past the last start line, so the last page holds two
				// LINE_TIMEs. E.g. 5 lines, 2 shown: held while first is 3 or 4, restart at 5.
				if (first > breaks.length - shown + 1) {
					scrollStart = now;
					first = 0;
				}
				ty -= Math.min(first, breaks.length - shown) * lineH;
				// Clips to whole lines so no partial line shows below.
				g.clipRect(x, y, w, shown * lineH);
			}
			font.drawWrapped(g, text, x, ty, w, breaks, flags);
		}
		// Restores the caller's clip, narrowed by clipRect above.
		g.setClip(clipX, clipY, clipW, clipH);
		return scrolls;
	}
}
