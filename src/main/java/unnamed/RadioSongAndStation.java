package unnamed;

import java.io.IOException;

public class RadioSongAndStation extends MediaInfo {
    public ServerConfig songInfo;
    public LabelHolder2 stationInfo;

    public RadioSongAndStation() {
    }

    final void writeXml(XmlResponseWriter writer, String elem, Class resultType)
            throws IOException {
        RadioSongAndStation obj = this;
        XmlResponseWriter writer_ = writer;

        boolean qualified = resultType != RadioSongAndStation.class;
        writer_.startTag(elem);
        {
            if (qualified)
                writer_.writeValue("radioSongAndStationInfoType", "xsi:type");
            writer_.writeValue(obj.contentUrl, "contentUrl");
            writer_.writeValue(obj.timeStamp, "timeStamp");
            writer_.writeValue(obj.duration, "duration");
            writer_.writeValue(obj.type, "type");
            writer_.writeValue(obj.size, "size");
            writer_.writeValue(obj.videoFrameRate, "videoFrameRate");
            writer_.writeValue(obj.width, "width");
            writer_.writeValue(obj.height, "height");
            writer_.closeStartTag();

            writer_.writeSongInfo(obj.songInfo, "songInfo");
            writer_.writeDescription(obj.stationInfo, "stationInfo");
        }
        writer_.endTag(elem);
    }

    public final void write(MobitalkResponseParser parser) throws IOException {
        parser.parseContent(this);
    }

}
