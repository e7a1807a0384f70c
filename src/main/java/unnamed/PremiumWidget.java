/*
 * A timed view group that runs the base show handling on each show and then logs a
 * PREMIUM_DESCRIPTION navigation through the app controller.
 */
package unnamed;

final class PremiumWidget extends TimedViewGroup
{
	private final AppController app;

	PremiumWidget (final AppController app, final BaseController controller,
		final InputManager inputManager, final Widget header, final LazyImage background,
		final ChannelScreen channelScreen)
	{
		super (controller, inputManager, header, background, channelScreen, 0);

		this.app = app;
	}

	public final void onShow()
	{
		super.onShow();

		app.logPremiumNavigation("PREMIUM_DESCRIPTION");
	}
}
