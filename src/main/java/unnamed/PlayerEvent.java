package unnamed;

import javax.microedition.media.Player;

public final class PlayerEvent {
    public Player player;
    public String locator;
    public Object tag;

    public PlayerEvent(final Player player, final String locator, final Object tag) {
        this.player = player;
        this.locator = locator;
        this.tag = tag;
    }
}
