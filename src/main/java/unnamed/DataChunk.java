package unnamed;

/**
 * Holds a byte array together with a timestamp and an expiry, both longs.
 */
public final class DataChunk {
   public byte[] data;
   public long timestamp;
   public long expiry;

   public DataChunk(byte[] data, long timestamp, long expiry) {
      this.data = data;
      this.timestamp = timestamp;
      this.expiry = expiry;
   }
}
