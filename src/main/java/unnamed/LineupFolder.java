package unnamed;

import java.io.IOException;

public class LineupFolder extends ChannelInfo {

    public boolean            noChildren;
    public String            externalLineupUrl;
    public String            externalLineupUrlType;
    public boolean            externalLineupNeedsZipCode;
    public boolean            chapterizedContent;
    public ListingEntry[]     children;
    private static Class      cachedClass;

    public static ListingEntry wrapChannel(ChannelInfo channel) {
        ListingEntry slot = new ListingEntry();
        slot.channel = channel;
        return slot;
    }

    public static ListingEntry wrapFolder(LineupFolder folder) {
        ListingEntry item = new ListingEntry();
        item.folder = folder;
        return item;
    }

    void writeXml(XmlResponseWriter o, String tag, Class superType) throws IOException {
        boolean outputTypeName = superType != (cachedClass == null ? (cachedClass = loadClass("fz")) : cachedClass);
        o.startElement(tag);
        if (outputTypeName) {
            o.writeField("lineupFolderType", "xsi:type");
        }
        o.writeField(id, "id");
        o.writeField(number, "number");
        o.writeField(description, "description");
        o.writeField(name, "name");
        o.writeField(callSign, "callSign");
        o.writeField(iconId, "iconId");
        o.writeField(hasProgramData, "hasProgramData");
        o.writeField(premium, "premium");
        o.writeField(blackedOut, "blackedOut");
        o.writeField(onDemand, "onDemand");
        o.writeField(audioOnly, "audioOnly");
        o.writeField(noChildren, "noChildren");
        o.writeField(externalLineupUrl, "externalLineupUrl");
        o.writeField(externalLineupUrlType, "externalLineupUrlType");
        o.writeField(externalLineupNeedsZipCode, "externalLineupNeedsZipCode");
        o.writeField(chapterizedContent, "chapterizedContent");
        o.startContent();
        if (children != null) {
            for (int i = 0, n = children.length; i < n; i++) {
                if (children[i] != null) {
                    if (children[i].channel != null) {
                        o.writeChannel(children[i].channel, "channel");
                    } else if (children[i].folder != null) {
                        o.writeChannelBase(children[i].folder, "folder");
                    }
                }
            }
        }
        o.endElement(tag);
    }

    public void write(GuideResponseParser parser) throws IOException {
        parser.parseFolderDetails(this);
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
