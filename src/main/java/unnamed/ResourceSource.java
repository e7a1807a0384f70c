package unnamed;

/** A proxyConfigRequest: the proxy that failed, if any. */
public final class ResourceSource {
    public String failedProxyHost;
    public String failedProxyAuthorization;
    public int failures;
}
