package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Album or station art decoded from the bytes of a server response.
 */
public final class ArtworkHolder extends LazyImage
{

	private byte[] data;

	public ArtworkHolder()
	{
	}

	public ArtworkHolder(byte[] data)
	{
		this.data = data;
	}

	public final void setData(byte[] data) {
		this.data = data;
		// load() decodes only while image is null, so the old image must be dropped for the new
		// bytes to show.
		clear();
	}

	protected final void load() {
		if (this.image == null && this.data != null) {
			try {
				this.image = Image.createImage(this.data, 0, this.data.length);
				super.width = this.image.getWidth();
				super.height = this.image.getHeight();
			} catch (Exception ex) {
			}
		}
	}
}
