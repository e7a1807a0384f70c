package unnamed;

/** An (empty) subscribeResponse. */
public final class SubscribeResponse {
}
