package unnamed;

public final class RecordMeta {
  public String key;
  public int recordId;
}
