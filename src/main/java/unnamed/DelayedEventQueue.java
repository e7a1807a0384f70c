/*
 * Finds the ResponseDispatcher for a channel in a Hashtable, creating one the first time a channel
 * is asked for, and passes fetch and update calls on to it. When useOffset is set and the event
 * type or mode is 0, the timestamp is shifted by offset and span first. getEntry reads channel 0
 * of slots.
 */
package unnamed;

import java.util.Hashtable;

public final class DelayedEventQueue {
	/** dispatchers keyed by channel */
	public Hashtable slots = new Hashtable();

	/** entries keyed by id */
	public Hashtable pendingSlots = new Hashtable();

	/** the queue that sends the schedule requests */
	final RequestQueue owner;

	public long offset = 0L;
	public long span = 0L;
	public boolean useOffset = false;

	public DelayedEventQueue(RequestQueue owner) {
		this.owner = owner;
	}

	public final FeatureBannerAd getEntry(long timestamp) {
		return (FeatureBannerAd)this.fetch(this.slots, 0, 1, 0, timestamp, false);
	}

	public final void removeEntry(int id) {
		Integer key = new Integer(id);
		this.pendingSlots.remove(key);
	}

	/**
	 * An event type of 0 with useOffset set shifts the times. Any other case uses timestamp for
	 * both the lookup time and the hit time.
	 */
	public Interaction fetch(Hashtable table, int channel, int source, int eventType, long timestamp, boolean applyOffset) {
		ResponseDispatcher dispatcher;
		long effectiveTimestamp;
		long hitTime;

		if(this.useOffset && eventType == 0) {
			if(applyOffset) {
				effectiveTimestamp = timestamp + this.offset;
				hitTime = timestamp + this.span;
			} else {
				// Without applyOffset, both times land on the midpoint. For example, offset 100
				// and span 300 give timestamp + 200.
				hitTime = effectiveTimestamp = timestamp + (this.offset + this.span) / 2L;
			}
		} else {
			hitTime = effectiveTimestamp = timestamp;
		}

		Integer key = new Integer(channel);
		dispatcher = (ResponseDispatcher)table.get(key);

		// On the first request for a channel, a dispatcher is created, its hit time is recorded
		// and null is returned, so that call never yields an entry.
		if(dispatcher == null) {
			ResponseDispatcher newDispatcher = new ResponseDispatcher(this, channel);
			table.put(key, newDispatcher);
			newDispatcher.touch(hitTime);
			return null;
		}

		dispatcher.touch(hitTime);
		return dispatcher.fetch(eventType, effectiveTimestamp, hitTime, source);
	}

	/**
	 * Only mode 0 is shifted, by offset alone. A slot with no dispatcher is ignored.
	 */
	public void update(int mode, long deadline, Hashtable slots, int slot) {
		long target;
		if(this.useOffset && mode == 0) {
			target = deadline + this.offset;
		} else {
			target = deadline; 
		}

		ResponseDispatcher dispatcher = (ResponseDispatcher)slots.get(new Integer(slot));
		if(dispatcher != null) {
			dispatcher.update(mode, target);
		}
	}

	/**
	 * Field 1 gives the end time (start + duration) and field 0 the start time, both times 1000.
	 * For example, start 5 and duration 2 give 7000. Other fields give 0.
	 */
	static long selectValue(int field, Interaction entry) {
		switch(field) {
			case 1:
				return (entry.startTime + entry.duration) * 1000L;
			case 0:
				return entry.startTime * 1000L;
			default:
				return 0L;
		}
	}
}
