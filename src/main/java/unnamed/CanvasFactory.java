package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Creates the canvases GameController draws on, by class name.
 */
public final class CanvasFactory {
    /** Class of the secondary (external) display's canvas, if the device has one. */
    public static String secondaryCanvasType;

    private final GameController controller;

    public CanvasFactory(GameController controller) {
        this.controller = controller;
    }

    /**
     * Creates the canvas of the given class (device.PlainCanvasImpl when none is
     * named or the named one cannot be made); null name gives null.
     */
    public final Canvas createCanvas(String className) {
        if (className == null) {
            return null;
        }
        Canvas canvas = (Canvas) DeviceFactory.newInstanceOf(className);
        if (canvas == null) {
            canvas = (Canvas) DeviceFactory.newInstanceOf("device.PlainCanvasImpl");
        }
        ((CanvasHost) canvas).setListener(this.controller);
        return canvas;
    }
}
