/*
 * Splits a string into tokens separated by space, tab, carriage return or newline. Each nextToken
 * call returns one token, and null once the text is used up or is null or empty.
 */
package unnamed;

public final class Tokenizer
{
	private String text;
	private int position;
	private String delimiters;
	private StringBuffer buffer;

	public Tokenizer()
	{
		text = null;
		position = 0;
		delimiters = " \t\r\n";
		buffer = new StringBuffer();
	}

	public Tokenizer (final String text)
	{
		this.text = null;
		position = 0;
		delimiters = " \t\r\n";
		buffer = new StringBuffer();

		position = 0;
		buffer.setLength (0);
		this.text = text;
	}

	private boolean isDelimiter (final char ch)
	{
		return delimiters.indexOf (ch) >= 0;
	}

	public final String nextToken()
	{
		String res = null;

		if (text == null) {
			return null;
		}

		if (text.length() == 0) {
			return null;
		}

		if (position >= text.length()) {
			return null;
		}

		// Skips leading delimiters. Text that ends in delimiters yields null instead of an empty
		// token.
		while (isDelimiter (text.charAt (position))) {
			++position;

			if (position >= text.length()) {
				return null;
			}
		}

		buffer.setLength (0);

		// A token runs until the next delimiter or the end. For example, " ab cd" gives "ab", then
		// "cd", then null.
		while (!isDelimiter (text.charAt (position))) {
			buffer.append (text.charAt (position));
			++position;

			if (position >= text.length()) {
				break;
			}
		}

		if (buffer.length() > 0) {
			res = buffer.toString();
		}

		return res;
	}
}
