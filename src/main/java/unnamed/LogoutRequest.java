package unnamed;

/** A networkBitrateRequest (no attributes). */
public final class LogoutRequest {
}
