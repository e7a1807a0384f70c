package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MutableImage extends LazyImage
{

	private Image image2;

	public MutableImage(int w, int h)
	{
		super.width = Math.max(1, w);
		super.height = Math.max(1, h);
	}

	public final Graphics getGraphics() { 
		if (this.image2 == null) {
			this.image2 = Image.createImage(super.width, super.height);
		}

		return this.image2.getGraphics();
	}

	protected final void load() {
		if (this.image == null) {
			try {
				this.image = Image.createImage(this.image2);
				this.image2 = null;
			} catch (Exception ex) {
			}
		}
	}
}
