/*
 * Adapts the VideoPlayer base to the application. Errors go to Log, and volume and state events
 * are logged and then queued on UiScheduler as tasks. The device backlight is kept in step with
 * playback.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public final class MediaPlayerView extends VideoPlayer
{
	GameController owner;
	
    public MediaPlayerView(GameController owner, final Display display, final Canvas canvas) {
        super(display, canvas);
        this.owner = owner;
    }
    
    protected final void onError(final String s, final Throwable t, final Object o) {
        Log.reportMediaException(s, t, o);
    }
    
    protected final void onVolumeChanged(final int volume) {
        final String string = "VolumeChanged Event New Volume = " + volume + ", muted = false";
        Log.log(string);
        // The event always reports muted as false, whatever the player state.
        UiScheduler.post(new DelayedDispatchTask(this, volume, false));
    }
    
    protected final void onStateChanged(final boolean active, final String message) {
        Log.log(message);
        UiScheduler.post(new PlayerEventTask(this, message, active));
    }
    
    /**
     * When forceBackLightOn is set, the backlight is forced on regardless of the argument.
     * Otherwise it follows the argument only when the player has video. Without a backlight device
     * nothing happens.
     */
    void updateBacklight(final boolean on) {
        if (DeviceFactory.getBacklight() != null && AppProperties.forceBackLightOn) {
            DeviceFactory.getBacklight().setBacklight(true);
        }
        else if (DeviceFactory.getBacklight() != null && !super.noVideo) {
            DeviceFactory.getBacklight().setBacklight(on);
        }
    }
    
    @Override
	public final void startPlayback() {
        super.startPlayback();
        // Only the forced setting switches the backlight on at start.
        if (AppProperties.forceBackLightOn) {
            this.updateBacklight(true);
        }
    }
}
