package unnamed;

/** Listener type of RequestQueue.sendSmsRegistrationRequest (the SMS registration has no answer to hand on). */
public interface PowerCallback {
}
