/*
 * Groups a byte array with two integer dimensions, width and height.
 */
package unnamed;

public final class ByteSlice
{
	public byte[] data;
	public int width;
	public int height;
}
