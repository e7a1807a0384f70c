package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Image;

import mobiserver.MobiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The guide (PageScreen, OfferView, NodeGroup) browsing the server stand-in's lineup. */
public class PageScreenTest {
    private ScreensRig rig;
    private MobiServer server;
    private RequestQueue queue;

    @Before
    public void wire() throws Exception {
        rig = new ScreensRig();
        // Port 0 lets the system pick a free port.
        server = MobiServer.start(0);
        queue = ScreensRig.signedInQueue(server);
        // Icons go through the same signed-in queue as the guide.
        IconCache.getInstance().setLoader(new ResponseRouter(queue));
    }

    @After
    public void unwire() {
        // The queue stops before the server it talks to.
        queue.stop();
        server.stop();
        rig.stop();
    }


    /**
     * Polls every 20 ms for up to 10 s, then fails naming the folder.
     */
    private static void await(GuideFolder folder) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        while (!folder.isLoaded() && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertTrue("folder " + folder.getName() + " loaded", folder.isLoaded());
    }

    @Test
    public void openingAFolderShowsItsChannels() throws Exception {
        final GuideManager guide = new GuideManager(queue, "mobile");
        await(guide.getTree());
        final PageScreen page = (PageScreen) PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                OfferView offers = new OfferView(rig.app.getButtonStyles());
                offers.setGuide(guide);
                // The guide times are in seconds.
                offers.setFolder(guide.getTree(), 0, (int) (System.currentTimeMillis() / 1000L));
                ChannelScreen menu = rig.app.buildMenu(Strings.menuCommand, new String[] { Strings.exit }, null, null, false);
                PageScreen page = new PageScreen(rig.app, rig.view, null, null, menu, 0, 0, offers, rig.app,
                        TextRenderer.getInstance());
                rig.view.showScreen(page);
                return page;
            }
        });
        page.layoutChildren();
        GuideFolder top = page.guideView.folder;
        assertEquals("TV", top.getItem(0).getTitle());
        assertEquals("Radio", top.getItem(1).getTitle());

        rig.press(43);
        GuideFolder tv = page.guideView.folder;
        assertEquals("TV", tv.getName());
        await(tv);
        assertEquals(4, tv.getCount());
        String[] names = { "News 24", "News Live", "Kids Club", "Premium" };
        // Only the first three rows are checked as channels with numbers; Premium's title alone is
        // checked.
        int[] numbers = { 1, 2, 5 };
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tv.getItem(i).getTitle());
            if (i < 3) {
                assertTrue(tv.getItem(i) instanceof Channel);
                assertEquals(numbers[i], tv.getItem(i).getCount());
            }
        }

        assertTrue(page.guideView.visibleCount() >= 4);
        Image image = Image.createImage(240, 320);
        page.guideView.paint(image.getGraphics());
        // the opened folder asks for its rows' details: the programme on air arrives
        Channel news = (Channel) tv.getItem(0);
        int now = (int) (System.currentTimeMillis() / 1000L);
        // One deadline for this wait; the next wait gets 5 s more.
        long end = System.currentTimeMillis() + 5000L;
        while (news.getProgramAt(now) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20L);
        }
        assertTrue("programme on air", news.getProgramAt(now) != null);
        // a later window, past all the programmes of the first, is asked for and joins them
        int next = now - now % 1800 + 10800;
        tv.fetchRange(0, 3, next, next + 5400, 16, 0);
        // next + 5399 is the last second of the later window.
        while (news.getProgramAt(next + 5399) == null && System.currentTimeMillis() < end + 5000L) {
            Thread.sleep(20L);
        }
        // The new window must add to the programmes already held, not replace them.
        assertTrue("both windows", news.getProgramAt(next + 5399) != null && news.getProgramAt(now) != null);

        // Back, put first in the menu list once a folder is open, goes up again
        rig.press(AppProperties.softKeyLeft);
        rig.press(43);
        assertSame(top, page.guideView.folder);
    }
}
