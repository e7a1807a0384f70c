package unnamed;

import java.io.IOException;

public class SongItem extends ProductInfo {
	public ServerConfig songInfo;

	final void write(XmlResponseWriter writer, String elementName,
			Class callerClass) throws IOException {
		boolean polymorphic = callerClass != (classCache == null ? (classCache = loadClass("ba"))
				: classCache);
		writer.startElement(elementName);
		if (polymorphic) {
			writer.writeElement("songType", "xsi:type");
		}
		writer.writeElement(this.identifier, "id");
		writer.writeElement(this.label, "label");
		writer.writeElement(this.iconId, "iconId");
		writer.writeElement(this.storeFrontIconId, "storeFrontIconId");
		writer.writeElement(this.price, "price");
		writer.writeElement(this.buyUrl, "buyUrl");
		writer.writeElement(this.productId, "productId");
		writer.writeElement(this.phoneId, "phoneId");
		writer.closeStartTag();
		writer.writeSongInfo(this.songInfo, "songInfo");
		writer.endElement(elementName);
	}

	public final void write(ResponseVisitor c1) throws IOException {
		c1.parseSongOffer(this);
	}

	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	private static Class classCache;
}
