package unnamed;

import java.io.IOException;

/** A guide offer (guideOfferType): jumps to a guide folder. */
public class GuideOffer extends IconEntry {
    public String folderPath;

    final void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
        writer.writeOpenTag(tagName);
        // The xsi:type attribute is written only when the declared type differs from GuideOffer.
        // Arguments go value first, then name.
        if (type != GuideOffer.class) {
            writer.writeAttribute("guideOfferType", "xsi:type");
        }
        writer.writeIntAttribute(id, "id");
        writer.writeAttribute(label, "label");
        writer.writeIntAttribute(iconId, "iconId");
        writer.closeStartTag();
        writer.writeElement(folderPath, "folderPath");
        writer.writeEndTag(tagName);
    }

    public final void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseFolderEntry(this);
    }
}
