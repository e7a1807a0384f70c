/*
 * A MediaInfo that adds song and station details. writeXml writes the inherited fields as
 * attributes, then songInfo and stationInfo as child elements, then an end tag. readFrom delegates
 * to parseContent.
 */
package unnamed;

import java.io.IOException;

public class RadioSongAndStation extends MediaInfo {
    public ServerConfig songInfo;
    public StationInfo stationInfo;

    public RadioSongAndStation() {
    }

    final void writeXml(XmlResponseWriter writer, String elem, Class resultType)
            throws IOException {
        RadioSongAndStation obj = this;
        XmlResponseWriter writer_ = writer;

        // When serialized under a different declared result class, the element gets
        // xsi:type="radioSongAndStationInfoType" so the subtype can be told apart.
        boolean qualified = resultType != RadioSongAndStation.class;
        writer_.writeOpenTag(elem);
        {
            if (qualified)
                writer_.writeAttribute("radioSongAndStationInfoType", "xsi:type");
            writer_.writeAttribute(obj.contentUrl, "contentUrl");
            writer_.writeAttribute(obj.timeStamp, "timeStamp");
            writer_.writeAttribute(obj.duration, "duration");
            writer_.writeAttribute(obj.type, "type");
            writer_.writeAttribute(obj.size, "size");
            writer_.writeAttribute(obj.videoFrameRate, "videoFrameRate");
            writer_.writeAttribute(obj.width, "width");
            writer_.writeAttribute(obj.height, "height");
            // closeStartTag ends the start tag so child elements can follow, unlike the empty
            // element MediaInfo writes.
            writer_.closeStartTag();

            writer_.writeSongInfo(obj.songInfo, "songInfo");
            writer_.writeDescription(obj.stationInfo, "stationInfo");
        }
        writer_.writeEndTag(elem);
    }

    public final void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseContent(this);
    }

}
