/*
 * Runnable that calls pauseApp on the GameMidlet it was built with.
 */
package unnamed;

final class PauseTask implements Runnable {
	private final GameMidlet midlet;

	PauseTask(GameMidlet midlet) {
		this.midlet = midlet;
	}

	public final void run() {
		midlet.pauseApp();
	}
}
