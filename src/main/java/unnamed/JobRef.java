/*
 * Holder for one RecordData reference, null until a caller assigns it.
 */
package unnamed;

public final class JobRef {

    public RecordData record;

    public JobRef() {
    }
}
