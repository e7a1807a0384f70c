package unnamed;

public class EndTagToken extends ParseEvent {
   TagKind parent;
   String namespace;
   String name;

   public EndTagToken(int eventType, TagKind parent, String namespace, String name) {
      super(eventType, null);
      this.parent = parent;
      // A null namespace is stored as the empty string, so namespace is never null.
      this.namespace = namespace == null?"":namespace;
      this.name = name;
   }

   public final String getValue() {
      return this.name;
   }

   public String toString() {
      return new StringBuffer().append("EndTag </").append(this.name).append(">").toString();
   }
}
