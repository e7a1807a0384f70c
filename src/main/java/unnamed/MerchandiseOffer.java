package unnamed;

import java.io.IOException;

public class MerchandiseOffer extends IconEntry {
	public String offerType;
	public String vendorId;
	public String message;
	public ProductInfo[] items;

	final void writeFields(XmlResponseWriter writer,
			String elementName, Class callerClass) throws IOException {
		boolean polymorphic = callerClass != (classCache == null ? (classCache = loadClass("b"))
				: classCache);
		writer.startElement(elementName);
		if (polymorphic) {
			writer.writeElement("merchandiseOfferType", "xsi:type");
		}
		writer.writeElement(this.id, "id");
		writer.writeElement(this.label, "label");
		writer.writeElement(this.iconId, "iconId");
		writer.writeElement(this.offerType, "confirmText");
		writer.writeElement(this.vendorId, "vendorId");
		writer.closeStartTag();
		writer.writeTextElement(this.message, "message");
		ProductInfo[] elements = this.items;
		if (elements != null) {
			for (ProductInfo entry : elements) {
			    if (entry != null) {
			        entry.write(writer, "item", XmlResponseWriter.productInfoClass == null
			                ? (XmlResponseWriter.productInfoClass = XmlResponseWriter.loadClass("ha"))
			                : XmlResponseWriter.productInfoClass);
			    }
			}
		}
		writer.endElement(elementName);
	}

	public final void write(ResponseVisitor c1) throws IOException {
		c1.parseOfferConfirm(this);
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
