/*
 * Serialises a feature banner ad as one XML element. The inherited duration, start times, clip id
 * and channel ids become attributes, and text, iconId and version become child elements. Reading
 * is handed to the parser's parseChannelItem.
 */
package unnamed;

import java.io.IOException;

public class FeatureBannerAd extends Interaction {
    public String text;
    public int iconId;
    public String version;

    /**
     * Lazily filled with FeatureBannerAd.class and used only for the type comparison below.
     */
    private static Class cachedClass;

    final void writeXml(XmlResponseWriter serializer, String elementName,
                                  Class ctx) throws IOException {
        // ctx is the type the caller expects. When it differs from FeatureBannerAd, an xsi:type
        // attribute is written so the element states its type.
        boolean isSubclass =
            ctx != (cachedClass == null ? (cachedClass =
                                          FeatureBannerAd.class)
                    : cachedClass);
        serializer.writeOpenTag(elementName);
        if (isSubclass) {
            serializer.writeAttribute("featureBannerAdType", "xsi:type");
        }
        serializer.writeAttribute(super.duration, "duration");
        serializer.writeAttribute(super.startTime, "startTime");
        serializer.writeAttribute(super.mediaBasedStartTime, "mediaBasedStartTime");
        serializer.writeAttribute(super.clipId, "clipId");
        serializer.writeAttribute(super.channelIds, "channelIds");
        // The start tag must be closed after the last attribute and before the first child
        // element.
        serializer.closeStartTag();
        serializer.writeElement(text, "text");
        serializer.writeIntElement(iconId, "iconId");
        serializer.writeElement(version, "version");
        serializer.writeEndTag(elementName);
    }

    public final void readFrom(MobitalkResponseParser visitor) throws IOException {
        visitor.parseChannelItem(this);
    }
}
