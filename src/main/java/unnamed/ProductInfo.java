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

	void writeElement(ElementWriter w, String tag, Class type) throws IOException {
		w.startElement(tag);
		w.writeString(identifier, "id");
		w.writeString(label, "label");
		w.writeInt(iconId, "iconId");
		w.writeInt(storeFrontIconId, "storeFrontIconId");
		w.writeString(price, "price");
		w.writeString(buyUrl, "buyUrl");
		w.writeString(productId, "productId");
		w.writeString(phoneId, "phoneId");
		w.endElement();
	}

	public void write(ElementVisitor out) throws IOException {
		out.visit(this);
	}

}
