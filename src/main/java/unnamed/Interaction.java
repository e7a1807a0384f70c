package unnamed;

import java.io.IOException;

/** A scheduled interaction event (scheduledEventType); the base of banner ads and calls to action. */
public class Interaction implements StreamWriter {
    public int duration;
    public int startTime;
    public int mediaBasedStartTime;
    public int clipId;
    public String channelIds;

    void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
        writer.writeOpenTag(tagName);
        // Any declared type other than Interaction adds xsi:type.
        if (type != Interaction.class) {
            writer.writeAttribute("scheduledEventType", "xsi:type");
        }
        writer.writeIntAttribute(duration, "duration");
        writer.writeIntAttribute(startTime, "startTime");
        writer.writeIntAttribute(mediaBasedStartTime, "mediaBasedStartTime");
        writer.writeIntAttribute(clipId, "clipId");
        writer.writeAttribute(channelIds, "channelIds");
        // Closed empty: a subclass that needs child elements writes the whole element itself, as
        // FeatureBannerAd does.
        writer.writeEmptyTagEnd();
    }

    public void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseScheduledEvent(this);
    }
}
