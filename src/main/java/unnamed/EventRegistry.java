package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/** Per-label list of recent merchandise offers, with observer notifications. */
public final class EventRegistry {
    /**
     * The only instance is created eagerly, and the constructor is private.
     */
    private static final EventRegistry instance = new EventRegistry();
    private int maxSize = 10;
    private final Hashtable offersByKey = new Hashtable();
    private final Hashtable pinnedFlags = new Hashtable(); // String -> Boolean: exempt key from cap
    private Vector observers;
    /**
     * Grows by one slot per new key, copying the old entries, so order follows first registration;
     * null until the first register.
     */
    private String[] keys;

    private EventRegistry() {}

    public static EventRegistry getInstance() {
        return instance;
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        // Every unpinned bucket is trimmed again, and observers hear only about keys that actually
        // lost offers.
        if (this.keys != null) {
            final int n = this.keys.length;
            for (int i = 0; i < n; i++) {
                final Vector offers = (Vector) this.offersByKey.get(this.keys[i]);
                if (!isPinned(this.keys[i])) {
                    if (trimToMax(offers)) {
                        notifyObservers(1, this.keys[i]);
                    }
                }
            }
        }
    }

    /** Adds an offer to its label's vector; a pinned label is exempt from the trim. Notifies observers. */
    public final void register(final String key, final MerchandiseOffer offer) {
        Vector entry = (Vector) offersByKey.get(key);
        // For a key not seen yet, isPinned finds no flag and returns false.
        final boolean pinned = isPinned(key);

        // fresh bucket: create vector, default pinned flag, store
        if (entry == null) {
            entry = new Vector();
            offersByKey.put(key, entry);
            // A new key always starts unpinned.
            pinnedFlags.put(key, Boolean.FALSE);
            // append key to the end of the keys array
            final int prevLen = (keys == null) ? 0 : keys.length;
            final String[] prevKeys = keys;
            keys = new String[prevLen + 1];
            for (int i = 0; i < prevLen; i++) {
                keys[i] = prevKeys[i];
            }
            keys[prevLen] = key;
        }

        // add the offer once; enforce size cap on unpinned buckets
        if (!entry.contains(offer)) {
            entry.addElement(offer);
        }
        if (!pinned) {
            trimToMax(entry);
        }

        notifyObservers(1, key);
    }

    /** All offer labels, in registration order. */
    public final String[] getKeys() {
        // Returns the internal array itself, or null before anything is registered.
        return keys;
    }

    /** The offers registered under a label, or null. */
    public final Vector getOffers(final String key) {
        return (Vector) offersByKey.get(key);
    }

    /** Subscribe an observer to all register events on this registry. */
    public final void addObserver(final ResultCallback observer) {
        if (observers == null) {
            observers = new Vector();
        }
        // Duplicate observers, by equals, are ignored.
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    /** Whether a key is exempt from the size cap. */
    private boolean isPinned(final String key) {
        final Boolean flag = (Boolean) pinnedFlags.get(key);
        return (flag == null) ? false : flag.booleanValue();
    }

    /** First usable title in an offer's content items; falls back to Strings.untitled.
     *  Ringtone and SongItem entries supply songInfo.identifier. */
    public static String titleOf(final MerchandiseOffer offer) {
        final ProductInfo[] contentItems = offer.items;
        String title = null;
        final int count = (contentItems == null) ? 0 : contentItems.length;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                final ProductInfo contentItem = contentItems[i];
                if (contentItem instanceof Ringtone) {
                    final Ringtone ringtone = (Ringtone) contentItem;
                    // The title comes from songInfo.artist for both item kinds. An empty or
                    // missing artist keeps the scan going to the next item.
                    title = (ringtone.songInfo != null) ? ringtone.songInfo.artist : null;
                } else if (contentItem instanceof SongItem) {
                    final SongItem song = (SongItem) contentItem;
                    title = (song.songInfo != null) ? song.songInfo.artist : null;
                }
                if (title != null && title.length() > 0) break;
            }
        }
        // Callers detect "no title" by comparing the result with Strings.untitled.
        return (title != null && title.length() > 0) ? title : Strings.untitled;
    }

    /** Drop oldest entries to fit maxSize. Returns true if any were removed. */
    private boolean trimToMax(final Vector bucket) {
        final int size = bucket.size();
        if (size > maxSize) {
            final int excess = size - maxSize;
            for (int i = 0; i < excess; i++) {
                // Removing index 0 repeatedly drops the earliest-added offers first.
                bucket.removeElementAt(0);
            }
            return true;
        }
        return false;
    }

    // notify observers of a change
    private void notifyObservers(final int eventType, final Object data) {
        if (observers != null) {
            final int n = observers.size();
            for (int i = 0; i < n; i++) {
                final ResultCallback o = (ResultCallback) observers.elementAt(i);
                // Observers get only the key; eventType is not passed on.
                o.onResult(data);
            }
        }
    }
}
