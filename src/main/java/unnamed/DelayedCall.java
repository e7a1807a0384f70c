/*
 * Delivers a message and data to a BaseController's onMessage after a delay through UiScheduler,
 * and re-posts itself every repeatInterval when that is positive. Once the cancelled flag is set,
 * later runs do nothing.
 */
package unnamed;

final class DelayedCall implements Runnable {
   private BaseController target;
   private Object message;
   private Object data;
   private long delay;
   private long repeatInterval;
   boolean cancelled;

   public DelayedCall(BaseController target, Object message, Object data, long delay, long repeatInterval) {
      this.target = target;
      this.message = message;
      this.data = data;
      this.delay = delay;
      this.repeatInterval = repeatInterval;
   }

   /** Stops this call and returns a copy to schedule in its place. */
   final DelayedCall cancel() {
      this.cancelled = true;
      return new DelayedCall(this.target, this.message, this.data, this.delay, this.repeatInterval);
   }

   public final void schedule() {
      UiScheduler.postDelayed(this, this.delay);
   }

   public final void run() {
      if(!this.cancelled) {
         if(this.repeatInterval > 0L) {
            // Re-posting happens before delivery, so the next run is already queued while
            // onMessage executes.
            UiScheduler.postDelayed(this, this.repeatInterval);
         }

         this.target.onMessage(this.message, this.data);
      }
   }
}
