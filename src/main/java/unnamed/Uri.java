package unnamed;

public final class Uri {
	/**
	 * Characters recognised in each state of the parse state machine.
	 * Lower-case letters, upper-case letters and digits are represented by 'a', 'A' and '1'.
	 */
	private static final String[] charClasses = {
		"aA:/?#\0",
		"aA1+-.:?#\0",
		"/\0",
		"/\0",
		"/\0",
		"/?#\0",
		"/?#\0",
		"?#\0",
		"?#\0",
		"#\0",
		"#\0",
		"\0",
		"\0"
	};
	
	/**
	 * Next state for each arc in the parse state machine; the first entry
	 * applies to characters not listed in the state's class.
	 * Integer.MAX_VALUE ends parsing.
	 */
	private static final int[][] nextStates = {
		{ 8,1,1,2,3, 9,11,Integer.MAX_VALUE },
		{ 8,1,1,1,1,1,1,2, 9,11,Integer.MAX_VALUE },
		{ 7,4,Integer.MAX_VALUE },
		{ 8,5,Integer.MAX_VALUE },
		{ 8,5,Integer.MAX_VALUE },
		{ 6,7, 9,11,Integer.MAX_VALUE },
		{ 6,7, 9,11,Integer.MAX_VALUE },
		{ 8,9,11,Integer.MAX_VALUE },
		{ 8,9,11,Integer.MAX_VALUE },
		{10,11,Integer.MAX_VALUE },
		{10,11,Integer.MAX_VALUE },
		{12,Integer.MAX_VALUE },
		{12,Integer.MAX_VALUE }
	};
	
	/**
	 * Action to perform on each arc of the parse state machine; the first
	 * entry applies to characters not listed in the state's class.
	 */
	private static final int[][] actions = {
		{ 0,1,1,0,0,0, 0,0 },
		{ 0,1,1,1,1,1, 1,4,6,6,6 },
		{ 0,0,0 },
		{ 0,0,0 },
		{ 2,0,0 },
		{ 3,5,5,5,5 },
		{ 1,5,5,5,5 },
		{ 2,9,9,9 },
		{ 1,6,6,6 },
		{ 3,7,7 },
		{ 1,7,7 },
		{ 3,8 },
		{ 1,8 }
	};
	
	// actions; any code not listed here does nothing
	
	private static final int NOP = 0;
	private static final int SLICE_DELIM = 2;
	/**
	 * Marks the current character, so a delimiter just passed, such as '?' or '#', stays out of
	 * the next part.
	 */
	private static final int SLICE_ANCHOR = 3;
	
	private static final int SLICE_SCHEME = 4;
	private static final int SLICE_AUTHORITY = 5;
	private static final int SLICE_PATH = 6;
	private static final int SLICE_QUERY = 7;
	private static final int SLICE_FRAGMENT = 8;
	
	private static final int SLICE_RELPATH = 9;
	
	
	/**
	 * Parses a URI string into its component parts.
	 * 
	 * @param s The URI string
	 * @return The array of URI components: scheme, authority, path, query, fragment
	 */
	public static String[] split(String s) {
		if (s == null) {
			return null;
		}
		
		int len = s.length();
		int cursor = 0;
		int markedPos = 0;
		int state = 0;
		String[] parts = new String[5];
		// The path is never null; scheme, authority, query and fragment stay null when absent.
		parts[2] = "";
				
		while (state != Integer.MAX_VALUE) {
			// Reading one position past the end yields '\0', which fires the closing slice action;
			// a NUL inside the string also ends parsing.
			char c = cursor < len ? s.charAt(cursor) : '\0';
			char c2 = c;
			if (c >= 'a' && c <= 'z') {
				c2 = 'a';
			} else if (c >= 'A' && c <= 'Z') {
				c2 = 'A';
			} else if (c >= '0' && c <= '9') {
				c2 = '1';
			}
			
			// Unlisted characters take arc 0, so each row of nextStates and actions holds one more
			// entry than its class string.
			int arc = Uri.charClasses[state].indexOf(c2) + 1;
			int prevState = state;
			state = Uri.nextStates[state][arc];
			switch (Uri.actions[prevState][arc])
			{
			case Uri.NOP:
				break;
			case Uri.SLICE_DELIM:
				markedPos = cursor - 1;
				break;
			case Uri.SLICE_ANCHOR:
				markedPos = cursor;
				break;
			case Uri.SLICE_SCHEME:
				parts[0] = s.substring(markedPos, cursor);
				break;
			case Uri.SLICE_AUTHORITY:
				parts[1] = s.substring(markedPos, cursor);
				break;
			case Uri.SLICE_PATH:
				parts[2] = s.substring(markedPos, cursor);
				break;
			case Uri.SLICE_QUERY:
				parts[3] = s.substring(markedPos, cursor);
				break;
			case Uri.SLICE_FRAGMENT:
				parts[4] = s.substring(markedPos, cursor);
				break;
			case Uri.SLICE_RELPATH:
				parts[2] = s.substring(cursor - 1, cursor);
				break;
			}
			
			++cursor;
		}
		
		return parts;
	}
	
	/**
	 * Joins an array of URI components into a full URI.
	 * @param parts The array of URI components
	 * @return A full URI string
	 */
	private static String join(String[] parts) {
		StringBuffer f = new StringBuffer();
		
		if (parts[0] != null) {
			f.append(parts[0]);
			f.append(':');
		}
		
		// Even an empty authority gets "//"; no '/' is added before the path, so the path must
		// bring its own.
		if (parts[1] != null) {
			f.append("//");
			f.append(parts[1]);
		}
		
		if (parts[2] != null) {
			f.append(parts[2]);
		}
		
		if (parts[3] != null) {
			f.append('?');
			f.append(parts[3]);
		}
		
		if (parts[4] != null) {
			f.append('#');
			f.append(parts[4]);
		}
		
		return f.toString();
	}
	
	/** 
	 * Resolves a relative URI against some context URI.
	 * 
	 * @param context - The context URI
	 * @param relative - The relative URI
	 * @return An absolute URI
	 * @see #split
	 */
	public static String resolve(String context, String relative) {
		// A null context returns the relative string as given, without normalising it.
		if (context == null) {
			return relative;
		}
		
		String[] r = Uri.split(relative);
		if (r == null) {
			return null;
		}
		
		String p;
		if (r[0] != null)
		{
			r[2] = Uri.normalizePath(r[2]);
			return Uri.join(r);
		}
		
		String[] s = Uri.split(context);
		String[] t = new String[5];
		
		if (r[1] != null)
		{
			t[1] = r[1];
			t[2] = Uri.normalizePath(r[2]);
			t[3] = r[3];
		}
		else
		{
			// An empty relative path keeps the context path, and the context query unless the
			// reference has its own.
			if ((p = r[2]) == null || p.equals(""))
			{
				t[2] = s[2];
				if (r[3] == null)
				{
					t[3] = s[3];
				}
				else
				{
					t[3] = r[3];
				}
			}
			else
			{
				if (p.startsWith("/"))
				{
					t[2] = Uri.normalizePath(p);
				}
				else
				{
					String s2 = s[2];
					if (s[1] != null && (s2 == null || s2.equals("")))
					{
						t[2] = Uri.normalizePath(new StringBuffer().append("/").append(p).toString());
					}
					else
					{
						// Keep the context path up to its last '/', so "/a/b" with "c" gives
						// "/a/c".
						StringBuffer f = new StringBuffer();
						int pos;
						if (s2 != null && (pos = s2.lastIndexOf('/')) != -1)
						{
							f.append(s2.substring(0, pos + 1));
						}
						
						if (p != null)
						{
							f.append(p);
						}
						
						t[2] = Uri.normalizePath(f.toString());
					}
				}
				
				t[3] = r[3];
			}
			
			t[1] = s[1];
		}
		
		// The scheme always comes from the context and the fragment always from the reference.
		t[0] = s[0];
		t[4] = r[4];
		return Uri.join(t);
	}
	
	/**
	 * Percent-encodes every ASCII character other than letters, digits and
	 * "-._~" and appends the result to the given buffer; characters outside
	 * ASCII are appended unchanged.
	 */
	public static void escape(String s, StringBuffer f) {
		if (s == null) {
			return;
		}
		
		for (int i = 0, n = s.length(); i < n; ++i) {
			char c = s.charAt(i);
			
			boolean plain;
			char c2 = c;
			if (c >= 128 || (c2 >= 'a' && c2 <= 'z' || c2 >= 'A' && c2 <= 'Z' || c2 >= '0' && c2 <= '9'))
			{
				plain = true;
			}
			else
			{
				switch (c2)
				{
				case '-':
				case '.':
				case '_':
				case '~':
					plain = true;
					break;
				default:
					plain = false;
				}
			}
			
			if (plain) {
				f.append(c);
			} else {
				f.append('%');
				// Characters reaching here are below 128, so two upper-case hex digits suffice,
				// e.g. ' ' becomes "%20".
				f.append(Uri.toHexDigit(c >> 4 & 15));
				f.append(Uri.toHexDigit(c & 15));
			}
		}
	}
	
	/**
	 * Decodes a percent-encoding in a URI string, appending the decoded
	 * string to the given buffer.
	 */
	public static void unescape(String s, StringBuffer f) {
		if (s == null) {
			return;
		}
		
		for (int i = 0, n = s.length(); i < n; ++i) {
			char c = s.charAt(i);
			if (c == '%') {
				try {
					char hi = s.charAt(i + 1);
					char lo = s.charAt(i + 2);
					
					// Each %XY yields one char; escaped bytes are not combined into multi-byte
					// characters. A '%' with fewer than two following characters ends in
					// IllegalArgumentException.
					char value = (char)((TextUtil.hexDigitToValue(hi) << 4) | TextUtil.hexDigitToValue(lo));
					f.append(value);
					i += 2;
				} catch (Exception ex) {
					throw new IllegalArgumentException(new StringBuffer().append("Invalid percent-encoding in URI: ").append(ex.toString()).toString());
				}
			} else {
				f.append(c);
			}
		}
	}
	
	private static char toHexDigit(int v) {
		if (v >= 0 && v < 10) {
			return (char)('0' + v);
		} else if (v >= 10 && v < 16) {
			return (char)('A' + v - 10);
		}
		
		throw new IllegalArgumentException("valueToHexDigit: value out of range");
	}
	
	private static String normalizePath(String s) {
		if (s == null) {
			return "";
		}
		
		// Paths without dot segments are returned unchanged.
		if (s.startsWith("./") || s.startsWith("../") || s.endsWith("/.") ||
				s.endsWith("/..") || s.indexOf("/./") != -1 || s.indexOf("/../") != -1) {
			StringBuffer name = new StringBuffer(s);
			StringBuffer result = new StringBuffer(s.length());
			
			// Example: "/a/../c" appends "/a", then "/../" removes it, leaving "/c".
			while (name.length() > 0) {
				// drop a leading ../
				if (Uri.startsWithBuffer(name, "../")) {
					name.delete(0, 3);
					continue;
				}
				
				// drop a leading ./
				if (Uri.startsWithBuffer(name, "./")) {
					name.delete(0, 2);
					continue;
				}
				
				// replace a leading /./ with /
				if (Uri.startsWithBuffer(name, "/./")) {
					name.delete(1, 3);
					continue;
				}
				
				// replace a remaining /. with /
				if (Uri.equalsBuffer(name, "/.")) {
					name.delete(1, 2);
					continue;
				}
				
				// replace a leading /../ with / and drop the last output segment
				if (Uri.startsWithBuffer(name, "/../")) {
					name.delete(0, 3);
					Uri.removeLastSegment(result);
					continue;
				}
				
				// replace a remaining /.. with / and drop the last output segment
				if (Uri.equalsBuffer(name, "/..")) {
					name.delete(1, 3);
					Uri.removeLastSegment(result);
					continue;
				}
				
				// a remaining . or .. is dropped
				if (Uri.equalsBuffer(name, ".") || Uri.equalsBuffer(name, "..")) {
					name.delete(0, name.length());
					continue;
				}
				
				result.append(Uri.takeSegment(name));
			}
			
			return result.toString();
		}
		
		return s;
	}
	
	private static boolean equalsBuffer(StringBuffer a, String b) {
		int len = b.length();
		if (a.length() == len) {
			for (int i = 0; i < len; ++i) {
				if (a.charAt(i) != b.charAt(i)) {
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	private static String takeSegment(StringBuffer f) {
		int k = -1;
		// The search starts at 1 so a leading '/' stays with its segment: "/a/b" yields "/a" and
		// leaves "/b".
		for (int i = 1, n = f.length(); i < n; ++i) {
			if (f.charAt(i) == '/') {
				k = i;
				break;
			}
		}
		
		String s = f.toString();
		if (k == -1) {
			f.delete(0, f.length());
		} else {
			s = s.substring(0, k);
			f.delete(0, k);
		}
		
		return s;
	}
	
	private static void removeLastSegment(StringBuffer f) {
		int k = -1;
		// Scanning starts at the second-to-last character, so a trailing '/' is never the cut:
		// "/a/b" becomes "/a", "/a/" becomes "".
		for (int i = f.length() - 1; i-- > 0; ) {
			if (f.charAt(i) == '/') {
				k = i;
				break;
			}
		}
		
		if (k != -1) {
			f.delete(k, f.length());
		} else {
			f.delete(0, f.length());
		}
	}
	
	private static boolean startsWithBuffer(StringBuffer a, String b) {
		int len = b.length();
		if (a.length() >= len) {
			for (int i = 0; i < len; ++i) {
				if (b.charAt(i) != a.charAt(i)) {
					return false;
				}
			}
			
			return true;
		}
		
		return false;
	}
}
