package unnamed;

/** The input field of an SMS or WAP offer. */
public final class DataRecord {
    public String name;
    public int digits;
    public String label;
    public String format;
}
