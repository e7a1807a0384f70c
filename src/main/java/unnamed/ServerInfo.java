package unnamed;

public final class ServerInfo {
   public int code;
   public String version;
   public String title;
   public String token;
}
