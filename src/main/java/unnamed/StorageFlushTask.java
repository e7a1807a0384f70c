package unnamed;

/** Listener that clears the image cache. */
final class StorageFlushTask implements ValueListener {
    StorageFlushTask() {}

    /**
     * Each refresh notification empties the whole image cache.
     */
    public final void refresh() {
        // drop cached images
        CachedImage.clearCache();
    }
}
