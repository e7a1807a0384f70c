/*
 * Base MIDlet that shows a LoadingScreen from its constructor, then in run creates the
 * GameController before asking the subclass for its model and calling initCanvases. Lifecycle
 * calls are routed to the controller. With AppProperties.ignorePauseApp set, start and pause just
 * call notifyHidden. Otherwise pause marks the app paused, and a later start posts a ResumeTask.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
   private MidletProperties model = null;
   protected GameController screen = null;
   public Image icon = null;
   Display display;
   boolean paused = false;
   public int screenWidth = 0;
   public int screenHeight = 0;
   public int viewWidth = 127;
   public int viewHeight = 148;

   public GameMidlet() {
      this.display = Display.getDisplay(this);
      this.display.setCurrent(new LoadingScreen(this, null));
   }

   protected abstract MidletProperties createModel();

   protected abstract BaseController createHandler(MidletProperties app);

   protected void startApp() {
      if(this.paused) {
         if(AppProperties.ignorePauseApp) {
            this.screen.notifyHidden();
         } else {
            UiScheduler.post(new ResumeTask(this));
         }
      } else {
         if(AppProperties.ignorePauseApp) {
            this.screen.notifyHidden();
         }

      }
   }

   public void run() {
      this.screen = new GameController(this);
      this.model = this.createModel();
      this.screen.initCanvases();
   }

   /**
    * Calls createHandler anew on each call and passes the model built in run, which is still null
    * before run.
    */
   public final BaseController getHandler() {
      return this.createHandler(this.model);
   }

   protected void pauseApp() {
      if(this.screen != null && this.screen.isReady()) {
         if(AppProperties.ignorePauseApp) {
            this.screen.notifyHidden();
         } else {
            this.paused = true;
            this.screen.pause();
         }
      } else {
         // Before the controller exists or reports ready, pausing is handed to a PauseTask posted
         // on UiScheduler instead.
         UiScheduler.post(new PauseTask(this));
      }
   }

   protected void destroyApp(boolean unconditional) {
      this.paused = false;
      if(this.screen != null) {
         this.screen.shutdown(false);
      }
   }
}
