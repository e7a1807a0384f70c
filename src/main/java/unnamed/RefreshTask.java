/*
 * Runnable that calls refresh on the OfferView passed to its constructor.
 */
package unnamed;

final class RefreshTask
implements Runnable
{
    private final OfferView target;

    RefreshTask(final OfferView target, final int n, final int n2) {
        this.target = target;
    }

    public final void run() {
        this.target.refresh();
    }
}
