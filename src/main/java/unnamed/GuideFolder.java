/*
 * Base of a tree node with a name, a parent and a lazily filled list of children; a null list
 * means not loaded, which getCount reports as 0 and isLoaded as false. Subclasses supply loading
 * (fetchRange, requestLoad), the playlist flag and the path text that getId assembles. Child
 * lookups and the walk in applyChildren are synchronized on the folder.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** A folder of the channel guide tree; its children are the channels and sub-folders (BaseItem) of one lineup folder. */
public abstract class GuideFolder {
    protected String name;
    protected GuideFolder parent;
    /**
     * Null until loaded; elements are read as MediaState by the lookups and as BaseItem by
     * applyChildren.
     */
    protected Vector children;

    protected GuideFolder(String name, GuideFolder parent) {
        this.name = name;
        this.parent = parent;
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        StringBuffer buffer = new StringBuffer();
        // The subclass builds the whole path into an empty buffer, starting from length 0.
        appendPath(0, buffer);
        return buffer.toString();
    }

    public synchronized int indexOf(Object key) {
        if (children == null) {
            return -1;
        }
        // A String key is matched against each child's title, first match wins; any other key goes
        // to Vector.indexOf, which compares with equals.
        if (key instanceof String) {
            for (int i = 0; i < children.size(); i++) {
                if (key.equals(((MediaState) children.elementAt(i)).getTitle())) {
                    return i;
                }
            }
            return -1;
        }
        return children.indexOf(key);
    }

    /**
     * Precondition: children are loaded and index lies in 0..getCount()-1; otherwise the Vector
     * access fails.
     */
    public final synchronized MediaState getItem(int index) {
        return (MediaState) children.elementAt(index);
    }

    public final synchronized int getCount() {
        return children == null ? 0 : children.size();
    }

    public final synchronized boolean isLoaded() {
        return children != null;
    }

    /**
     * Does nothing by default; subclasses that load on demand override it.
     */
    public void requestLoad() {
    }

    public abstract boolean fetchRange(int start, int end, int rangeStart, int rangeEnd, int mask, int mode);

    public abstract boolean isPlaylist();

    public synchronized void applyChildren(Hashtable table) {
        // Records this folder in the table before each child resets itself with the same table.
        table.put(this, this);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                ((BaseItem) children.elementAt(i)).reset(table);
            }
        }
    }

    protected abstract void appendPath(int length, StringBuffer buffer);
}
