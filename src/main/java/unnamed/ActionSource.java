/*
 * Plain data of a new account request: vendor user ids, device and release strings, all public and
 * unchecked.
 */
package unnamed;

/** A newAccountRequest. */
public final class ActionSource {
    public String vendorUserId;
    public String alternateVendorUserId;
    public String vid;
    public String device;
    public String initialPackageKey;
    public String releaseId;
    public String version;
}
