package unnamed;

final class SessionTask implements Runnable {
  private final SplashController session;  
  private final ConnectionFactory callback;
  
  SessionTask(SplashController availableData, ConnectionFactory doDefault) {
    this.session = availableData;
    this.callback = doDefault;
  }
  
  public final void run() {
    SplashController session = this.session;
    ConnectionFactory screen = this.callback;
    SplashController instance = this.session;
    if (this.session.splashTicks < 6) {
      if (instance.controller.getCurrentScreen() != instance.getSplashScreen()) {
        instance.splashTicks = 0;
        return;
      } 
      if (instance.splashTicks - instance.lastTextTick >= 3 || 6 - instance.splashTicks <= 1)
        instance.setSplashText(Strings.splashStatusText); 
      instance.scheduleScreen(screen);
    } else if (instance.controller.getCurrentScreen() == instance.getSplashScreen()) {
      instance.controller.showAlertAndReturn(TextUtil.format(Strings.splashAlertFormat, new String[] { AppConfig.appDisplayName }), null,
            instance);
    } 
    instance.splashTicks++;
  }
}
