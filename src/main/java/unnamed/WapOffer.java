package unnamed;

import java.io.IOException;

public class WapOffer extends IconEntry {
    public String confirmText;
    public DataRecord input;
    public Bundle url;

    final void writeXml(XmlResponseWriter writer, String elem, Class resultType)
            throws IOException {
        WapOffer obj = this;
        XmlResponseWriter writer_ = writer;

        boolean qualified = resultType != WapOffer.class;
        writer_.writeOpenTag(elem);
        {
            if (qualified)
                writer_.writeAttribute("wapOfferType", "xsi:type");
            writer_.writeAttribute(obj.id, "id");
            writer_.writeAttribute(obj.label, "label");
            writer_.writeAttribute(obj.iconId, "iconId");
            writer_.writeAttribute(obj.confirmText, "confirmText");
            writer_.closeStartTag();

            writer_.writeChannelFormat(obj.input, "input");
            writer_.writeStructuredReferences(obj.url, "url");
        }
        writer_.writeEndTag(elem);
    }
    public final void readFrom(MobitalkResponseParser parser)
            throws IOException {
        parser.parseWapOffer(this);
    }
}
