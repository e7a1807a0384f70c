/*
 * ParseException that takes its line and column from an XmlLocation, so its message ends with
 * "@line:column".
 */
package unnamed;

final class XMLParseException
        extends ParseException {
    XMLParseException(XmlLocation location, String message, Exception exception) {
        super(message, exception, location.line, location.column);
    }
}
