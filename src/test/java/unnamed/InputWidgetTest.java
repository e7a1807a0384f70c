package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Interactivity offers (InputWidget.create): the offer's input typed on the keypad, then its action. */
public class InputWidgetTest {
    private ScreensRig rig;
    private String zipCode;

    @Before
    public void wire() throws Exception {
        rig = new ScreensRig();
        // The ZIP code is global, so it is saved and cleared before each test and restored after.
        zipCode = AppConfig.zipCode;
        AppConfig.zipCode = null;
    }

    @After
    public void unwire() {
        rig.stop();
        AppConfig.zipCode = zipCode;
    }

    private static WapOffer weatherOffer() {
        WapOffer offer = new WapOffer();
        offer.id = 2;
        offer.label = "Local weather";
        offer.confirmText = "Open the weather page?";
        offer.input = new DataRecord();
        offer.input.name = "zipcode";
        offer.input.digits = 5;
        offer.input.label = "Your ZIP code";
        offer.input.format = "numeric";
        LabelHolder zip = new LabelHolder();
        zip.value = "zipcode";
        offer.url = new Bundle();
        // The URL is names[0] followed by the input value that zip names, as the first test
        // asserts.
        offer.url.names = new String[] { "http://127.0.0.1/weather?zip=" };
        offer.url.entries = new LabelHolder[] { zip };
        return offer;
    }

    private void start(final IconEntry offer) throws Exception {
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                InputWidget.create(offer, rig.app).update();
                return null;
            }
        });
    }

    @Test
    public void wapOfferOpensItsUrlWithTheZipCodeTyped() throws Exception {
        start(weatherOffer());
        assertEquals("Interactivity Input", rig.shown().getTitle());

        rig.type("94043");
        rig.press(AppProperties.softKeyRight);

        assertEquals(1, rig.opened.size());
        assertEquals("http://127.0.0.1/weather?zip=94043", rig.opened.elementAt(0));
        // The typed ZIP code is kept in AppConfig.
        assertEquals("94043", AppConfig.zipCode);
    }

    @Test
    public void smsOfferSendsItsBodyWithTheZipCodeToTheShortCode() throws Exception {
        SmsOffer offer = new SmsOffer();
        offer.label = "Get news alerts";
        offer.shortCode = "55555";
        offer.input = weatherOffer().input;
        offer.body = weatherOffer().url;
        // Reuses the WAP offer's input and entries with "NEWS " in front, giving "NEWS 94043".
        offer.body.names = new String[] { "NEWS " };
        // Connection.sent outlives tests; it is cleared so that sms holds only this message.
        Connection.sent.removeAllElements();
        start(offer);

        rig.type("94043");
        rig.press(AppProperties.softKeyRight);

        String[] sms = ScreensRig.sentSms();
        assertEquals("55555", sms[0]);
        assertEquals("NEWS 94043", sms[1]);
    }

    @Test
    public void emptyInputOpensNothingAndCancelGoesBack() throws Exception {
        final TimedViewGroup before = rig.app.newScreen(rig.view, null, null, rig.app.createMenu(null, null));
        rig.app.showScreen(before);
        start(weatherOffer());
        // The right key with nothing typed opens nothing.
        rig.press(AppProperties.softKeyRight);
        assertTrue(rig.opened.isEmpty());

        start(weatherOffer());
        rig.type("12");
        // The left key cancels the offer and shows the earlier screen again.
        rig.press(AppProperties.softKeyLeft);
        assertSame(before, rig.shown());
        assertTrue(rig.opened.isEmpty());
    }
}
