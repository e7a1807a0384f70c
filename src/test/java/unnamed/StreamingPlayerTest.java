package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tuning and playing a channel on the player screen: lineupDetail, then the stream through the
 * media player (stubs' Manager, which decodes nothing but keeps the clock and the events).
 */
public class StreamingPlayerTest {
    private PlayerRig rig;

    @Before
    public void wire() throws Exception {
        // A new rig for every test, so no player or server state carries over.
        rig = new PlayerRig();
    }

    @After
    public void unwire() throws Exception {
        rig.stop();
        // These settings are static. They are put back so one test's short timers or retries do
        // not carry into the next.
        StreamingPlayer.setBreakTimeouts(150000, 180000);
        AppConfig.mediaPlayerRetries = 0;
    }

    private void tune(final int channelId) throws Exception {
        // Runs on the UI thread through the rig and returns once done, so the checks that follow
        // see the tuning.
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.player.setSelectedChannelId(channelId);
                return null;
            }
        });
    }

    private void key(final int keyCode) throws Exception {
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                return Boolean.valueOf(rig.player.handleKey(keyCode));
            }
        });
    }

    private boolean awaitPlaying() throws Exception {
        return PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return rig.player.getPlayingChannel() != null;
            }
        });
    }

    /**
     * Built with the same format as the player, so the check follows any change to the wording in
     * Strings.
     */
    private String title(String state) {
        return rig.app.formatMessage(Strings.nowPlayingFormat, state);
    }

    @Test
    public void chunksChannelPlaysItsSegmentsInOrder() throws Exception {
        rig.lineupDetail = "<lineupDetail id=\"7\" name=\"Pop Radio\" number=\"7\" audioOnly=\"true\">"
                + "<contentUrl bitRate=\"12200\" url=\"chunks:pop\"/></lineupDetail>";
        // 1200 + 1400 + 1600 = 4200 ms of segments. The 4000 to 5500 ms window allows for start-up
        // and scheduling lag.
        rig.segmentMillis = new int[] { 1200, 1400, 1600 };
        tune(7);
        assertTrue("playback started", awaitPlaying());
        long started = System.currentTimeMillis();
        assertEquals(7, rig.player.getPlayingChannel().getId());
        assertTrue("playback ended", PlayerRig.await(8000L, new PlayerRig.Condition() {
            boolean holds() {
                return rig.player.getPlayingChannel() == null;
            }
        }));
        long played = System.currentTimeMillis() - started;
        // each segment asked for after the one before, from the newest, and all three played once
        assertEquals("[-, 1, 2]", rig.segmentRequests.toString());
        assertTrue("played " + played + " ms", played >= 4000L && played < 5500L);
    }

    @Test
    public void showingTheVideoAgainKeepsTheNextSegment() throws Exception {
        rig.lineupDetail = "<lineupDetail id=\"7\" name=\"Pop Radio\" number=\"7\" audioOnly=\"true\">"
                + "<contentUrl bitRate=\"12200\" url=\"chunks:pop\"/></lineupDetail>";
        rig.segmentMillis = new int[] { 1500, 1500, 1500 };
        tune(7);
        assertTrue("playback started", awaitPlaying());
        long started = System.currentTimeMillis();
        // as after a change of screen size, while each next segment waits for the one playing to near its end
        while (rig.player.getPlayingChannel() != null && System.currentTimeMillis() - started < 8000L) {
            GameController.playerOf(rig.controller).showVideoAsync();
            Thread.sleep(100L);
        }
        long played = System.currentTimeMillis() - started;
        // Three 1500 ms segments make 4500 ms. Repeated showVideoAsync calls must neither skip a
        // segment (under 4000) nor hold the next one back (6000 or more).
        assertTrue("played " + played + " ms", played >= 4000L && played < 6000L);
    }

    @Test
    public void breakTimerWarnsThenStopsPlayback() throws Exception {
        // Short timers, so the warning and the stop both come within the 5 s waits. They are reset
        // after the test.
        StreamingPlayer.setBreakTimeouts(300, 900);
        rig.lineupDetail = "<lineupDetail id=\"3\" name=\"News\" number=\"3\">"
                + "<contentUrl bitRate=\"64000\" url=\"rtsp://127.0.0.1/live/news.sdp\"/></lineupDetail>";
        tune(3);
        assertTrue("warning shown", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return title(Strings.breakTimeText).equals(rig.player.getTitle());
            }
        }));
        // Media time still running proves the warning alone does not stop playback.
        assertTrue("still playing during the warning", GameController.playerOf(rig.controller).getMediaTime() > 0L);
        assertTrue("stopped", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return title(Strings.playCommand).equals(rig.player.getTitle());
            }
        }));
        assertTrue("player stopped", PlayerRig.await(2000L, new PlayerRig.Condition() {
            boolean holds() {
                return GameController.playerOf(rig.controller).getMediaTime() == -1L;
            }
        }));
        // "press any key": playback starts again
        key(53);
        assertTrue("playing again", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return "Streaming".equals(rig.player.getTitle())
                        && GameController.playerOf(rig.controller).getMediaTime() > 0L;
            }
        }));
    }

    @Test
    public void aChannelWithProgrammesTunedByIdPlays() throws Exception {
        rig.lineupDetail = "<lineupDetail id=\"3\" name=\"News\" number=\"3\" hasProgramData=\"true\">"
                + "<contentUrl bitRate=\"64000\" url=\"rtsp://127.0.0.1/live/news.sdp\"/><program><name>Headlines</name>"
                + "<startTime>0</startTime><duration>2000000000</duration></program></lineupDetail>";
        tune(3); // by id, as a channel offer does: no guide
        assertTrue("playback started", awaitPlaying());
    }

    @Test
    public void withNoChannelTunedAKeyAfterTheBreakShowsNoSignalAndBackKeepsThePlayer() throws Exception {
        StreamingPlayer.setBreakTimeouts(300, 900);
        rig.lineupDetail = "<lineupDetail id=\"3\" name=\"News\" number=\"3\">"
                + "<contentUrl bitRate=\"64000\" url=\"rtsp://127.0.0.1/live/news.sdp\"/></lineupDetail>";
        tune(3);
        assertTrue("stopped", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return title(Strings.playCommand).equals(rig.player.getTitle());
            }
        }));
        // An empty answer leaves channel 4 unknown, so no channel is selected when the key comes.
        rig.lineupDetail = "";
        tune(4); // a channel the server does not know: no channel selected
        Thread.sleep(500L);
        key(53); // "press any key"
        final String noSignal = ErrorMessages.describeErrorCode(2000);
        Widget shown = rig.player.controlGroup.getChildCount() > 0 ? rig.player.controlGroup.getChild(0) : null;
        assertTrue(shown instanceof TextLabel && noSignal.equals(((TextLabel) shown).text));
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                // Another page shown and closed must bring back the player, not some other screen.
                rig.app.showScreen(new TimedViewGroup());
                rig.app.navigateBack();
                return null;
            }
        });
        assertSame(rig.player, rig.view.owner);
    }

    @Test
    public void segmentedChannelGetsItsBreakWarning() throws Exception {
        // Each segment lasts 1000 ms. A 2500 ms timer restarted at every segment would never fire,
        // so a warning within 6 s proves one timer for the whole 8 s stream.
        StreamingPlayer.setBreakTimeouts(2500, 60000);
        rig.lineupDetail = "<lineupDetail id=\"2\" name=\"News Live\" number=\"2\">"
                + "<contentUrl bitRate=\"48000\" url=\"chunks:news\"/></lineupDetail>";
        rig.segmentMillis = new int[] { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
        tune(2);
        // the timers are set once for the stream, not again at each segment
        assertTrue("warning shown", PlayerRig.await(6000L, new PlayerRig.Condition() {
            boolean holds() {
                return title(Strings.breakTimeText).equals(rig.player.getTitle());
            }
        }));
    }

    @Test
    public void anotherPageOverAVideoChannelStopsItsSegmentsUntilBack() throws Exception {
        rig.lineupDetail = "<lineupDetail id=\"2\" name=\"News Live\" number=\"2\">"
                + "<contentUrl bitRate=\"48000\" url=\"chunks:news\"/></lineupDetail>";
        rig.segmentMillis = new int[] { 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000 };
        tune(2);
        assertTrue("playback started", awaitPlaying());
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.app.showScreen(new TimedViewGroup());
                return null;
            }
        });
        // Lets a request already under way finish before the count is taken.
        Thread.sleep(300L);
        final int asked = rig.segmentRequests.size();
        // 2500 ms covers more than two 1000 ms segments, so with the page covered no new request
        // may appear.
        Thread.sleep(2500L);
        assertEquals("segments asked for after the page was covered", asked, rig.segmentRequests.size());
        assertEquals(-1L, GameController.playerOf(rig.controller).getMediaTime());
        // the page closes (an offer's OK or Cancel): the channel plays on
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.app.navigateBack();
                return null;
            }
        });
        assertTrue("segments asked for again", PlayerRig.await(5000L, new PlayerRig.Condition() {
            boolean holds() {
                return rig.segmentRequests.size() > asked
                        && GameController.playerOf(rig.controller).getMediaTime() > 0L;
            }
        }));
    }

    @Test
    public void failingStreamShowsNoSignalAfterTheRetries() throws Exception {
        AppConfig.mediaPlayerRetries = 1;
        rig.lineupDetail = "<lineupDetail id=\"9\" name=\"Sport\" number=\"9\">"
                + "<contentUrl bitRate=\"64000\" url=\"chunks:sport\"/></lineupDetail>";
        tune(9);
        final String noSignal = ErrorMessages.describeErrorCode(7000);
        assertTrue("no signal shown", PlayerRig.await(10000L, new PlayerRig.Condition() {
            boolean holds() {
                Widget shown = rig.player.controlGroup.getChildCount() > 0 ? rig.player.controlGroup.getChild(0) : null;
                return shown instanceof TextLabel && noSignal.equals(((TextLabel) shown).text);
            }
        }));
        // the segment player tries four times, the player screen once more: eight requests
        assertEquals(8, rig.segmentRequests.size());
        assertEquals(null, rig.player.getPlayingChannel());
    }

    @Test
    public void radioPlaysOnWhileTheNextChannelIsAskedFor() throws Exception {
        rig.lineupDetail = "<lineupDetail id=\"7\" name=\"Pop Radio\" number=\"7\" audioOnly=\"true\">"
                + "<contentUrl bitRate=\"12200\" url=\"rtsp://127.0.0.1/live/pop.sdp\"/></lineupDetail>";
        tune(7);
        assertTrue("playback started", awaitPlaying());
        // Channel 8 never gets its details, so the player stays with no channel selected.
        rig.lineupDetail = ""; // channel 8's details have not come yet
        tune(8);
        // the player's view is built again (as each tick does) while the radio plays and no channel is selected
        PlayerRig.onUiThread(new PlayerRig.Call() {
            Object run() {
                rig.player.refreshView();
                return null;
            }
        });
        assertEquals(7, rig.player.getPlayingChannel().getId());
    }
}
