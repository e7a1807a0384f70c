package unnamed;

import java.io.IOException;

/** A lineupDetailRequest (lineupDetailRequestType): asks for the details of the channels in idList. */
public class LineupDetailRequest extends GuideRequest {
    public String idList;
    public int timeStart;
    public int timeEnd;
    public boolean includeNames;
    public boolean includeDescriptions;
    public boolean includeContentUrls;
    public boolean includeIconIds;
    public boolean includeChannelNumbers;
    public boolean includeProgramData;
    public boolean includeRatings;
    public boolean includeRelatedMediaUrls;
    public boolean includeCallSigns;
    public boolean includeHasProgramDataFlags;
    public boolean includePremiumFlags;
    public boolean includeBlackedOutFlags;
    public boolean includeOnDemandFlags;
    public boolean includeAudioOnlyFlags;
    public boolean includeExternalLineupAttributes;
    public boolean includeChapterizedContentFlags;
    public boolean includePackageIds;

    final void writeTo(XmlResponseWriter writer, String tagName, Class type) throws IOException {
        // The last argument is true when the declared type is not LineupDetailRequest, the same
        // xsi:type rule as GuideRequest.writeTo.
        writer.writeLineupDetailRequest(this, tagName, type != LineupDetailRequest.class);
    }

    public final void readFrom(MobitalkResponseParser parser) throws IOException {
        parser.parseLineupDetailRequest(this);
    }
}
