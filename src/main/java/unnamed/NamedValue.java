package unnamed;

/**
 * Mutable holder for a named string value, its label and two flags.
 */
public final class NamedValue {
	public String name;
	public String value;
	public boolean enabled;
	public boolean readOnly;
	public String label;
}
