package unnamed;

/** An (empty) unsubscribeResponse. */
public final class UnsubscribeResponse {
}
