package unnamed;

/** A webPurchaseModelRequest: the user and the package names asked about. */
public final class StringListRequest {
    /**
     * Plain fields set directly; nothing here checks them.
     */
    public String userId;
    public String[] names;
}
