package unnamed;

/**
 * An error reported by the server, with its error code.
 */
public class ServerException extends Exception {
   public int errorCode;

   public ServerException(int errorCode, String message) {
      super(message);
      this.errorCode = errorCode;
   }
}
