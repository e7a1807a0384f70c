/*
 * Plain mutable record describing one media item: titles, width and height, URL, MIME type, codec
 * and language.
 */
package unnamed;

public final class MediaMetadata {
   public String title;
   public String subtitle;
   public int width;
   public int height;
   public String url;
   public String mimeType;
   public String codec;
   public String language;
}
