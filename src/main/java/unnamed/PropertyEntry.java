/*
 * Plain holder pairing a key and a value with a ServiceInfo.
 */
package unnamed;

public final class PropertyEntry {
	public String key;
	public String value;
	public ServiceInfo source;
}
