package unnamed;

public class EndTagToken extends ParseEvent {
   TagKind tagType;
   String text2;
   String name;

   public EndTagToken(int eventType, TagKind tagType, String text, String name) {
      super(eventType, null);
      this.tagType = tagType;
      this.text2 = text == null?"":text;
      this.name = name;
   }

   public final String getValue() {
      return this.name;
   }

   public String toString() {
      return new StringBuffer().append("EndTag </").append(this.name).append(">").toString();
   }
}
