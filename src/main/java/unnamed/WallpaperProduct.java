/*
 * Writes a wallpaper product's fields as attributes of one self-closing XML element and hands
 * reading to parseWallpaper.
 */
package unnamed;

import java.io.IOException;

public class WallpaperProduct extends ProductInfo
{
	final void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
		boolean typed = type != WallpaperProduct.class;
		writer.writeOpenTag(tagName);
		if (typed) {
			// Added when written under another declared type; the value comes first, so this
			// yields xsi:type="wallpaperType".
			writer.writeAttribute("wallpaperType", "xsi:type");
		}
		writer.writeAttribute(identifier, "id");
		writer.writeAttribute(label, "label");
		writer.writeAttribute(iconId, "iconId");
		writer.writeAttribute(storeFrontIconId, "storeFrontIconId");
		writer.writeAttribute(price, "price");
		writer.writeAttribute(buyUrl, "buyUrl");
		writer.writeAttribute(productId, "productId");
		writer.writeAttribute(phoneId, "phoneId");
		writer.writeEmptyTagEnd();
	}

	public final void readFrom(MobitalkResponseParser parser) {
		parser.parseWallpaper(this);
	}
}
