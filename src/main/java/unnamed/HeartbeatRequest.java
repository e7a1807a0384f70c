package unnamed;

/** A roamingStatusRequest (no attributes). */
public final class HeartbeatRequest {
}
