package unnamed;

final class TimeoutTask implements Runnable {
   private final int action;
   private final Channel target;
   private final StreamingPlayer owner;

   TimeoutTask(StreamingPlayer owner, int action, Channel target) {
      this.owner = owner;
      this.action = action;
      this.target = target;
   }

   public final void run() {
      switch(this.action) {
      // Track info is requested only if the target is still the selected channel.
      case 0:
         if(this.target == null) {
            return;
         }

         if(this.owner.selectedChannel != this.target) {
            return;
         }

         this.owner.requestTrackInfo(this.target);
         return;
      case 1:
         long elapsed;
         // Errors only when the target still plays, an active time exists, no break is triggered
         // and more than 45 s have passed.
         if(this.target == StreamingPlayer.playingChannelOf(this.owner) && this.owner.lastActiveTime != -1L && !this.owner.isBreakTriggered() && (elapsed = System.currentTimeMillis() - this.owner.lastActiveTime) > 45000L) {
            this.owner.showError();
         }
         break;
      default:
         break;
      }

   }
}
