package unnamed;

/** An smsRegistrationRequest: the user's opt-in to SMS alerts. */
public final class ToggleState {

    /**
     * Starts false, so a new instance records no opt-in.
     */
    public boolean optIn;
}
