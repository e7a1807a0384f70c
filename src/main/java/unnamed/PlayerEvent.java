/*
 * Mutable value object that bundles a media Controllable source with an event type string and
 * arbitrary event data.
 */
package unnamed;

import javax.microedition.media.Controllable;

public final class PlayerEvent {
    public Controllable source;
    public String type;
    public Object data;

    public PlayerEvent(final Controllable source, final String type, final Object data) {
        this.source = source;
        this.type = type;
        this.data = data;
    }
}
