package unnamed;

/** An iconResponse: the icons asked for, in the order of the request's ids. */
public final class IconResponse {
    public Icon[] icons;
}
