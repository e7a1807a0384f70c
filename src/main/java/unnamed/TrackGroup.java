/*
 * Plain holder for a duration, segment configs, a retry value and unavailability text.
 */
package unnamed;

public final class TrackGroup {
    public int timeStampDuration;
    public ServiceConfig[] segments;
    public int retryAfter;
    public String segmentUnavailable;

    public TrackGroup() {
    }
}
