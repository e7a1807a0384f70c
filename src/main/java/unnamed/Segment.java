package unnamed;

/** A graphicsStream segment: the album and station art of a stretch of a channel. */
public final class Segment {
    public int channelId;
    public int sequenceNumber;
    public int duration;
    public AlbumArtDescription albumArt;
    public Holder stationArt;
}
