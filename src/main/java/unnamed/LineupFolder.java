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
        boolean outputTypeName = superType != (cachedClass == null ? (cachedClass = LineupFolder.class) : cachedClass);
        o.writeOpenTag(tag);
        if (outputTypeName) {
            o.writeAttribute("lineupFolderType", "xsi:type");
        }
        o.writeAttribute(id, "id");
        o.writeAttribute(number, "number");
        o.writeAttribute(description, "description");
        o.writeAttribute(name, "name");
        o.writeAttribute(callSign, "callSign");
        o.writeAttribute(iconId, "iconId");
        o.writeAttribute(hasProgramData, "hasProgramData");
        o.writeAttribute(premium, "premium");
        o.writeAttribute(blackedOut, "blackedOut");
        o.writeAttribute(onDemand, "onDemand");
        o.writeAttribute(audioOnly, "audioOnly");
        o.writeAttribute(noChildren, "noChildren");
        o.writeAttribute(externalLineupUrl, "externalLineupUrl");
        o.writeAttribute(externalLineupUrlType, "externalLineupUrlType");
        o.writeAttribute(externalLineupNeedsZipCode, "externalLineupNeedsZipCode");
        o.writeAttribute(chapterizedContent, "chapterizedContent");
        o.closeStartTag();
        if (children != null) {
            for (int i = 0, n = children.length; i < n; i++) {
                if (children[i] != null) {
                    if (children[i].channel != null) {
                        o.writeIs(children[i].channel, "channel");
                    } else if (children[i].folder != null) {
                        o.writeChannelBase(children[i].folder, "folder");
                    }
                }
            }
        }
        o.writeEndTag(tag);
    }

    public void write(MobitalkResponseParser parser) throws IOException {
        parser.parseFolderDetails(this);
    }
}
