/*
 * Keeps encoded image bytes and decodes them once, on the first getImage call. A failed decode
 * drops the bytes and sets decodeState to 0, so later calls return null without retrying.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageHolder {

    byte[] imageData;
    Image image;
    int decodeState;
    Vector extras;

    public ImageHolder(int type, byte[] data) {
        this.imageData = data;
        this.decodeState = type;
    }

    public ImageHolder() {
        this.decodeState = -1;
    }

    public final Image getImage() {
        if (image == null && imageData != null) {
            try {
                image = Image.createImage(imageData, 0, imageData.length);
            } catch (Exception e) {
                imageData = null;
                decodeState = 0;
            }
        }
        return image;
    }
}
