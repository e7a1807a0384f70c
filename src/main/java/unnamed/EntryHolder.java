/*
 * Mutable holder for one IconEntry array, exposed as a public field.
 */
package unnamed;

public final class EntryHolder {
	
	public IconEntry[] entries;

}
