/*
 * A Runnable that, when run, sends one SMS with the stored text to the stored number through the
 * controller.
 */
package unnamed;

final class PairTask implements Runnable
{
	private final String number;
	private final String text;
	private final AppController owner;

	PairTask (final AppController controller, final String recipient, final String text)
	{
		owner = controller;
		number = recipient;
		this.text = text;
	}

	public final void run()
	{
		owner.sendSms (number, text);
	}
}
