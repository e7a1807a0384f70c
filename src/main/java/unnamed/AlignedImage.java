package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Positions and draws an image relative to a container. */
public final class AlignedImage extends Widget {
   
    /**
     * The image to draw; may be null, and then nothing is painted and both preferred sizes fall
     * back to 0.
     */
    public LazyImage source;
    /** Bitmask combining horizontal and vertical alignment flags. */
    public int alignFlags = 0;

    public AlignedImage(final LazyImage image) {
        source = image;
    }

    /** Swap the backing image, marking layout and paint as stale. */
    public final void setSource(final LazyImage image) {
        source = image;
        invalidate();
        repaint();
    }

    /** Preferred width: the one set if any, otherwise the image's width. */
    public final int getPreferredWidth() {
        if (preferredWidth > 0) return preferredWidth;
        return source != null ? source.getWidth() : 0;
    }

    /** Preferred height: the one set if any, otherwise the image's height. */
    public final int getPreferredHeight() {
        // A preferred height of 0 is returned as is; only a negative one falls back to the image
        // height.
        if(preferredHeight >= 0) return preferredHeight;
        return source != null ? source.getHeight() : 0;
    }

    /** Draw the image, centered on each axis unless left- or top-aligned. */
    protected final void paint(final Graphics g) {
        final Image img = (source != null) ? source.getImage() : null;
        if (img == null) return;

        // Saved so the caller's clip can be restored after clipping to this widget's bounds.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();

        g.clipRect(0, 0, width, height);

        int drawX = 0;
        int drawY = 0;

        // 4 and 16 are Graphics.LEFT and Graphics.TOP; 1 and 2 are HCENTER and VCENTER. The
        // centering bits are ORed into the field itself, so they stay set for later paints.
        if (!hasAlign(4)) {
            // Center horizontally unless left-aligned.
            alignFlags |= 1;
            drawX = width / 2;
        }
        if (!hasAlign(16)) {
            // Center vertically unless top-aligned.
            alignFlags |= 2;
            drawY = height / 2;
        }

        g.drawImage(img, drawX, drawY, alignFlags);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** True if any bit of alignFlag is set. */
    private boolean hasAlign(final int alignFlag) {
        if ((alignFlags & alignFlag) > 0) {
            return true;
        }
        return false;
    }
}
