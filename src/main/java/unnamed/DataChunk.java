package unnamed;

public final class DataChunk {
   public byte[] data;
   public long offset;
   public long length;

   public DataChunk(byte[] data, long offset, long length) {
      this.data = data;
      this.offset = offset;
      this.length = length;
   }
}
