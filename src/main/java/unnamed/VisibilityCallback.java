package unnamed;

/** Listener type of RequestQueue.sendVisibilityRequest (the licence acceptance has no answer to hand on). */
public interface VisibilityCallback {
}
