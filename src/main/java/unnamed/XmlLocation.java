package unnamed;

/** A line and column in an XML document. */
public final class XmlLocation {
    public int line;
    public int column;
}
