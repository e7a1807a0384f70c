/*
 * Holds the values for a playback request: sequence number, user, channel, media time, and whether
 * to include art at a given width and height. The no-argument constructor leaves every int at 0,
 * includeArt false and userId null.
 */
package unnamed;

public final class PlaybackConfig {
  public int sequenceNumber;
  
  public String userId;
  
  public int channelId;
  
  public int mediaTime;
  
  public boolean includeArt;
  
  public int artWidth;
  
  public int artHeight;
  
  public PlaybackConfig() {
  }
  
  public PlaybackConfig(int sequenceNumber, String userId, int channelId, int mediaTime, boolean includeArt, int artWidth, int artHeight) {
    this.sequenceNumber = sequenceNumber;
    this.userId = userId;
    this.channelId = channelId;
    this.mediaTime = mediaTime;
    this.includeArt = includeArt;
    this.artWidth = artWidth;
    this.artHeight = artHeight;
  }
}
