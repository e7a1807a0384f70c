/*
 * Public holder pairing an Interaction array with an int named checkBackIn.
 */
package unnamed;

public final class ItemListHolder {
	public Interaction[] entries;
	public int checkBackIn;
}
