/*
 * Runnable that hands one player event, given by name, to the listener found for the player's
 * owner. It also sets the backlight to match: on for "STARTED", and off for "END_OF_MEDIA",
 * "ERROR", "RESUME_FAILED" and unrecognized events.
 */
package unnamed;

final class PlayerEventTask implements Runnable
{
    private final MediaPlayerView player;
    private final String event;
    private final boolean active;

    PlayerEventTask(MediaPlayerView player, String event, boolean active)
    {
        this.player = player;
        this.event = event;
        this.active = active;
    }

    public final void run()
    {
        // Forward the player event to the owner's listener, if there is one
        Listener screen = GameController.screenOf(player.owner);
        // With no listener nothing happens, and the backlight is not changed either.
        if(screen == null)
            return;
        if("STARTED".equals(event))
        {
            player.updateBacklight(true);
            screen.onStarted();
        } else
        if("END_OF_MEDIA".equals(event))
        {
            player.updateBacklight(false);
            screen.onEndOfMedia();
        } else
        if("ERROR".equals(event))
        {
            player.updateBacklight(false);
            screen.onError();
        } else
        if("BUFFERING_STARTED".equals(event))
        {
            // Buffering, pause and "MEDIA STARTED" events leave the backlight as it is.
            screen.onBufferStart();
        } else
        if("BUFFERING_ENDED".equals(event))
        {
            screen.onBufferEnd();
        } else
        if("RESUME_FAILED".equals(event))
        {
            player.updateBacklight(false);
            screen.onResumeFailed();
        } else
        if("PAUSED".equals(event))
        {
            screen.onPaused();
        } else
        if("MEDIA STARTED".equals(event))
        {
            screen.onMediaStarted();
        } else
        if(!active)
        {
            // An unrecognized event, null included, is reported only when active is false;
            // otherwise it is dropped.
            player.updateBacklight(false);
            screen.onUnknownEvent();
        }
    }
}
