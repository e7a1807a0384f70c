package unnamed;

/**
 * An action run when something has finished.
 */
public interface ActionCallback {
   void execute();
}
