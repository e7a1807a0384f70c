package unnamed;

final class LockedSource extends ChunkedInputStream2 {
	private final StreamLoader loader;

	public LockedSource(StreamLoader loader, StreamNode node) {
		super(node);
		this.loader = loader;
	}

	public final StreamNode peekChunk() throws StreamException {
		this.loader.fill();
		return super.peekChunk();
	}

	/* Loads the next stream node. */
	protected final StreamNode nextChunk(StreamNode chunk, boolean eof) throws StreamException {
		synchronized (chunk) {
			if (chunk.chunk != null) {
				return chunk.chunk;
			}
		}
		if (eof) {
			return null;
		}
		synchronized (loader) {
			synchronized (chunk) {
				if (chunk.chunk != null) {
					return chunk.chunk;
				}

				if (loader.state != 0) {
					return null;
				}

				chunk.chunk = loader.readChunk();

				return chunk.chunk;
			}
		}
	}
}
