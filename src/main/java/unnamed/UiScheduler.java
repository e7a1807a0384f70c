/*
 * Runs Runnables on the UI side, either through the MIDP Display's callSerially or, when display
 * use is off, through a LockedDispatcher worker. Delayed and repeating tasks share one Timer: the
 * timer thread runs a mode-1 wrapper that only hands a fresh mode-0 wrapper to the UI side, which
 * then runs the task. setDisplay must be called first; until then, and after shutdown, every post
 * method returns false.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public class UiScheduler extends TimerTask {
   private static Timer timer;
   private static Display display;
   private static LockedDispatcher fallbackDispatcher;
   private static boolean useDisplay = true;
   private final Runnable task;
   private int mode;

   /**
    * The Timer is created only once, so repeated calls keep it and only swap the UI target.
    */
   public static synchronized void setDisplay(Display d) {
      if (timer == null) {
         timer = new Timer();
      }

      if (useDisplay) {
         display = d;
         fallbackDispatcher = null;
      } else {
         display = null;
         if (fallbackDispatcher == null) {
            fallbackDispatcher = new LockedDispatcher();
            fallbackDispatcher.startWorker();
         }
      }

   }

   /**
    * Cancelling the Timer discards every delayed and repeating task still scheduled; a later
    * setDisplay creates a new Timer.
    */
   public static synchronized void shutdown() {
      if (timer != null) {
         timer.cancel();
         timer = null;
      }

      if (fallbackDispatcher != null) {
         fallbackDispatcher.stopWorker();
         fallbackDispatcher = null;
      }

      display = null;
   }

   public static synchronized boolean post(Runnable task) {
      UiScheduler wrapper;
      if (display != null) {
         wrapper = new UiScheduler(task, 0);
         // callSerially only queues the wrapper for the event thread, so true means the task was
         // queued, not that it has run.
         display.callSerially(wrapper);
         return true;
      } else if (fallbackDispatcher != null) {
         wrapper = new UiScheduler(task, 0);
         fallbackDispatcher.enqueue(wrapper);
         return true;
      } else {
         return false;
      }
   }

   public static synchronized boolean postDelayed(Runnable task, long delayMs) {
      // A zero or negative delay skips the timer and queues the task directly, so postDelayed(r,
      // 0) behaves like post(r).
      if (delayMs <= 0L) {
         return post(task);
      } else if (timer == null) {
         return false;
      } else {
         UiScheduler scheduler = new UiScheduler(task, 1);
         timer.schedule(scheduler, delayMs);
         return true;
      }
   }

   public static synchronized boolean postRepeating(Runnable task, long periodMs) {
      if (timer != null) {
         UiScheduler scheduler = new UiScheduler(task, 1);
         // The first run comes one full period after scheduling. Fixed-rate timing makes late runs
         // catch up, and because no handle is returned, only shutdown stops the task.
         timer.scheduleAtFixedRate(scheduler, periodMs, periodMs);
         return true;
      } else {
         return false;
      }
   }

   private UiScheduler(Runnable task, int mode) {
      this.task = task;
      this.mode = mode;
   }

   // mode 1: timer fired, hand the task over to the UI thread; mode 0: run the task there
   public void run() {
      int currentMode = this.mode;
      if (currentMode != 0) {
         if (currentMode != 1) {
            return;
         }

         UiScheduler uiTask = new UiScheduler(this.task, 0); // a repeating task fires here again: this one stays in mode 1
         // If neither the display nor the dispatcher is set, this tick is dropped.
         if (display != null) {
            display.callSerially(uiTask);
         } else if (fallbackDispatcher != null) {
            fallbackDispatcher.enqueue(uiTask);
         }
      } else {
         // Catching Throwable stops a failing task from propagating into the display's event
         // thread or the dispatcher worker.
         try {
            this.task.run();
         } catch (Throwable ignored) {
         }

      }
   }
}
