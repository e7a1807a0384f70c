package unnamed;

/**
 * Dispatches an event to the owner's screen.
 */
final class DelayedDispatchTask implements Runnable
{
    private final int eventId;

    private final boolean notifyFlag;

    private final MediaPlayerView dispatcher;

    DelayedDispatchTask(
        final MediaPlayerView dispatcher,
        final int eventId,
        final boolean downMovement)
    {
        this.dispatcher = dispatcher;
        this.eventId = eventId;
        this.notifyFlag = downMovement;
    }

    public final void run()
    {
        final Listener screen;
        if ((screen = GameController.screenOf(dispatcher.owner)) != null) {
            screen.handleEvent(eventId, notifyFlag);
            dispatcher.owner.checkRefresh();
        }
    }
}
