/*
 * Groups three public strings, name, text and url, in one object.
 */
package unnamed;

public final class StringTriple
{
	public String name;
	public String text;
	public String url;
}
