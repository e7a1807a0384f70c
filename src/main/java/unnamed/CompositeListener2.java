package unnamed;

public interface CompositeListener2 extends ResultListener, Callback {
}
