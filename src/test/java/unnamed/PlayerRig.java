package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Tests only: the player screen wired as AppController.finishStartup and GameController.run wire it
 * (engine, InputManager, MediaPlayerView, two request queues), on a canvas that paints nothing, against a small
 * Mobitalk server on 127.0.0.1 that answers each request of a batch by its kind.
 */
final class PlayerRig implements HttpHandler {
    /** The lineupDetail elements the server answers with. */
    String lineupDetail = "";
    /** The graphicsStreamResponse content (segment elements) the server answers with. */
    String graphicsStream = "";
    /** Length in ms of each segment of the chunked stream; none = every mediaSegment fails. */
    int[] segmentMillis = new int[0];
    /** refSegmentId of each mediaSegmentRequest seen ("-" for none), in order. */
    final Vector segmentRequests = new Vector();

    final GameController controller;
    final InputManager view;
    final AppController app;
    final PlaybackScreen player;
    private final HttpServer server;

    PlayerRig() throws Exception {
        Lcdui.init();
        LoopbackHttpServer.startUiThread();
        // Port 0 picks a free port; a backlog of 0 leaves it to the system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();

        // A midlet with no model, handler or start-up of its own: the rig wires the rest.
        controller = new GameController(new GameMidlet() {
            protected MidletProperties createModel() {
                return null;
            }

            protected BaseController createHandler(MidletProperties model) {
                return null;
            }

            public void run() {
                // started by the loading screen: the rig does the start-up itself
            }
        });
        RigCanvas canvas = new RigCanvas();
        RootPanel screen = new RootPanel(canvas);
        screen.setSize(240, 320);
        view = new InputManager(controller, null);
        app = new AppController(null);
        app.view = view;
        app.active = true;
        MediaPlayerView mediaPlayer = new MediaPlayerView(controller, null, canvas);
        // what GameController.run sets up, less the canvases' start-up
        set("engine", app);
        set("screenManager", view);
        set("currentScreen", app);
        set("gameScreen", screen);
        set("mainCanvas", canvas);
        set("player", mediaPlayer);
        mediaPlayer.startPlayback();
        // Two queues to the same server, one for requests and one for the stream.
        app.requestQueue = queue();
        app.streamQueue = queue();
        // The screen is built on the UI thread, as the program builds its screens.
        player = (PlaybackScreen) onUiThread(new Call() {
            Object run() {
                return new PlaybackScreen(app, view, CachedImage.load("header_blank.png", 0), app.getGradientImage(),
                        app.createMenu(Strings.back, null), app,
                        app.requestQueue, app.streamQueue, app.getButtonStyles(), true, TextRenderer.getInstance(),
                        TextRenderer.getInstance());
            }
        });
        app.playerScreen = player;
        view.owner = player;
    }

    /** The main canvas: paints nothing. */
    static final class RigCanvas extends Canvas implements GameListener {
        protected void paint(Graphics g) {
        }

        public void onPointerPressed(int x, int y) {
        }

        public void onShow() {
        }

        public void onHide() {
        }

        public void onRepaint(int x, int y, int width, int height) {
        }
    }

    private RequestQueue queue() {
        // The handler is bound to "/", so the /mobitalk path reaches it.
        RequestQueue queue = new RequestQueue(new HttpConnector("127.0.0.1", server.getAddress().getPort(), "/mobitalk"));
        queue.setUserId("user-1");
        queue.start();
        return queue;
    }

    private void set(String field, Object value) throws Exception {
        Field f = GameController.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(controller, value);
    }

    void stop() throws Exception {
        app.requestQueue.stop();
        app.streamQueue.stop();
        GameController.playerOf(controller).terminate();
        server.stop(0);
        LoopbackHttpServer.setUseDisplay(true);
    }

    /** Work for the UI thread (UiScheduler's dispatcher here), as the program runs its screens. */
    abstract static class Call {
        abstract Object run() throws Exception;
    }

    /** A state a test waits for. */
    abstract static class Condition {
        abstract boolean holds() throws Exception;
    }

    /** Waits up to ms for the condition; false if it did not come. */
    static boolean await(long ms, Condition c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20L);
        }
        return true;
    }

    static Object onUiThread(final Call call) throws Exception {
        // Slot 0 holds the call's result, slot 1 "done" or what it threw; null in slot 1 means not
        // finished yet, even when the result itself is null.
        final Object[] result = new Object[2];
        // The lock is held while posting, so the UI thread cannot notify before the wait starts;
        // wait gives up the lock.
        synchronized (result) {
            UiScheduler.post(new Runnable() {
                public void run() {
                    synchronized (result) {
                        try {
                            result[0] = call.run();
                        } catch (Throwable t) {
                            result[1] = t;
                        }
                        result[1] = result[1] == null ? "done" : result[1];
                        result.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 10000L;
            // Waits up to 10 s in 1 s slices; if the call has not finished by then, null comes
            // back and nothing is thrown.
            while (result[1] == null && System.currentTimeMillis() < end) {
                result.wait(1000L);
            }
        }
        // What the call threw is thrown again on the test thread; "done" is neither an Exception
        // nor an Error.
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] instanceof Error) {
            throw (Error) result[1];
        }
        return result[0];
    }

    /** Silent AMR (header and 12.2 kbit/s frames of 32 bytes per 20 ms) lasting the given time. */
    static byte[] amr(int millis) {
        // A 6-byte header plus 32 bytes for each whole 20 ms: amr(1000) is 6 + 50 × 32 = 1606
        // bytes, and amr(30) is 38.
        byte[] data = new byte[6 + millis / 20 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
        for (int i = 6; i < data.length; i += 32) {
            // Each frame starts with the byte 0x3C; its other 31 bytes stay zero.
            data[i] = 0x3C;
        }
        return data;
    }

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        String request = body.toString("UTF-8");
        StringBuffer xml = new StringBuffer("<mobitalkResponse>");
        ByteArrayOutputStream parts = new ByteArrayOutputStream();
        int at = 0;
        // One response element for each request, in the same order; a kind not matched here gets
        // an empty response.
        while ((at = request.indexOf("<request>", at)) >= 0) {
            // Skips the 9 characters of "<request>" to the tag of the request inside.
            at = request.indexOf('<', at + 9);
            xml.append("<response>");
            if (request.startsWith("<lineupDetailRequest", at)) {
                xml.append("<lineupDetailResponse>").append(lineupDetail).append("</lineupDetailResponse>");
            } else if (request.startsWith("<graphicsStreamRequest", at)) {
                xml.append("<graphicsStreamResponse>").append(graphicsStream).append("</graphicsStreamResponse>");
            } else if (request.startsWith("<mediaSegmentRequest", at)) {
                // Passes the opening tag alone, attributes included.
                xml.append(segment(request.substring(at, request.indexOf('>', at)), parts));
            }
            xml.append("</response>");
        }
        byte[] root = xml.append("</mobitalkResponse>").toString().getBytes("UTF-8");
        byte[] answer = root;
        // Multipart only when a segment was served: the XML root goes first under Content-ID
        // <root>, matching start= in the header, then each audio part, then the closing boundary.
        if (parts.size() > 0) {
            ByteArrayOutputStream multipart = new ByteArrayOutputStream();
            multipart.write("--B\r\nContent-Type: application/xml\r\nContent-ID: <root>\r\n\r\n".getBytes());
            multipart.write(root);
            parts.writeTo(multipart);
            multipart.write("\r\n--B--\r\n".getBytes());
            answer = multipart.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "multipart/related; boundary=B; start=\"<root>\"");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** The mediaSegmentResponse to a request: the segment after refSegmentId, or backendFailure. */
    private String segment(String request, ByteArrayOutputStream parts) throws IOException {
        int ref = request.indexOf("refSegmentId=\"");
        // 14 is the length of refSegmentId=" so the id starts right after it.
        String id = ref < 0 ? "-" : request.substring(ref + 14, request.indexOf('"', ref + 14));
        segmentRequests.addElement(id);
        // Segments are numbered from 1: no ref asks for segment 1, ref k for k + 1. With two
        // lengths, ref 2 asks for 3 and gets backendFailure.
        int n = ref < 0 ? 1 : Integer.parseInt(id) + 1;
        if (n > segmentMillis.length) {
            return "<mediaSegmentResponse retryAfter=\"50\" segmentUnavailable=\"backendFailure\"/>";
        }
        int ms = segmentMillis[n - 1];
        byte[] data = amr(ms);
        parts.write(("\r\n--B\r\nContent-Type: audio/amr\r\nContent-ID: <s" + n + ">\r\n\r\n").getBytes());
        parts.write(data);
        // The element's cid:sN names the part written above with Content-ID <sN>; finalSegment is
        // true only for the last length.
        return "<mediaSegmentResponse timeStampDuration=\"1000\"><segment segmentId=\"" + n + "\" duration=\"" + ms
                + "\" absoluteStartTime=\"0\" finalSegment=\"" + (n == segmentMillis.length) + "\"><element contentUrl=\"cid:s"
                + n + "\" timeStamp=\"0\" duration=\"" + ms + "\" type=\"audio/amr\" size=\"" + data.length
                + "\"/></segment></mediaSegmentResponse>";
    }
}
