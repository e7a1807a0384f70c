/*
 * Keeps reporting events in memory in a table of at most 128 rows. Each row holds six strings:
 * timestamp, level, group, event, action and message. The report helpers format their arguments
 * into one message and record it at level reporting through logEntry, while debug messages are
 * dropped. drain removes the oldest rows for a caller to forward. Once the table is full, new rows
 * are discarded until drain frees space.
 */
package unnamed;

/**
 * Primitive logging facility
 */
public class Log {

    /**
     * Count of filled rows at the front of entries; slots past it may still hold old rows.
     */
    private static int entryCount;
    private static String[][] entries;

    static {
        entryCount = 0;
        // This capacity must match the limit of 128 checked in logEntry.
        entries = new String[128][];
    }

    public static void reportMediaException(final String type,
                                            final Object o1, final Object o2) {

        // The message is o1 and o2 joined by a comma, and null objects appear as the text null.
        logEntry("reporting", "Media", type, "media.exception",
                new StringBuffer().append(o1).append(",").append(o2).toString());
    }

    public static void reportScreenChange(
            final String oldScr, final String newScr) {
        logEntry("reporting", "Framework", "framework",
                "framework.setScreen",
                new StringBuffer().append("oldScreen=").append(oldScr).
                        append(",newScreen=").append(newScr).toString());
    }

    public static void reportSoftKeyFired(
            final String screenName, final String commandName) {
        logEntry("reporting", "SoftKeys", "softKeys", "softkeys.onFired",
                new StringBuffer().append("screen=").append(screenName)
                        .append(",command=").append(commandName).toString());
    }

    public static void reportSmsSuccess(final String keyWord,
                                        final String shortCode, final String type) {
        logEntry("reporting", "SMS", type, "sms.success",
                        new StringBuffer().append("Keyword:").append(keyWord).append(
                                        " Number:").append(shortCode).toString());
    }

    public static void reportSmsFailure(final String keyWord,
                                       final String shortCode, final String type) {
        logEntry("reporting", "SMS", type, "sms.exception",
                        new StringBuffer().append("Keyword:").append(keyWord).append(
                                        " Number:").append(shortCode).toString());
    }

    /**
     * Reports a media state change.
     */
    public static void reportMediaState(
        final String mediaState)
    {
        logEntry("reporting", "Media", "stateChange", "media.state",
            mediaState);
    }


    /**
     * Reports a bitrate below the required one.
     */
    public static void reportLowBitrate(final int targetBitrateBps,
            final int currentBitrateBps)
    {
        logEntry("reporting", "Network", "lowBitrate", "net.bitrate",
                new StringBuffer().append("actual bitrate=")
                        .append(currentBitrateBps).append(" required=")
                        .append(targetBitrateBps).toString());
    }

    public static void reportMemory(final String msg, final long free,
            final long total, final long alloc)
    {
        // Byte counts are shifted right by 10 to give kibibytes. For example, free 2048 and total
        // 10240 give free=2,total=10,used=8. alloc is written unchanged.
        logEntry(
                "reporting",
                "Memory",
                msg,
                "memory",
                new StringBuffer().append("free=").append(free >> 10).append(
                                ",total=").append(total >> 10).append(",used=")
                        .append((total - free) >> 10).append(
                                ",max_alloc_rate=").append(alloc).toString());
    }

    /**
     * Records a reporting event.
     *
     * @return the time the event was recorded
     */
    public static final long log(final String group, final String event,
                                    final String action, final String value) {
        return logEntry("reporting", group, event, action, value);
    }

    /**
     * Records a debug message (debug entries are not kept).
     */
    public static void log(final String msg) {
        logEntry("debug", null, null, null, msg);
    }

    private static final synchronized long logEntry(
            final String level, final String group, final String event,
            final String action, Object o1)
    {
        long time = System.currentTimeMillis();
        // String.valueOf turns a null message into the text null instead of failing.
        final String msg = String.valueOf(o1);
        // Debug calls still return the current time, so both log overloads behave alike for
        // callers.
        if ("debug".equals(level)) {
            /* Debug entries are not recorded */
            return time;
        }

        // When the table is full, a new entry is dropped rather than overwriting an old one, and
        // its timestamp is still returned.
        if (entryCount < 128) {
            entries[entryCount++] =
                    new String[] { String.valueOf(time), level, group,
                            event, action, msg };
        }
        return time;
    }

    /**
     * Synchronized on the class, like logEntry, so no row can be added while the table is being
     * copied and shifted.
     */
    public static final synchronized String[][] drain(final int maxRecords) {
        final int max = Math.min(entryCount, maxRecords);
        final String[][] fwd = new String[max][];
        System.arraycopy(entries, 0, fwd, 0, max);
        // Moves the undrained rows to the front. For example, 10 entries drained with maxRecords 4
        // copies rows 4 to 9 into slots 0 to 5 and leaves the count at 6.
        System.arraycopy(entries, max, entries, 0, entryCount - max);
        entryCount -= max;
        return fwd;
    }
}
