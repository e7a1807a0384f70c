/*
 * Static helpers for fading a colour toward white and for filling a new mutable image with
 * repeated copies of a source image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTiler {

    /**
     * Each 8-bit channel moves toward 255 by the fraction amt/max, and alpha bits are dropped; amt
     * equal to max keeps the colour and amt 0 gives white. For example, red 55 with amt 1 and max
     * 2 gives 255 - 200/2 = 155. A max of 0 throws ArithmeticException.
     */
    public static int fadeColor(final int rgb, final int amt, final int max) {
        final int red = (rgb >> 16) & 0xff;
        final int green = (rgb >> 8) & 0xff;
        final int blue = rgb & 0xff;

        return (255 - (255 - red) * amt / max) << 16
                | (255 - (255 - green) * amt / max) << 8
                | (255 - (255 - blue) * amt / max);
    }

    public static LazyImage tileImage(final LazyImage image, final int w, final int h) {
        if (image == null) {
            return null;
        }
        final MutableImage dst = new MutableImage(w, h);
        final Graphics g = dst.getGraphics();
        final Image source;
        // The destination image is already allocated when a missing source image makes this return
        // null.
        if ((source = image.getImage()) == null) {
            return null;
        }
        final int sw = source.getWidth();
        final int sh = source.getHeight();
        // Tiles start at the top-left and step by the source size, so partial tiles at the right
        // and bottom edges are clipped to w and h.
        for (int i = 0; i < h; i += sh) {
            for (int j = 0; j < w; j += sw) {
                g.drawRegion(source, 0, 0, sw, sh, 0, j, i, Graphics.TOP | Graphics.LEFT);
            }
        }
        return dst;
    }

    protected ImageTiler() {
    }

}
