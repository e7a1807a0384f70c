/*
 * Public mutable record of channel ids, a user id, a start time and a duration.
 */
package unnamed;

public final class CacheItem {

	public String channelIds;
	public String userId;
	public int startTime;
	public int duration;
}
