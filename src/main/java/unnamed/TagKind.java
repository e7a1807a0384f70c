package unnamed;

/** The kind of a start tag an end tag token belongs to (kXML remnant). */
public class TagKind {
}
