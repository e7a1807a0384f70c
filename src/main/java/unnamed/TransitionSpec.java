/*
 * Plain holder of a content id, song and station info, and two artwork slices.
 */
package unnamed;

public final class TransitionSpec {
   public String contentId;
   public ServerConfig songInfo;
   public StationInfo stationInfo;
   public ByteSlice stationArt;
   public ByteSlice albumArt;
}
