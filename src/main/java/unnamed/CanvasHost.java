package unnamed;

/**
 * A canvas that GameController drives.
 */
public interface CanvasHost {
   void setListener(GameController listener);
}
