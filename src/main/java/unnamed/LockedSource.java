/*
 * Chunk input stream that fills its StreamLoader before each peek and links new chunks on demand.
 */
package unnamed;

final class LockedSource extends ChunkListInputStream {
	private final StreamLoader loader;

	public LockedSource(StreamLoader loader, StreamNode node) {
		super(node);
		this.loader = loader;
	}

	public final StreamNode peekChunk() throws BudgetExceededException {
		this.loader.fill();
		return super.peekChunk();
	}

	/* Loads the next stream node. */
	protected final StreamNode nextChunk(StreamNode chunk, boolean loadedOnly) throws BudgetExceededException {
		synchronized (chunk) {
			if (chunk.next != null) {
				return chunk.next;
			}
		}
		if (loadedOnly) {
			return null;
		}
		// Locks loader before chunk and checks next again, since another thread may have linked it
		// in the gap; returns null once loader.state is nonzero.
		synchronized (loader) {
			synchronized (chunk) {
				if (chunk.next != null) {
					return chunk.next;
				}

				if (loader.state != 0) {
					return null;
				}

				chunk.next = loader.readChunk();

				return chunk.next;
			}
		}
	}
}
