package unnamed;

public final class ServerConfig {
   public String host;
   public String path;
   public String name;
   public String region;
   public String locale;
}
