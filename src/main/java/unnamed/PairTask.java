package unnamed;

final class PairTask implements Runnable
{
	private final String key;
	private final String value;
	private final AppController owner;

	PairTask (final AppController controller, final String k, final String value)
	{
		owner = controller;
		key = k;
		this.value = value;
	}

	public final void run()
	{
		owner.logEvent (key, value);
	}
}
