package unnamed;

/**
 * Listener of the upgrade service request.
 */
public interface Callback {
   void handleResult(MediaFlags flags);

   void invoke();
}
