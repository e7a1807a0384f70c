package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mobiserver.MobiServer;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.sms.Connection;

/**
 * Tests only: the controller as GameController.run wires it (engine, InputManager, a 240x320
 * screen) without a canvas, the UI thread being UiScheduler's dispatcher, and a platform that
 * records the URLs the program asks it to open.
 */
final class ScreensRig implements MicroEmulator {
    /** URLs passed to MIDlet.platformRequest, in order. */
    final Vector opened = new Vector();

    final GameController controller;
    final InputManager view;
    final AppController app;
    private final MicroEmulator platform;

    ScreensRig() throws Exception {
        Lcdui.init();
        LoopbackHttpServer.startUiThread();
        // Null model and handler and an empty run: building the midlet starts nothing.
        GameMidlet midlet = new GameMidlet() {
            protected MidletProperties createModel() {
                return null;
            }

            protected BaseController createHandler(MidletProperties model) {
                return null;
            }

            public void run() {
            }
        };
        // Set before the controller is built from the midlet.
        midlet.screenWidth = 240;
        controller = new GameController(midlet);
        Canvas canvas = new Screen();
        RootPanel screen = new RootPanel((GameListener) canvas);
        screen.setSize(240, 320);
        view = new InputManager(controller, null);
        app = new AppController(null);
        app.view = view;
        app.active = true;
        set("engine", app);
        set("screenManager", view);
        set("currentScreen", app);
        set("gameScreen", screen);
        set("mainCanvas", canvas);
        set("canvasShown", Boolean.TRUE);
        // Kept so stop() can restore it and record stores, app properties and resources are passed
        // through to it; each returns null if there was none.
        platform = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator(this);
    }

    /** The canvas: paints nothing. */
    static final class Screen extends Canvas implements GameListener {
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

    void stop() {
        MIDletBridge.setMicroEmulator(platform);
    }

    /**
     * getDeclaredField finds only fields declared on GameController itself; a field from a
     * superclass throws NoSuchFieldException.
     */
    private void set(String field, Object value) throws Exception {
        Field f = GameController.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(controller, value);
    }

    /** The page on the screen. */
    TimedViewGroup shown() {
        return view.owner;
    }

    /** Presses a key on the page shown, on the UI thread. */
    void press(final int key) throws Exception {
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                view.owner.handleKey(key);
                return null;
            }
        });
    }

    /** Types the digits on the page shown. */
    void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // The char widens to its code as the key: '4' is 52.
            press(digits.charAt(i));
        }
    }

    public boolean platformRequest(String url) {
        opened.addElement(url);
        // False tells the MIDlet it need not exit for the request.
        return false;
    }

    public RecordStoreManager getRecordStoreManager() {
        return platform == null ? null : platform.getRecordStoreManager();
    }

    public Launcher getLauncher() {
        return null;
    }

    public String getAppProperty(String name) {
        return platform == null ? null : platform.getAppProperty(name);
    }

    public InputStream getResourceAsStream(String name) {
        return platform == null ? null : platform.getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext context) {
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return 1;
    }

    /** A started request queue to the stand-in, signed in with a session of it. */
    static RequestQueue signedInQueue(MobiServer server) throws Exception {
        RequestQueue queue = new RequestQueue(new HttpConnector("127.0.0.1", server.getPort(), "/mobitalk"));
        RequestQueue.setAuthToken(queue, startSession(server.getPort()));
        queue.start();
        return queue;
    }

    /** The one SMS sent (number, text), waited for up to 5 s. */
    static String[] sentSms() throws Exception {
        long end = System.currentTimeMillis() + 5000L;
        while (Connection.sent.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        // Exactly one: none within 5 s, or more than one, fails.
        if (Connection.sent.size() != 1) {
            throw new AssertionError("SMS sent: " + Connection.sent.size());
        }
        return (String[]) Connection.sent.elementAt(0);
    }

    /** A session of the stand-in on this port, from a raw startSession request (the sign-in is not under test). */
    static String startSession(int port) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/mobitalk").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        // Sent directly over HttpURLConnection, not through RequestQueue.
        out.write("<mobitalkRequest version=\"1.7\"><request><startSessionRequest/></request></mobitalkRequest>".getBytes("UTF-8"));
        out.close();
        // The "\\A" delimiter makes the whole body one token; an empty body throws
        // NoSuchElementException.
        String xml = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // 11 is the length of sessionId=" ; when it is absent indexOf gives -1, so at is 10 and
        // fails the check.
        int at = xml.indexOf("sessionId=\"") + 11;
        if (at < 11) {
            throw new AssertionError("no session: " + xml);
        }
        return xml.substring(at, xml.indexOf('"', at));
    }
}
