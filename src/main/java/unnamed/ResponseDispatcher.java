package unnamed;

import java.util.Vector;

/**
 * The interaction schedule of one channel: the elements the server sent and
 * the request for the next part of the schedule.
 */
public final class ResponseDispatcher {
    /** No new schedule request before this time (ms). */
    long deadlineMillis;

    /** Schedule elements (Interaction) received so far. */
    Vector items = new Vector();

    /** Time (ms) up to which the schedule is known. */
    long scheduleEnd;

    final DelayedEventQueue clock;

    private final int channel;

    ResponseDispatcher(DelayedEventQueue clock, int channel) {
        this.clock = clock;
        this.channel = channel;
    }

    /**
     * Notes a look-up at the given time and asks for more of the schedule
     * when the known part is about to run out.
     */
    final void touch(long time) {
        // Asks only when past deadlineMillis and less than 60 s of schedule is left.
        if (time >= this.deadlineMillis && time + 60000L >= this.scheduleEnd) {
            // Asks for 5 minutes from the later of now and the known end, then blocks repeats for
            // 15 s. Time 1,000,000 and scheduleEnd 1,030,000 ask for 1,030,000 to 1,330,000, with
            // no new request before 1,045,000.
            long start = Math.max(time, this.scheduleEnd);
            this.deadlineMillis = start + 15000L;
            this.clock.owner.sendInteractionScheduleRequest(String.valueOf(this.channel), start, start + 300000L, this,
                    new Long(System.currentTimeMillis()));
        }
    }

    /**
     * Returns the element of the schedule running at the given time, if any: a banner ad
     * for source 1 (DelayedEventQueue.getEntry), else a call to action.
     */
    final Interaction fetch(int eventType, long time, long hitTime, int source) {
        // The first element in list order whose span holds time wins; the start is inclusive and
        // the end exclusive.
        for (int i = 0; i < this.items.size(); i++) {
            Interaction e = (Interaction) this.items.elementAt(i);
            if (DelayedEventQueue.selectValue(0, e) <= time && time < DelayedEventQueue.selectValue(1, e)
                    && (e instanceof FeatureBannerAd) == (source == 1)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Drops the elements whose time (start for mode 0, end for mode 1) is before target.
     */
    final void update(int mode, long target) {
        // Walks backwards so removing an element does not skip the next one.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (DelayedEventQueue.selectValue(mode, (Interaction) this.items.elementAt(i)) < target) {
                this.items.removeElementAt(i);
            }
        }
    }
}
