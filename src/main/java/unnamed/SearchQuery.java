package unnamed;

/** An upgradeServiceRequest: the client's version. */
public final class SearchQuery {
    public String query;
}
