/*
 * Mutable holder for one public int count, zero until assigned.
 */
package unnamed;

public final class CountRef {

    public int count;

    public CountRef() {
    }
}
