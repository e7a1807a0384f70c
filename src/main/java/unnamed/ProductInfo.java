package unnamed;

import java.io.IOException;

/**
 * Contains fields for miscellaneous information about a purchasable
 * product item.
 */
public class ProductInfo implements StreamWriter {

	public String identifier;
	public String label;
	public int iconId;
	public int storeFrontIconId;
	public String price;
	public String buyUrl;
	public String productId;
	public String phoneId;

	void writeXml(XmlResponseWriter w, String tag, Class type) throws IOException {
		w.writeOpenTag(tag);
		w.writeAttribute(identifier, "id");
		w.writeAttribute(label, "label");
		w.writeAttribute(iconId, "iconId");
		w.writeAttribute(storeFrontIconId, "storeFrontIconId");
		w.writeAttribute(price, "price");
		w.writeAttribute(buyUrl, "buyUrl");
		w.writeAttribute(productId, "productId");
		w.writeAttribute(phoneId, "phoneId");
		w.writeEmptyTagEnd();
	}

	public void readFrom(MobitalkResponseParser out) throws IOException {
		out.parseProduct(this);
	}

}
