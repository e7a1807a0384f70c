package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import mobiserver.MobiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * Send to a friend: the share screen asks the server for the smsAFriend resource; a 10-digit number
 * gets its link by SMS through device/Sms; a short one is refused; a resource the server lacks shows the error.
 */
public class ShareScreenTest {
    private ScreensRig rig;
    private MobiServer server;
    private String customerId;
    private String resource;

    @Before
    public void wire() throws Exception {
        rig = new ScreensRig();
        // Port 0 lets the system pick a free port, read back through getPort().
        server = MobiServer.start(0);
        rig.app.requestQueue = ScreensRig.signedInQueue(server);
        // These statics are saved here and restored in unwire so other tests see their own values.
        customerId = AppConfig.appCustomerId;
        AppConfig.appCustomerId = "C7";
        resource = AppConfig.smsAFriendResource;
        AppConfig.smsAFriendResource = "smsAFriend";
        // Cleared because sentSms requires exactly one SMS from this test.
        Connection.sent.removeAllElements();
    }

    private void openShareScreen() throws Exception {
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.app.onResult(null, Strings.shareTitle);
                return null;
            }
        });
    }

    @After
    public void unwire() {
        // The queue is stopped before the server it talks to.
        rig.app.requestQueue.stop();
        server.stop();
        rig.stop();
        AppConfig.appCustomerId = customerId;
        AppConfig.smsAFriendResource = resource;
    }

    @Test
    public void tenDigitNumberGetsTheSms() throws Exception {
        openShareScreen();
        rig.type("4155550123");
        rig.press(AppProperties.softKeyRight);

        String[] sms = ScreensRig.sentSms();
        // A 1 is put before the ten digits: 4155550123 becomes 14155550123.
        assertEquals("14155550123", sms[0]);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/share?customer=C7&friend=14155550123", sms[1]);
    }

    @Test
    public void shortNumberIsRefused() throws Exception {
        openShareScreen();
        rig.type("41555");
        rig.press(AppProperties.softKeyRight);

        assertEquals("Alert", rig.shown().getTitle());
        assertEquals(Strings.numberRequiredMessage, rig.app.infoText.text);
        // Gives a send that should not happen time to show up before checking none did.
        Thread.sleep(200L);
        assertTrue(Connection.sent.isEmpty());
    }

    @Test
    public void missingResourceShowsTheError() throws Exception {
        AppConfig.smsAFriendResource = "noSuchResource";
        openShareScreen();
        rig.type("4155550123");
        rig.press(AppProperties.softKeyRight);

        // Up to 10 s, since the alert follows a server round trip.
        long end = System.currentTimeMillis() + 10000L;
        while (!"Alert".equals(rig.shown().getTitle()) && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertEquals("Alert", rig.shown().getTitle());
        assertEquals(Strings.sendFailedMessage, rig.app.infoText.text);
        assertTrue(Connection.sent.isEmpty());
    }
}
