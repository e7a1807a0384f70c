/*
 * Plain mutable holder for track tags: artist, album, title, file format and bit rate.
 */
package unnamed;

public final class ServerConfig {
   public String artist;
   public String album;
   public String title;
   public String fileFormat;
   public String bitRate;
}
