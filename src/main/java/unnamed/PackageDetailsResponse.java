package unnamed;

/** A packageDetailsResponse: the channel package maps. */
public final class PackageDetailsResponse {
    public Bookmark[] packages;
}
