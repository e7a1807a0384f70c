package unnamed;

/**
 * Describes a media item's title, subtitle, icon and position, with its status flags.
 */
public interface MediaState {
	String getTitle();
	int getCount();
	int getIndex();
	String getSubtitle();
    int getIconId();

	boolean isPlaying();
	void setPlaying(boolean p);

	boolean isLoaded();
	boolean isEnabled();
}
