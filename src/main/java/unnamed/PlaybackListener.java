/*
 * Callbacks that report a request's result: a position on success, or an exception on failure.
 */
package unnamed;

public interface PlaybackListener {
   void onSuccess(GuideManager manager, int requestType, int position, Object context);

   void onError(GuideManager manager, int requestType, Exception error, Object context);
}
