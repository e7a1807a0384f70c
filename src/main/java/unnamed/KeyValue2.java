package unnamed;

public final class KeyValue2 {
   public String key;
   public String value;
}
