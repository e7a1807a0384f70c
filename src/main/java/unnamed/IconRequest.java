package unnamed;

/** An iconRequest: the icon ids asked for, comma-separated, and the user. */
public final class IconRequest {
   public String iconIdList;
   public String userId;
}
