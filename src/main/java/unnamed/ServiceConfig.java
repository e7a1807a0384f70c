package unnamed;

public final class ServiceConfig {
   public String segmentId;
   public boolean finalSegment;
   public int duration;
   public int absoluteStartTime;
   public String contentId;
   public MediaInfo[] elements;
}
