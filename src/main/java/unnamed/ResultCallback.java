package unnamed;

/**
 * Observer of an EventRegistry entry.
 */
public interface ResultCallback {
   void onResult(Object key);
}
