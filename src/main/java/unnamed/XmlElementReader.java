package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pull reader of XML elements: the base of the generated Mobitalk binding (MobitalkResponseParser).
 */
public abstract class XmlElementReader {
    private final Reader in;

    // a character read ahead, or -1
    private int next = -1;

    // '<' once a start tag's "<" is read, '/' once an end tag's "</" is read
    private int pending;

    // the current start tag closed itself with "/>"
    private boolean empty;

    /**
     * Attributes of the current start tag only; cleared when each start tag is read.
     */
    private final Hashtable attributes = new Hashtable();

    protected String currentTag;

    public XmlElementReader(InputStream istream) throws UnsupportedEncodingException {
        in = new Utf8Reader(istream);
    }

    private int read() throws IOException {
        // A pushed-back character is returned first; only one can be held.
        int c = next;
        if (c < 0)
            return in.read();
        next = -1;
        return c;
    }

    // Skips a declaration, comment or processing instruction after its "<!" or "<?".
    private void skipMarkup() throws IOException {
        int c;
        while ((c = read()) != '>' && c >= 0) {
        }
    }

    // Appends the text of a CDATA section after its "<![", as it stands, up to its "]]>".
    private void readCData(StringBuffer buf) throws IOException {
        int c;
        // Skips the rest of "<![CDATA[" up to and including its second '['.
        while ((c = read()) != '[' && c >= 0) {
        }
        int start = buf.length();
        while ((c = read()) >= 0) {
            buf.append((char) c);
            int end = buf.length();
            // The section ends when the text past start ends in "]]>"; those three characters are
            // cut off.
            if (c == '>' && end - start >= 3 && buf.charAt(end - 2) == ']' && buf.charAt(end - 3) == ']') {
                buf.setLength(end - 3);
                return;
            }
        }
    }

    private void append(StringBuffer buf, int c) throws IOException {
        if (c != '&') {
            buf.append((char) c);
            return;
        }
        // The reference runs to ';'. Unknown names add nothing. "&#x41;" and "&#65;" both give
        // 'A'.
        StringBuffer ref = new StringBuffer();
        while ((c = read()) != ';' && c >= 0)
            ref.append((char) c);
        String s = ref.toString();
        if (s.equals("lt"))
            buf.append('<');
        else if (s.equals("gt"))
            buf.append('>');
        else if (s.equals("amp"))
            buf.append('&');
        else if (s.equals("quot"))
            buf.append('"');
        else if (s.equals("apos"))
            buf.append('\'');
        else if (s.startsWith("#x"))
            buf.append((char) Integer.parseInt(s.substring(2), 16));
        else if (s.startsWith("#"))
            buf.append((char) Integer.parseInt(s.substring(1)));
    }

    // Reads a start tag's name and attributes after its "<".
    private void readStartTag() throws IOException {
        StringBuffer buf = new StringBuffer();
        int c = read();
        // The name ends at whitespace, '>' or '/'; c keeps the first character after it.
        while (c > ' ' && c != '>' && c != '/') {
            buf.append((char) c);
            c = read();
        }
        currentTag = buf.toString();
        attributes.clear();
        while (true) {
            while (c >= 0 && c <= ' ')
                c = read();
            if (c == '>' || c < 0)
                return;
            if (c == '/') {
                // Consumes the '>' after '/'.
                empty = true;
                read();
                return;
            }
            buf.setLength(0);
            while (c > ' ' && c != '=') {
                buf.append((char) c);
                c = read();
            }
            String name = buf.toString();
            // Skips '=' and spaces to the opening quote; the value ends at the same quote kind.
            while (c != '"' && c != '\'' && c >= 0)
                c = read();
            int quote = c;
            buf.setLength(0);
            while ((c = read()) != quote && c >= 0)
                append(buf, c);
            attributes.put(name, buf.toString());
            c = read();
        }
    }

    /** Moves to the next child start tag; false (nothing consumed) at the enclosing end tag. */
    public final boolean nextStartTag() throws IOException {
        // A self-closed element has no children. An end tag already read belongs to the enclosing
        // element and is left for skipElement.
        if (empty || pending == '/')
            return false;
        // pending '<' means readText already read the '<' and pushed back the name's first
        // character.
        if (pending == 0) {
            while (true) {
                int c;
                while ((c = read()) != '<')
                    if (c < 0)
                        return false;
                c = read();
                if (c == '/') {
                    pending = '/';
                    return false;
                }
                if (c != '!' && c != '?') {
                    next = c;
                    break;
                }
                skipMarkup();
            }
        }
        pending = 0;
        readStartTag();
        return true;
    }

    /** The text up to the next start or end tag (mixed content allowed). */
    public final String readText() throws IOException {
        StringBuffer buf = new StringBuffer();
        // A self-closed element or a tag already read leaves no text.
        if (empty || pending != 0)
            return "";
        int c;
        while ((c = read()) >= 0) {
            if (c == '<') {
                c = read();
                if (c == '/') {
                    pending = '/';
                    break;
                }
                if (c != '!' && c != '?') {
                    next = c;
                    pending = '<';
                    break;
                }
                // "<![" is read as CDATA. Any other "<!" markup is skipped, with its character
                // pushed back.
                if (c == '!' && (c = read()) == '[') {
                    readCData(buf);
                    continue;
                }
                next = c;
                skipMarkup();
                continue;
            }
            append(buf, c);
        }
        return buf.toString();
    }

    /** Consumes the rest of the innermost open element, its end tag included. */
    public final void skipElement() throws IOException {
        // A self-closed element has no end tag to consume.
        if (empty) {
            empty = false;
            return;
        }
        // level counts the children opened inside; the end tag at level 0 is the element's own.
        int level = 0;
        while (true) {
            if (pending == '/') {
                pending = 0;
                int c;
                while ((c = read()) != '>' && c >= 0) {
                }
                if (level-- == 0)
                    return;
            } else if (!nextStartTag()) {
                // End of input with no end tag ends the skip. A self-closed child adds no level.
                if (pending != '/')
                    return;
            } else if (empty)
                empty = false;
            else
                level++;
        }
    }

    public final String readString(String name, String dflt) {
        String value = (String) attributes.get(name);
        return value == null ? dflt : value;
    }

    public final int readInt(String name) {
        String value = (String) attributes.get(name);
        // A missing attribute reads as 0; non-numeric text throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public final boolean readBoolean(String name) {
        // True only for the exact text "true"; missing means false.
        return "true".equals(attributes.get(name));
    }

    public final int readNumber() throws IOException {
        return Integer.parseInt(readText().trim());
    }

    public final byte[] readBinary() throws IOException {
        return Base64.decode(readText());
    }

    static Vector append(Vector vector, Object element) {
        if (vector == null)
            vector = new Vector();
        vector.addElement(element);
        return vector;
    }

    static void fillArray(Vector vector, Object[] array) {
        vector.copyInto(array);
    }

    /** A new instance of the class the xsi:type attribute names in types, else of dflt. */
    final Object lookup(Hashtable types, Class dflt) {
        Class type = (Class) types.get(readString("xsi:type", ""));
        try {
            // Any failure to create the instance becomes a RuntimeException carrying only the
            // message.
            return (type != null ? type : dflt).newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }
}
