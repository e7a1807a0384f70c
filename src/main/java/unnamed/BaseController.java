/*
 * Abstract base for controllers that gives every listener and key callback an empty default, so a
 * subclass overrides only the events it needs and must supply render. activate sets the active
 * flag and deactivate clears it; nothing here reads it.
 */
package unnamed;

public abstract class BaseController implements Listener, KeyHandler {
   /**
    * app is set once by the constructor; view is public and left null here for other code to
    * assign.
    */
   public MidletProperties app;
   public InputManager view;
   public boolean active = false;

   public BaseController(MidletProperties app) {
      this.app = app;
   }

   public void activate() {
      this.active = true;
   }

   public void onCreate() {
   }

   public void onDestroy() {
   }

   public void onUpdate() {
   }

   public void deactivate() {
      this.active = false;
   }

   public abstract void render();

   public void onMessage(Object message, Object data) {
   }

   public void onResult(Widget item, Object data) {
   }

   /**
    * Returns false unless a subclass overrides it.
    */
   public boolean onKey(int keyCode) {
      return false;
   }

   public void onTick() {
   }

   public void onPause() {
   }

   public void onResume() {
   }

   public void onStart() {
   }

   public void onStop() {
   }

   public void onEnter() {
   }

   public void onExit() {
   }

   public void onReset() {
   }

   public void onFocusChanged(int fromIndex, boolean axis) {
   }

   public void setVisible(boolean visible) {
   }

   public void onSuspend() {
   }

   public void onRestore() {
   }

   public void onRelease() {
   }

   public void onStarted() {
   }

   public void onEndOfMedia() {
   }

   public void onError() {
   }

   public void onBufferStart() {
   }

   public void onBufferEnd() {
   }

   public void onResumeFailed() {
   }

   public void onPaused() {
   }

   public void onMediaStarted() {
   }

   public void onUnknownEvent() {
   }

   public void handleEvent(int volume, boolean flag) {
   }
}
