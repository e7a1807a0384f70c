package unnamed;

/**
 * Receives the media player's events (the current screen of GameController).
 */
public interface Listener {
   void onStarted();

   void onEndOfMedia();

   void onError();

   void onBufferStart();

   void onBufferEnd();

   void onResumeFailed();

   void onPaused();

   void onMediaStarted();

   void onUnknownEvent();

   void handleEvent(int volume, boolean flag);
}
