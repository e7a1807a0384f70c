/*
 * Two static helpers: positional "{n}" template filling and hexadecimal digit conversion.
 */
package unnamed;

public final class TextUtil {

	/**
	 * Each "{n}" is replaced by args[n], and a stray "}" is copied as is; "Hi {0}, {1}" with A and
	 * B gives "Hi A, B", while an unclosed brace, a non-numeric or out-of-range index, or null
	 * args throw IllegalArgumentException.
	 */
	public static final String format(String format, String[] args) {
		if (format == null) {
			throw new IllegalArgumentException();
		}
		StringBuffer sb = new StringBuffer();
		int p = 0;
		while (p < format.length()) {
			int lb = format.indexOf('{', p);
			if (lb == -1) {
				sb.append(format.substring(p));
				p = format.length();
				break;
			}
			int rb = format.indexOf('}', lb);
			if (rb == -1) {
				throw new IllegalArgumentException("Bad template");
			}
			sb.append(format.substring(p, lb));
			try {
				sb.append(args[Integer.parseInt(format
						.substring(lb + 1, rb))]);
			} catch (Exception e) {
				throw new IllegalArgumentException("Bad template");
			}
			p = rb + 1;
		}
		return sb.toString();
	}

	/**
	 * Accepts ASCII 0-9, A-F and a-f; for example, 'B' (66) gives 11, and anything else throws.
	 */
	public static final int hexDigitToValue(int c) {
		if (c >= 48 && c <= 57) {
			return c - 48;
		}
		if (c >= 65 && c <= 70) {
			return 10 + (c - 65);
		}
		if (c >= 97 && c <= 102) {
			return 10 + (c - 97);
		}
		throw new IllegalArgumentException("hexDigitToValue: invalid hex digit");
	}

}
