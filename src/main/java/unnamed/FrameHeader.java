/*
 * Copies seven bytes from buffer at offset into int fields; bytes 4 and 5 stay signed (-128 to
 * 127), the rest read 0 to 255.
 */
package unnamed;

final class FrameHeader
{
	int byte0, byte1, byte2, byte3, byte4, byte5, byte6;

	public FrameHeader(byte buffer[], int offset)
	{
        this.byte0 = buffer[offset] & 0xff;
        this.byte1 = buffer[offset + 1] & 0xff;
        this.byte2 = buffer[offset + 2] & 0xff;
        this.byte3 = buffer[offset + 3] & 0xff;
        this.byte4 = buffer[offset + 4];
        this.byte5 = buffer[offset + 5];
        this.byte6 = buffer[offset + 6] & 0xff;
	}
}
