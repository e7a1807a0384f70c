package unnamed;

/** A findResourceRequest: the name of the resource (help, terms, smsAFriend, ...) to look up. */
public final class ChoiceItem {
    /**
     * A plain data holder whose public fields are read and written directly.
     */
    public String name;
    public boolean urlRequired;
}
