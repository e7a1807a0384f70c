package unnamed;

/** A listBookmarksResponse. */
public final class ItemsHolder {
    public ServerInfo[] bookmarks;
}
