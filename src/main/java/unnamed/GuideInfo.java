/*
 * Holds a guide start time, an optional end time and an optional banner id with its display time,
 * and formats them as comma-separated name=value pairs.
 */
package unnamed;

/**
 * GuideInfo
 * 
 * Guide timing and banner data.
 */
public final class GuideInfo {
    
    public long guideStartTime;
    public long guideEndTime;    // optional
    public int bannerId;        // optional
    public long bannerDisplayTime;    // optional

    /**
     * Gets a string.
     * 
     * @return the result
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("guideStartTime=");
        buffer.append(guideStartTime);
        if (guideEndTime != 0) {
            buffer.append(",guideEndTime=");
            buffer.append(guideEndTime);
        }
        // A zero banner id leaves out both the id and the banner display time.
        if (bannerId != 0) {
            buffer.append(",bannerId=");
            buffer.append(bannerId);
            buffer.append(",bannerDisplayTime=");
            buffer.append(bannerDisplayTime);
        }
        return buffer.toString();
    }
}
