package unnamed;

/**
 * Walks a channel's programs (sorted by start time) across a time range, item by item and gap by gap.
 */
public final class ItemCursor {

	public int position;
	public int limit;
	public int index;
	public MediaMetadata[] items;

	public ItemCursor(MediaMetadata[] items, int start, int end) {
		this.items = items;
		position = start;
		limit = end;
		skipEnded();
	}

	/**
	 * Returns the program that covers the position and moves the position to its end; or returns
	 * null and moves the position to the next program's start (or to the limit).
	 */
	public final MediaMetadata current() {
		skipEnded();
		if (index < items.length && items[index].width <= position) {
			MediaMetadata item = items[index++];
			position = item.width + item.height;
			return item;
		}
		position = (index < items.length) ? Math.min(items[index].width, limit) : limit;
		return null;
	}

	/** Moves the index past the programs that end at or before the position. */
	private void skipEnded() {
		while (index < items.length && items[index].width + items[index].height <= position) {
			index++;
		}
	}
}
