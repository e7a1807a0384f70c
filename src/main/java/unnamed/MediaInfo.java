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

    void writeXml(XmlResponseWriter stream, String elem, Class elementClass) throws IOException {
        XmlResponseWriter output = stream;
        MediaInfo bean = this;
        output.startTag(elem);
        {
            {
                XmlResponseWriter os = output;
                String value = bean.contentUrl;
                os.writeValue(value, "contentUrl");
            }
            output.writeValue(bean.timeStamp, "timeStamp");
            output.writeValue(bean.duration, "duration");
            output.writeValue(bean.type, "type");
            output.writeValue(bean.size, "size");
            {
                XmlResponseWriter os = output;
                String value = bean.videoFrameRate;
                os.writeValue(value, "videoFrameRate");
            }
            output.writeValue(bean.width, "width");
            output.writeValue(bean.height, "height");
        }
        output.endElement();
    }

    public void write(MobitalkResponseParser parser) throws IOException {
        parser.parseContentItem(this);
    }
}
