package unnamed;

/**
 * Callback that delivers a single Size result.
 */
public interface ResultListener {
   void onResult(Size size);
}
