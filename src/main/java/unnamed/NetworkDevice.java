package unnamed;

/**
 * Network specifics of a device: what to append to a connection URL.
 */
public interface NetworkDevice {
   String getUrlSuffix();
}
