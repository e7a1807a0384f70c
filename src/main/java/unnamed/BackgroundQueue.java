/*
 * Runs one worker thread that takes queued objects oldest-first and passes each to handleItem,
 * which subclasses override. enqueue adds under this object's lock and wakes the worker. The
 * worker sleeps while the queue is empty, then removes one item and handles it outside the lock.
 * startWorker must run before anything is handled; stopWorker clears running and wakes the worker
 * so it exits at its next check.
 */
package unnamed;

import java.util.Stack;

public abstract class BackgroundQueue implements Runnable {
    /**
     * A Stack, but dequeue removes index 0, so items leave in the order they were enqueued.
     */
    private Stack items = new Stack();
    private boolean running;
    private Thread worker;
    /**
     * At Long.MAX_VALUE an idle worker effectively waits until enqueue or stopWorker notifies it.
     */
    private long waitTimeout = Long.MAX_VALUE;

    /**
     * Does nothing while a worker is running, so repeated calls never start a second thread.
     */
    public final synchronized void startWorker() {
        if (!this.running) {
            this.running = true;
            this.worker = new Thread(this);
            this.worker.setPriority(8);
            this.worker.start();
        }
    }

    /**
     * An item already inside handleItem still finishes, and items left in the queue are not
     * processed.
     */
    public final synchronized void stopWorker() {
        if (this.running) {
            this.running = false;
            this.notifyAll();
        }

        System.currentTimeMillis();
    }

    public void run() {
        try {
            while (this.running) {
                try {
                    synchronized (this) {
                        if (!this.running) {
                            return;
                        }

                        if (this.items.isEmpty()) {
                            this.wait(this.waitTimeout);
                        }

                        if (!this.running) {
                            return;
                        }
                    }

                    // Handled outside the synchronized block, so enqueue is not blocked while
                    // handleItem runs; null means the wake-up found nothing.
                    Object item;
                    if ((item = this.dequeue()) != null) {
                        this.handleItem(item);
                    }
                } catch (InterruptedException e) {
                } catch (Throwable e) {
                    // a failing item must not stop the worker
                }
            }
        } finally {
            synchronized (this) {
                this.notifyAll();
            }
        }
    }

    protected final synchronized boolean enqueue(Object o) {
        this.items.push(o);
        this.notifyAll();
        return true;
    }

    private synchronized Object dequeue() {
        if (this.items.isEmpty()) {
            return null;
        } else {
            Object elem = this.items.elementAt(0);
            this.items.removeElementAt(0);
            return elem;
        }
    }

    protected void handleItem(Object o) {
    }
}
