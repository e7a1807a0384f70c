/*
 * Holder for an image that subclasses fill, along with width and height, in load. The accessors
 * call load while the image or a dimension is still missing. clear resets all three so the next
 * access loads again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Lazily-loaded image.
 */
public abstract class LazyImage {
    public Image image;

    public int width;

    public int height;

    /** The size this image was last laid out at (as a panel's background), -1 until then. */
    int layoutWidth = -1;
    public int layoutHeight = -1;

    public LazyImage() {
    }

    public boolean hasImage() {
        return (image != null);
    }

    /**
     * Calls load even when an image is already present, then reports whether one exists.
     */
    public boolean ensureLoaded() {
        load();
        return hasImage();
    }

    public Image getImage() {
        if (!hasImage()) {
            load();
        }
        return image;
    }

    public final void setLayoutSize(int w, int h) {
        layoutWidth = w;
        layoutHeight = h;
    }

    public int getWidth() {
        // A width of 0 counts as unknown, so load is retried on every call while it stays 0.
        // getHeight follows the same rule.
        if (width == 0) {
            load();
        }
        return width;
    }

    public int getHeight() {
        if (height == 0) {
            load();
        }
        return height;
    }

    protected abstract void load();

    public final void clear() {
        image = null;
        width = 0;
        height = 0;
    }
}
