package unnamed;

import java.io.IOException;

public class WapOffer extends IconEntry {
    public String confirmText;
    public DataRecord input;
    public Bundle url;

    final void writeFields(XmlResponseWriter writer, String elem, Class resultType)
            throws IOException {
        WapOffer obj = this;
        XmlResponseWriter writer_ = writer;

        boolean qualified = resultType != WapOffer.class;
        writer_.startTag(elem);
        {
            if (qualified)
                writer_.writeValue("wapOfferType", "xsi:type");
            writer_.writeValue(obj.id, "id");
            writer_.writeValue(obj.label, "label");
            writer_.writeValue(obj.iconId, "iconId");
            writer_.writeValue(obj.confirmText, "confirmText");
            writer_.closeStartTag();

            writer_.writeChannelFormat(obj.input, "input");
            writer_.writeStructuredReferences(obj.url, "url");
        }
        writer_.endTag(elem);
    }
    public final void write(MobitalkResponseParser parser)
            throws IOException {
        parser.parseWapOffer(this);
    }
}
