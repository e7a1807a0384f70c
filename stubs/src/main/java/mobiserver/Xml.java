package mobiserver;

import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;

/**
 * A small XML writer for the Mobitalk server stand-in: elements, attributes (left out when null, 0 or
 * false, as the client's own writer does), escaped text and base64 content.
 */
final class Xml {
  private final StringBuilder out = new StringBuilder();
  private final Deque<String> open = new ArrayDeque<String>();
  private boolean inStartTag;

  Xml start(String name) {
    closeStartTag();
    out.append('<').append(name);
    open.push(name);
    inStartTag = true;
    return this;
  }

  Xml attr(String name, String value) {
    if (value != null)
      out.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    return this;
  }

  Xml attr(String name, long value) {
    return value == 0 ? this : attr(name, Long.toString(value));
  }

  Xml attr(String name, boolean value) {
    return value ? attr(name, "true") : this;
  }

  Xml text(String text) {
    closeStartTag();
    if (text != null)
      out.append(escape(text));
    return this;
  }

  Xml base64(byte[] data) {
    return text(Base64.getEncoder().encodeToString(data));
  }

  /** Already written XML, as content of the open element. */
  Xml raw(String xml) {
    closeStartTag();
    out.append(xml);
    return this;
  }

  /** A child element holding only text; left out when text is null. */
  Xml element(String name, String text) {
    return text == null ? this : start(name).text(text).end();
  }

  Xml end() {
    String name = open.pop();
    if (inStartTag)
      out.append("/>");
    else
      out.append("</").append(name).append('>');
    inStartTag = false;
    return this;
  }

  private void closeStartTag() {
    if (inStartTag)
      out.append('>');
    inStartTag = false;
  }

  public String toString() {
    return out.toString();
  }

  static String escape(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&apos;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
