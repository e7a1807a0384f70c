/*
 * Product record with a songInfo part: it reads itself through the parser's parseProductSong and
 * writes itself as an XML element with eight product attributes, then a nested songInfo element
 * and the end tag.
 */
package unnamed;

import java.io.IOException;

public class Ringtone extends ProductInfo {

    public ServerConfig songInfo;

    /**
     * Ringtone class object, cached on first use and compared with the caller's instance class in
     * writeXml.
     */
    private static Class ringtoneClass;

    /**
     * Creates a new ringtone object.
     */
    public Ringtone() {
        super();
    }

    public final void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseProductSong(this);
    }

    final void writeXml(XmlResponseWriter writer, String tagName, Class instClz)
            throws IOException {
        Class clz = ringtoneClass;

        if (clz == null) {
            clz = ringtoneClass = Ringtone.class;
        }

        // The xsi:type attribute is only written when the declared type is another class
        boolean includeType = instClz != clz;

        writer.writeOpenTag(tagName);

        if (includeType) {
            writer.writeAttribute("ringtoneType", "xsi:type");
        }

        // writeAttribute takes the value first and the attribute name second.
        writer.writeAttribute(identifier, "id");
        writer.writeAttribute(label, "label");
        writer.writeAttribute(iconId, "iconId");
        writer.writeAttribute(storeFrontIconId, "storeFrontIconId");
        writer.writeAttribute(price, "price");
        writer.writeAttribute(buyUrl, "buyUrl");
        writer.writeAttribute(productId, "productId");
        writer.writeAttribute(phoneId, "phoneId");
        writer.closeStartTag();
        writer.writeSongInfo(songInfo, "songInfo");
        writer.writeEndTag(tagName);
    }
}
