package unnamed;

public final class ByteSlice
{
	public byte[] data;
	public int offset;
	public int length;
}
