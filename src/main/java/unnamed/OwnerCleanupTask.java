/*
 * Runnable that disposes the owner's current screen when run, so owner.screen must be set by then.
 */
package unnamed;

/**
 * Disposes of the owner's screen
 */
final class OwnerCleanupTask implements Runnable
{
    private final GameMidlet owner;
    
    OwnerCleanupTask(final GameMidlet owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.screen.dispose();
    }
}
