package unnamed;

/**
 * Shows the no-signal state if nothing is playing once the retry deadline
 * has passed and not changed.
 */
final class RetryTask implements Runnable
{
    private final StreamingPlayer target;

    private long deadline;

    RetryTask(final StreamingPlayer target)
    {
        this.target = target;
        // The deadline is captured now. If the target's deadline changes before run, the task does
        // nothing.
        deadline = this.target.retryDeadline;
    }

    public final void run()
    {
        synchronized (this) {
            final long now = System.currentTimeMillis();
            // Comparing the difference with zero stays correct even if the millisecond values wrap
            // around.
            if (now - target.retryDeadline >= 0 &&
                target.getPlayingChannel() == null &&
                target.retryDeadline == deadline) 
            {
                target.showNoSignal();
            }
        }
    }
}
