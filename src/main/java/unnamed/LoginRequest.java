package unnamed;

/** A listSubscriptionsRequest. */
public final class LoginRequest {
    public String userId;
}
