package unnamed;

/** An smsServiceConfigRequest: whether this client supports SMS alerts. */
public final class ToggleFlag {
    /**
     * enqueueProfileSync sets this from its flag argument.
     */
    public boolean clientSupported;
}
