package unnamed;

/**
 * Picks the stream URL of a channel for the network's bit rate, and steps down to the next lower
 * bit rate when the stream, downshift_startTime ms or more after it was started, stalls for
 * downshift_bufferTime ms or more.
 */
final class StreamResolver {
    /**
     * Shared static state: only one stream, of one player, is followed at a time.
     */
    private static StreamingPlayer player;
    private static Channel channel;
    private static int bitRate;
    private static boolean started;
    private static long startedAt;
    /**
     * -1 means no stall is being timed.
     */
    private static long pausedAt = -1L;

    /**
     * Returns the URL of the channel's best stream not above the network bit rate (the lowest if
     * none is), or null while the channel's URLs are not loaded.
     */
    static String resolve(StreamingPlayer owner, InputManager screen, Channel target, int network) {
        // A network rate of 0 or less means no limit, so the highest rate wins.
        Summary best = pick(target, network > 0 ? network : Integer.MAX_VALUE);
        if (best == null) {
            return null;
        }
        player = owner;
        channel = target;
        bitRate = best.bitRate;
        // Stalls count only after onPlaybackStarted, and only downshiftStartTime ms after
        // startedAt.
        started = false;
        startedAt = System.currentTimeMillis();
        return best.url;
    }

    private static Summary pick(Channel target, int limit) {
        Summary[] urls;
        if (target == null || (urls = target.contentUrls) == null) {
            return null;
        }
        Summary best = null;
        Summary lowest = null;
        for (int i = 0; i < urls.length; i++) {
            Summary url = urls[i];
            if (url == null || url.url == null) {
                continue;
            }
            // Best is the highest rate not above limit. Lowest is the fallback when all are above
            // it. E.g. rates 300 and 800 with limit 500 give 300; limit 200 also gives 300.
            if (url.bitRate <= limit && (best == null || url.bitRate > best.bitRate)) {
                best = url;
            }
            if (lowest == null || url.bitRate < lowest.bitRate) {
                lowest = url;
            }
        }
        return best != null ? best : lowest;
    }

    /** Appends the query to the URL after '?' or '&'; an empty query leaves it as it is. */
    static String appendQuery(String url, String query) {
        if (query == null || query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? '&' : '?') + query;
    }

    static void onStop() {
        channel = null;
        started = false;
        pausedAt = -1L;
    }

    static void onPlaybackStarted() {
        started = true;
        pausedAt = -1L;
    }

    static void notifyPaused() {
        // Stalls within downshiftStartTime ms of a (re)start are never timed.
        if (started && System.currentTimeMillis() - startedAt >= AppConfig.downshiftStartTime) {
            pausedAt = System.currentTimeMillis();
        }
    }

    /** After a long stall, restarts the stream at the next lower bit rate if the channel has one. */
    static void notifyResumed() {
        if (pausedAt == -1L || channel == null) {
            return;
        }
        long stalled = System.currentTimeMillis() - pausedAt;
        // Cleared first, so one stall leads to at most one step down.
        pausedAt = -1L;
        // bitRate - 1 asks for a rate strictly below. pick falls back to the lowest, hence the
        // check lower.bitRate < bitRate.
        Summary lower = pick(channel, bitRate - 1);
        if (stalled >= AppConfig.downshiftBufferTime && lower != null && lower.bitRate < bitRate) {
            Log.reportLowBitrate(bitRate, lower.bitRate);
            bitRate = lower.bitRate;
            // The new stream waits downshiftStartTime again before its stalls count.
            started = false;
            startedAt = System.currentTimeMillis();
            player.restartStream(channel.getName(), bitRate, lower.url);
        }
    }
}
