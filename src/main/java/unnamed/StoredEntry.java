/*
 * Mutable holder pairing a string key and value with an integer record id.
 */
package unnamed;

public final class StoredEntry
{
    public String key;
    public String value;
    public int recordId;
    
    public StoredEntry() {}
    
    public StoredEntry(String key, String value, int recordId)
    {
        this.key = key;
        this.value = value;
        this.recordId = recordId;
    }
}
