package unnamed;

import java.io.IOException;

/** A lineupRequest (lineupRequestType): asks for a folder of the channel lineup. */
public class GuideRequest implements StreamWriter {
    public String guideType;
    public String userId;
    public String headEndId;
    public String mso;
    public String viewId;
    public int folderId;
    public int depth;
    public int ifModifiedSince;
    public boolean includeSubscribedChannelsOnly;
    public boolean doNotApplySubscriptions;
    public boolean doNotIncludeChannelPackageMap;

    void writeTo(XmlResponseWriter writer, String tagName, Class type) throws IOException {
        writer.writeOpenTag(tagName);
        // A subclass, or a different declared type, adds xsi:type.
        if (type != GuideRequest.class) {
            writer.writeAttribute("lineupRequestType", "xsi:type");
        }
        // Every field is an attribute. The tag is closed empty, so this element never has child
        // elements.
        writer.writeAttribute(guideType, "guideType");
        writer.writeAttribute(userId, "userId");
        writer.writeAttribute(headEndId, "headEndId");
        writer.writeAttribute(mso, "mso");
        writer.writeAttribute(viewId, "viewId");
        writer.writeIntAttribute(folderId, "folderId");
        writer.writeIntAttribute(depth, "depth");
        writer.writeIntAttribute(ifModifiedSince, "ifModifiedSince");
        writer.writeBooleanAttribute(includeSubscribedChannelsOnly, "includeSubscribedChannelsOnly");
        writer.writeBooleanAttribute(doNotApplySubscriptions, "doNotApplySubscriptions");
        writer.writeBooleanAttribute(doNotIncludeChannelPackageMap, "doNotIncludeChannelPackageMap");
        writer.writeEmptyTagEnd();
    }

    public void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseGuideRequest(this);
    }
}
