package unnamed;

/** An smsServiceConfigRequest: whether this client supports SMS alerts. */
public final class SmsServiceConfigRequest {
    public boolean clientSupported;
}
