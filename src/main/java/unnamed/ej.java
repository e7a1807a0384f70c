package unnamed;

import java.io.IOException;

public class ej extends LineupFolder {
    public int defaultChannelId;
    public int serverTime;
    public boolean modified;
    public int lastModifiedTime;
    public ServerInfo[] bookmarks;
    public Bookmark[] sections;
    private static Class cachedClass;

    final void writeXml(XmlResponseWriter serializer, String elementName,
                               Class ctx) throws IOException {
        serializer.writeLineupResponse(this, elementName, ctx !=
                (cachedClass == null ? (cachedClass = ej.class)
                        : cachedClass));
    }

    public final void write(MobitalkResponseParser visitor) throws IOException {
        visitor.parseLineup(this);
    }
}
