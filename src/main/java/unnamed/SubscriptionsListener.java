package unnamed;

/**
 * Interface implemented by classes that field service requests
 */
public interface SubscriptionsListener {

    /**
     * Gets the subscriptions on success; onFailure gets the error instead.
     */
    void onSuccess(ItemList subscriptions);

    void onFailure(Exception error);

}
