package unnamed;

/**
 * Implemented by something that needs to refresh its state when system
 * state changes
 */
public interface ValueListener
{
    /**
     * IconCache implements this and clears all cached icons.
     */
    void refresh();
}
