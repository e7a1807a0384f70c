package unnamed;

/** Told by the IconCache when the icons it waits for have arrived or failed. */
public interface IconListener {

    void notifyUpdated();

    void notifyFailed();
}
