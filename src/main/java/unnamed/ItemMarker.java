/*
 * Marker type that adds no members to ServiceRegistry.
 */
package unnamed;

public interface ItemMarker extends ServiceRegistry {
}
