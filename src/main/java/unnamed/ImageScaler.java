package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Resizes images (nearest neighbour).
 */
public final class ImageScaler {
    private ImageScaler() {
    }

    /**
     * Returns the image scaled to w x h, or null when there is no image.
     */
    public static LazyImage scale(LazyImage image, int w, int h) {
        Image source;
        if (image == null || (source = image.getImage()) == null || w <= 0 || h <= 0) {
            return null;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        int[] src = new int[sw * sh];
        source.getRGB(src, 0, sw, 0, 0, sw, sh);
        int[] dst = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = (y * sh / h) * sw;
            for (int x = 0; x < w; x++) {
                dst[y * w + x] = src[row + x * sw / w];
            }
        }
        MutableImage result = new MutableImage(w, h);
        result.image = Image.createRGBImage(dst, w, h, true);
        return result;
    }
}
