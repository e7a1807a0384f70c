package unnamed;

final class PremiumWidget extends TimedViewGroup
{
	private final AppController app;

	PremiumWidget (final AppController app, final BaseController controller,
		final InputManager inputManager, final Widget owner, final LazyImage sound,
		final ChannelScreen channelScreen)
	{
		super (controller, inputManager, owner, sound, channelScreen, 0);

		this.app = app;
	}

	public final void onShow()
	{
		super.onShow();

		app.logPremiumNavigation("PREMIUM_DESCRIPTION");
	}
}
