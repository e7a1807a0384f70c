/*
 * Streams indented XML as UTF-8 through a Utf8Writer, with callers building the element structure
 * by pairing start and end calls. indentLevel counts open elements: writeStartTag and writeOpenTag
 * raise it, and writeEndTag and writeEmptyTagEnd lower it. Each tag start is preceded by a newline
 * and that many spaces. The attribute and element helpers skip null strings, zero numbers and
 * false booleans, so default values produce no output. Text passes through writeEscaped, which
 * replaces five XML special characters with entity references, and bytes are written as Base64.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A simple streaming XML writer.
 */
public class XmlWriter
{
    private final Writer out;

    public int indentLevel;

    /**
     * Indexed by the codes stored in entityFlags; slot 0 stays unused because a zero flag means no
     * escaping.
     */
    private static String[] entities = { null, "&apos;", "&quot;",
                                         "&lt;", "&gt;", "&amp;" };

    /**
     * Covers only ASCII, so characters 128 and above are always written as they are.
     */
    private static byte[] entityFlags = new byte[128];

    static {
        entityFlags['\''] = 1;
        entityFlags['\"'] = 2;
        entityFlags['<'] = 3;
        entityFlags['>'] = 4;
        entityFlags['&'] = 5;
    }

    public XmlWriter(final OutputStream out)
    {
        this.out = new Utf8Writer(out);
    }

    public final void writeBytes(final byte[] bytes)
        throws IOException
    {
        Base64.encode(bytes, out);
    }

    public final void flush()
        throws IOException
    {
        out.flush();
    }

    /**
     * No newline is written at level 0, so the first top-level tag starts the output with no
     * leading line break.
     */
    private void writeIndent()
        throws IOException
    {
        if (indentLevel > 0) {
            out.write('\n');
        }
        for (int i = 0; i < indentLevel; i++) {
            out.write(' ');
        }
    }

    public final void writeStartTag(final String name)
        throws IOException
    {
        writeIndent();
        out.write('<');
        out.write(name);
        out.write('>');
        // End tags skip writeIndent, so a closing tag follows its content on the same line.
        indentLevel++;
    }

    /* Tag without closing > */
    public final void writeOpenTag(final String name)
        throws IOException
    {
        writeIndent();
        out.write('<');
        out.write(name);
        // Attributes come next, then closeStartTag leaves the element open for a later
        // writeEndTag, while writeEmptyTagEnd closes it and restores the level.
        indentLevel++;
    }

    public final void closeStartTag()
        throws IOException
    {
        out.write('>');
    }

    public final void writeEmptyTagEnd()
        throws IOException
    {
        indentLevel--;
        out.write("/>");
    }

    public final void writeEndTag(final String name)
        throws IOException
    {
        indentLevel--;
        out.write("</");
        out.write(name);
        out.write(">");
    }

    public final void writeEmptyElement(final String name)
        throws IOException
    {
        // A self-closing element leaves indentLevel unchanged because nothing opens or closes
        // around it.
        writeIndent();
        out.write('<');
        out.write(name);
        out.write("/>");
    }

    private void writeAttributeRaw(final String s, final String name)
        throws IOException
    {
        // The value is written unescaped, so only the numeric and boolean helpers use this method.
        if (s == null) return;

        out.write(' ');
        out.write(name);
        out.write("=\"");
        out.write(s);
        out.write('\"');
    }

    public final void writeAttribute(String s, final String name)
        throws IOException
    {
        if (s == null) return;

        out.write(' ');
        out.write(name);
        out.write("=\"");
        writeEscaped(s);
        out.write('\"');
    }

    public final void writeIntAttribute(final int value, final String name)
        throws IOException
    {
        // Zero counts as absent: value 0 writes nothing, while 7 writes name="7"; the boolean
        // helper likewise writes only true.
        if (value != 0) writeAttributeRaw(String.valueOf(value), name);
    }

    public final void writeLongAttribute(final long value, final String name)
        throws IOException
    {
        if (value != 0L) writeAttributeRaw(String.valueOf(value), name);
    }

    public final void writeBooleanAttribute(final boolean flag, final String name)
        throws IOException
    {
        if (flag) writeAttributeRaw("true", name);
    }

    public final void writeAttribute(final int value, final String name)
        throws IOException
    {
        writeIntAttribute(value, name);
    }

    public final void writeAttribute(final boolean flag, final String name)
        throws IOException
    {
        writeBooleanAttribute(flag, name);
    }

    public final void writeEscaped(final String s)
        throws IOException
    {
        if (s == null) return;

        // Fast path that writes a string containing none of the five special characters in a
        // single call.
        if (s.indexOf('\'') < 0 && 
            s.indexOf('\"') < 0 && 
            s.indexOf('<') < 0 && 
            s.indexOf('>') < 0 && 
            s.indexOf('&') < 0) 
        {
            out.write(s);
        } else {
            final int len = s.length();
            for (int i = 0; i < len; i++) {
                final char c = s.charAt(i);
                // For example, '<' has flag 3 and is written as &lt;, while 'a' has flag 0 and is
                // written as is.
                if ((c < 128) && entityFlags[c] != 0) {
                    out.write(entities[entityFlags[c]]);
                } else {
                    out.write(c);
                }
            }
        }
    }

    public final void writeElement(String value, final String name)
        throws IOException
    {
        if (value == null) return;

        writeStartTag(name);
        writeEscaped(value);
        writeEndTag(name);
    }

    public final void writeIntElement(final int value, final String name)
        throws IOException
    {
        // Zero produces no element at all, matching how writeIntAttribute treats zero.
        if (value == 0) return;

        writeStartTag(name);
        out.write(String.valueOf(value));
        writeEndTag(name);
    }
}
