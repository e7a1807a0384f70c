package unnamed;

public final class ToggleFlag {
    public boolean enabled;
}
