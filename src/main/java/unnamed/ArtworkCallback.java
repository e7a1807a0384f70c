package unnamed;

/**
 * Receives the now-playing art and metadata: graphicsStream and radioMetadata responses and their failures, and the art of the media segments.
 */
public interface ArtworkCallback {
    void onTrackUpdate(SegmentArrayHolder list, PlaybackConfig request, Object tag);

    /**
     * The failure counterpart of onTrackUpdate, for the same request type and tag.
     */
    void onArtworkFailed(PlaybackConfig request, Object tag);

    void onRadioMetadata(TransitionSpec response);

    void onChunkArtworkFailed(PlayError request, Object tag);

    void onArtworkLoaded(byte[] data, RadioSongAndStation station, String size);
}
