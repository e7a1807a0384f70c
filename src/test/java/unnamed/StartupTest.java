package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import mobiserver.MobiServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;

/**
 * Runs the MIDlet in headless MicroEmulator against the server stand-in: the start-up chain
 * walked with the right soft key to the first real screen (the guide), then a sign-in the
 * server refuses, which must stop at the error alert.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    /**
     * Shared by every test: JUnit runs them in name order (a_ to f_), and each one starts from the
     * screen the one before left, so renaming a test can reorder the chain and break it.
     */
    private static MobiServer server;
    private static MobiClient midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // Set before Headless starts, so AWT opens no window.
        System.setProperty("java.awt.headless", "true");
        server = MobiServer.start(0);
        File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: MobiTV,,unnamed.MobiClient\nMIDlet-Name: MobiTV\nMIDlet-Vendor: MobiTV\n"
                + "MIDlet-Version: 1.0.0\nmobiserver_host: 127.0.0.1\nmobiserver_port: " + server.getPort()
                + "\nuseProxyAlways: false\n");
        w.close();
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getAbsolutePath(),
                "unnamed.MobiClient" });
        // The MIDlet need not be current as soon as Headless.main returns, so this polls every 100
        // ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000L;
        while (midlet == null && System.currentTimeMillis() < end) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m instanceof MobiClient) {
                midlet = (MobiClient) m;
            }
            Thread.sleep(100L);
        }
        assertTrue("MIDlet started", midlet != null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The title of the page shown, or null before the controller runs. */
    private static String currentTitle() {
        GameController gc = midlet.screen;
        BaseController engine = gc == null ? null : gc.getEngine();
        // Any link of this chain can still be null during start-up. Null means no page yet, and
        // the waiting loops simply poll again.
        if (engine == null || engine.view == null || engine.view.owner == null) {
            return null;
        }
        return engine.view.owner.getTitle();
    }

    @Test
    public void a_startUpWalksToTheGuide() throws Exception {
        Vector seen = new Vector();
        Connection.sent.removeAllElements();
        boolean optedIn = false;
        String terms = null;
        long end = System.currentTimeMillis() + 60000L;
        String title = null;
        while (System.currentTimeMillis() < end) {
            title = currentTitle();
            // Only a change of title is recorded, so a screen seen for many polls appears once. A
            // screen shown again later appears again.
            if (title != null && (seen.isEmpty() || !title.equals(seen.lastElement()))) {
                seen.addElement(title);
            }
            if ("Guide".equals(title) || "Alert".equals(title)) {
                break;
            }
            // The && binds before the ||. The Agreement first goes to its Terms of Use, and only
            // once that title has been seen is it accepted below.
            if ("Agreement".equals(title) && !seen.contains("Terms of Use") || "Terms of Use".equals(title)) {
                // the agreement's Menu opens its Terms of Use, whose Return comes back
                final boolean open = "Agreement".equals(title);
                if (!open) {
                    terms = ((TextLabel) ((LayoutPanel) midlet.screen.getEngine().view.owner.getContent().getChild(0)).getChild(0)).text;
                }
                // Keys are posted rather than pressed from this thread, so they run on the UI
                // thread like real key events.
                UiScheduler.post(new Runnable() {
                    public void run() {
                        midlet.screen.keyPressed(open ? AppProperties.softKeyLeft : AppProperties.softKeyRight);
                        if (open) {
                            midlet.screen.keyPressed(-5);
                        }
                    }
                });
                // Waits for the next screen, so the same screen does not take the keys twice on
                // the next poll.
                Thread.sleep(1000L);
                continue;
            }
            if ("Data Warning".equals(title) || "Trial Service".equals(title) || "Agreement".equals(title)) {
                // The opt-in box is pressed on the first acceptance only. A later visit to the
                // Agreement must not press it again, and the one SMS checked below depends on
                // this.
                final boolean optIn = "Agreement".equals(title) && !optedIn;
                optedIn |= optIn;
                UiScheduler.post(new Runnable() {
                    public void run() {
                        if (optIn) {
                            midlet.screen.keyPressed(-5); // FIRE ticks the SMS opt-in box (focused)
                        }
                        midlet.screen.keyPressed(AppProperties.softKeyRight);
                    }
                });
                Thread.sleep(1000L);
            }
            Thread.sleep(100L);
        }
        assertEquals("screens seen: " + seen, "Guide", title);
        assertTrue("data warning first: " + seen, "Data Warning".equals(seen.firstElement()));
        assertTrue("agreement accepted: " + seen, seen.contains("Agreement"));
        // If Terms of Use was never seen, indexOf gives -1, so elementAt(0) is "Data Warning" and
        // the assertion fails, showing the list.
        assertEquals("Terms of Use, then back: " + seen, "Agreement", seen.elementAt(seen.indexOf("Terms of Use") + 1));
        assertTrue(terms, terms.startsWith("The service is for your personal use"));
        assertEquals("opt-in SMS", 1, Connection.sent.size());
        assertEquals("55555", ((String[]) Connection.sent.elementAt(0))[0]);
        assertTrue("the guide shows the lineup", ((PageScreen) midlet.screen.getEngine().view.owner).guideView.folder != null);
    }

    @Test
    public void b_refusedAuthorizationStopsAtTheAlert() throws Exception {
        // The "denied" status stays set for the later tests, and d_ expects the alert this test
        // leaves open.
        server.setAuthorizationStatus("denied");
        final AppController controller = (AppController) midlet.screen.getEngine();
        // A new SplashController with its own RequestQueue repeats the sign-in against the same
        // server without restarting the MIDlet.
        final SplashController login = new SplashController(controller, controller.view, controller.app);
        login.dispatcher = new RequestQueue(new HttpConnector("127.0.0.1", server.getPort(), "/mobitalk"));
        login.dispatcher.start();
        UiScheduler.post(new Runnable() {
            public void run() {
                login.startLoader();
            }
        });
        long end = System.currentTimeMillis() + 30000L;
        while (!"Alert".equals(currentTitle()) && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        assertEquals("Alert", currentTitle());
        assertEquals(ErrorMessages.describeErrorCode(3000), controller.infoText.text);
    }

    @Test
    public void c_settingsResetForgetsTheUser() throws Exception {
        final AppController controller = (AppController) midlet.screen.getEngine();
        // Relies on a_ having signed in and stored app_uid.
        assertTrue("signed in with a user id", AppConfig.appUid != null && storedValue("app_uid") != null);
        UiScheduler.post(new Runnable() {
            public void run() {
                controller.onResult(null, Strings.resetCommand);
            }
        });
        // Gives the posted reset time to run before the store is read.
        Thread.sleep(1000L);
        assertNull(AppConfig.appUid);
        assertNull("app_uid removed from the record store", storedValue("app_uid"));
        assertFalse(AppProperties.isTruthy(storedValue("suppress_data_warning")));
        // The reset keeps the server host in the store.
        assertEquals(AppConfig.mobiserverHost, storedValue("rms_mobiserver_host"));
    }

    @Test
    public void d_keysWaitWhilePausedAndWorkAfterResume() throws Exception {
        // Taken before the keys below, so the checks read the guide page itself, whichever screen
        // is current.
        final PageScreen guide = ((AppController) midlet.screen.getEngine()).guidePage;
        UiScheduler.post(new Runnable() {
            public void run() {
                midlet.screen.keyPressed(AppProperties.softKeyRight);
            }
        });
        Thread.sleep(500L);
        assertEquals("OK on the alert goes back", "Guide", currentTitle());
        UiScheduler.post(new Runnable() {
            public void run() {
                ((AppController) midlet.screen.getEngine()).splash.onError(null, 0, null, null);
                midlet.screen.keyPressed(AppProperties.softKeyRight);
            }
        });
        Thread.sleep(500L);
        assertEquals("OK on an alert opened without a handler goes back", "Guide", currentTitle());
        UiScheduler.post(new Runnable() {
            public void run() {
                // Pausing and pressing in one task means the key is guaranteed to arrive while
                // paused.
                midlet.pauseApp();
                midlet.screen.keyPressed(AppProperties.softKeyLeft);
            }
        });
        Thread.sleep(500L);
        assertFalse("menu stays shut while paused", guide.commands.hasPendingKeys());
        midlet.startApp();
        Thread.sleep(500L);
        UiScheduler.post(new Runnable() {
            public void run() {
                midlet.screen.keyPressed(AppProperties.softKeyLeft);
            }
        });
        Thread.sleep(500L);
        assertTrue("menu opens after resume", guide.commands.hasPendingKeys());
    }

    @Test
    public void e_guideLinksOfTheLineupResolve() throws Exception {
        GuideManager guide = ((AppController) midlet.screen.getEngine()).session;
        long end = System.currentTimeMillis() + 10000L;
        while (guide.getGuide("News 24") == null && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        ReferenceNode link = guide.getGuide("News 24");
        assertEquals("News 24", link.getReference().getItem(link.getKind()).getTitle());
        link = guide.getGuide("Radio");
        assertEquals("Radio", link.getReference().getItem(link.getKind()).getTitle());
    }

    @Test
    public void f_aRepeatingTaskRunsOnTheUiThreadEachTime() throws Exception {
        final Thread[] ui = new Thread[1];
        UiScheduler.post(new Runnable() {
            public void run() {
                // Posted before the repeating task, so every run below is compared with this
                // thread.
                ui[0] = Thread.currentThread();
            }
        });
        final Vector threads = new Vector();
        // as the backlight is kept on during video (BacklightNokia)
        UiScheduler.postRepeating(new Runnable() {
            public void run() {
                if (threads.size() < 3) {
                    threads.addElement(Thread.currentThread());
                }
            }
        }, 100L);
        Thread.sleep(1000L);
        assertEquals(3, threads.size());
        for (int i = 0; i < 3; i++) {
            assertSame(ui[0], threads.elementAt(i));
        }
    }

    /** The value kept under key in the settings record store, or null. */
    private static String storedValue(String key) throws Exception {
        // With false the store is not created, so a missing store throws instead of giving null.
        // Each record is a UTF key followed by its UTF value.
        RecordStore store = RecordStore.openRecordStore("MOBI_STORE_1", false);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
            if (key.equals(in.readUTF())) {
                return in.readUTF();
            }
        }
        return null;
    }
}
