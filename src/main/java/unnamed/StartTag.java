package unnamed;

/** The start tag an end tag token belongs to (its parent), kept from kXML as an empty type. */
public class StartTag {
}
