package unnamed;

public final class ServiceConfig {
   public String name;
   public boolean enabled;
   public int port;
   public int timeout;
   public String host;
   public MediaInfo[] entries;
}
