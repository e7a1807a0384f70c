/*
 * Runs each queued Runnable on the worker thread, holding a static lock shared by every instance;
 * other objects are ignored.
 */
package unnamed;

public final class LockedDispatcher extends BackgroundQueue {
    private static Object dispatchLock = new Object();

    protected final void handleItem(Object o) {
        synchronized(dispatchLock) {
            if (o instanceof Runnable) {
                ((Runnable)o).run();
            }

        }
    }
}
