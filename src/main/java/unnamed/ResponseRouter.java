/*
 * Puts RecordStoreCache in front of RequestQueue for icon and lineup requests. Lookups start with
 * dispatchGet and are answered through dispatchChunk or dispatchException. Ids or keys without
 * usable cached data are requested from the queue with this object as listener, and its
 * handleResult methods store what arrives before passing it on. Each request carries an Object[]
 * state through these callbacks, with the caller's listener and user data first. Other
 * lineup-detail and lineup calls go straight to the queue.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ResponseRouter implements RequestListener, LoadListener, ObjectVisitor, ServiceRegistry {
    private RequestQueue queue;
    /**
     * Server time of the latest lineup block, in milliseconds; it is used as the timestamp of
     * cached blocks.
     */
    private long serverTimeMillis;
    /**
     * Marks an id that was looked up with nothing usable, since a Hashtable cannot hold null; an
     * id mapped to it still counts toward completion.
     */
    private static final Object NULL_MARKER = new Object();

    public ResponseRouter(RequestQueue queue)
    {
        this.queue = queue;
    }

    // Looks up each id in the record cache. The results come back through
    // dispatchDq / dispatchDa and are delivered once every id has an entry;
    // ids without usable data are then requested through the RequestQueue.
    public final boolean sendIconRequest(int[] ids, long deadline, LoadListener handler, Object userData)
    {
        // Every id's lookup shares this one array, so the results table fills up across the
        // callbacks. With no ids, no lookup is made and the handler is never called.
        Object state[] = new Object[5];
        state[0] = handler;
        state[1] = userData;
        state[2] = new Long(deadline);
        state[3] = ids;
        state[4] = new Hashtable();

        for(int i = 0; i != ids.length; i++)
        {
            RecordStoreCache cache = RecordStoreCache.getInstance();
            cache.dispatchGet(this, state, Icon.class, String.valueOf(ids[i]));
        }

        return true;
    }

    public final boolean sendLineupDetailRequest(String guideType, String idList, int timeStart, int timeEnd, boolean includeNames, boolean includeDescriptions, boolean includeContentUrls, boolean includeProgramData, boolean includeOnDemandFlags, boolean includeAudioOnlyFlags, ConfigCallback callback, Object userData)
    {
        return queue.sendLineupDetailRequest(guideType, idList, timeStart, timeEnd, includeNames, includeDescriptions, includeContentUrls, includeProgramData, includeOnDemandFlags, includeAudioOnlyFlags, callback, userData);
    }

    public final boolean sendLineupDetailRequestWithTimeout(String guideType, int ids[], int timeStart, int timeEnd, boolean includeNames, boolean includeDescriptions, boolean includeContentUrls, boolean includeProgramData, long deadline, ConfigCallback callback, Object userData)
    {
        // Content URLs are served from per-id cached summaries. Names, descriptions or program
        // data alone go to the queue. With none of these set, nothing is sent and false is
        // returned.
        boolean delegate = includeDescriptions || includeNames || includeProgramData;
        if(includeContentUrls)
        {
            BatchRequest batch = new BatchRequest(this, callback, userData, guideType, ids, includeNames, includeDescriptions, includeProgramData, deadline);
            for(int i = 0; i != ids.length; i++)
            {
                // Summary keys put the id first and then the guide type: id 42 with guide type T
                // gives "42 T".
                String key = String.valueOf(ids[i]) + ' ' + guideType;
                RecordStoreCache cache = RecordStoreCache.getInstance();
                cache.dispatchGet(batch, null, Summary.class, key);
            }

            return true;
        }
        if(delegate)
            return queue.sendLineupDetailRequestWithTimeout(guideType, ids, timeStart, timeEnd, includeNames, includeDescriptions, false, includeProgramData, deadline, callback, userData);
        else
            return false;
    }

    public final boolean sendLineupRequestWithDefaults(String guideType, int folderId, int depth, RequestListener handler, Object userData)
    {
        // Only folderId 0 is looked up in the cache first. Its two-element state makes the
        // dispatch callbacks use a deadline of -1.
        if(folderId == 0)
        {
            Object state[] = new Object[2];
            state[0] = handler;
            state[1] = userData;
            // This is the same space-separated key that handleResult stores under and that the
            // dispatch callbacks split back into three tokens.
            String key = guideType + ' ' + folderId + ' ' + depth;
            RecordStoreCache cache = RecordStoreCache.getInstance();
            cache.dispatchGet(this, state, ej.class, key);
            return true;
        } else
        {
            return queue.sendLineupRequestWithDefaults(guideType, folderId, depth, handler, userData);
        }
    }

    public final boolean sendLineupRequest(String guideType, int folderId, int depth, int ifModifiedSince, RequestListener handler, Object userData)
    {
        return queue.sendLineupRequest(guideType, folderId, depth, ifModifiedSince, handler, userData);
    }

    public final void handleFailure(Exception ex, IconRequest request, Object userData)
    {
        // state tuple: {handler, userData, ids, storage}
        // Pass the failure on to the caller's listener
        Object state[] = (Object []) userData;
        LoadListener loadHandler = (LoadListener) state[0];
        loadHandler.handleFailure(ex, request, state[1]);
    }

    public final void handleEncodeFailure(Exception ex, GuideRequest request, Object userData)
    {
        Object state[] = (Object []) userData;
        RequestListener loadHandler = (RequestListener) state[0];
        loadHandler.handleEncodeFailure(ex, request, state[1]);
    }

    public final void handleResult(IconResponse response, IconRequest request, Object userData)
    {
        // state tuple from deliverIfComplete: {listener, userData, ids, storage}
        Object state[] = (Object []) userData;
        LoadListener l = (LoadListener) state[0];
        int ids[] = (int []) state[2];
        Hashtable storage = (Hashtable) state[3];

        long now = System.currentTimeMillis();
        Icon images[] = response.icons != null ? response.icons : new Icon[0]; // null when no icon came
        for(int i = 0; i < images.length; i++)
        {
            // Each received icon is cached under its id with the current time, whether or not the
            // response is complete.
            DataChunk record = new DataChunk(images[i].data, now, 0L);
            RecordStoreCache cache = RecordStoreCache.getInstance();
            cache.dispatchPut(this, Icon.class, String.valueOf(images[i].id), record);
        }

        // Example: ids {5, 6, 7} with 5 and 7 cached lead to a request for {6}. Its one-icon
        // response does not match three ids, so 6 is merged into storage and 5, 6, 7 are delivered
        // in id order.
        if(images.length == ids.length)
        {
            // All records delivered in one response
            l.handleResult(response, request, state[1]);
        } else
        {
            // Partial response — merge received icons with the stored ones, in the order of the ids
            for(int i = 0; i < images.length; i++)
                if(images[i].data != null)
                    storage.put(new Integer(images[i].id), images[i]);

            // ids still without an icon (none stored, none or no data sent) are left out
            Vector ordered = new Vector();
            for(int i = 0; i < ids.length; i++) {
                Object icon = storage.get(new Integer(ids[i]));
                if(icon instanceof Icon)
                    ordered.addElement(icon);
            }

            response.icons = new Icon[ordered.size()];
            ordered.copyInto(response.icons);
            // The listener gets a request rebuilt from all the original ids, not the partial one
            // that was sent.
            l.handleResult(response, ResponseRouter.buildResult(ids), state[1]);
        }
    }

    public final void handleResult(ej block, GuideRequest request, Object userData)
    {
        // Cache the block under the request's key
        if(request != null && (request.ifModifiedSince == 0 || block.modified))
        {
            // Stores the block only for a network reply that is a full fetch or reports a change.
            // A block replayed from the cache comes with a null request and is not stored again.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MobitalkResponse resp = new MobitalkResponse();
            resp.responses = new Response[1];
            resp.responses[0] = new Response();
            resp.responses[0].lineupResponse = block;

            serverTimeMillis = resp.responses[0].lineupResponse.serverTime * 1000L;
            try
            {
                if(request.ifModifiedSince != 0)
                {
                    RecordStoreCache cache = RecordStoreCache.getInstance();
                    // For a conditional fetch, the cache's dispatchLifecycle is invoked with this
                    // object before the new block is written.
                    cache.dispatchLifecycle(this);
                }
                // Serialization and storage errors are swallowed, and the listener below is still
                // called.
                XmlResponseWriter.writeMobitalkResponse(resp, baos);
                byte data[] = baos.toByteArray();
                String key = request.guideType + ' ' + request.folderId + ' ' + request.depth;
                RecordStoreCache cache = RecordStoreCache.getInstance();
                cache.dispatchPut(this, ej.class, key, new DataChunk(data, serverTimeMillis, 0L));
            }
            catch(Exception exception) { }
        }

        Object state[] = (Object []) userData;

        // Notify downstream listener that the block was received
        RequestListener l = (RequestListener) state[0];
        // Called for every block passed in, cached or fetched, whether or not it was stored.
        l.handleResult(block, request, state[1]);
    }

    public final void onBegin()
    {
    }

    public final void onEnd()
    {
    }

    public final void dispatchException(WrappedException ex, Class type, String host, Object userData)
    {
        Object state[] = (Object []) userData;
        // Only icon lookups carry a deadline in state[2]; lineup state has two entries, so -1 is
        // used.
        long deadline = state.length <= 2 ? -1L : ((Long)state[2]).longValue();

        if(type == Icon.class)
        {
            // state tuple: {listener, userData, deadline, ids, results}
            int iconId = Integer.parseInt(host);
            int quality[] = (int []) state[3];
            Hashtable icon = (Hashtable) state[4];

            // Record the result (or a marker when there is none)
            icon.put(new Integer(iconId), ex != null ? ex : NULL_MARKER);
            // A failed lookup stores the exception, which is not an Icon, so deliverIfComplete
            // later refetches that id.
            deliverIfComplete(quality, icon, deadline, (LoadListener) state[0], state[1]);
        } else
        if(type == ej.class)
        {
            // Request the block through the RequestQueue
            Tokenizer t = new Tokenizer(host);
            try
            {
                String guideType = t.nextToken();
                int folderId = Integer.parseInt(t.nextToken());
                int depth = Integer.parseInt(t.nextToken());
                // A failed lookup falls back to a full network request. A key that does not split
                // into a type and two integers is dropped without notice.
                queue.sendLineupRequestWithDefaults(guideType, folderId, depth, this, state);
            }
            catch(Exception exception) { }
        }
    }

    public final void dispatchChunk(DataChunk record, Class type, String host, Object userData)
    {
        // state tuple: {listener, userData, deadline, ids, results}
        Object state[] = (Object []) userData;
        long deadline = state.length <= 2 ? -1L : ((Long)state[2]).longValue();

        // Try to parse the stored response blob — can be null on parse failure
        MobitalkResponse resp = null;
        // Icon records are raw image bytes and are not parsed; other records hold a serialized
        // MobitalkResponse.
        if(record != null && type != Icon.class)
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(record.data);
            try
            {
                MobitalkResponseParser parser = new MobitalkResponseParser(bais);
                resp = parser.parseMobitalkResponse();
            }
            catch(Exception exception) { }
        }

        if(type == Icon.class)
        {
            int iconId = Integer.parseInt(host);
            int quality[] = (int []) state[3];
            Hashtable icon = (Hashtable) state[4];
            Integer iconKey = new Integer(iconId);

            // Record the cached data (or a marker if there is none)
            if(record != null && record.data != null)
            {
                // Cached icons are rebuilt with version 1 and the stored bytes.
                Icon img = new Icon();
                img.id = iconId;
                img.version = 1;
                img.data = record.data;
                icon.put(iconKey, img);
            } else
            {
                icon.put(iconKey, NULL_MARKER);
            }

            deliverIfComplete(quality, icon, deadline, (LoadListener) state[0], state[1]);
        } else
        if(type == ej.class)
        {
            // A record that cannot be parsed, or holds no lineup block, is treated like a miss.
            if(resp != null && resp.responses.length > 0 && resp.responses[0].lineupResponse != null)
            {
                // Cached block available — deliver it
                serverTimeMillis = resp.responses[0].lineupResponse.serverTime * 1000L;
                handleResult(resp.responses[0].lineupResponse, null, state);
                // Then request the data that follows the cached block
                Tokenizer t = new Tokenizer(host);
                try
                {
                    String guideType = t.nextToken();
                    int folderId = Integer.parseInt(t.nextToken());
                    int depth = Integer.parseInt(t.nextToken());
                    // The follow-up asks for changes since one second after the cached block's
                    // server time.
                    queue.sendLineupRequest(guideType, folderId, depth, resp.responses[0].lineupResponse.serverTime + 1, this, state);
                }
                catch(Exception exception2) { }
            } else
            {
                // Nothing usable cached — request the block
                Tokenizer t = new Tokenizer(host);
                try
                {
                    String guideType = t.nextToken();
                    int folderId = Integer.parseInt(t.nextToken());
                    int depth = Integer.parseInt(t.nextToken());
                    queue.sendLineupRequestWithDefaults(guideType, folderId, depth, this, state);
                }
                catch(Exception exception3) { }
            }
        }
    }

    // Check if all records have arrived. If not, request the missing ones.
    // Simple counter: if we have fewer responses than ids, there are still gaps.
    private void deliverIfComplete(int ids[], Hashtable quality, long deadline, LoadListener handler, Object userData)
    {
        // Markers and exceptions count as entries, so completion means every lookup has answered,
        // not that every icon was found.
        if(quality.size() < ids.length)
            return;  // not all records arrived yet

        IconResponse response = new IconResponse();
        response.icons = new Icon[ids.length];

        IntList toRefresh = new IntList(ids.length);

        // Separate what we have from what we need
        for(int i = 0; i < ids.length; i++)
        {
            Object img = quality.get(new Integer(ids[i]));
            if(img != null && (img instanceof Icon))
                response.icons[i] = (Icon) img;
            else
                toRefresh.add(ids[i]);
        }

        // When some ids still lack an icon, only those are refetched. The full id list and results
        // table travel in the new state so that handleResult can merge the reply with the cached
        // icons.
        if(toRefresh.size == 0)
        {
            // Everything arrived — deliver the complete result
            handler.handleResult(response, buildResult(ids), userData);
        } else
        {
            // Missing records — requeue the gaps via RequestQueue
            queue.sendIconRequest(toRefresh.toArray(), deadline, this, new Object[] {
                handler, userData, ids, quality
            });
        }
    }

    private static IconRequest buildResult(int v[])
    {
        IconRequest k = new IconRequest();
        // The request's id list is built from all the ids, joined with commas.
        k.iconIdList = IntList.join(v, v.length, ',');
        return k;
    }

    static RequestQueue getQueue(ResponseRouter router) {
        return router.queue;
    }

}
