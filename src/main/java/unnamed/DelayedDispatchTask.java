/*
 * Runnable that, when run, passes its stored volume and notify flag to the screen found for the
 * dispatcher's owner, then asks the owner to check for a refresh.
 */
package unnamed;

/**
 * Dispatches an event to the owner's screen.
 */
final class DelayedDispatchTask implements Runnable
{
    private final int volume;

    private final boolean notifyFlag;

    private final MediaPlayerView dispatcher;

    DelayedDispatchTask(
        final MediaPlayerView dispatcher,
        final int volume,
        final boolean notifyFlag)
    {
        this.dispatcher = dispatcher;
        this.volume = volume;
        this.notifyFlag = notifyFlag;
    }

    public final void run()
    {
        final Listener screen;
        // If no screen is found for the owner, the task does nothing and checkRefresh is skipped
        // too.
        if ((screen = GameController.screenOf(dispatcher.owner)) != null) {
            screen.handleEvent(volume, notifyFlag);
            dispatcher.owner.checkRefresh();
        }
    }
}
