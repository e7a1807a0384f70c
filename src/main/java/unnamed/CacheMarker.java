/*
 * Declares an empty package-private interface that adds nothing to the Listener type it extends.
 */
package unnamed;

interface CacheMarker extends Listener {
  
}
