/*
 * Serves two roles: as a Runnable it performs one step of a ReportCallback chosen by kind, and as
 * a Job its transform fetches a URL through ReportCallback.fetchStream with the channel and budget
 * it holds. The first constructor leaves channel and budget null; the second sets kind 0, which
 * matches no case in run, so an instance built as a job does nothing when run.
 */
package unnamed;

/** A timed step of the segment player (kind 1 advance, 2 fetch next, 4 end), or the download job of one segment element. */
final class SegmentStep implements Runnable, Job {
    private final ReportCallback player;
    private final int kind;
    private final ConnectionFactory channel;
    private final WeakByteCache budget;

    SegmentStep(ReportCallback player, int kind) {
        this.player = player;
        this.kind = kind;
        this.channel = null;
        this.budget = null;
    }

    SegmentStep(ReportCallback player, ConnectionFactory channel, WeakByteCache budget) {
        this.player = player;
        this.kind = 0;
        this.channel = channel;
        this.budget = budget;
    }

    public final void run() {
        switch (kind) {
        case 1:
            ReportCallback.advance(player);
            break;
        case 2:
            // Fetch state 3 skips the fetch; any other state calls fetchNext.
            if (ReportCallback.fetchStateOf(player) != 3)
                player.fetchNext();
            break;
        case 4:
            ReportCallback.end(player);
            break;
        }
    }

    public final Object transform(Object url) throws Exception {
        // The argument must be a String URL, or the cast throws.
        return ReportCallback.fetchStream(channel, budget, (String) url);
    }
}
