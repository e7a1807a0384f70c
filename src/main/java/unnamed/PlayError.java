package unnamed;

/** A radioMetadataRequest: the metadata and art of a chunked radio stream. */
public final class PlayError {
    public String contentId;
    public int channelId;
    public boolean chunkDevice;
    public Point artDimension;

    public PlayError(String contentId, int channelId, boolean chunkDevice, Point artDimension) {
        this.contentId = contentId;
        this.channelId = channelId;
        this.chunkDevice = chunkDevice;
        this.artDimension = artDimension;
    }
}
