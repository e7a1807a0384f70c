package unnamed;

public final class PlaybackConfig {
  public int width;
  
  public String name;
  
  public int height;
  
  public int bitrate;
  
  public boolean enabled;
  
  public int left;
  
  public int top;
  
  public PlaybackConfig() {
  }
  
  public PlaybackConfig(int width, String name, int height, int bitrate, boolean enabled, int left, int top) {
    this.width = width;
    this.name = name;
    this.height = height;
    this.bitrate = bitrate;
    this.enabled = enabled;
    this.left = left;
    this.top = top;
  }
}
