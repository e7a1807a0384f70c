package unnamed;

import java.io.IOException;

public class hq extends ProductInfo {

    public ServerConfig songInfo;

    private static Class ringtoneClass;

    /**
     * Creates a new ringtone object.
     */
    public hq() {
        super();
    }

    public final void write(ResponseParser parser) throws IOException {
        parser.visit(this);
    }

    final void write(XmlResponseWriter writer, String tagName, Class instClz)
            throws IOException {
        Class clz = ringtoneClass;

        if (clz == null) {
            clz = ringtoneClass = loadClass("hq");
        }

        // The xsi:type attribute is only written when the declared type is another class
        boolean includeType = instClz != clz;

        writer.startElement(tagName);

        if (includeType) {
            writer.writeValue("ringtoneType", "xsi:type");
        }

        writer.writeValue(identifier, "id");
        writer.writeValue(label, "label");
        writer.writeValue(iconId, "iconId");
        writer.writeValue(storeFrontIconId, "storeFrontIconId");
        writer.writeValue(price, "price");
        writer.writeValue(buyUrl, "buyUrl");
        writer.writeValue(productId, "productId");
        writer.writeValue(phoneId, "phoneId");
        writer.endAttributes();
        writer.writeValue(songInfo, "songInfo");
        writer.endElement(tagName);
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException err) {
            throw new NoClassDefFoundError(err.getMessage());
        }
    }
}
