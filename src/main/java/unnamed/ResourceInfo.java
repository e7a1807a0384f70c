package unnamed;

/**
 * Data holder with public fields and no checks.
 */
public final class ResourceInfo {
   public String name;
   public String url;
   public String path;
   public EdArrayHolder metadata;
   public AppState[] items;
}
