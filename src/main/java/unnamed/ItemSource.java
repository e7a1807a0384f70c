package unnamed;

/** An authorizationRequest. */
public final class ItemSource {
    public String vid;
    public String vendorUserId;
    public String alternateVendorUserId;
    public String connectHost;
}
