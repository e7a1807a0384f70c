package unnamed;

public final class JobRef {

    public RecordData job;

    public JobRef() {
    }
}
