package unnamed;

import java.io.IOException;

public class WallpaperProduct extends ProductInfo
{
	final void writeXml(XmlResponseWriter packet, String line, Class type) throws IOException {
		boolean redefine = type != WallpaperProduct.class;
		String n = line;
		ProductInfo line2 = this;
		XmlWriter ctx = packet;
		packet.writeOpenTag(n);
		if (redefine) {
			ctx.writeAttribute("wallpaperType", "xsi:type");
		}
		ctx.writeAttribute(line2.identifier, "id");
		ctx.writeAttribute(line2.label, "label");
		ctx.writeAttribute(line2.iconId, "iconId");
		ctx.writeAttribute(line2.storeFrontIconId, "storeFrontIconId");
		ctx.writeAttribute(line2.price, "price");
		ctx.writeAttribute(line2.buyUrl, "buyUrl");
		ctx.writeAttribute(line2.productId, "productId");
		ctx.writeAttribute(line2.phoneId, "phoneId");
		ctx.writeEmptyTagEnd();
	}

	public final void readFrom(MobitalkResponseParser line) {
		line.parseWallpaper(this);
	}
}
