/*
 * Plain data holder pairing a ServerConfig in songInfo with a ByteSlice in albumArt.
 */
package unnamed;

public final class AlbumArtDescription {
    public ServerConfig songInfo;
    public ByteSlice albumArt;
}
