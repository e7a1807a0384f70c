/*
 * Offer entry carrying a type, a vendor, a message and product items; it writes itself as XML and
 * is read through the parser's parseOfferConfirm.
 */
package unnamed;

import java.io.IOException;

public class MerchandiseOffer extends IconEntry {
	public String offerType;
	public String vendorId;
	public String message;
	public ProductInfo[] items;

	final void writeXml(XmlResponseWriter writer,
			String tagName, Class type) throws IOException {
		// The xsi:type attribute is written only when the declared type differs from
		// MerchandiseOffer; classCache holds that Class once it has first been looked up.
		boolean typed = type != (classCache == null ? (classCache = MerchandiseOffer.class)
				: classCache);
		writer.writeOpenTag(tagName);
		if (typed) {
			writer.writeAttribute("merchandiseOfferType", "xsi:type");
		}
		writer.writeAttribute(this.id, "id");
		writer.writeAttribute(this.label, "label");
		writer.writeAttribute(this.iconId, "iconId");
		// offerType is written under the attribute name confirmText.
		writer.writeAttribute(this.offerType, "confirmText");
		writer.writeAttribute(this.vendorId, "vendorId");
		writer.closeStartTag();
		writer.writeElement(this.message, "message");
		ProductInfo[] elements = this.items;
		// A null array or null entries are skipped; each item is written with ProductInfo as its
		// declared type, so a subtype such as SongItem adds its own xsi:type.
		if (elements != null) {
			for (ProductInfo entry : elements) {
			    if (entry != null) {
			        entry.writeXml(writer, "item", XmlResponseWriter.productInfoClass == null
			                ? (XmlResponseWriter.productInfoClass = ProductInfo.class)
			                : XmlResponseWriter.productInfoClass);
			    }
			}
		}
		writer.writeEndTag(tagName);
	}

	public final void readFrom(MobitalkResponseParser parser) throws IOException {
		parser.parseOfferConfirm(this);
	}

	private static Class classCache;
}
