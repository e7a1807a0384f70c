/*
 * While app.exitOnReturn is set, both onShow and paint call restartApp and pop two navigation
 * stack entries instead of doing their normal work; otherwise the layer behaves as its
 * TimedViewGroup parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A store screen (AppController.createHeaderScreen): restarts the MIDlet when shown again after a purchase that cannot resume. */
final class GuardedLayer extends TimedViewGroup {
	private final AppController app;

	GuardedLayer(AppController app,
				 BaseController controller,
				 InputManager screen,
				 LazyImage firstImage,
				 LazyImage secondImage,
				 ChannelScreen channelScreen,
				 int alignment) {
		super(controller, screen, firstImage, secondImage, channelScreen, alignment);
		this.app = app;
	}

	public final void onShow() {
		if (app.exitOnReturn) {
			app.restartApp();
			app.navigationStack.pop();
			app.navigationStack.pop();
		} else {
			super.onShow();
		}
	}

	/**
	 * The same check runs here, so a repaint alone also takes the restart path.
	 */
	public final void paint(Graphics g) {
		if (app.exitOnReturn) {
			app.restartApp();
			app.navigationStack.pop();
			app.navigationStack.pop();
		} else {
			super.paint(g);
		}
	}
}
