package unnamed;

/**
 * A screen shown over the player; playback restarts when the focus comes back from one.
 */
public abstract class OverlayScreen extends TimedViewGroup
{
}
