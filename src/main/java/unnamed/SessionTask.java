/*
 * Runs one splash tick: below six ticks it refreshes the status text and schedules the next
 * screen, and at six or more it shows an alert if the splash is still on screen.
 */
package unnamed;

final class SessionTask implements Runnable {
  private final SplashController splash;  
  private final ConnectionFactory connection;
  
  SessionTask(SplashController splash, ConnectionFactory connection) {
    this.splash = splash;
    this.connection = connection;
  }
  
  public final void run() {
    ConnectionFactory connection = this.connection;
    SplashController splash = this.splash;
    if (this.splash.splashTicks < 6) {
      // If the user has left the splash early, the count resets and this tick is not counted.
      if (splash.controller.getCurrentScreen() != splash.getSplashScreen()) {
        splash.splashTicks = 0;
        return;
      } 
      // The text refreshes when three ticks have passed since lastTextTick, or on tick 5, since 6
      // - 5 = 1.
      if (splash.splashTicks - splash.lastTextTick >= 3 || 6 - splash.splashTicks <= 1)
        splash.setSplashText(Strings.splashStatusText); 
      splash.scheduleScreen(connection);
    } else if (splash.controller.getCurrentScreen() == splash.getSplashScreen()) {
      splash.controller.showAlertAndReturn(TextUtil.format(Strings.splashAlertFormat, new String[] { AppConfig.appDisplayName }), null,
            splash);
    } 
    splash.splashTicks++;
  }
}
