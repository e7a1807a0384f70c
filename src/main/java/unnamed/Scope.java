/*
 * Linked chain of key/value bindings. lookup walks from this scope through its parents and returns
 * the value of the nearest matching key, or null.
 */
package unnamed;

public final class Scope
{
    public static final Scope EMPTY;
    private String key;
    private String value;
    private Scope parent;

    public Scope(Scope parent, String key, String value)
    {
        this.parent = parent;
        this.key = key;
        this.value = value;
    }

    public final String lookup(String key)
    {
        Scope scope = this;
        do
        {
            // key must not be null, since equals is called on it.
            if(key.equals(scope.key))
                return scope.value;
        } while((scope = scope.parent) != null);
        return null;
    }

    static 
    {
        EMPTY = new Scope(null, "", "");
    }
}
