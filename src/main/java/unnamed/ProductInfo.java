/*
 * Holds the details of a purchasable product, writing them out as one self-closing XML element and
 * filling them in from the parser's product step.
 */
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

	/**
	 * Opens the tagName element, then writes each field as an attribute, passing the value before
	 * the attribute name, and ends it as an empty tag.
	 */
	void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
		writer.writeOpenTag(tagName);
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

	/**
	 * The parser fills this object's fields.
	 */
	public void readFrom(MobitalkResponseParser parser) throws IOException {
		parser.parseProduct(this);
	}

}
