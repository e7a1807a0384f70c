package unnamed;

// holds a single boolean flag
public final class ToggleState {

    public boolean enabled;
}
