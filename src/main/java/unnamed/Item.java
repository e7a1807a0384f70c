/*
 * Holds proxy host and authorization plus failure retry count and period.
 */
package unnamed;

public final class Item {
   public String proxyHost;
   public String proxyAuthorization;
   public int failureRetryCount;
   public int failureRetryPeriod;
}
