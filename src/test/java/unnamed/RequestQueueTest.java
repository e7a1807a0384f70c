package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import mobiserver.MobiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** The request layer (RequestQueue, ResponseRouter, RecordStoreCache, GuideManager, IconCache) against the server stand-in on loopback. */
public class RequestQueueTest {
    /**
     * Started once for the class on port 0; every test reaches it through getPort().
     */
    private static MobiServer server;
    private static MicroEmulator previous;

    @BeforeClass
    public static void setUp() throws Exception {
        // no Display here: run UI-thread work on the scheduler's own dispatcher thread
        LoopbackHttpServer.startUiThread();
        Lcdui.init();
        // record stores kept in memory, surviving a close and reopen as on the phone
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        // Kept so tearDown can put it back for later test classes in the same JVM.
        previous = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return stores; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public InputStream getResourceAsStream(String name) { return RequestQueueTest.class.getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        // Set before open(), so the cache opens already under this limit.
        RecordStoreCache.setSizeLimit(200000);
        RecordStoreCache.getInstance().open();
        // Port 0 lets the system pick a free port.
        server = MobiServer.start(0);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        MIDletBridge.setMicroEmulator(previous);
    }

    /**
     * One session for every queue in this class, fetched on first use from the live server even
     * when the queue itself targets a dead port.
     */
    private static String session;

    /** A queue signed in to the server as the start-up leaves it: a Mobitalk session and a user id. */
    private static RequestQueue queue(int port) throws Exception {
        if (session == null) {
            session = ScreensRig.startSession(server.getPort());
        }
        RequestQueue queue = new RequestQueue(new HttpConnector("localhost", port, "/mobitalk"));
        RequestQueue.setAuthToken(queue, session);
        queue.setUserId("user-1");
        queue.start();
        return queue;
    }

    /** A port nothing listens on. */
    private static int deadPort() throws IOException {
        // Binding to port 0 and closing at once frees a port the system just handed out, so a
        // connection to it is refused.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    private static Object next(BlockingQueue<Object> events) throws InterruptedException {
        // Waits at most 15 s, then fails with a message instead of hanging the run.
        Object o = events.poll(15, TimeUnit.SECONDS);
        assertNotNull("nothing reached the listener", o);
        return o;
    }

    /** Records the guide's lineup events as "success type" / "error type" strings (not the bookmarks' type 5). */
    private static PlaybackListener recorder(final BlockingQueue<Object> events) {
        return new PlaybackListener() {
            public void onSuccess(GuideManager manager, int type, int position, Object context) {
                if (type != 5) {
                    events.add("success " + type);
                }
            }

            public void onError(GuideManager manager, int type, Exception error, Object context) {
                events.add("error " + type);
            }
        };
    }

    /** Starts a guide on the UI thread, as SplashController does, with its listener added at once. */
    private static GuideManager startGuide(final ServiceRegistry registry, final PlaybackListener listener) throws Exception {
        // A one-element array and a one-slot queue carry the guide from the UI thread back to the
        // test thread.
        final GuideManager[] guide = new GuideManager[1];
        final BlockingQueue<Object> started = new ArrayBlockingQueue<Object>(1);
        UiScheduler.post(new Runnable() {
            public void run() {
                guide[0] = new GuideManager(registry, "mobile");
                // Added in the same run as the constructor, so no event the guide delivers on the
                // UI thread can arrive before the listener.
                guide[0].addListener(listener);
                started.add(guide[0]);
            }
        });
        return (GuideManager) next(started);
    }

    private static DataChunk cached(Class type, String key) throws InterruptedException {
        DataChunk chunk = null;
        // The store is written after delivery, so this polls up to 100 times 100 ms, 10 s in all;
        // null if the entry never appears.
        for (int i = 0; i < 100 && chunk == null; i++) {
            chunk = RecordStoreCache.getFor(RecordStoreCache.getInstance(), type, key);
            if (chunk == null) {
                Thread.sleep(100L);
            }
        }
        return chunk;
    }

    @Test
    public void lineupReachesTheGuideAndTheCacheAndIsReadBackOnANewStart() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        GuideManager guide = startGuide(new ResponseRouter(queue(server.getPort())), recorder(events));
        assertEquals("success 1", next(events));
        GuideFolder tree = guide.getTree();
        assertEquals(2, tree.getCount());
        assertEquals("TV", tree.getItem(0).getTitle());
        assertEquals("Radio", tree.getItem(1).getTitle());
        assertEquals("basic", guide.getChannelName(new Channel(channelInfo(101))));
        assertEquals("premium", guide.getChannelName(new Channel(channelInfo(103))));
        assertNotNull("lineup stored under its request", cached(ej.class, "mobile 0 1"));

        // a new start reads the lineup from the record store; the refresh that follows cannot reach a server
        RecordStoreCache.getInstance().close();
        RecordStoreCache.getInstance().open();
        // Drops anything the first guide posted after its success.
        events.clear();
        GuideManager again = startGuide(new ResponseRouter(queue(deadPort())), recorder(events));
        assertEquals("success 1", next(events));
        assertEquals(2, again.getTree().getCount());
        assertEquals("Radio", again.getTree().getItem(1).getTitle());
        // The folder 1 error may or may not come before the type 2 error, so either order passes.
        Object failed = next(events);
        if ("error 1".equals(failed)) { // folder 1, which the lineup's guide link /@1/@101 needs, cannot load either
            failed = next(events);
        }
        assertEquals("error 2", failed);
    }

    @Test
    public void aMetadataRecordTooShortToReadIsDiscardedOnOpen() throws Exception {
        RecordStoreCache cache = RecordStoreCache.getInstance();
        RecordStoreCache.put(cache, Icon.class, "kept", new DataChunk(new byte[] { 7 }, 0L, 0L));
        cache.close();
        // Opened with create false: the store must already exist after the cache's close. The
        // 2-byte record is too short to read.
        RecordStore meta = RecordStore.openRecordStore("MOBI_META_2", false);
        meta.addRecord(new byte[] { 1, 2 }, 0, 2);
        meta.closeRecordStore();
        cache.open();
        assertEquals(7, RecordStoreCache.getFor(cache, Icon.class, "kept").data[0]);
    }

    @Test
    public void aKeyPutAgainInOtherBlocksIsReadBackNewAfterAReopen() throws Exception {
        RecordStoreCache cache = RecordStoreCache.getInstance();
        // 10 and then 300 bytes, so the second put needs other blocks than the first; after a
        // reopen the 300-byte copy must win.
        RecordStoreCache.put(cache, Icon.class, "resized", new DataChunk(new byte[10], 0L, 0L));
        RecordStoreCache.put(cache, Icon.class, "resized", new DataChunk(new byte[300], 0L, 0L));
        cache.close();
        cache.open();
        assertEquals(300, RecordStoreCache.getFor(cache, Icon.class, "resized").data.length);
    }

    @Test
    public void anEmptyPayloadIsStoredAndReadBack() throws Exception {
        RecordStoreCache cache = RecordStoreCache.getInstance();
        // A zero-length payload must still read back as a chunk, not as null.
        RecordStoreCache.put(cache, Icon.class, "empty", new DataChunk(new byte[0], 0L, 0L));
        assertEquals(0, RecordStoreCache.getFor(cache, Icon.class, "empty").data.length);
    }

    private static ChannelInfo channelInfo(int id) {
        ChannelInfo info = new ChannelInfo();
        info.id = id;
        return info;
    }

    @Test
    public void iconsReachTheIconCacheListenersAndTheRecordStore() throws Exception {
        final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        IconListener listener = new IconListener() {
            public void notifyUpdated() {
                events.add("updated");
            }

            public void notifyFailed() {
                events.add("failed");
            }
        };
        final IconCache icons = IconCache.getInstance();
        icons.setLoader(new ResponseRouter(queue(server.getPort())));
        icons.refresh(); // as on low memory: drop the icons earlier tests loaded
        // Null because icon 102 is not held yet, so the listener waits for the load.
        assertNull(icons.addListener(102, listener));
        UiScheduler.post(new Runnable() {
            public void run() {
                icons.requestIcon(102, true);
            }
        });
        assertEquals("updated", next(events));
        assertNotNull(icons.getIcon(102));
        // 24 is the width of the icon the server returns for 102.
        assertEquals(24, icons.getIcon(102).getWidth());
        assertNotNull("icon stored", cached(Icon.class, "102"));
    }

    @Test
    public void cachedIconsAreMergedWithFetchedOnesInRequestOrder() throws Exception {
        final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        LoadListener listener = new LoadListener() {
            public void handleResult(IconResponse response, IconRequest request, Object userData) {
                events.add(response);
            }

            public void handleFailure(Exception e, IconRequest request, Object userData) {
                events.add(e);
            }
        };
        ResponseRouter router = new ResponseRouter(queue(server.getPort()));
        router.sendIconRequest(new int[] { 201 }, -1L, listener, null);
        assertEquals(1, ((IconResponse) next(events)).icons.length);
        assertNotNull(cached(Icon.class, "201"));

        // 201 now comes from the record store, 202 from the server
        router.sendIconRequest(new int[] { 202, 201 }, -1L, listener, null);
        Icon[] both = ((IconResponse) next(events)).icons;
        assertEquals(2, both.length);
        // Results follow the order of the ids asked for, not where each came from: 202 from the
        // server comes first, 201 from the store second.
        assertEquals(202, both[0].id);
        assertEquals(201, both[1].id);
        assertTrue(both[0].data.length > 0 && both[1].data.length > 0);

        // an id the server has no icon for is left out; the cached one is still delivered
        router.sendIconRequest(new int[] { 9999, 201 }, -1L, listener, null);
        Icon[] known = ((IconResponse) next(events)).icons;
        assertEquals(1, known.length);
        assertEquals(201, known[0].id);

        // with no server reachable, a cached icon is still delivered
        new ResponseRouter(queue(deadPort())).sendIconRequest(new int[] { 201 }, -1L, listener, null);
        assertEquals(201, ((IconResponse) next(events)).icons[0].id);
    }

    @Test
    public void contentUrlsAreFetchedOnceThenServedFromTheRecordStore() throws Exception {
        final BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        ConfigCallback callback = new ConfigCallback() {
            public void handleResult(ArrayHolder response, LineupDetailRequest request, Object userData) {
                events.add(response);
            }

            public void onFailure(Exception e, LineupDetailRequest request, Object userData) {
                events.add(e);
            }
        };
        new ResponseRouter(queue(server.getPort())).sendLineupDetailRequestWithTimeout("mobile", new int[] { 101, 105 }, 0, 0,
                false, false, true, false, -1L, callback, null);
        ScreenConfig[] details = ((ArrayHolder) next(events)).configs;
        assertEquals(2, details.length);
        assertTrue(details[0].contentUrls[0].url, details[0].contentUrls[0].url.endsWith("/live/news24.sdp"));
        assertTrue(details[1].contentUrls[0].url, details[1].contentUrls[0].url.indexOf("/vod/kids.3gp") > 0);
        assertNotNull("stored per channel", cached(Summary.class, "105 mobile"));

        // Both ids now come from the store with no server reachable, and in the new order 105 then
        // 101.
        new ResponseRouter(queue(deadPort())).sendLineupDetailRequestWithTimeout("mobile", new int[] { 105, 101 }, 0, 0,
                false, false, true, false, -1L, callback, null);
        details = ((ArrayHolder) next(events)).configs;
        assertEquals(105, details[0].id);
        assertTrue(details[0].contentUrls[0].url.indexOf("/vod/kids.3gp") > 0);
        assertTrue(details[1].contentUrls[0].url.endsWith("/live/news24.sdp"));
    }

    /** A loopback server that counts the requests it reads and hangs up on each without answering. */
    private static final class HangUpServer implements Runnable {
        final ServerSocket socket;
        /**
         * Volatile because the hang-up thread writes it and the test thread reads it.
         */
        volatile int requests;

        HangUpServer() throws IOException {
            socket = new ServerSocket(0, 8, InetAddress.getByName("localhost"));
            Thread t = new Thread(this, "hang-up");
            // A daemon, so the thread cannot keep the JVM alive if the socket is never closed.
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[8192];
                    // A connection counts only if it sent bytes; one read is enough to know a
                    // request arrived.
                    if (in.read(buf) > 0) {
                        requests++;
                    }
                    s.close();
                } catch (IOException e) {
                    return;
                }
            }
        }
    }

    private static RequestListener lineupRecorder(final BlockingQueue<Object> events) {
        return new RequestListener() {
            public void handleResult(ej response, GuideRequest request, Object userData) {
                events.add(response);
            }

            public void handleEncodeFailure(Exception e, GuideRequest request, Object userData) {
                events.add(e);
            }
        };
    }

    @Test
    public void anIoFailureIsRetriedOnceThenReachesTheListener() throws Exception {
        HangUpServer hangUp = new HangUpServer();
        BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        queue(hangUp.socket.getLocalPort()).sendLineupRequest("mobile", 0, 1, 0, lineupRecorder(events), null);
        Object failure = next(events);
        assertTrue(String.valueOf(failure), failure instanceof IOException);
        // 2 means the first try and exactly one retry after the hang-up.
        assertEquals("the first try and one retry", 2, hangUp.requests);
        // Two quiet seconds show the failure was not delivered twice.
        assertNull("one failure only", events.poll(2, TimeUnit.SECONDS));
        hangUp.socket.close();
    }

    @Test
    public void anEmptyBatchGoesOutAfterEachQuietSpell() throws Exception {
        LoopbackHttpServer loopback = new LoopbackHttpServer();
        // No auth token and no user id: the quiet-spell batch goes out without a session.
        RequestQueue queue = new RequestQueue(new HttpConnector("127.0.0.1", loopback.port(), "/mobitalk"));
        queue.start();
        for (int i = 0; i < 2; i++) {
            // The answer is queued before dispatch so the batch finds it waiting.
            loopback.answerXml("<mobitalkResponse/>");
            // Holds the queue's monitor so the time change and the dispatch are one step for code
            // that also locks the queue.
            synchronized (queue) { // 14 s since the last batch: the next empty one is a second away
                RequestQueue.setLastActivityTime(queue, System.currentTimeMillis() - 14000L);
                RequestQueue.dispatch(queue);
            }
            String batch = loopback.takeRequest();
            assertTrue("empty batch " + i + ": " + batch, batch != null && batch.indexOf("<request>") < 0);
            // The next round starts only when this batch is no longer current.
            while (RequestQueue.getCurrentBatch(queue) != null) {
                Thread.sleep(10L);
            }
            Thread.sleep(300L); // the runs the answer posts are done
        }
        queue.stop();
        loopback.close();
    }

    @Test
    public void aServerErrorIsNotRetried() throws Exception {
        BlockingQueue<Object> events = new ArrayBlockingQueue<Object>(10);
        // Unlike the IOException above, the server's error reply must reach the listener after a
        // single try.
        queue(server.getPort()).sendLineupRequest("mobile", 999, 1, 0, lineupRecorder(events), null);
        Object failure = next(events);
        assertTrue(String.valueOf(failure), failure instanceof ServerException);
        assertNull("one failure only", events.poll(2, TimeUnit.SECONDS));
    }
}
