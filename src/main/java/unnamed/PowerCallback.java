package unnamed;

/** Listener type of RequestQueue.sendPowerRequest (the SMS registration has no answer to hand on). */
public interface PowerCallback {
}
