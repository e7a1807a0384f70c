/*
 * Builds and maintains a guide tree from server lineup responses and tells PlaybackListeners what
 * changed. The constructor sends the first lineup request. handleResult then applies the
 * configuration to the tree, rebuilds the channel id and name maps, resolves bookmarked guide
 * paths and updates a server time offset rounded to half hours. setLineup supplies the names of
 * available channels. Once both a configuration and a lineup have arrived, items whose channel is
 * missing from that lineup are flagged with setPlaying(true). Listener edits go to a pending
 * Vector, which freezeListeners turns into a fresh array before each notification.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class GuideManager implements RequestListener, ValueListener {

    private NodeGroup         tree;
    /**
     * Maps a guide key to the ReferenceNode its path resolved to.
     */
    private Hashtable         loadedFolders       = new Hashtable();
    /**
     * Maps a guide key to the split URI triplet still waiting for its folders to load; both
     * resolved and failed keys are removed from it.
     */
    private Hashtable         pendingPaths        = new Hashtable();
    /**
     * This snapshot is what notifications iterate; it is replaced, never edited in place, while
     * pendingListeners collects changes made since the last freeze.
     */
    private PlaybackListener[]       listeners           = new PlaybackListener[0];
    private Vector            pendingListeners    = null;
    private String            guideName;
    private volatile boolean  ready               = false;
    private boolean            listingLoaded       = false;
    private ServiceRegistry          registry;
    /**
     * Server time minus local time, in seconds, always a multiple of 1800.
     */
    private int               timeOffset;
    /**
     * Maps each channel id to a trimmed title, filled from each entry's comma-separated hint;
     * channelIdsByName maps the title back to the entry's size field.
     */
    private Hashtable         channelNamesById    = new Hashtable();
    private Hashtable         channelIdsByName    = new Hashtable();
    private String[]          channelNames;
    private Vector            lineupNames         = new Vector();
    /**
     * Every constructor call reads this as the depth of the first lineup request, so it must be
     * set before constructing.
     */
    private static int         initialDepth        = 1;
    private static String      bundleName;

    public static void setInitialDepth(int depth) {
        initialDepth = depth;
    }

    public GuideManager(ServiceRegistry registry, String name) {
        this(registry, name, true);
    }

    /**
     * The first lineup request is sent before the constructor returns, with this object receiving
     * the response.
     */
    private GuideManager(ServiceRegistry registry, String name, boolean isRoot) {
        this.tree = new NodeGroup(this);
        this.guideName = name;
        this.registry = registry;
        this.registry.sendLineupRequestWithDefaults(this.guideName, 0, initialDepth, this, null);
    }

    public static void setBundleName(String name) {
        bundleName = name;
    }

    public final String getChannelName(MediaState item) {
        return (String) channelNamesById.get(new Integer(item.getIndex()));
    }

    /**
     * An unknown name has no entry, so calling intValue on the null result throws
     * NullPointerException.
     */
    public final int getChannelId(String name) {
        return ((Integer) channelIdsByName.get(name)).intValue();
    }

    public final GuideFolder getTree() {
        return tree;
    }

    public final void refresh() {
        Hashtable seen = new Hashtable();
        tree.applyChildren(seen);
    }

    public final String getGuideName() {
        return guideName;
    }

    public final int getTimeOffset() {
        return timeOffset;
    }

    /**
     * Copies the current array only when no pending list exists, so several adds and removes
     * between notifications all build on one copy.
     */
    private void openListenerList() {
        if (pendingListeners == null) {
            int len = listeners.length;
            pendingListeners = new Vector(len + 1);
            for (int i = 0; i < len; i++) {
                pendingListeners.addElement(listeners[i]);
            }
        }
    }

    public final synchronized void addListener(PlaybackListener listener) {
        openListenerList();
        pendingListeners.addElement(listener);
    }

    public final synchronized void removeListener(PlaybackListener listener) {
        openListenerList();
        pendingListeners.removeElement(listener);
    }

    /**
     * Swaps in a new array instead of editing the old one, so code still holding the previous
     * array keeps an unchanged list.
     */
    private synchronized void freezeListeners() {
        if (pendingListeners != null) {
            PlaybackListener[] arr = new PlaybackListener[pendingListeners.size()];
            pendingListeners.copyInto(arr);
            pendingListeners = null;
            listeners = arr;
        }
    }

    /**
     * Type codes used in this class: 1 after an unconditional request, 2 when a conditional
     * request returns modified data, 4 when the time offset changes (with the old offset in
     * flags), and 5 for each handled guide key.
     */
    public final void notifyListeners(int type, int flags, Object data) {
        freezeListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                listeners[i].onSuccess(this, type, flags, data);
            }
        }
    }

    public final void notifyError(int type, Exception e, Object data) {
        freezeListeners();
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].onError(this, type, e, data);
        }
    }

    public final ServiceRegistry getRegistry() {
        return registry;
    }

    public final void handleResult(ej config, GuideRequest request, Object cookie) {
        // Server time minus local time, both in seconds.
        int diff = config.serverTime - (int)(System.currentTimeMillis() / 1000);
        // Rounds to the nearest multiple of 1800 seconds, with halves away from zero; two branches
        // are needed because integer division truncates toward zero. For example, 1000 gives
        // 1900/1800*1800 = 1800, 899 gives 0, and -1000 gives -1900/1800*1800 = -1800.
        int newOffset = diff > 0 ? (diff + 900) / 1800 * 1800 : (diff - 900) / 1800 * 1800;
        int oldOffset;
        // The tree, channel maps, bookmarks, offset and ready flag change under one lock, and
        // applyWhenReady runs inside it so availability uses the new channel map.
        synchronized (this) {
            tree.applyState(config);
            setChannels(config.sections);
            loadGuides(config);
            oldOffset = timeOffset;
            timeOffset = newOffset;
            ready = true;
            applyWhenReady();
        }
        if (oldOffset != newOffset) {
            notifyListeners(4, oldOffset, null);
        }
        // A null request, or one without ifModifiedSince, always reports type 1; a conditional
        // request reports type 2 only when the server marked the data modified.
        if (request == null || request.ifModifiedSince <= 0) {
            notifyListeners(1, 0, tree);
        } else {
            if (config.modified) {
                notifyListeners(2, 0, tree);
            }
        }
    }

    /**
     * request is dereferenced here, so it must not be null; the error type mirrors the success
     * type chosen in handleResult.
     */
    public final void handleEncodeFailure(Exception e, GuideRequest request, Object cookie) {
        if (request.ifModifiedSince <= 0) {
            notifyError(1, e, tree);
        } else {
            notifyError(2, e, tree);
        }
    }

    public final void setChannels(Bookmark[] entries) {
        // A null array leaves the previous maps untouched.
        if (entries != null) {
            channelIdsByName.clear();
            channelNamesById.clear();
            int count = entries.length;
            channelNames = new String[count];
            for (int i = 0; i != count; i++) {
                String title = entries[i].title.trim();
                // When titles repeat, the id of the last entry is kept.
                int idx = entries[i].size;
                channelNames[i] = title;
                channelIdsByName.put(title, new Integer(idx));
                String idStr = entries[i].hint;
                // The hint is a comma-separated id list, and each piece must parse as an integer.
                // For example, " 12,34 " trims to "12,34" and maps both 12 and 34 to this title; a
                // trailing comma ends the loop because pos reaches len.
                if (idStr != null) {
                    String trimmed = idStr.trim();
                    int len = trimmed.length();
                    int pos = 0;
                    int comma;
                    do {
                        comma = trimmed.indexOf(',', pos);
                        Integer key = comma != -1 ? new Integer(trimmed.substring(pos, comma)) : new Integer(trimmed.substring(pos));
                        channelNamesById.put(key, title);
                        pos = comma + 1;
                    } while (comma != -1 && pos < len);
                }
            }
        }
    }

    /**
     * The labels become the names updateAvailability checks against. Null labels are skipped, and
     * a null items array gives an empty list.
     */
    public final void setLineup(ItemList current) {
        lineupNames.removeAllElements();
        if (current.items != null) {
            for (int i = 0; i != current.items.length; i++) {
                if (current.items[i].label != null) {
                    lineupNames.addElement(current.items[i].label);
                }
            }
        }
        listingLoaded = true;
        applyWhenReady();
    }

    /**
     * Acts only once both a configuration (ready) and a lineup (listingLoaded) have arrived,
     * whichever comes last.
     */
    private void applyWhenReady() {
        if (ready && listingLoaded) {
            updateAvailability(tree);
        }
    }

    /**
     * Walks the tree depth first. An item whose id maps to a channel name is marked playing
     * exactly when that name is absent from the lineup; items without a mapped name keep their
     * state.
     */
    private void updateAvailability(GuideFolder folder) {
        for (int i = 0; i != folder.getCount(); i++) {
            MediaState item = folder.getItem(i);
            String name;
            if ((name = (String) channelNamesById.get(new Integer(item.getIndex()))) != null) {
                item.setPlaying(!lineupNames.contains(name));
            }
            if (item instanceof GuideFolder) {
                updateAvailability((GuideFolder) item);
            }
        }
    }

    public final void loadGuides(ej config) {
        Stack loadedKeys = null;
        synchronized (this) {
            // Try loading the guides from the config (if available).
            if (config != null && config.bookmarks != null) {
                ServerInfo[] entries = config.bookmarks;
                for (int i = 0, n = entries.length; i < n; i++) {
                    String key = entries[i].name;
                    try {
                        String url = entries[i].path;
                        // Entries with a null path are skipped, a path that Uri.split rejects is
                        // dropped silently, and a key already pending is overwritten.
                        if (url != null) {
                            pendingPaths.put(key, Uri.split(url));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            // Resolve as many pending paths as possible; a path that fails is
            // dropped as well.
            if (!pendingPaths.isEmpty()) {
                loadedKeys = new Stack();
                Enumeration iter = pendingPaths.keys();
                while (iter.hasMoreElements()) {
                    String key = (String) iter.nextElement();
                    String[] triplet = (String[]) pendingPaths.get(key);
                    if (triplet != null) {
                        try {
                            // Resolution is strict and requests loading, so null means some folder
                            // on the path is not loaded yet; its load is requested and the key
                            // stays pending for a later call.
                            ReferenceNode node = resolvePath(triplet, true, false);
                            if (node != null) {
                                loadedFolders.put(key, node);
                                loadedKeys.push(key);
                            }
                        } catch (Exception e) {
                            // A path that throws is still pushed, so it leaves pendingPaths and
                            // listeners get a type 5 event for it, but no folder is stored.
                            loadedKeys.push(key);
                        }
                    }
                }

                // Remove resolved and failed paths after iteration.
                for (int i = 0, n = loadedKeys.size(); i < n; i++) {
                    // Removal waits until the enumeration has ended, so the Hashtable is not
                    // changed while its keys are being enumerated.
                    pendingPaths.remove(loadedKeys.elementAt(i));
                }
            }
        }

        // Finally, notify all listeners of each handled guide, outside of the lock.
        while (loadedKeys != null && !loadedKeys.isEmpty()) {
            // Keys come out in the reverse of the order they were handled.
            notifyListeners(5, 0, loadedKeys.pop());
        }
    }

    /** Returns an external guide folder if one is defined.  May be null. */
    public final synchronized ReferenceNode getGuide(String key) {
        return (ReferenceNode) loadedFolders.get(key);
    }

    /** Returns an external guide folder if one is defined.  May be null. */
    public static GuideFolder lookupGuide(GuideFolder folder, String key) {
        // Holds the folder's lock for both the lookup and the read. Returns null when the key is
        // absent or its item is not a ReferenceNode.
        synchronized (folder) {
            int idx = folder.indexOf(key);
            if (idx != -1) {
                MediaState item = folder.getItem(idx);
                if (item instanceof ReferenceNode) {
                    return ((ReferenceNode) item).getReference();
                }
            }
        }
        return null;
    }

    /**
     * Drops any folder already resolved for key, queues the new path and retries every pending
     * path; unlike bookmarks, a URL that Uri.split rejects throws to the caller here.
     */
    public final void setGuideData(String key, String url) {
        synchronized (this) {
            loadedFolders.remove(key);
            pendingPaths.put(key, Uri.split(url));
        }
        loadGuides(null);
    }

    /**
     * Appends 0, 1, 2 and so on to prefix until the name is in neither table, so with g0 taken,
     * prefix g yields g1. setLength rewinds the buffer to the prefix on each round.
     */
    public final synchronized String uniqueName(String prefix) {
        int i = 0;
        int len = prefix.length();
        StringBuffer buf = new StringBuffer(len + 1);
        buf.append(prefix);
        String name;
        do {
            buf.setLength(len);
            buf.append(i++);
            name = buf.toString();
        } while (containsName(name));
        return name;
    }

    public final synchronized boolean containsName(String name) {
        return loadedFolders.containsKey(name) || pendingPaths.containsKey(name);
    }

    /**
     * parts holds scheme, guide name and path, and a null scheme or name is accepted. With
     * loadChildren, any unloaded folder met on the way is asked to load. nonStrict turns an
     * unloaded folder or a missing row into an early stop that returns the position reached;
     * otherwise an unloaded folder returns null and a missing row throws.
     */
    public final ReferenceNode resolvePath(String[] parts, boolean loadChildren, boolean nonStrict) {

        // [1] Unpack the triplet into its pieces.  The path must be absolute.
        String scheme = parts[0];
        String name   = parts[1];
        if (scheme != null && !scheme.equals("guide")) {
            throw new IllegalArgumentException("wrong scheme");
        }
        if (name != null && !name.equals(guideName)) {
            throw new IllegalArgumentException("wrong guide");
        }
        String path = parts[2];
        int pathLen = path.length();
        if (pathLen < 1 || path.charAt(0) != '/') {
            throw new IllegalArgumentException("only absolute paths are supported");
        }

        // [2] Walk the guide tree one path component at a time.
        StringBuffer decodeBuf = new StringBuffer();
        // Starting at 1 skips the leading slash. element holds the item matched by the last
        // component, and a following slash descends into it.
        int pathPos = 1;
        GuideFolder currentRef = tree;
        int nextPos;
        char type;
        MediaState element = null;
        int idx = 0;
        while (pathPos < pathLen) {
            if (!currentRef.isLoaded()) {
                if (loadChildren && currentRef instanceof GuideFolder) {
                    ((GuideFolder) currentRef).requestLoad();
                }
                if (nonStrict) {
                    pathPos = pathLen;
                    continue;
                } else {
                    return null;
                }
            } else {
                type = path.charAt(pathPos);
                if (type == '/') {
                    pathPos++;
                    if (element == null) {
                        continue;
                    } else if (!element.isLoaded() || element.isPlaying()) {
                        // Descending needs a loaded item for which isPlaying is false, and the
                        // item must be a ReferenceNode for the cast below.
                        throw new IllegalArgumentException("path element is non-folder or premium");
                    }
                    currentRef = ((ReferenceNode) element).getReference();
                    element = null;
                    continue; // jump to loop check
                } else {
                    nextPos = path.indexOf('/', pathPos);
                    if (nextPos == -1) {
                        nextPos = pathLen;
                    }
                }
            }

            // [3] Parse or unescape the component as necessary.
            Object key;
            switch (type) {
                // A row id becomes an Integer key.
                case '@': 
                    // For example, in /news/@5, after descending into news, @5 becomes Integer 5
                    // and is looked up as a row id; text that is not a number throws.
                    String idxStr = path.substring(pathPos + 1, nextPos);
                    try {
                        key = new Integer(Integer.parseInt(idxStr));
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("bad path element");
                    }
                    break;

                // Just copy the text, unescaping any characters that need to.
                default:
                    // Other components are unescaped into the reused buffer and looked up as
                    // strings.
                    decodeBuf.setLength(0);
                    String comp = path.substring(pathPos, nextPos);
                    decodeBuf.ensureCapacity(nextPos - pathPos);
                    Uri.unescape(comp, decodeBuf);
                    key = decodeBuf.toString();
                    break;
            }

            // [4] Lookup the current object.
            synchronized (currentRef) {
                int offset = currentRef.indexOf(key);
                if (offset != -1) {
                    idx = offset;
                    element = currentRef.getItem(offset);
                    pathPos = nextPos;
                } else if (!nonStrict) {
                    throw new IllegalArgumentException("row not found");
                } else {
                    pathPos = pathLen;
                }
            }
        }
        // The result is the folder holding the last matched item, with that item's index; a bare /
        // gives the root with index 0.
        return new SlotEntry(currentRef, idx);
    }

    public static int parseRowId(String[] triplet) {
        String schemeStr   = triplet[0];
        String valueStr    = triplet[2];
        if (schemeStr != null && !schemeStr.equals("guide")) {
            throw new IllegalArgumentException("wrong scheme");
        }
        try {
            int pos  = valueStr.lastIndexOf('/');
            int last = pos == -1 ? 0 : pos + 1;
            if (valueStr.charAt(last) != '@') {
                return -1;
            } else {
                return Integer.parseInt(valueStr.substring(last + 1));
            }
        } catch (NumberFormatException e) {
            return -1;
        } catch (IndexOutOfBoundsException e) { // empty path or trailing slash
            return -1;
        }
    }

    /**
     * The caption is bundleName formatted with the folder name as its one argument, so
     * setBundleName must run first.
     */
    static ReferenceNode wrapFolder(GuideFolder folder) {
        String bundle = folder.getName();
        String capt = TextUtil.format(bundleName, new String[] { bundle });
        return new ReferenceNode(capt, folder);
    }
}
