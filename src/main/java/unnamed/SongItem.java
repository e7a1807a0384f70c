/*
 * ProductInfo subtype for a song offer that adds a songInfo block; it writes its attributes and a
 * nested songInfo element as XML and is read through parseSongOffer.
 */
package unnamed;

import java.io.IOException;

public class SongItem extends ProductInfo {
	public ServerConfig songInfo;

	final void writeXml(XmlResponseWriter writer, String tagName,
			Class type) throws IOException {
		// songType goes out as xsi:type only when the declared type is not SongItem, e.g. when
		// MerchandiseOffer writes it as a ProductInfo item.
		boolean typed = type != (classCache == null ? (classCache = SongItem.class)
				: classCache);
		writer.writeOpenTag(tagName);
		if (typed) {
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
		writer.writeEndTag(tagName);
	}

	public final void readFrom(MobitalkResponseParser parser) throws IOException {
		parser.parseSongOffer(this);
	}

	private static Class classCache;
}
