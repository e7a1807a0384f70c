/*
 * Plain mutable holder for a priority, a label, an enabled flag and a description.
 */
package unnamed;

public final class PlaybackOptions {
   public int priority;
   public String label;
   public boolean enabled;
   public String description;
}
