package unnamed;

final class SessionTask implements Runnable {
  private final SplashController session;  
  private final Channel callback;
  
  SessionTask(SplashController availableData, Channel doDefault) {
    this.session = availableData;
    this.callback = doDefault;
  }
  
  public final void run() {
    SplashController session = this.session;
    Channel screen = this.callback;
    SplashController instance = this.session;
    if (this.session.pendingIndex < 6) {
      if (instance.host.parsePackageInfo() != instance.getSplashScreen()) {
        instance.pendingIndex = 0;
        return;
      } 
      if (instance.pendingIndex - instance.savedIndex >= 3 || 6 - instance.pendingIndex <= 1)
        instance.setSplashText(Strings.splashStatusText); 
      instance.scheduleScreen(screen);
    } else if (instance.host.parsePackageInfo() == instance.getSplashScreen()) {
      instance.host.showAlert(TextUtil.format(Strings.splashAlertFormat, new String[] { AppConfig.appDisplayName }), null,
            instance);
    } 
    instance.pendingIndex++;
  }
}
