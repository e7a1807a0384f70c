/*
 * state is 0 while input is open, 1 after end of stream and 2 after a failed read, whose exception
 * getError returns. Once nonzero, state never changes and input is dropped. previous tracks the
 * newest node so fill can link each chunk after it. next hands out a LockedSource while loading
 * can continue, or a plain ChunkListInputStream afterwards.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 *  Reads an input stream into a linked chain of {@link StreamNode}
 *  chunks and hands out {@link ChunkListInputStream} instances that
 *  read the stored data.
 * </p>
 * 
 */
public final class StreamLoader {

	int state;

	private InputStream input;

	private IOException error;

	private StreamNode current;
	
	private StreamNode previous;
	
	private WeakByteCache allocator;
	
	private int bufferSize;

	/**
	 * Buffers come from allocator when one is given, otherwise from fresh arrays.
	 */
	private StreamLoader(InputStream in, int partsize, WeakByteCache allocator) {
		this.input = in;
		this.bufferSize = 8096;
		this.state = 0;
		this.allocator = allocator;
		this.previous = null;
		this.current = null;
	}

	public StreamLoader(InputStream in, WeakByteCache allocator) {
		this(in, 8096, allocator);
	}

	/**
	 * The first call reads the first chunk inline before building a reader over the chain.
	 */
	public final synchronized ChunkListInputStream next() throws BudgetExceededException {
		if (this.current == null) {
			this.current = this.readChunk();
		}
		if (this.state == 0) {
			return new LockedSource(this, this.current);
		}
		return new ChunkListInputStream(this.current);
	}

	public final synchronized void fill() throws BudgetExceededException {
		if (this.current == null) {
			this.current = this.readChunk();
		}
		// Loops until end or error; each new chunk is linked after the tail while holding that
		// node's lock, and readChunk then makes it the new tail.
		while (this.state == 0) {
			StreamNode last = this.previous;
			synchronized (last) {
				last.next = this.readChunk();
			}
		}
	}

	public final synchronized IOException getError() {
		return this.error;
	}

	/**
	 * The first terminal state wins; later calls only clear input.
	 */
	private void setState(int newState) {
		if (this.state == 0) {
			this.state = newState;
		}
		this.input = null;
	}

	synchronized StreamNode readChunk() throws BudgetExceededException {
		if (this.state != 0) {
			return null;
		}
		int end = 0;
		byte[] buf;
		if (this.allocator != null) {
			buf = this.allocator.allocate(this.bufferSize);
		} else {
			buf = new byte[this.bufferSize];
		}
		int res = 0;
		try {
			// Fills the whole buffer unless the stream ends; a 10000-byte stream gives 8096 bytes,
			// then 1904 bytes with state 1, and a stream ending exactly at a boundary adds an
			// empty last chunk.
			while (end < buf.length && (res = this.input.read(buf, end, buf.length - end)) >= 0) {
				end += res;
			}
			if (res == -1) {
				this.setState(1);
			}
		} catch (IOException e) {
			// Bytes read before the failure are still returned in the node.
			this.error = e;
			this.setState(2);
		}
		return (this.previous = new StreamNode(buf, 0, end));
	}
	
}
