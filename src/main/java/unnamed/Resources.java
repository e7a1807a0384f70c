package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Watches free memory: when it falls under AppProperties.memoryThreshold the
 * registered caches are told to let go of what they hold.
 */
public final class Resources extends TimerTask {
    private static final Vector listeners = new Vector();
    private static Timer timer;
    private static long lastFree;
    private static long lastCheck;
    private static long maxAllocRate;

    private Resources() {
    }

    /**
     * Adds a cache to be refreshed when memory runs low.
     */
    public static void register(ValueListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    /**
     * Starts watching memory.
     */
    public static synchronized void startWatching() {
        // First check after 1 s, then one every second. A second call while watching does nothing.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new Resources(), 1000L, 1000L);
        }
    }

    /**
     * Stops watching memory.
     */
    public static synchronized void stopWatching() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the memory (bytes) that may still be used above the threshold.
     */
    public static long getMemoryBudget() {
        long budget = Runtime.getRuntime().freeMemory() - AppProperties.memoryThreshold;
        return budget > 0L ? budget : 0L;
    }

    public final void run() {
        Runtime rt = Runtime.getRuntime();
        long free = rt.freeMemory();
        long now = System.currentTimeMillis();
        // Skips the first tick, any rise in free memory, and a clock that did not move forward,
        // which would divide by zero.
        if (lastCheck > 0L && lastFree > free && now > lastCheck) {
            // Peak allocation in bytes per second: 2,000,000 bytes fewer after 500 ms gives
            // 4,000,000.
            maxAllocRate = Math.max(maxAllocRate, (lastFree - free) * 1000L / (now - lastCheck));
        }
        lastFree = free;
        lastCheck = now;
        if (free < AppProperties.memoryThreshold) {
            // Listeners are called from a copy so the lock is not held while refresh runs.
            Vector copy = new Vector();
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    copy.addElement(listeners.elementAt(i));
                }
            }
            for (int i = 0; i < copy.size(); i++) {
                ((ValueListener) copy.elementAt(i)).refresh();
            }
            System.gc();
            Log.reportMemory("lowMemory", rt.freeMemory(), rt.totalMemory(), maxAllocRate);
            // The next rate is measured from the level after collection.
            lastFree = rt.freeMemory();
        }
    }
}
