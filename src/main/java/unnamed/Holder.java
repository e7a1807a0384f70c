package unnamed;

/** A stationArtDescription: the station info and its art. */
public final class Holder {
    public StationInfo stationInfo;
    public ByteSlice stationArt;
}
