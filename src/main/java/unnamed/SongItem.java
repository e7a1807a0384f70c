package unnamed;

import java.io.IOException;

public class SongItem extends ProductInfo {
	public ServerConfig songInfo;

	final void writeXml(XmlResponseWriter writer, String elementName,
			Class callerClass) throws IOException {
		boolean polymorphic = callerClass != (classCache == null ? (classCache = SongItem.class)
				: classCache);
		writer.writeOpenTag(elementName);
		if (polymorphic) {
			writer.writeAttribute("songType", "xsi:type");
		}
		writer.writeAttribute(this.identifier, "id");
		writer.writeAttribute(this.label, "label");
		writer.writeAttribute(this.iconId, "iconId");
		writer.writeAttribute(this.storeFrontIconId, "storeFrontIconId");
		writer.writeAttribute(this.price, "price");
		writer.writeAttribute(this.buyUrl, "buyUrl");
		writer.writeAttribute(this.productId, "productId");
		writer.writeAttribute(this.phoneId, "phoneId");
		writer.closeStartTag();
		writer.writeSongInfo(this.songInfo, "songInfo");
		writer.writeEndTag(elementName);
	}

	public final void write(MobitalkResponseParser c1) throws IOException {
		c1.parseSongOffer(this);
	}

	private static Class classCache;
}
