package unnamed;

public final class TrackGroup {
    public int count;
    public ServiceConfig[] tracks;
    public int id;
    public String name;

    public TrackGroup() {
    }
}
