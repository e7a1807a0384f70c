package unnamed;

/** A trialApplicationConfigResponse. */
public final class TrialApplicationConfigResponse {
    public String purchaseUrl;
    public String userMessage;
    /**
     * Plain response fields; expired is false unless set.
     */
    public boolean expired;
}
