package unnamed;

import java.io.IOException;

public class WallpaperProduct extends ProductInfo
{
	final void write(XmlResponseWriter packet, String line, Class type) throws IOException {
		boolean redefine = type != WallpaperProduct.class;
		String n = line;
		ProductInfo line2 = this;
		XmlWriter ctx = packet;
		packet.startElement(n);
		if (redefine) {
			ctx.writeField("wallpaperType", "xsi:type");
		}
		ctx.writeField(line2.identifier, "id");
		ctx.writeField(line2.label, "label");
		ctx.writeField(line2.iconId, "iconId");
		ctx.writeField(line2.storeFrontIconId, "storeFrontIconId");
		ctx.writeField(line2.price, "price");
		ctx.writeField(line2.buyUrl, "buyUrl");
		ctx.writeField(line2.productId, "productId");
		ctx.writeField(line2.phoneId, "phoneId");
		ctx.endElement();
	}

	public final void write(ResponseParser line) {
		line.parseWallpaper(this);
	}
}
