/*
 * Data bean for a content item's URL, timestamp, duration, type, size, frame rate and video
 * dimensions. writeXml serializes it as attributes of one XML element, and readFrom fills it from
 * a MobitalkResponseParser.
 */
package unnamed;

import java.io.IOException;

/**
 * Content item with URL.
 */
public class MediaInfo implements StreamWriter {
    public String contentUrl;

    public int timeStamp;

    public int duration;

    public String type;

    public int size;

    public String videoFrameRate;

    public int width;
    public int height;

    /**
     * Writes all eight fields as attributes in a fixed order and ends with writeEmptyTagEnd, so
     * the element has no children. writeAttribute takes the value first and the attribute name
     * second.
     */
    void writeXml(XmlResponseWriter stream, String elem, Class elementClass) throws IOException {
        XmlResponseWriter output = stream;
        MediaInfo bean = this;
        output.writeOpenTag(elem);
        {
            {
                XmlResponseWriter os = output;
                String value = bean.contentUrl;
                os.writeAttribute(value, "contentUrl");
            }
            output.writeAttribute(bean.timeStamp, "timeStamp");
            output.writeAttribute(bean.duration, "duration");
            output.writeAttribute(bean.type, "type");
            output.writeAttribute(bean.size, "size");
            {
                XmlResponseWriter os = output;
                String value = bean.videoFrameRate;
                os.writeAttribute(value, "videoFrameRate");
            }
            output.writeAttribute(bean.width, "width");
            output.writeAttribute(bean.height, "height");
        }
        output.writeEmptyTagEnd();
    }

    public void readFrom(MobitalkResponseParser parser) throws IOException {
        // The parser fills this object's fields in place.
        parser.parseContentItem(this);
    }
}
