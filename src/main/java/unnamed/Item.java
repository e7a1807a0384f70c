package unnamed;

public final class Item {
   public String name;
   public String value;
   public int index;
   public int count;
}
