package unnamed;

import java.io.IOException;

/**
 * Base for readers that walk a stream of numbered parse events; readText() pulls events through
 * readEvent() and skipEvent().
 */
public abstract class EventTextReader {

	/** Cleared when the stop() function has been called on this object. */
	protected boolean running = true;

	/**
	 * Moves the reader past the current event.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public abstract ParseEvent skipEvent() throws IOException ;

	/**
	 * Returns a ParseEvent describing the current event.
	 *
	 * @throws IOException An I/O error occurred.
	 */
	public abstract ParseEvent readEvent() throws IOException;

	/**
	 * Asks the reader to stop by clearing the running flag.
	 */
	public final void stop() {
		running = false;
	}

	/**
	 * Collects the text of the following events until the end of the current element.
	 * Events of types 2, 8 and 64 are not allowed here.
	 *
	 * @throws IOException An I/O error occurred.
	**/
	public final String readText() throws IOException {
		StringBuffer buf = new StringBuffer();
		while(true) {
			ParseEvent event = readEvent();
			// Event types are raw numbers: 16 ends the text, 128 and 256 add their text, 2, 8 and
			// 64 abort the read, and any other type is skipped without adding text.
			switch(event.type) {
			case 2:
			case 8:
			case 64:
				throw new RuntimeException("Illegal event: "+event);
			case 16:
				return buf.toString();
			case 128:
			case 256:
				// events carrying text
				skipEvent();
				break;
			default:
				skipEvent();
				continue;
			}
			// Reached only for types 128 and 256; the text comes from the event read before
			// skipEvent() moved past it.
			buf.append(event.text);
		}
	}

}
