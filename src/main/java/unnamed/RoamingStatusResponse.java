/*
 * Holds the single roaming flag of a roaming status answer.
 */
package unnamed;

/** A roamingStatusResponse. */
public final class RoamingStatusResponse {
    public boolean roaming;
}
