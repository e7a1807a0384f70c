/*
 * Offscreen image: callers draw into a mutable buffer, then load turns it into the immutable
 * image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MutableImage extends LazyImage
{

	private Image buffer;

	public MutableImage(int w, int h)
	{
		// Sizes are clamped to at least 1, since image creation needs positive dimensions.
		super.width = Math.max(1, w);
		super.height = Math.max(1, h);
	}

	public final Graphics getGraphics() { 
		if (this.buffer == null) {
			this.buffer = Image.createImage(super.width, super.height);
		}

		return this.buffer.getGraphics();
	}

	/**
	 * Any exception is swallowed and image stays null. After a copy succeeds, the buffer is
	 * dropped, so a later getGraphics starts a new blank buffer.
	 */
	protected final void load() {
		if (this.image == null) {
			try {
				this.image = Image.createImage(this.buffer);
				this.buffer = null;
			} catch (Exception ex) {
			}
		}
	}
}
