/*
 * A timed interaction that adds channel IDs and an array of offers to the inherited timing fields.
 * It writes itself as one XML element: the timing fields and channel IDs become attributes, and
 * each offer becomes an "offer" child element. Reading goes the other way through the parser's
 * timed-item routine, which fills this object in place.
 */
package unnamed;

import java.io.IOException;

public class MediaSlot extends Interaction {
   public IconEntry[] offers;
   private static Class classCache;

   public MediaSlot() {
   }

   /**
    * Every timing field starts at zero, so a slot built here has no duration or start offset until
    * the parser or a caller sets them.
    */
   public MediaSlot(String channelIds, IconEntry[] offers) {
      this.duration = 0;
      this.startTime = 0;
      this.mediaBasedStartTime = 0;
      this.clipId = 0;
      this.channelIds = channelIds;
      this.offers = offers;
   }

   final void writeXml(XmlResponseWriter writer, String tagName, Class type) throws IOException {
      // MediaSlot.class is cached lazily and then compared by identity with the requested type.
      Class selfClass = classCache;
      if (selfClass == null) {
         selfClass = classCache = MediaSlot.class;
      }

      // a subclass instance carries its concrete type as an attribute
      boolean typed = type != selfClass;

      writer.writeOpenTag(tagName);
      // The attribute writers take the value first and the name second, so this emits xsi:type
      // with the fixed value callToActionType.
      if (typed) {
         writer.writeAttribute("callToActionType", "xsi:type");
      }

      writer.writeIntAttribute(this.duration, "duration");
      writer.writeIntAttribute(this.startTime, "startTime");
      writer.writeIntAttribute(this.mediaBasedStartTime, "mediaBasedStartTime");
      writer.writeIntAttribute(this.clipId, "clipId");
      writer.writeAttribute(this.channelIds, "channelIds");
      // Closing the start tag must follow every attribute and come before the offer children.
      writer.closeStartTag();
      writer.writeElements(this.offers, "offer");
      writer.writeEndTag(tagName);
   }

   public final void readFrom(MobitalkResponseParser parser) throws IOException {
      parser.parseTimedItem(this);
   }
}
