package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Now playing on the player screen: the song and station of a radio channel (graphicsStream) in its
 * info rows, the volume keys with the on-screen slider, and the mini-guide over the info bar on up/down.
 */
public class NowPlayingTest {
    private PlayerRig rig;

    @Before
    public void wire() throws Exception {
        // The flag is static and read when the screen is built, so it has to be set before the rig
        // is made.
        AppConfig.volumeControlEnabled = true; // the slider is built with the screen
        rig = new PlayerRig();
    }

    @After
    public void unwire() throws Exception {
        rig.stop();
        // Set back after the rig stops so later tests build their screens without the slider.
        AppConfig.volumeControlEnabled = false;
    }

    /** Whether a text widget under w shows text. */
    private static boolean shows(Widget w, String text) {
        // && binds tighter than ||, so each half checks its own widget type before casting.
        if (w instanceof TextLabel && text.equals(((TextLabel) w).text)
                || w instanceof ScrollingText && text.equals(((ScrollingText) w).text)) {
            return true;
        }
        // Depth first through every panel: a match anywhere below w counts.
        if (w instanceof LayoutPanel) {
            for (int i = 0; i < ((LayoutPanel) w).getChildCount(); i++) {
                if (shows(((LayoutPanel) w).getChild(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void key(final int keyCode) throws Exception {
        PlayerRig.onUiThread(new PlayerRig.Call() {
            // Keys go in on the UI thread, as the program delivers them.
            Object run() {
                return Boolean.valueOf(rig.player.handleKey(keyCode));
            }
        });
    }

    @Test
    public void radioShowsItsSongAndTakesTheVolumeAndMiniGuideKeys() throws Exception {
        rig.lineupDetail = "<lineupDetail id=\"7\" name=\"Pop Radio\" number=\"7\" audioOnly=\"true\">"
                + "<contentUrl bitRate=\"12200\" url=\"rtsp://127.0.0.1/live/pop.sdp\"/></lineupDetail>";
        rig.graphicsStream = "<segment channelId=\"7\" sequenceNumber=\"1\" duration=\"60\"><albumArtDescription>"
                + "<songInfo artist=\"The Examples\" album=\"First Light\" title=\"Morning Song\"/></albumArtDescription>"
                + "<stationArtDescription><stationInfo description=\"Pop Radio\"/></stationArtDescription></segment>";
        while (Log.drain(15).length > 0) {
            // the log keeps 128 entries: the starts below are counted in it
        }
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.player.setSelectedChannelId(7);
                return null;
            }
        });
        assertTrue("song shown", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return shows(rig.player, "Morning Song") && shows(rig.player, "First Light")
                        && shows(rig.player, "The Examples");
            }
        }));

        // STARTED starts the channel, MEDIA STARTED (once the clock runs) not again: a start clears the offer
        // slots; keys wait while buffering
        final int[] starts = new int[1];
        // starts[0] is never reset, so it sums every "started" entry drained since the log was
        // emptied above; it holds once a second start has been seen.
        final PlayerRig.Condition counted = new PlayerRig.Condition() {
            boolean holds() {
                String[][] entries = Log.drain(15);
                for (int i = 0; i < entries.length; i++) {
                    starts[0] += "started".equals(entries[i][5]) ? 1 : 0;
                }
                return starts[0] > 1;
            }
        };
        assertTrue("player started", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() throws Exception {
                // counted.holds() runs first, so each poll drains the log before starts[0] is
                // read. The player must have started exactly once, report a volume, and show no
                // overlay.
                return !counted.holds() && starts[0] == 1 && rig.view.getVolume() >= 0 && !rig.view.isOverlayVisible();
            }
        }));
        // False means no second start came within 2.5 s.
        assertFalse("started again at MEDIA STARTED", PlayerRig.await(2500L, counted));
        // Left is volume down when no side key is set: -15, the slider shows, then hides after 2 s
        key(76);
        assertTrue(rig.player.controlGroup.containsChild(rig.player.volumeSlider));
        // The slider moves at once: the starting volume of 100 less 15 gives 85.
        assertEquals(85, rig.player.volumeSlider.percent);
        // The player's own volume follows later, so it is polled for.
        assertTrue("player volume", PlayerRig.await(2000L, new PlayerRig.Condition() {
            boolean holds() {
                return rig.view.getVolume() == 85;
            }
        }));
        // 4 s leaves room over the 2 s hide delay.
        assertTrue("slider hidden", PlayerRig.await(4000L, new PlayerRig.Condition() {
            boolean holds() {
                return !rig.player.controlGroup.containsChild(rig.player.volumeSlider);
            }
        }));

        // up opens the mini-guide (the channels of the folder tuned from) with the focus, 6 s later it hides
        rig.player.channelList = new OfferViewTest.Folder("Radio", new MediaState[] {
                OfferViewTest.channel(7, "Pop Radio", false), OfferViewTest.channel(8, "Jazz", false) });
        // The mini-guide lists channelList, so that is set before the key.
        key(85);
        assertTrue(rig.player.isMiniGuideShown());
        assertSame(rig.player.miniGuide, rig.player.contentGroup.getFocusedChild());
        // 8 s leaves 2 s over the 6 s hide.
        assertTrue("mini-guide hidden", PlayerRig.await(8000L, new PlayerRig.Condition() {
            boolean holds() {
                return !rig.player.isMiniGuideShown();
            }
        }));
    }
}
