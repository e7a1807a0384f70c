/*
 * Holds a bookmark's size, text fields and url as public mutable values.
 */
package unnamed;

public final class Bookmark {

	public int size;
	public String title;
	public String subtitle;
	public String url;
	public String hint;

}
