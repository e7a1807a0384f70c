/*
 * Empty final class with only a no-argument constructor and no state.
 */
package unnamed;

public final class Marker
{
    public Marker(){}
}
