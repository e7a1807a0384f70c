package unnamed;

/**
 * Resumes the application on the UI thread (twin of PauseTask).
 */
final class ResumeTask implements Runnable {
	private final GameMidlet midlet;

	ResumeTask(GameMidlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		midlet.paused = false;
		midlet.screen.resume();
	}
}
