package unnamed;

/**
 * One chunk of a buffered HTTP body: the bytes data[start..end) and the next chunk.
 */
final class StreamNode {
	byte[] data;
	int start;
	int end;
	StreamNode next;

	StreamNode(byte[] data, int start, int end) {
		this.data = data;
		this.start = start;
		this.end = end;
	}
}
