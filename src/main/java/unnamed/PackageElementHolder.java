/*
 * Mutable holder for one PackageElement, exposed as a public field.
 */
package unnamed;

public final class PackageElementHolder {
	
	public PackageElement element;

}
