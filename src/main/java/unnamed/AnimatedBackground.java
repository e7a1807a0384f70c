/*
 * Paints an animated strip: each row is filled across the full width with a precomputed row color,
 * then two pairs of bars, each shaded by a vertical color gradient, slide outward from the
 * horizontal middle, one pair clipped to each half. Both color tables are built lazily inside
 * paint and rebuilt whenever the height changes. The animation phase comes from wall-clock time
 * since the first paint and completes one cycle per second. Being attached to a parent also
 * registers the widget with that parent's manager through addItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The busy bar a screen shows at the bottom of its content while it waits: lit bars that sweep out from the middle. */
public final class AnimatedBackground extends Widget {
	private int bgColor = 0;

	private int ledColor = 13421772;
	private int[] rowColors;
	private int[] gradientColors;
	private int barCount = 4;
	/**
	 * Zero means nothing has been painted yet; the first paint stores the current time here, and
	 * the animation phase counts from it.
	 */
	private long startTime = 0;

    public AnimatedBackground() {
	}

	public AnimatedBackground(int bgColor, int ledColor) {
		this.bgColor = bgColor;
		this.ledColor = ledColor;
		this.rowColors = null;
		this.gradientColors = null;
	}

	/**
	 * -1 marks an unset preferred height, which then defaults to 6 pixels and stays cached.
	 */
	public final int getPreferredHeight() {
		if (this.preferredHeight == -1) {
			this.preferredHeight = 6;
		}
		return this.preferredHeight;
	}

	protected final void setParent(Container p) {
		super.setParent(p);
		TimedViewGroup m = this.getManager();
		if (m != null) {
			m.addItem(this);
		}
	}

	protected final void paint(Graphics g) {
		int y;
		if (this.rowColors == null
				|| this.gradientColors == null
				|| this.rowColors.length != this.height) {
			// Rows from the middle down take bgColor, the row just above the middle is faded by
			// 12/16, and each row above that fades 9/10 from the one below it; the height must be
			// at least 2 so that middleY - 1 is a valid index.
			this.rowColors = new int[this.height];
			int middleY = this.height / 2;
			for (y = middleY; y < this.height; ++y) {
				this.rowColors[y] = this.bgColor;
			}
			this.rowColors[middleY - 1] = ImageTiler.fadeColor(this.bgColor,
					12, 16);
			for (y = middleY - 2; y >= 0; --y) {
				this.rowColors[y] = ImageTiler.fadeColor(
						this.rowColors[y + 1], 9, 10);
			}
			// Bars leave the first and last rows free; for example, height 6 gives barCount 4 and
			// middle 2, so entry 2 is ledColor, entry 3 is darkened to 4/5, and entries 1 and 0
			// are faded with 4 and 5.
			this.barCount = this.height - 2;
			this.gradientColors = new int[this.barCount];
			int middle = this.barCount / 2;
			this.gradientColors[middle] = this.ledColor;
			for (y = middle + 1; y < this.barCount; ++y) {
				int prev = this.gradientColors[y - 1];
				// darken each RGB channel to 4/5
				this.gradientColors[y] = ((prev >> 16 & 0xff) << 2) / 5 << 16
						| ((prev >> 8 & 0xff) << 2) / 5 << 8
						| ((prev & 0xff) << 2) / 5;
			}
			for (y = middle - 1; y >= 0; --y) {
				this.gradientColors[y] = ImageTiler.fadeColor(
						this.gradientColors[y + 1], 4, 5);
			}
		}
		long now = System.currentTimeMillis();
		if (this.startTime == 0) {
			this.startTime = now;
		}
		long elapsed = now - this.startTime;
		int w = this.width;
		for (y = 0; y < this.height; ++y) {
			g.setColor(this.rowColors[y]);
			g.drawLine(0, y, w, y);
		}
		// Elapsed milliseconds map to 1024 steps per second; for example, 1500 ms gives 1536 %
		// 1024 = 512, which is half a cycle.
		int angle = (int) ((elapsed << 10) / 1000) % 1024;
		// Example for width 200: half width 10, half space 25, bar width 35, repeat width 100 + 70
		// = 170, and at angle 512 dx is 85.
		int barHalfWidth = this.width / 20;
		int barHalfSpace = barHalfWidth * 5 / 2;
		int barWidth = barHalfWidth + barHalfSpace;
		int repeatWidth = this.width / 2 + (barWidth << 1);
		int dx = angle * repeatWidth / 1024;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		// clipRect intersects with the current clip, so the saved clip is restored between the
		// halves; the right half starts barWidth left of centre and moves right by dx, and the
		// left half mirrors it with -dx.
		g.clipRect(this.width / 2, 0, this.width / 2, this.height);
		this.paintPair(g, (this.width / 2) - barWidth, dx, barHalfSpace,
				barHalfWidth);
		g.setClip(clipX, clipY, clipW, clipH);
		g.clipRect(0, 0, this.width / 2, this.height);
		this.paintPair(g, (this.width / 2) + barWidth, -dx, barHalfSpace,
				barHalfWidth);
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * For dx above zero the pair starts at x + dx and the second bar lies barHalfSpace to the
	 * right; otherwise both bars end at or before x + dx and extend left, so the two halves mirror
	 * each other.
	 */
	private void paintPair(Graphics g, int x, int dx, int barHalfSpace, int barHalfWidth) {
		if (dx > 0) {
			this.paintBar(g, x + dx, barHalfWidth);
			this.paintBar(g, x + dx + barHalfSpace, barHalfWidth);
		} else {
			this.paintBar(g, x + dx - barHalfWidth, barHalfWidth);
			this.paintBar(g, x + dx - barHalfSpace - barHalfWidth, barHalfWidth);
		}
	}

	/**
	 * Draws one horizontal line per gradient entry from row 1 down, each spanning halfWidth + 1
	 * pixels, so the top row keeps its background color.
	 */
	private void paintBar(Graphics g, int x, int halfWidth) {
		int x2 = x + halfWidth;
		for (int i = 0; i < this.barCount; ++i) {
			int y = 1 + i;
			g.setColor(this.gradientColors[i]);
			g.drawLine(x, y, x2, y);
		}
	}

}
