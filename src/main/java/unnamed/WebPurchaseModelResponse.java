package unnamed;

/** A webPurchaseModelResponse: the purchase models of the packages. */
public final class WebPurchaseModelResponse {
    public String manageSubscriptionsUrl;
    /**
     * Purchase models, one entry per package; null until filled in.
     */
    public PropertyEntry[] purchaseModels;
}
