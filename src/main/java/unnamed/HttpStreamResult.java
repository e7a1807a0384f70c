package unnamed;

import java.io.InputStream;

public final class HttpStreamResult {
   public int streamType;
   public InputStream stream;
   public String contentType;

   public HttpStreamResult(int statusCode, InputStream stream, String contentType) {
      this.streamType = statusCode;
      this.stream = stream;
      this.contentType = contentType;
   }
}
