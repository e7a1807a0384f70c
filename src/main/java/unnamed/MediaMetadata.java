package unnamed;

public final class MediaMetadata {
   public String title;
   public String description;
   public int width;
   public int height;
   public String url;
   public String mimeType;
   public String thumbnailUrl;
   public String language;
}
