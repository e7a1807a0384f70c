/*
 * Stand-in for JSR-135's javax.microedition.media.control.VideoControl, which
 * MicroEmulator 2.0.4 lacks: only the members that unnamed.VideoPlayer calls.
 * It goes on the emulator's classpath ahead of its jar; the players that
 * stubs' Manager makes implement it without drawing any video.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    /**
     * JSR-135's USE_GUI_PRIMITIVE (0) is not declared here.
     */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    void setVisible(boolean visible);
}
