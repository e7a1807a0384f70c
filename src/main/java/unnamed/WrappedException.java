package unnamed;

public final class WrappedException extends RuntimeException {
   private Throwable cause;

   public WrappedException(Throwable cause) {
      this.cause = cause;
      cause.printStackTrace();
   }

   public final String getMessage() {
      // Falls back to the cause's message, then to "unknown", so it never returns null.
      return super.getMessage() != null?super.getMessage():(this.cause != null && this.cause.getMessage() != null?this.cause.getMessage():"unknown");
   }
}
