package unnamed;

import java.io.InputStream;

public final class HttpStreamResult {
   public int statusCode;
   public InputStream stream;
   public String contentType;

   public HttpStreamResult(int statusCode, InputStream stream, String contentType) {
      this.statusCode = statusCode;
      this.stream = stream;
      this.contentType = contentType;
   }
}
