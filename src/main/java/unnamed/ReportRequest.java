package unnamed;

/** A mediaSegmentRequest: asks for the next segments of a chunked stream. */
public final class ReportRequest {
    public String streamUri;
    public String refSegmentId;
    public int segmentOffset;
    public int maxSegments;
    public int maxBytes;
    public int measuredBitRate;
    public int declaredBitRate;
    public int videoWidth;
    public int videoHeight;
    public int maxFrameRate;
    public String supportedCodecs;
    public int artWidth;
    public int artHeight;
    public String contentId;
}
