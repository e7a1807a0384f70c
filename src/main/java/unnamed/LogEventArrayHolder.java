/*
 * Holder for a ClientLogEvent array, optionally set at construction.
 */
package unnamed;

public final class LogEventArrayHolder {
	public ClientLogEvent[] items;

	public LogEventArrayHolder() {
	}

	public LogEventArrayHolder(ClientLogEvent[] eventList) {
		this.items = eventList;
	}
}
