package unnamed;

/**
 * Combines ResultListener and Callback so one object can serve as both.
 */
public interface CompositeListener extends ResultListener, Callback {
}
