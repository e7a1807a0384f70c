package unnamed;

public final class AlbumArtDescription {
    public ServerConfig primary;
    public ByteSlice secondary;
}
