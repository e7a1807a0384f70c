package unnamed;

/**
 * A station's description as a bare public field; nothing here checks it.
 */
public final class StationInfo {
	public String description;
}
