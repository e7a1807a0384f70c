package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import mobiserver.MobiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 6: the interaction schedule (banner ad, calls to action) and the premium page, against the server stand-in. */
public class InteractionScheduleTest {
    private ScreensRig rig;
    private MobiServer server;
    private RequestQueue queue;
    private PlaybackScreen player;

    @Before
    public void wire() throws Exception {
        rig = new ScreensRig();
        server = MobiServer.start(0);
        queue = ScreensRig.signedInQueue(server);
        rig.app.requestQueue = queue;
        rig.app.schedule = new DelayedEventQueue(queue);
        // Installs a MediaPlayerView as the controller's private player by reflection; unwire
        // terminates it.
        Field f = GameController.class.getDeclaredField("player");
        f.setAccessible(true);
        f.set(rig.controller, new MediaPlayerView(rig.controller, null, null));
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                AppController app = rig.app;
                player = new PlaybackScreen(app, rig.view, CachedImage.load("header_blank.png", 0), app.getGradientImage(),
                        app.createMenu(Strings.back, null), app, queue, queue, app.getButtonStyles(), true,
                        TextRenderer.getInstance(), TextRenderer.getInstance());
                app.playerScreen = player;
                app.guidePage = new PageScreen(app, rig.view, null, null, app.createMenu(null, null), 0, 0,
                        new OfferView(app.getButtonStyles()), app, TextRenderer.getInstance());
                rig.view.showScreen(player);
                return null;
            }
        });
    }

    @After
    public void unwire() {
        queue.stop();
        GameController.playerOf(rig.controller).terminate();
        server.stop();
        rig.stop();
    }


    /**
     * Sets a private StreamingPlayer field of player by reflection.
     */
    private void set(String field, Object value) throws Exception {
        Field f = StreamingPlayer.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(player, value);
    }

    /**
     * Runs updateInteraction on the UI thread at a chosen time, so the test picks its place in the
     * schedule.
     */
    private void update(final long now) throws Exception {
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.app.updateInteraction(now);
                return null;
            }
        });
    }

    private void awaitSchedule(int channel) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        ResponseDispatcher d;
        // Waits up to 10 s for the channel's slot to exist with a nonzero scheduleEnd.
        while (((d = (ResponseDispatcher) rig.app.schedule.slots.get(new Integer(channel))) == null || d.scheduleEnd == 0L)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertTrue("schedule of channel " + channel, d != null && d.scheduleEnd > 0L);
    }

    @Test
    public void theScheduleShowsTheBannerAdAndTheChannelsCallToAction() throws Exception {
        ChannelInfo info = new ChannelInfo();
        info.id = 101;
        set("playingChannel", new Channel(info));
        set("playing", Boolean.TRUE);
        // 90 s into a half hour: banner 9 ([0,300) of every 900 s) and offers 1,2,3 ([60,180) of every 600 s) run
        long t = (System.currentTimeMillis() / 1800000L + 1) * 1800000L + 90000L;

        // t is always in the future. E.g. now = 2,000,000 ms gives 3,600,000 + 90,000 ms.
        update(t); // asks the server for channel 0 (banners) and 101
        awaitSchedule(0);
        awaitSchedule(101);
        // The second update applies the schedules that are now loaded.
        update(t);
        assertNotSame(rig.app.guidePage.defaultBanner, rig.app.guidePage.banner.source);
        assertEquals(3, rig.app.getOfferCount());
        assertEquals(2, AppController.getActivityZone(rig.app).getChildCount()); // createButton makes two
        assertTrue(player.hasInteractivityOffer());
        // Child 0's tag is the SMS offer's InputWidget.
        InputWidget sms = (InputWidget) ((Button) AppController.getActivityZone(rig.app).getChild(0)).tag;
        assertEquals("Get news alerts", sms.node.label);

        // 100 s later the call to action is over, the banner still runs
        update(t + 100000L);
        // t + 100 s is 190 s in, past [60,180), so no offers; the banner's [0,300) still runs.
        assertEquals(0, rig.app.getOfferCount());
        assertFalse(player.hasInteractivityOffer());
        assertNotSame(rig.app.guidePage.defaultBanner, rig.app.guidePage.banner.source);

        // and 5 minutes in, it is over too
        update(t + 300000L);
        // t + 300 s is 390 s in, past [0,300), so the default banner is back.
        assertSame(rig.app.guidePage.defaultBanner, rig.app.guidePage.banner.source);
    }

    @Test
    public void aBlockedChannelOpensThePremiumPage() throws Exception {
        ChannelInfo info = new ChannelInfo();
        info.id = 103;
        Channel movies = new Channel(info);
        movies.setPlaying(true); // GuideManager's lock bit: outside the subscribed packages
        Summary url = new Summary();
        url.url = "rtsp://127.0.0.1/movies";
        movies.contentUrls = new Summary[] { url };
        set("selectedChannel", movies);
        // canPlay refuses and the premium page opens later, hence the wait.
        assertFalse(rig.app.canPlay(player));
        long end = System.currentTimeMillis() + 10000L;
        while (!(rig.shown() instanceof PremiumWidget) && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertTrue(rig.shown() instanceof PremiumWidget);
        rig.press(AppProperties.softKeyRight);
        // The purchase URL comes from the server's answer.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/buy?package=premium", rig.opened.lastElement());
        // Back shows the player blocked, and asks for the page no more
        rig.press(AppProperties.softKeyLeft);
        Thread.sleep(1000L);
        // A second later the player is still shown: no new premium page was opened.
        assertSame(player, rig.shown());
    }

    @Test
    public void theGuideOfferOfTalkRadioOpensTheRadioFolder() throws Exception {
        rig.app.session = new GuideManager(queue, "mobile");
        long end = System.currentTimeMillis() + 10000L;
        // The tree must be loaded before the offer can open the radio folder.
        while (!rig.app.session.getTree().isLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        ChannelInfo info = new ChannelInfo();
        info.id = 202;
        set("playingChannel", new Channel(info));
        set("playing", Boolean.TRUE);
        // 40 s into a half hour: "All radio" ([30,90) of every 600 s) runs
        long t = (System.currentTimeMillis() / 1800000L + 1) * 1800000L + 40000L;
        update(t);
        awaitSchedule(202);
        update(t);
        // The "All radio" button is the first child of the activity zone.
        final Button allRadio = (Button) AppController.getActivityZone(rig.app).getChild(0);
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.app.onResult(allRadio, allRadio.tag);
                return null;
            }
        });
        assertSame(rig.app.guidePage, rig.shown());
        assertEquals("Radio", rig.app.guidePage.guideView.folder.getName());
    }

    @Test
    public void channelsPlayAfterAWapOfferWithNoInput() throws Exception {
        final WapOffer offer = new WapOffer();
        offer.url = new Bundle();
        offer.url.names = new String[] { "http://127.0.0.1/weather" };
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                InputWidget.create(offer, rig.app).update();
                return null;
            }
        });
        assertEquals("http://127.0.0.1/weather", rig.opened.lastElement());
        ChannelInfo info = new ChannelInfo();
        info.id = 102;
        set("selectedChannel", new Channel(info));
        // A WAP offer with no input opens its URL at once and leaves the channels playable.
        assertTrue(rig.app.canPlay(player));
    }
}
