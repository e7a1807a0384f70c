package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Send to a friend: a 10-digit number gets the SMS through device/Sms; a short one is refused. */
public class ShareScreenTest {
    private ScreensRig rig;
    private ShareScreen share;
    private String customerId;

    @Before
    public void wire() throws Exception {
        rig = new ScreensRig();
        customerId = AppConfig.appCustomerId;
        AppConfig.appCustomerId = "C7";
        Connection.sent.removeAllElements();
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.app.onResult(null, Strings.shareTitle);
                return null;
            }
        });
        share = (ShareScreen) rig.shown();
        share.setShareUrl("http://127.0.0.1/invite?c={0}&to={1}");
    }

    @After
    public void unwire() {
        rig.stop();
        AppConfig.appCustomerId = customerId;
    }

    @Test
    public void tenDigitNumberGetsTheSms() throws Exception {
        rig.type("4155550123");
        rig.press(AppProperties.softKeyRight);

        long end = System.currentTimeMillis() + 5000L;
        while (Connection.sent.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertEquals(1, Connection.sent.size());
        String[] sms = (String[]) Connection.sent.elementAt(0);
        assertEquals("14155550123", sms[0]);
        assertEquals("http://127.0.0.1/invite?c=C7&to=14155550123", sms[1]);
    }

    @Test
    public void shortNumberIsRefused() throws Exception {
        rig.type("41555");
        rig.press(AppProperties.softKeyRight);

        assertEquals("Alert", rig.shown().getTitle());
        assertEquals(Strings.zipRequiredMessage, rig.app.infoText.text);
        Thread.sleep(200L);
        assertTrue(Connection.sent.isEmpty());
    }
}
