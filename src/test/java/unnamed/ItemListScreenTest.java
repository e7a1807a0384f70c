package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The store, reached as a merchandise offer (InputWidget.create): the artist list, an artist's
 * items, one chosen, the charge confirmed, then its buy URL opened.
 */
public class ItemListScreenTest {
    private ScreensRig rig;

    @Before
    public void wire() throws Exception {
        rig = new ScreensRig();
    }

    @After
    public void unwire() {
        rig.stop();
    }

    private static ProductInfo item(ProductInfo item, String label, String price, String buyUrl) {
        item.label = label;
        item.price = price;
        item.buyUrl = buyUrl;
        return item;
    }

    private static MerchandiseOffer ringtones() {
        MerchandiseOffer offer = new MerchandiseOffer();
        offer.id = 5;
        offer.label = "Ringtones";
        offer.offerType = "Buy this item? The price is charged to your phone bill.";
        // item() returns its argument, so the cast gives back the same Ringtone.
        Ringtone song = (Ringtone) item(new Ringtone(), "Morning Song", "1.99", "http://127.0.0.1/buy?item=rt-1");
        // Only the ringtone is given an artist; the wallpaper has none.
        song.songInfo = new ServerConfig();
        song.songInfo.artist = "The Examples";
        offer.items = new ProductInfo[] { song,
                item(new WallpaperProduct(), "Movie Max poster", "0.99", "http://127.0.0.1/buy?item=wp-1") };
        return offer;
    }

    @Test
    public void chosenItemsBuyUrlOpensAfterTheChargeIsConfirmed() throws Exception {
        final MerchandiseOffer offer = ringtones();
        EventRegistry.getInstance().register(offer.label, offer);
        // The widget is created and updated on the UI thread, as the screens expect.
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                InputWidget.create(offer, rig.app).update();
                return null;
            }
        });
        assertEquals(Strings.artistListTitle, rig.shown().getTitle());

        // the left key opens the focused artist's items, and on the items goes back
        rig.press(AppProperties.softKeyLeft);
        assertEquals(Strings.purchaseTitle, rig.shown().getTitle());
        rig.press(AppProperties.softKeyLeft);
        assertEquals(Strings.artistListTitle, rig.shown().getTitle());
        // A third left press opens the focused artist's items again.
        rig.press(AppProperties.softKeyLeft);

        // Down moves the focus to the second item, the wallpaper, so its buy URL is the one
        // expected.
        rig.press('D');
        rig.press(AppProperties.softKeyRight);
        assertEquals("Interactivity Confirmation", rig.shown().getTitle());
        // The right key only brings up the confirmation, and nothing is opened before the charge
        // is confirmed.
        assertTrue(rig.opened.isEmpty());

        // Confirming opens exactly one URL.
        rig.press(AppProperties.softKeyRight);
        assertEquals(1, rig.opened.size());
        assertEquals("http://127.0.0.1/buy?item=wp-1", rig.opened.elementAt(0));
    }

    /** On a screen size the skin has no folder for, the list's arrow images are missing. */
    @Test
    public void aListLongerThanThePagePaintsOnASkinWithoutArrowImages() throws Exception {
        HorizontalScroller list = new HorizontalScroller();
        // Neither path exists, so both arrow images are missing.
        list.setArrows(CachedImage.load("/no_such_arrow.png"), CachedImage.load("/no_such_arrow.png"));
        for (int i = 0; i < 5; i++) {
            Widget row = new Button((LazyImage) null, "Song " + i, (Object) null);
            row.setPreferredSize(100, 20);
            list.addChild(row);
        }
        // Five rows of 20 make 100 pixels in a 50 pixel list, so the list is longer than its page.
        list.setSize(100, 50);

        // There is no assertion: the test passes when paint throws nothing.
        list.paint(javax.microedition.lcdui.Image.createImage(100, 50).getGraphics());
    }
}
