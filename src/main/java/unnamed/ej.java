/*
 * A lineup response that hands its XML writing to writeLineupResponse, along with whether the
 * caller's expected type differs from ej; reading goes to parseLineup.
 */
package unnamed;

import java.io.IOException;

public class ej extends LineupFolder {
    public int defaultChannelId;
    public int serverTime;
    public boolean modified;
    public int lastModifiedTime;
    public ServerInfo[] bookmarks;
    public Bookmark[] sections;
    /**
     * Lazily filled with ej.class and used only for that type comparison.
     */
    private static Class cachedClass;

    final void writeXml(XmlResponseWriter writer, String tagName,
                               Class type) throws IOException {
        writer.writeLineupResponse(this, tagName, type !=
                (cachedClass == null ? (cachedClass = ej.class)
                        : cachedClass));
    }

    public final void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseLineup(this);
    }
}
