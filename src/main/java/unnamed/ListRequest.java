package unnamed;

/** A breakTimerConfigRequest (no attributes). */
public final class ListRequest {
}
