package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A server icon, by icon id, taken from the IconCache when it has arrived; the placeholder's image until then.
 */
public final class IconImage extends LazyImage implements IconListener {

    private int iconId;
    private boolean loaded;
    private Widget owner; // widget to repaint on dimension change
    private static IconCache iconCache;
   
    /**
     * The placeholder's image is shown until the cached icon arrives. With a null placeholder,
     * image stays unset.
     */
    public IconImage(final int iconId, final LazyImage placeholder, final Widget owner) {
        this.iconId = iconId;
        if (placeholder != null) {
            image = placeholder.getImage();
        }
        this.owner = owner;
    }
   
    /** Whether the image has been obtained from the cache. */
    public final boolean hasImage() {
        return loaded;
    }

    /** Request the image without waiting and report whether it is available. */
    public final boolean ensureLoaded() {
        loadImage(false);
        return loaded;
    }

    /** Return the image, requesting it first if not yet available. */
    public final Image getImage() {
        if (!loaded) {
            loadImage(true);
        }
        return image;
    }

    /** Request the image with waiting enabled. */
    protected final void load() {
        loadImage(true);
    }

    // Check cache first; mark loaded if found. Request decode if not yet ready.
    private void loadImage(boolean wait) {
        if (iconCache == null) {
            iconCache = IconCache.getInstance();
        }
        // try to get the image from the cache
        final Image res = iconCache.addListener(iconId, this);
        if(res == null) {
            // request the image from the cache
            iconCache.requestIcon(iconId, wait);
        } else {
            image = res;
            loaded = true;
        }
        // Width and height follow whichever image is held, the placeholder's or the icon's.
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    /** Swap in a newer cached image, relayout the owner if the size changed,
     *  and repaint it. No-op if the image is unchanged. */
    public final void notifyUpdated() {
        final Image res = iconCache.addListener(iconId, this);
        // Compares by reference, so a repeated notification with the same image does nothing.
        if (res != null && res != image) {
            image = res;
            loaded = true;
            if (owner != null) {
                // The old size is taken before width and height are overwritten. Only a size
                // change invalidates the owner's layout; a same-size image only repaints.
                int oldH = height, oldW = width;
                if (oldW != image.getWidth() || oldH != image.getHeight()) {
                    owner.invalidate();
                }
            }
            width = image.getWidth();
            height = image.getHeight();
            if (owner != null) {
                owner.repaint();
            }
        }
    }

    public final void notifyFailed() {}
}
