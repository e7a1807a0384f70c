package unnamed;

import java.io.IOException;

/** An SMS offer (smsOfferType): a message to a short code, with an input field. */
public class SmsOffer extends IconEntry {
    public String shortCode;
    public String confirmText;
    public DataRecord input;
    public Bundle body;

    /**
     * Adds xsi:type only when the declared type is not SmsOffer. id and iconId are written as
     * integers. input and body are child elements, so they follow closeStartTag.
     */
    final void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
        writer.writeOpenTag(tagName);
        if (type != SmsOffer.class) {
            writer.writeAttribute("smsOfferType", "xsi:type");
        }
        writer.writeIntAttribute(id, "id");
        writer.writeAttribute(label, "label");
        writer.writeIntAttribute(iconId, "iconId");
        writer.writeAttribute(shortCode, "shortCode");
        writer.writeAttribute(confirmText, "confirmText");
        writer.closeStartTag();
        writer.writeChannelFormat(input, "input");
        writer.writeStructuredReferences(body, "body");
        writer.writeEndTag(tagName);
    }

    public final void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseSmsOffer(this);
    }
}
