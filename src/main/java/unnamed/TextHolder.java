package unnamed;

/** Holder for a single string. */
public final class TextHolder {
    /**
     * Null until a caller assigns it.
     */
    public String text;
}
