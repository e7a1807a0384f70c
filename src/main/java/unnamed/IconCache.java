package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Singleton that manages the icon cache
 */
public final class IconCache implements LoadListener, ValueListener
{
    /**
     * Created eagerly when the class loads, and registering in the constructor makes refresh()
     * reach it.
     */
    private final static IconCache instance = new IconCache();

    /** Icon number => ImageHolder mappings*/
    private final Hashtable cache = new Hashtable();

    /** Requested but not yet stored IDs */
    private final IntList pendingIds = new IntList();

    /** Requested IDs not yet returned */
    private final IntList requestedIds = new IntList();

    /** Dispatches icon requests */
    private ServiceRegistry loader = null;

    private IconCache()
    {
        Resources.register(this);
    }

    public static IconCache getInstance()
    {
        return instance;
    }

    public final void setLoader(final ServiceRegistry loader)
    {
        this.loader = loader;
    }

    /**
     * Returns a cached icon, or null if it is not in the cache.
     */
    public final Image getIcon(final int id)
    {
        final ImageHolder h;
        // Unlike loadIcon, this never falls back to stock resources and never adds entries.
        if ((h = (ImageHolder)cache.get(new Integer(id))) != null) {
            return h.getImage();
        }
        return null;
    }

    /**
     * Retrieves a preloaded icon or immediately returns a stock icon if the 
     * preloaded icon is not in cache.
     */
    public final Image getIconOrDefault(final int icon, final int fallback)
    {
        // Stock ids load from bundled resources on first use, while other ids return only data
        // already cached.
        Image img = loadIcon(icon);
        /* Fall back to the stock icon */
        if (img == null) img = getStockIcon(fallback);
        return img;
    }

    public static LazyImage newIconHandle(int icon)
    {
        return new IconImage(icon, null, null);
    }

    /**
     * Retrieves a stock icon.
     */
    public final Image getStockIcon(final int id)
    {
        // Only ids -6 to -1 map to bundled resources, and anything else is rejected here instead
        // of returning null.
        if (id < -6 || id > -1) 
        {
            throw new IllegalArgumentException("Invalid stock icon id: " + id);
        }
        return loadIcon(id);
    }

    /**
     * Adds an IconListener listener to a cache entry's listener list and 
     * returns its value.
     */
    public final Image addListener(final int id, final IconListener l)
    {
        Image image = null;
        final Integer key = new Integer(id);
        ImageHolder entry;

        // An existing entry keeps its image, while a new empty entry only carries listeners until
        // data arrives.
        if ((entry = (ImageHolder)cache.get(key)) != null) {
            image = entry.getImage();
        } else {
            /* Create an empty entry to hold the listener */
            entry = new ImageHolder();
            cache.put(key, entry);
        }
        if (entry.extras == null) {
            entry.extras = new Vector();
        }
        // A listener is stored once per entry, so it is collected once per response.
        if (!entry.extras.contains(l)) {
            entry.extras.addElement(l);
        }
        return image;
    }

    /**
     * Retrieves an icon from the cache and returns its value.  If the image is
     * not loaded, returns null.
     */
    private Image loadIcon(final int id)
    {
        Image img = null;
        final Integer key = new Integer(id);
        ImageHolder entry;

        if ((entry = (ImageHolder)cache.get(key)) != null) {
            img = entry.getImage();
        } else {
            /* Check for a stock icon if the icon is not stored. */
            if ((entry = loadStockResource(id)) != null) {
                cache.put(key, entry);
                img = entry.getImage();
            }
        }
        return img;
    }

    /**
     * Schedules an icon for future loading
     */
    public final void requestIcon(final int icon, final boolean enqueue)
    {
        /* Special icon ranges and the default icon */
        if (icon <= 0) return;

        final Integer iconId = new Integer(icon);

        /* Multiple icon fields may request the same icon, so make sure it hasn't
         * been added before */
        if (!pendingIds.contains(icon)) {
            final ImageHolder l;
            if ((l = (ImageHolder)cache.get(iconId)) != null) {
                /* Only request entries still at version -1 */
                if (l.decodeState == -1) {
                    pendingIds.add(icon);
                }
            } else {
                pendingIds.add(icon);
            }
        }

        // With enqueue false the id only waits in pendingIds until a later requestPending call.
        if (!pendingIds.isEmpty() && enqueue) {
            requestPending(null);
        }
    }

    public final void requestPending(final IconListener l)
    {
        if (this.pendingIds.isEmpty()) {
            return;
        }

        final IntList requested;
        int i;
        // An id already in requestedIds is not sent again until a response or failure removes it.
        // pendingIds is not cleared here.
        requested = new IntList(pendingIds.size);
        for (i = 0; i != pendingIds.size; i++) {
            final int id = pendingIds.get(i);
            if (!requestedIds.contains(id)) {
                requestedIds.add(id);
                requested.add(id);
            }
        }

        /* Request any icons that are not already being requested */
        if (requested.size > 0) {
            /* The request expires in 2.5 seconds */
            final long expiration = System.currentTimeMillis() + 2500L;
            // setLoader must have been called before this point. The listener l is passed along
            // and comes back as data in handleResult or handleFailure.
            loader.sendIconRequest(
                requested.toArray(), expiration, this, l);
        }
    }

    /**
     * Loads a stock resource into cache
     */
    private ImageHolder loadStockResource(final int key)
    {
        InputStream is;
        String resource = null;

        // Only keys -1 to -6 have a resource, so other keys fall through with a null resource.
        switch (key) {
        case -1:
            resource = "/folder_icon.png";
            break;
        case -2:
            resource = "/genericChannel.png";
            break;
        case -3:
            resource = "/icon_clip.png";
            break;
        case -4:
            resource = "/back_icon.png";
            break;
        case -5:
            resource = "/genericChannelTV.png";
            break;
        case -6:
            resource = "/genericChannelRadio.png";
            break;
        }

        if (resource != null) {
            try {
                final SkinLoader r;
                byte[] data;

                r = SkinLoader.getInstance();
                if ((is = r.getResourceStream(resource)) == null) {
                    return null;
                }

                data = null;
                try {
                    // The buffer size is clamped to 1024..10240 regardless of available(): 0 gives
                    // 1024 and 50000 gives 10240. The stream is read to its end either way.
                    int size = is.available();
                    if (size < 1024) {
                        size = 1024;
                    } else if (size > (10 * 1024)) {
                        size = (10 * 1024);
                    }
                    final byte[] buf = new byte[size];
                    final ByteArrayOutputStream b;
                    int len;

                    b = new ByteArrayOutputStream();
                    do {
                        len = is.read(buf);
                        if (len > 0) {
                            b.write(buf, 0, len);
                        }
                    } while (len != -1);
                    data = b.toByteArray();
                } finally {
                    // Close errors are ignored, and the bytes already read are kept.
                    try { is.close(); } catch (Exception e) { }
                }
                if (data == null) {
                    return null;
                }
                // Stock entries are created with version -1.
                return new ImageHolder(-1, data);
            } catch (Exception e) {
                // Any failure while loading yields null, so nothing is cached and the next lookup
                // tries again.
                return null;
            }
        }
        return null;
    }

    /**
     * Interface QualityHandler
     */
    public final void handleResult(
        final IconResponse response,
        final IconRequest request,
        final Object data)
    {
        /* Unique listeners that need to be notified */
        final Vector callbacks = new Vector();
        final Icon[] icons;
        ImageHolder e;
        int i;

        // Without an icon list nothing is changed and no listener, including data, is notified.
        if (response == null || response.icons == null) {
            return;
        }
        icons = response.icons;

        for (i = 0; i < icons.length; i++) {
            final Icon icon = icons[i];
            final int id;
            final int version;
            final Integer iconId;
            boolean needUpdate;

            needUpdate = true;
            id = icon.id;
            iconId = new Integer(id);
            version = icon.version;
            if ((e = (ImageHolder)cache.get(iconId)) != null) {
                // Only a strictly newer version replaces the bytes, and the old image is cleared
                // so it no longer goes with the new data.
                if (version > e.decodeState) {
                    /* Replace the cached data with the newer version */
                    e.imageData = icon.data;
                    e.decodeState = version;
                    e.image = null;
                    needUpdate = true;
                } else {
                    needUpdate = false;
                }
            } else {
                e = new ImageHolder(version, icon.data);
                cache.put(iconId, e);
            }
            /* Remove the icon from the pending map */
            pendingIds.remove(iconId);
            requestedIds.remove(iconId);
            // Listeners are collected whether or not the data changed, and each one appears once
            // across all icons of the response.
            if ((e = (ImageHolder)cache.get(
                     new Integer(icons[i].id))) != null)
            {
                final Vector listeners;
                /* Notify any listeners that this icon has been loaded */
                if ((listeners = e.extras) != null) {
                    final Enumeration l;
                    l = listeners.elements();
                    while (l.hasMoreElements()) {
                        final IconListener callback;
                        if (!callbacks.contains(
                                callback = (IconListener)l.nextElement())) 
                        {
                            callbacks.addElement(callback);
                        }
                    }
                }
            }
        }

        /* Update any screens listening to the updated icons */
        final Enumeration cs = callbacks.elements();
        while (cs.hasMoreElements()) {
            ((IconListener)cs.nextElement()).notifyUpdated();
        }

        // The request's own listener is notified once, and only if it was not already notified as
        // an entry listener.
        if (data != null && !callbacks.contains(data)) {
            ((IconListener)data).notifyUpdated();
        }
    }

    public final void handleFailure(
        final Exception error,
        final IconRequest request,
        final Object data)
    {
        // Only requestedIds is cleared here. The ids stay in pendingIds, so the next
        // requestPending sends them again.
        if (request != null && request.iconIdList != null) {
            /* Remove all the icons of this request from the requested IDs */
            final IntList ids = new IntList(request.iconIdList);
            for (int i = 0; i < ids.size; i++) {
                requestedIds.remove(ids.get(i));
            }
        }

        /* Notify the caller if the request expired */
        if (data != null && error instanceof RequestExpiredException) {
            ((IconListener)data).notifyFailed();
        }
    }

    /**
     * Interface ValueListener
     */
    public final void refresh()
    {
        // Drops every entry, including listener lists and stock icons; stock icons reload on their
        // next lookup. The pending and requested lists are kept.
        cache.clear();
    }
}
