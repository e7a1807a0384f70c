package unnamed;

/** The player's control group: up and down open the mini-guide (numberOfRowsInMiniGuide channel rows) and focus it. */
final class KeepAliveKeyHandler extends LayoutPanel
{
	private final PlaybackScreen screen;

	KeepAliveKeyHandler(PlaybackScreen line) {
		screen = line;
	}

	/**
	 * Keys 68 and 85 are always consumed, even with no mini-guide or channel list. Each press
	 * restarts the updateActivity timer.
	 */
	public final boolean handleKey(int line) {
		if (line != 68 && line != 85) {
			return super.handleKey(line);
		}
		if (screen.miniGuide != null && screen.channelList != null) {
			screen.showMiniGuide();
			screen.screen.startTimer("updateActivity", 6000L, null);
			screen.contentGroup.setFocusedChild(screen.miniGuide);
		}
		return true;
	}
}
