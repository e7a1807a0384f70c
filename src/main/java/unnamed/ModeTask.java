/*
 * Input widget that, when updated, either tunes a channel or opens a guide folder, chosen by a
 * mode fixed at construction.
 */
package unnamed;

public final class ModeTask extends InputWidget {
	private final int mode;
	private String target;
	private int id;

	public ModeTask(IconEntry icon, int id, AppController controller) {
		super(icon, controller);
		this.mode = 0;
		this.id = id;
		this.target = null;
	}

	public ModeTask(IconEntry icon, String target, int mode, AppController controller) {
		super(icon, controller);
		this.mode = mode;
		this.target = target;
		this.id = GuideManager.parseRowId(Uri.split(target));
	}

	public final void update() {
		// Mode 0 tunes by path when a target was given and otherwise by id; mode 1 opens the
		// target folder; other modes do nothing.
		switch(this.mode) {
		case 0:
			if(this.target != null) {
				this.navigator.tuneChannelPath(this.target, this);
			} else {
				this.navigator.tuneChannelId(this.id, this);
			}
			break;
		case 1:
			this.navigator.openGuideFolder(this.target, this);
		}

	}
}
