package unnamed;

/**
 * Runnable wrapper that calls VideoPlayer.showVideoFor on the given player.
 */
final class ControllerTask implements Runnable {
   private final VideoPlayer owner;

   ControllerTask(VideoPlayer owner) {
      this.owner = owner;
   }

   public final void run() {
      VideoPlayer.showVideoFor(this.owner);
   }
}
