package unnamed;

public final class ConnectTask implements Runnable {
   private VideoPlayer owner;
   private String url;

   public ConnectTask(VideoPlayer owner, String url) {
      this.owner = owner;
      this.url = url;
   }

   public final void run() {
      // The result is stored only while the player still waits in state 6; any other state keeps
      // its value and nothing is notified.
      int result = this.owner.executeMicrocode(this.url, (HttpStreamResult)null);
      synchronized(this.owner) {
         if(this.owner.state == 6) {
            this.owner.state = result;
            this.owner.restoreState = true;
            this.owner.notify();
         }

      }
   }
}
