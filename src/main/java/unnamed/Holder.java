package unnamed;

/** A stationArtDescription: the station info and its art. */
public final class Holder {
    public LabelHolder2 stationInfo;
    public ByteSlice stationArt;
}
