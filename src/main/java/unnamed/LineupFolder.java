/*
 * A lineup folder record: inherited channel fields plus folder flags and an array of children,
 * each either a channel or a subfolder. writeXml emits it as one element whose attributes are the
 * fields and whose body is the children, and readFrom fills it through the parser.
 */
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

    /**
     * Each wrap helper builds a ListingEntry with just one of its two fields set.
     */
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

    void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
        // typed is true when type is anything other than LineupFolder itself; cachedClass is
        // filled on the first call.
        boolean typed = type != (cachedClass == null ? (cachedClass = LineupFolder.class) : cachedClass);
        writer.writeOpenTag(tagName);
        if (typed) {
            // writeAttribute takes the value first and the attribute name second, so this writes
            // lineupFolderType as xsi:type.
            writer.writeAttribute("lineupFolderType", "xsi:type");
        }
        writer.writeAttribute(id, "id");
        writer.writeAttribute(number, "number");
        writer.writeAttribute(description, "description");
        writer.writeAttribute(name, "name");
        writer.writeAttribute(callSign, "callSign");
        writer.writeAttribute(iconId, "iconId");
        writer.writeAttribute(hasProgramData, "hasProgramData");
        writer.writeAttribute(premium, "premium");
        writer.writeAttribute(blackedOut, "blackedOut");
        writer.writeAttribute(onDemand, "onDemand");
        writer.writeAttribute(audioOnly, "audioOnly");
        writer.writeAttribute(noChildren, "noChildren");
        writer.writeAttribute(externalLineupUrl, "externalLineupUrl");
        writer.writeAttribute(externalLineupUrlType, "externalLineupUrlType");
        writer.writeAttribute(externalLineupNeedsZipCode, "externalLineupNeedsZipCode");
        writer.writeAttribute(chapterizedContent, "chapterizedContent");
        writer.closeStartTag();
        // Null entries are skipped, a channel wins when both fields are set, and an entry with
        // neither field writes nothing.
        if (children != null) {
            for (int i = 0, n = children.length; i < n; i++) {
                if (children[i] != null) {
                    if (children[i].channel != null) {
                        writer.writeIs(children[i].channel, "channel");
                    } else if (children[i].folder != null) {
                        // Subfolders are written through writeChannelBase under the folder tag.
                        writer.writeChannelBase(children[i].folder, "folder");
                    }
                }
            }
        }
        writer.writeEndTag(tagName);
    }

    public void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseFolderDetails(this);
    }
}
