/*
 * An IconEntry that adds confirmation text, an input record and a URL bundle. writeXml writes id,
 * label, iconId and confirmText as attributes, then input and url as child elements. readFrom
 * delegates to parseWapOffer.
 */
package unnamed;

import java.io.IOException;

public class WapOffer extends IconEntry {
    public String confirmText;
    public DataRecord input;
    public Bundle url;

    final void writeXml(XmlResponseWriter writer, String tagName, Class type)
            throws IOException {
        // xsi:type="wapOfferType" is added only when the offer is serialized under a different
        // declared class.
        boolean typed = type != WapOffer.class;
        writer.writeOpenTag(tagName);
        if (typed)
            writer.writeAttribute("wapOfferType", "xsi:type");
        writer.writeAttribute(id, "id");
        writer.writeAttribute(label, "label");
        writer.writeAttribute(iconId, "iconId");
        writer.writeAttribute(confirmText, "confirmText");
        writer.closeStartTag();

        writer.writeChannelFormat(input, "input");
        writer.writeStructuredReferences(url, "url");
        writer.writeEndTag(tagName);
    }
    public final void readFrom(MobitalkResponseParser parser)
            throws IOException {
        parser.parseWapOffer(this);
    }
}
