package unnamed;

/** The listening break timer (breakTimerConfigResponse): seconds of play before the warning and before the shutdown. */
public final class Size {
	/**
	 * Both fields start at 0; the constructor sets nothing.
	 */
	public int warning;
	public int shutdown;
	public Size() {
	}
}
