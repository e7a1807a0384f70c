package unnamed;

/** Listener that clears the image cache. */
final class StorageFlushTask implements ValueListener {
    private StorageFlushTask() {}

    public final void flushStorage() {
        // drop cached images
        CachedImage.clearCache();
    }
}
