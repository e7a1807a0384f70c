package unnamed;

final class DelayedCall implements Runnable {
   private BaseController target;
   private Object arg1;
   private Object arg2;
   private long delay;
   private long repeatInterval;
   boolean cancelled;

   public DelayedCall(BaseController target, Object arg1, Object arg2, long delay, long repeatInterval) {
      this.target = target;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.delay = delay;
      this.repeatInterval = repeatInterval;
   }

   /** Stops this call and returns a copy to schedule in its place. */
   final DelayedCall cancel() {
      this.cancelled = true;
      return new DelayedCall(this.target, this.arg1, this.arg2, this.delay, this.repeatInterval);
   }

   public final void schedule() {
      UiScheduler.postDelayed(this, this.delay);
   }

   public final void run() {
      if(!this.cancelled) {
         if(this.repeatInterval > 0L) {
            UiScheduler.postDelayed(this, this.repeatInterval);
         }

         this.target.onMessage(this.arg1, this.arg2);
      }
   }
}
