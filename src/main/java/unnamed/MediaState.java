package unnamed;

public interface MediaState {
	String getTitle();
	int getCount();
	int getIndex();
	String getSubtitle();
    int getDuration();

	boolean isPlaying();
	void setPlaying(boolean p);

	boolean isLoaded();
	boolean isEnabled();
}
