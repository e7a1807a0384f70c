/*
 * Plain data holder for a status code, message, url, name, enabled flag and count.
 */
package unnamed;

public final class ServiceInfo {
    public int statusCode;
    public String message;
    public String url;
    public String name;
    public boolean enabled;
    public int count;
}
