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
    if (this.session.pendingIndex < 6) {
      if (instance.controller.getCurrentScreen() != instance.getSplashScreen()) {
        instance.pendingIndex = 0;
        return;
      } 
      if (instance.pendingIndex - instance.savedIndex >= 3 || 6 - instance.pendingIndex <= 1)
        instance.setSplashText(Strings.splashStatusText); 
      instance.scheduleScreen(screen);
    } else if (instance.controller.getCurrentScreen() == instance.getSplashScreen()) {
      instance.controller.showAlertAndReturn(TextUtil.format(Strings.splashAlertFormat, new String[] { AppConfig.appDisplayName }), null,
            instance);
    } 
    instance.pendingIndex++;
  }
}
