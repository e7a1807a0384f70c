package unnamed;

public final class TransitionSpec {
   public String contentId;
   public ServerConfig songInfo;
   public LabelHolder2 stationInfo;
   public ByteSlice stationArt;
   public ByteSlice albumArt;
}
