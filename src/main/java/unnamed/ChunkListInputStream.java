/*
 * Presents a linked chain of StreamNode byte ranges as one InputStream, each node contributing
 * data[start..end). The cursor is currentChunk plus offset, an index into that node's data array
 * rather than a count from start, and reading past a node's end moves on through nextChunk, the
 * protected hook a subclass can override. byteAt, matchesAt, countAvailable and peekChunk inspect
 * bytes ahead of the cursor without consuming them, and getMarkedChunks returns the bytes between
 * the mark and the cursor as a chain sharing the same arrays.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Reads a chain of {@link StreamNode} chunks, with mark and reset; LockedSource loads the next chunk as it is needed. */
public class ChunkListInputStream extends InputStream
{
	private StreamNode currentChunk;
	private int offset;
	private StreamNode markChunk;
	private int markOffset;

	public ChunkListInputStream(StreamNode first) {
		setCurrentChunk(first);
		markChunk = null;
		markOffset = -1;
	}

	public int read() throws BudgetExceededException {
		if (currentChunk != null) {
			if (offset < currentChunk.end) {
				byte[] data = currentChunk.data;
				int tmp = offset;
				offset = tmp + 1;
				// Masks to 0..255 so a byte value of -1 is not mistaken for end of stream.
				return 255 & data[tmp];
			} else {
				// Empty nodes (start equal to end) are passed over by repeated recursion until a
				// byte or the end of the chain is found.
				advanceChunk();
				return read();
			}
		} else {
			return -1;
		}
	}

	public int available() throws BudgetExceededException {
		int size = 0;
		StreamNode node2;
		StreamNode node;
		if ((node = currentChunk) != null) {
			size += node.end - offset;
			node2 = node;
			// Passes true for loadedOnly, while the other walks pass false; for example offset 4
			// in a 0..10 node followed by a 2..8 node gives 6 + 6 = 12.
			node = nextChunk(node2, true);
		}
		while (node != null) {
			node2 = node;
			size += node.end - node2.start;
			node = nextChunk(node2, true);
		}
		return size;
	}

	public void close() {
		currentChunk = null;
	}

	public boolean markSupported() {
		return true;
	}

	public void mark(int readLimit) {
		markChunk = currentChunk;
		markOffset = offset;
	}

	public void reset() throws IOException {
		if (markChunk != null) {
			currentChunk = markChunk;
			offset = markOffset;
		} else {
			throw new IOException("no mark");
		}
	}

	public int read(byte[] buffer, int offset2, int length) throws BudgetExceededException {
		int b0 = offset2;
		int offset3 = offset2;
		while (currentChunk != null && length > 0) {
			if (offset >= currentChunk.end) {
				advanceChunk();
			} else {
				int len = currentChunk.end - offset;
				int lenx = Math.min(len, length);
				System.arraycopy(currentChunk.data, offset, buffer, offset3, lenx);
				offset3 += lenx;
				length -= lenx;
				offset += lenx;
			}
		}
		int x = offset3 - b0;
		// Returns -1 only when nothing was copied and the chain is exhausted; a zero length
		// returns 0 while data remains.
		if (x == 0 && currentChunk == null) {
			x = -1;
		}
		return x;
	}

	public long skip(long n) throws BudgetExceededException {
		long orig = n;
		while (n > 0L && currentChunk != null) {
			int l2;
			if ((l2 = currentChunk.end - offset) > 0) {
				long l1;
				n -= l1 = Math.min(l2, n);
				offset = (int)(offset + l1);
			} else {
				advanceChunk();
			}
		}
		return orig - n;
	}

	public StreamNode peekChunk() throws BudgetExceededException {
		if (currentChunk == null) {
			return null;
		}
		if (offset >= currentChunk.end) {
			advanceChunk();
			return peekChunk();
		}
		if (offset == currentChunk.start) {
			return currentChunk;
		}
		// A partly read node is returned as a new node over the same array from offset, linked to
		// the same successor, so the unread bytes are seen without copying.
		StreamNode s2 = new StreamNode(currentChunk.data, offset, currentChunk.end);
		s2.next = currentChunk.next;
		return s2;
	}

	public final StreamNode getMarkedChunks() {
		if (markChunk == null) {
			return null;
		} else if (markChunk == currentChunk) {
			StreamNode nw = new StreamNode(markChunk.data, markOffset, offset);
			return nw;
		} else if (currentChunk != null) {
			StreamNode node;
			StreamNode last = node = new StreamNode(markChunk.data, markOffset, markChunk.end);
			StreamNode node3 = markChunk;
			node3 = node3.next;
			while (node3 != currentChunk) {
				StreamNode node2 = new StreamNode(node3.data, node3.start, node3.end);
				last.next = node2;
				last = node2;
				node3 = node3.next;
			}
			if (offset > currentChunk.start) {
				StreamNode node2 = new StreamNode(currentChunk.data, currentChunk.start, offset);
				last.next = node2;
			}
			return node;
		} else {
			StreamNode result;
			if (markChunk.start == markOffset) {
				return markChunk;
			} else {
				result = new StreamNode(markChunk.data, markOffset, markChunk.end);
				result.next = markChunk.next;
				return result;
			}
		}
	}

	public final byte byteAt(int index) throws BudgetExceededException {
		StreamNode lastChunk = currentChunk;
		int actualPos;
		if ((actualPos = index + offset) < lastChunk.end) {
			return lastChunk.data[actualPos];
		}
		// Turns index into a count from the start of the following node: offset 8 in a node ending
		// at 10 with index 5 leaves 3, read at start + 3 of the next node.
		index -= lastChunk.end - offset;
		StreamNode chunk = nextChunk(lastChunk, false);
		while (chunk != null && (actualPos = chunk.start + index) >= chunk.end) {
			index -= chunk.end - chunk.start;
			chunk = nextChunk(chunk, false);
		}
		if (chunk != null) {
			return chunk.data[actualPos];
		}
		throw new IllegalArgumentException(new StringBuffer().append("attempt to read past end by ").append(index).append(" bytes in byteAt").toString());
	}

	public final boolean matchesAt(int index, byte[] arr, int i) throws BudgetExceededException {
		StreamNode node = currentChunk;
		int offset2 = 0;
		int offset3 = index + offset;
		while (node != null && i > 0) {
			while (node != null && offset3 >= node.end) {
				int prevEnd = node.end;
				node = nextChunk(node, false);
				offset3 -= prevEnd;
				if (node != null) {
					offset3 += node.start;
				}
			}
			if (node != null) {
				int j;
				int max = Math.min(i, j = node.end - offset3);
				int idx = 0;
				while (idx < max) {
					if (arr[offset2 + idx] != node.data[offset3 + idx]) {
						return false;
					}
					++idx;
				}
				i -= max;
				offset2 += max;
				offset3 += max;
			}
		}
		return i == 0;
	}

	public final int countAvailable(int maxCount, boolean skipChecks) throws BudgetExceededException {
		int count = 0;
		StreamNode n;
		if ((n = currentChunk) != null) {
			count += n.end - offset;
			n = nextChunk(n, false);
		}
		// Whole nodes are added, so the result can exceed maxCount; 3 bytes left plus a 10-byte
		// node with maxCount 5 gives 13.
		while (n != null && count < maxCount) {
			count += n.end - n.start;
			n = nextChunk(n, false);
		}
		return count;
	}

	private void setCurrentChunk(StreamNode chunk) {
		currentChunk = chunk;
		if (currentChunk != null) {
			offset = currentChunk.start;
		}
	}

	private void advanceChunk() throws BudgetExceededException {
		setCurrentChunk(nextChunk(currentChunk, false));
	}

	protected StreamNode nextChunk(StreamNode chunk, boolean loadedOnly) throws BudgetExceededException {
		return chunk.next;
	}
}
