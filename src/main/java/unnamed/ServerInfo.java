package unnamed;

public final class ServerInfo {
   public int id;
   public String path;
   public String name;
   public String description;
}
