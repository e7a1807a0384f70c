package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ResponseRouter implements RequestListener, LoadListener, ObjectVisitor, ServiceRegistry {
    private RequestQueue loader;
    private long timeoutMillis;
    private static final Object NULL_MARKER = new Object();
    private static Class gqClass;
    static Class eqClass;
    private static Class ejClass;

    public ResponseRouter(RequestQueue q)
    {
        this.loader = q;
    }

    // Looks up each id in the record cache. The results come back through
    // dispatchDq / dispatchDa and are delivered once every id has an entry;
    // ids without usable data are then requested through the RequestQueue.
    public final boolean sendQualityRequest(int[] ids, long deadline, LoadListener handler, Object userData)
    {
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

    public final boolean sendConfigRequest(String path, String userHeader, int connectTimeout, int readTimeout, boolean immediate, boolean bypassCache, boolean binaryMode, boolean cancelOnDuplicate, boolean verifyCerts, boolean usePost, ConfigCallback callback, Object userData)
    {
        return loader.sendConfigRequest(path, userHeader, connectTimeout, readTimeout, immediate, bypassCache, binaryMode, cancelOnDuplicate, verifyCerts, usePost, callback, userData);
    }

    public final boolean sendConfigRequestWithTimeout(String resourcePath, int ids[], int connectTimeout, int readTimeout, boolean immediate, boolean bypassCache, boolean binaryMode, boolean cancelOnDuplicate, long deadline, ConfigCallback callback, Object userData)
    {
        boolean delegate = bypassCache || immediate || cancelOnDuplicate;
        if(binaryMode)
        {
            BatchRequest batch = new BatchRequest(this, callback, userData, resourcePath, ids, immediate, bypassCache, cancelOnDuplicate, deadline);
            for(int i = 0; i != ids.length; i++)
            {
                String key = String.valueOf(ids[i]) + ' ' + resourcePath;
                RecordStoreCache cache = RecordStoreCache.getInstance();
                cache.dispatchGet(batch, null, Summary.class, key);
            }

            return true;
        }
        if(delegate)
            return loader.sendConfigRequestWithTimeout(resourcePath, ids, connectTimeout, readTimeout, immediate, bypassCache, false, cancelOnDuplicate, deadline, callback, userData);
        else
            return false;
    }

    public final boolean sendFileRequestWithDefaults(String host, int mode, int count, RequestListener handler, Object userData)
    {
        if(mode == 0)
        {
            Object state[] = new Object[2];
            state[0] = handler;
            state[1] = userData;
            String key = host + ' ' + mode + ' ' + count;
            RecordStoreCache cache = RecordStoreCache.getInstance();
            cache.dispatchGet(this, state, ej.class, key);
            return true;
        } else
        {
            return loader.sendFileRequestWithDefaults(host, mode, count, handler, userData);
        }
    }

    public final boolean sendIdRequest(String host, int deadline, int count, int flags, RequestListener handler, Object userData)
    {
        return loader.sendIdRequest(host, deadline, count, flags, handler, userData);
    }

    public final void handleFailure(Exception ex, KeyValue2 request, Object userData)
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

    public final void handleResult(IconResponse response, KeyValue2 request, Object userData)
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
            DataChunk record = new DataChunk(images[i].data, now, 0L);
            RecordStoreCache cache = RecordStoreCache.getInstance();
            cache.dispatchPut(this, Icon.class, String.valueOf(images[i].id), record);
        }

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
            l.handleResult(response, ResponseRouter.buildResult(ids), state[1]);
        }
    }

    public final void handleResult(ej block, GuideRequest request, Object userData)
    {
        // Cache the block under the request's key
        if(request != null && (request.ifModifiedSince == 0 || block.modified))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MobitalkResponse resp = new MobitalkResponse();
            resp.responses = new Response[1];
            resp.responses[0] = new Response();
            resp.responses[0].lineupResponse = block;

            timeoutMillis = resp.responses[0].lineupResponse.serverTime * 1000L;
            try
            {
                if(request.ifModifiedSince != 0)
                {
                    RecordStoreCache cache = RecordStoreCache.getInstance();
                    cache.dispatchLifecycle(this);
                }
                XmlResponseWriter.writeMobitalkResponse(resp, baos);
                byte data[] = baos.toByteArray();
                String key = request.guideType + ' ' + request.folderId + ' ' + request.depth;
                RecordStoreCache cache = RecordStoreCache.getInstance();
                cache.dispatchPut(this, ej.class, key, new DataChunk(data, timeoutMillis, 0L));
            }
            catch(Exception exception) { }
        }

        Object state[] = (Object []) userData;

        // Notify downstream listener that the block was received
        RequestListener l = (RequestListener) state[0];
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
        long deadline = state.length <= 2 ? -1L : ((Long)state[2]).longValue();

        if(type == Icon.class)
        {
            // state tuple: {listener, userData, deadline, ids, results}
            int channelKey = Integer.parseInt(host);
            int quality[] = (int []) state[3];
            Hashtable icon = (Hashtable) state[4];

            // Record the result (or a marker when there is none)
            icon.put(new Integer(channelKey), ex != null ? ex : NULL_MARKER);
            deliverIfComplete(quality, icon, deadline, (LoadListener) state[0], state[1]);
        } else
        if(type == ej.class)
        {
            // Request the block through the RequestQueue
            Tokenizer t = new Tokenizer(host);
            try
            {
                String query = t.nextToken();
                int blang = Integer.parseInt(t.nextToken());
                int acCount = Integer.parseInt(t.nextToken());
                loader.sendFileRequestWithDefaults(query, blang, acCount, this, state);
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
        if(record != null && type != Icon.class)
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(record.data);
            try
            {
                MobitalkResponseParser parser = new MobitalkResponseParser(bais);
                Object obj = null;
                resp = parser.parseMobitalkResponse();
            }
            catch(Exception exception) { }
        }

        if(type == Icon.class)
        {
            int channelKey = Integer.parseInt(host);
            int quality[] = (int []) state[3];
            Hashtable icon = (Hashtable) state[4];
            Integer streamKey = new Integer(channelKey);

            // Record the cached data (or a marker if there is none)
            if(record != null && record.data != null)
            {
                Icon img = new Icon();
                img.id = channelKey;
                img.version = 1;
                img.data = record.data;
                icon.put(streamKey, img);
            } else
            {
                icon.put(streamKey, NULL_MARKER);
            }

            deliverIfComplete(quality, icon, deadline, (LoadListener) state[0], state[1]);
        } else
        if(type == ej.class)
        {
            if(resp != null && resp.responses.length > 0 && resp.responses[0].lineupResponse != null)
            {
                // Cached block available — deliver it
                timeoutMillis = resp.responses[0].lineupResponse.serverTime * 1000L;
                handleResult(resp.responses[0].lineupResponse, null, state);
                // Then request the data that follows the cached block
                Tokenizer t = new Tokenizer(host);
                try
                {
                    String query = t.nextToken();
                    int blang = Integer.parseInt(t.nextToken());
                    int acCount = Integer.parseInt(t.nextToken());
                    loader.sendIdRequest(query, blang, acCount, resp.responses[0].lineupResponse.serverTime + 1, this, state);
                }
                catch(Exception exception2) { }
            } else
            {
                // Nothing usable cached — request the block
                Tokenizer t = new Tokenizer(host);
                try
                {
                    String query = t.nextToken();
                    int blang = Integer.parseInt(t.nextToken());
                    int acCount = Integer.parseInt(t.nextToken());
                    loader.sendFileRequestWithDefaults(query, blang, acCount, this, state);
                }
                catch(Exception exception3) { }
            }
        }
    }

    // Check if all records have arrived. If not, request the missing ones.
    // Simple counter: if we have fewer responses than ids, there are still gaps.
    private void deliverIfComplete(int ids[], Hashtable quality, long deadline, LoadListener handler, Object userData)
    {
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

        if(toRefresh.size == 0)
        {
            // Everything arrived — deliver the complete result
            handler.handleResult(response, buildResult(ids), userData);
        } else
        {
            // Missing records — requeue the gaps via RequestQueue
            loader.sendQualityRequest(toRefresh.toArray(), deadline, this, new Object[] {
                handler, userData, ids, quality
            });
        }
    }

    private static KeyValue2 buildResult(int v[])
    {
        KeyValue2 k = new KeyValue2();
        k.key = IntList.join(v, v.length, ',');
        return k;
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static RequestQueue getLoader(ResponseRouter router) {
        return router.loader;
    }

}
