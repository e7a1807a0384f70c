package unnamed;

import java.io.InputStream;

/** What VideoPlayer creates its next Player from: a stream of the given content type, or (type SRC_URL) the locator held in contentType. */
public final class HttpStreamResult {
   public int streamType;
   public InputStream stream;
   public String contentType;

   /**
    * Arguments are stored as given; a null stream is not rejected here.
    */
   public HttpStreamResult(int streamType, InputStream stream, String contentType) {
      this.streamType = streamType;
      this.stream = stream;
      this.contentType = contentType;
   }
}
