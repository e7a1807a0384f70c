package unnamed;

public final class StoredEntry
{
    public String key;
    public String value;
    public int recordId;
    
    public StoredEntry() {}
    
    public StoredEntry(String k, String v, int rid)
    {
        this.key = k;
        this.value = v;
        this.recordId = rid;
    }
}
