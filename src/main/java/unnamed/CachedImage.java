package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A skin image loaded by name through SkinLoader (the skin folder of the screen size),
 * optionally transformed (Sprite.TRANS_*), shared through a cache.
 */
public final class CachedImage extends LazyImage {
    private static final Hashtable cache = new Hashtable();

    static {
        Resources.register(new StorageFlushTask());
    }

    private final String name;
    private final int transform;

    private CachedImage(String name, int transform) {
        this.name = name;
        this.transform = transform;
    }

    protected final void load() {
        if (this.image == null) {
            Image img = SkinLoader.getInstance().getImage(this.name);
            if (img != null && this.transform != 0) {
                // The transform is applied to a new image, once per load.
                img = Image.createImage(img, 0, 0, img.getWidth(), img.getHeight(), this.transform);
            }
            // A missing skin image leaves image null, so the next load() asks SkinLoader again.
            if (img != null) {
                this.image = img;
                this.width = img.getWidth();
                this.height = img.getHeight();
            }
        }
    }

    public static LazyImage load(String name) {
        return load(name, 0);
    }

    public static LazyImage load(String name, int transform) {
        // Untransformed images are keyed by name alone, so load(name) and load(name, 0) share one
        // instance. For example, "x" with transform 2 is keyed "x#2".
        String key = transform == 0 ? name : name + '#' + transform;
        // Get and put under one lock, so two threads asking for the same key get the same
        // instance.
        synchronized (cache) {
            CachedImage img = (CachedImage) cache.get(key);
            if (img == null) {
                img = new CachedImage(name, transform);
                cache.put(key, img);
            }
            return img;
        }
    }

    /**
     * Same as load. Every entry point shares the one cache.
     */
    public static LazyImage loadResource(String name) {
        return load(name, 0);
    }

    public static LazyImage loadResource(String name, int transform) {
        return load(name, transform);
    }

    public static LazyImage getCached(String name) {
        return load(name, 0);
    }

    public static LazyImage getCached(String name, int transform) {
        return load(name, transform);
    }

    /**
     * Returns the named image scaled to w x h.
     */
    public static LazyImage loadScaled(String name, int w, int h) {
        return ImageScaler.scale(load(name, 0), w, h);
    }

    /**
     * Lets go of every loaded image; they load again (from the current skin) when next used.
     */
    public static void clearCache() {
        synchronized (cache) {
            Enumeration e = cache.elements();
            while (e.hasMoreElements()) {
                ((CachedImage) e.nextElement()).clear();
            }
            cache.clear();
        }
    }
}
