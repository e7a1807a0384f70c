/*
 * Formats app events into comma-separated key=value detail strings and passes each one to Log.log
 * with a source, a category and an event name. The methods are independent static entry points;
 * lastEvent and startTime are not read or written by any of them.
 */
package unnamed;

public class Analytics {
  public static long lastEvent;
  
  static long startTime;
  
  public static void logAppAlert(String message) {
    Log.log("App", "app", "app.alert", message);
  }
  
  public static void logStream(String channelName, int bitrate, String rtspUrl, boolean downshift) {
    Log.log("App", "rtsp", "rtsp.play", "channelName=" + channelName + "," + "bitrate=" + bitrate + "," + "rtspUrl=" + rtspUrl + (downshift ? ",downshift=true" : ""));
  }
  
  public static void logRequestException(String eventName, long queueTime, long callTime, long returnTime, long exitTime, int tryNumber, Exception ex, boolean canRetry) {
    String canRetryValue = canRetry ? "true" : "false";
    // queued is the time from queueing to the call, and callback is the time from return to exit.
    // For example, queueTime 100, callTime 150, returnTime 400 and exitTime 420 give
    // queued=50,callback=20. A null exception leaves out the exception field, and a negative
    // tryNumber leaves out the try field.
    String details = "queued=" + (callTime - queueTime) + "," + "callback=" + (exitTime - returnTime) + (ex != null ? ",exception=" + ex : "") + (tryNumber >= 0 ? ",try=" + tryNumber : "") + ",willRetry=" + canRetryValue;
    Log.log("Mobitalk", "request", eventName + ".exception", details);
  }
  
  public static void logGuideSession(GuideInfo info) {
    Log.log("App", "guide", "GUIDE_SESSION", info.toString());
  }
  
  public static void logOfferInteraction(Object offer, String details) {
    String str = offer.toString();
    // With null details the logged text is only the offer's toString; otherwise the details follow
    // it after a comma.
    if (details != null)
      str = str + ',' + details; 
    Log.log("App", "interaction", "OFFER_INTERACTION", str);
  }
  
  static void logAuthFailure(String id, String transport, String session, int failures, String message) {
    String details = "failures=" + failures + ",host=" + transport + ",auth=" + session + (message != null ? 
      ",message=" + message : "");
    // The event name is built by appending id, so each failure kind gets its own authorization
    // event.
    Log.log("AuthLogic", "auth", "authorization." + id, details);
  }
}
