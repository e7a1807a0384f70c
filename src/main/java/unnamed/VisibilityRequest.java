package unnamed;

/** A licenseAcceptanceRequest. */
public final class VisibilityRequest {
    /**
     * The class's one field; false unless set.
     */
    public boolean visible;
}
