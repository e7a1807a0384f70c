/*
 * Runs a streaming channel player screen. A channel is chosen by id, from an offer view, from a
 * tune reference or from a recorded snapshot, and every path ends in selectChannel.
 * startSelectedChannel resolves the stream URL and either plays it on the InputManager or hands a
 * "chunks:" URL to a segmented player. Playback callbacks then clear the pending-start state,
 * retry, or move on to the next item. A nine-slot vector of offer widgets decides the single
 * message shown in the control area. Artwork and metadata responses fill the art holders,
 * refreshView rebuilds the content view from them, and break timers warn and then stop playback.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * Media player screen for streaming channels. Tracks the selected and playing
 * channels, shows album art and offers, and reacts to playback and tuning
 * events.
 */
public class StreamingPlayer extends TimedViewGroup implements Listener, ArtworkCallback,
        ResultCallback, Handler, ConfigCallback, PlaybackListener {

    /**
     * Chooses an OfferView or a LockedControl as the mini-guide and whether channel numbers are
     * shown. startSelectedChannel also compares it with the channel's isAudio flag to build the
     * info bar's last argument.
     */
    private boolean useOfferView = true;

    /**
     * Time after playback start before the break warning is shown.
     */
    private static long breakWarningMillis = 150000L;

    /**
     * Time after playback start before playback is shut down for a break.
     */
    private static long breakShutdownMillis = 180000L;
    /**
     * Holds the channel info bar, or the mini-guide swapped into its place, followed by
     * controlGroup. addBackground sizes it to the activity background image.
     */
    LayoutPanel contentGroup; // main content
    /**
     * updateOffers replaces its children with at most one widget from offerSlots. refreshMenuBar
     * collapses its height to 0 while the mini-guide is shown, and hideMiniGuide restores it to
     * -1.
     */
    LayoutPanel controlGroup; // offer slot area
    /**
     * Its handler is this view, so mini-guide events arrive at onOfferChanged, onOfferShown and
     * onOfferProgram and are passed on to eventListener.
     */
    OfferView miniGuide; // the mini-guide: the folder's channels over the info bar
    ButtonItem channelInfoBar; // channel info bar
    /**
     * Created only when AppConfig.volumeControlEnabled is set, and stays null otherwise. The
     * volume key handling that writes its percent runs only in that mode.
     */
    SplitImageView volumeSlider;

    /**
     * Receives offer events forwarded unchanged. While it is null, those events are dropped.
     */
    private Handler eventListener; // offer event handler
    /**
     * Holds nine entries, one per slot, with null meaning empty. The slots used here are 0 for
     * break messages, 1 for volume, 2 for errors, 3 for downshift, 4 for interactivity, 5 for
     * overlay, 6 for blocked, 7 for go live and 8 for the artwork hint. A lower index takes
     * precedence when choosing what to show.
     */
    private Vector offerSlots; // offer slot contents
    /**
     * Plays media, owns the named timers, video bounds, volume and overlay. Its owner field
     * decides whether busy bar calls act on this view or are forwarded.
     */
    InputManager screen;
    /**
     * Set to 6000 ms after the last onOfferShown. onTick hides the mini-guide once this time has
     * passed.
     */
    private long miniGuideHideTime; // mini-guide hide time
    /**
     * Set to now plus 60000 when a start begins, and onTick reports an error if the start is still
     * pending after it. It becomes 0 once media has started and -1 after a stop or no-signal.
     * resolveStream also uses it to bound channel data fetch retries.
     */
    long retryDeadline;
    /**
     * Absolute time set by scheduleBreakTimers. While it is 0 the warning check never passes.
     */
    private long breakWarningDeadline;
    /**
     * Absolute time set by scheduleBreakTimers. While it is 0 the shutdown check never passes.
     */
    private long breakShutdownDeadline;
    long lastActiveTime = -1L; // last activity time (-1 = paused)
    /**
     * Cleared by disableBreakTimer. This class never sets it back to true.
     */
    private boolean breakTimerEnabled = true;
    /**
     * Pushed forward by each showVolumeDisplay. tickVolumeDisplay reads it under the object lock.
     */
    private long volumeDisplayDeadline; // volume display end time

    // status
    protected boolean playing;
    /**
     * Holds the URL without reporting parameters, so it can be compared with pendingUrl. A
     * "chunks:" prefix routes playback to chunkPlayer.
     */
    private String currentUrl; // current media player url
    private Channel playingChannel; // channel playing [null = stopped]
    Channel selectedChannel; // channel currently tuned by user
    /**
     * setSelectedChannel resets it to "". onArtworkLoaded then treats the first album that differs
     * from it as new stream metadata.
     */
    private String currentStreamId = ""; // name of the last applied stream info
    /**
     * Filled by resolveStream. When stream start is deferred, onTrackUpdate or onArtworkFailed
     * starts it later if it differs from currentUrl.
     */
    private String pendingUrl; // resolved url for the selected channel
    /**
     * A unique guide name made by tuner.uniqueName. onSuccess matches the guide's type 5 events
     * against it.
     */
    private String tuningTarget; // pending tune request id
    /**
     * Compared with the ids in lineup responses in handleResult. selectChannel overwrites it with
     * the chosen channel's id.
     */
    private int selectedChannelId; // intended channel on next refresh
    /**
     * Incremented by each media player error and compared with AppConfig.mediaPlayerRetries.
     */
    private int retryCount; // playback retry count
    /**
     * Post-incremented in resolveStream, so the test errorCount++ < 3 lets at most three channel
     * data fetches through per start. Values 0, 1 and 2 pass; 3 fails.
     */
    private int errorCount; // stream resolve retry count

    private boolean resumePending; // resume position on next start
    private boolean programEndPending = false; // program end arrived while offer was shown

    // data
    GuideFolder channelList; // selected folder
    private GuideManager tuner; // channel data updates for the folder
    /**
     * Filled from lineup responses. An existing entry is updated in place, so any Channel
     * reference already held sees the new data. This class never removes entries.
     */
    private Hashtable channelCache = new Hashtable(); // channel cache by id
    /**
     * Created on the first chunked start and then reused through stop and reset for later chunked
     * URLs.
     */
    private ReportCallback chunkPlayer = null; // segmented stream player

    private boolean suppressClick; // ignore release after a handled press
    /**
     * Keeps a second large art request from going out while one is pending. It is cleared by
     * responses, by exhausted retries, by a track change and by resolveStream.
     */
    private boolean loadingLarge = false; // large art request pending
    private RequestQueue requestQueue;
    /**
     * Passed only to the segmented stream player.
     */
    private RequestQueue segmentQueue;
    /**
     * The constructor's host, cast to AppController. It receives playback lifecycle, error, volume
     * and track callbacks.
     */
    private AppController playerControl;
    /**
     * Queried by onShow for the offer count that picks the menu banner.
     */
    private AppController appController;

    /**
     * Built on the first artwork view and reused by the later ones.
     */
    private LazyImage cachedBackground = null; // scaled background image
    /**
     * Must stay the node held in getContent, because refreshView swaps in each new view by
     * replacing this reference.
     */
    protected LayoutPanel currentView; // current view
    protected ArtworkHolder stationArt; // station art
    protected ArtworkHolder largeStationArt; // large station art
    protected String stationDescription; // station description, shown under the station art
    protected ArtworkHolder smallAlbumArt; // small album art
    protected ArtworkHolder largeAlbumArt; // large album art
    private boolean largeArtShown; // large art display toggled

    protected String songAlbum; // album of the song playing
    protected String songTitle; // title of the song playing
    protected String songArtist; // artist of the song playing
    private int lastSequenceNumber = -1; // sequence number of the last graphicsStream segment applied
    protected LazyImage[] ringtoneIcons = new LazyImage[2]; // ringtone icons
    protected AlignedImage[] ringtoneViews = new AlignedImage[2]; // ringtone icon views
    /**
     * setRingtones acts only in state 1, because the ringtone views exist only in the album view.
     */
    protected int viewState; // loading=0, album=1, large art=2, artwork/text=3

    protected TextRenderer textStyle;
    protected TextRenderer secondaryStyle;

    // layout
    private int bottomOffset; // height above the activity bar
    /**
     * Created only when AppProperties.enableOutOfBandWebserviceForChunks is set. It may be null
     * when passed to a new chunk player.
     */
    private ConnectionFactory chunkConnector;
    /**
     * True from the break warning until the break is deferred or playback is shut down.
     */
    private boolean breakTriggered;
    /**
     * Static, so every player instance shares one IconImage per ringtone id.
     */
    private static Hashtable iconCache = new Hashtable();
    /**
     * Set when onHide stops playback. onShow then clears it and restarts with resume.
     */
    private boolean pausedByUser = false;

    /**
     * Sets the break warning and break shutdown delays in milliseconds.
     *
     * @param warning delay before the break warning
     * @param shutdown delay before the break shutdown
     */
    public static void setBreakTimeouts(int warning, int shutdown) {
        // These are static fields, so the new delays apply to every player. A zero value makes
        // scheduleBreakTimers skip that timer.
        breakWarningMillis = warning;
        breakShutdownMillis = shutdown;
    }

    public final void showBusyBar() {
        TimedViewGroup owner;
        // When another view owns the screen, the request is forwarded to that owner so the
        // indicator appears where the user is. With no owner, nothing is shown.
        if ((owner = this.screen.owner) == this) {
            super.showBusyBar();
            return;
        }
        if (owner != null) {
            owner.showBusyBar();
        }
    }

    public final void hideBusyBar() {
        TimedViewGroup owner;
        if ((owner = this.screen.owner) == this) {
            // While a start is pending the owning view keeps its busy bar. setActive(false) clears
            // playing before calling here, so that path still hides it.
            if (!this.playing) {
                super.hideBusyBar();
                return;
            }
        } else if (owner != null) {
            owner.hideBusyBar();
        }
    }

    StreamingPlayer(BaseController host, InputManager screen, LazyImage background,
            LazyImage logo, ChannelScreen rootPanel, AppController api,
            RequestQueue queue, RequestQueue streamQueue, ThemeResources theme,
            boolean useOfferView, TextRenderer textStyle, TextRenderer secondaryStyle) {

        // buildLayout must run before createMiniGuide, because createMiniGuide sets showNumber on
        // the channelInfoBar that buildLayout creates.
        super(host, screen, background, logo, rootPanel);

        this.textStyle = textStyle;
        this.secondaryStyle = secondaryStyle;

        this.useOfferView = useOfferView;

        this.requestQueue = queue;
        this.segmentQueue = streamQueue;
        // The host must also implement AppController, or this cast throws ClassCastException.
        this.playerControl = (AppController) host;

        this.screen = screen;

        this.appController = api;
        setTitle("Streaming");

        buildLayout(theme);
        createMiniGuide(theme);

        this.offerSlots = new Vector();
        // setSize fills the vector with nine nulls. Without it, every elementAt and setElementAt
        // on slots 0 to 8 would throw ArrayIndexOutOfBoundsException.
        this.offerSlots.setSize(9);

        // register with EventRegistry
        EventRegistry.getInstance().addObserver(this);
    }

    protected void buildLayout(ThemeResources resources) {

        // Adds the initial loading view, then contentGroup with the info bar and controlGroup,
        // then sizes the header and background parts.
        LayoutPanel rootContent = getContent();
        currentView = buildLoadingView();
        viewState = 0;

        rootContent.addChild(currentView);

        contentGroup = new LayoutPanel();
        rootContent.addChild(contentGroup);

        channelInfoBar = new ButtonItem(resources);
        channelInfoBar.setResultHandler(this);

        contentGroup.addChild(channelInfoBar);
        controlGroup = new LayoutPanel();

        contentGroup.addChild(controlGroup);

        layoutControls();
        addBackground();
    }

    protected void addBackground() {
        LayoutPanel rootContent = getContent();

        LazyImage img = CachedImage.load("activitybg.png", 0);

        // bottomOffset is the content height left above the activity bar, for example 320 - 80 =
        // 240. Every content view built later uses it as its height, and resize calls this method
        // again so it tracks the screen size.
        bottomOffset = rootContent.height - img.getHeight();
        contentGroup.setBackgroundImage(img);
        contentGroup.setSize(img.getWidth(), img.getHeight());
        // A width of -1 is passed with the configured info bar height.
        channelInfoBar.setSize(-1, AppConfig.channelInfoHeight);

        if (AppConfig.volumeControlEnabled) {
            LazyImage vBkgr = CachedImage.load("volumeBG.png", 0);

            this.volumeSlider = new SplitImageView(vBkgr, CachedImage.load("volumeFG.png", 0));
            this.volumeSlider.setLayoutAlign(9);
        }
    }

    private void layoutControls() {
        // Sizes the header only when it is an AlignedImage, and scales its logo to the computed
        // slot.
        if (super.header instanceof AlignedImage) {
            AlignedImage controlBox = (AlignedImage) super.header;

            LazyImage logo = controlBox.source;
            logo.ensureLoaded();
            int wide = this.screen.getWidth();

            int slot = 0;
            // With no audio channel ready, the header takes the height left after the centre
            // button, video, info bar and activity bar, for example 320 - 40 - 120 - 30 - 80 = 50.
            // With an audio channel, slot stays 0 and the header collapses.
            if (!isChannelReady()) {
                slot = this.screen.getHeight()
                        - CachedImage.load("centerButton.png", 0).getHeight()
                        - AppConfig.videoHeight
                        - AppConfig.streamingChannelInfoHeight
                        - CachedImage.load("activitybg.png", 0).getHeight();
            }

            // Clamps a negative remainder, which happens on short screens, to zero.
            slot = Math.max(0, slot);
            logo.setLayoutSize(wide, slot); logo.clear();
            controlBox.setSize(wide, slot);
        }
    }

    protected void createMiniGuide(ThemeResources ui) {

        // Both variants get this view as handler, hide their title and never hide automatically.
        // Only the OfferView variant disables looping and shows item indexes.
        if (useOfferView) {
            this.miniGuide = new OfferView(ui);
            this.miniGuide.handler = this;

            this.miniGuide.setLooping(false);
            this.miniGuide.setTitleVisible(false);
            this.miniGuide.autoHide = false;
            this.miniGuide.reset();
            this.miniGuide.setShowIndex(true);
            this.miniGuide.editable = false;
            this.channelInfoBar.showNumber = true;
        } else {
            this.miniGuide = new LockedControl(ui);
            this.miniGuide.handler = this;

            this.miniGuide.setTitleVisible(false);
            this.miniGuide.autoHide = false;
            this.miniGuide.reset();
            this.miniGuide.editable = false;
            this.channelInfoBar.showNumber = false;
        }
        this.miniGuide.title = Strings.upNextTitle;
    }

    // < SECTION: offer slots >

    /**
     * Puts content into an offer slot, 0 being the most important slot, and
     * shows the most important filled slot up to the given one. Null content
     * is ignored.
     *
     * @param offer the offer slot to set
     * @param content offer content or null
     */
    private void setOffer(int offer, Widget content) {
        // Null content returns early, so this method cannot clear a slot; clearOffer does that.
        if (content == null) {
            return;
        }

        // setElementAt throws for any slot outside 0 to 8.
        this.offerSlots.setElementAt(content, offer);
        updateOffers(offer);
    }

    /**
     * Removes the content of the specified slot.
     *
     * @param offer the slot to clear
     */
    private void clearOffer(int offer) {
        this.offerSlots.setElementAt(null, offer);

        // Rescans all nine slots, because the cleared slot may have been the one on screen and a
        // higher-index slot must take its place.
        updateOffers(8);
    }

    /**
     * Shows the most important filled slot up to and including the given
     * slot, or nothing when none is filled.
     *
     * @param offer the last slot to consider
     */
    private void updateOffers(int offer) {
        // The first non-null slot wins. Example: with slots 2 and 4 filled, both updateOffers(8)
        // and updateOffers(4) show slot 2, and updateOffers(1) shows nothing.
        for (int i = 0; i <= offer; i++) {
            Widget content = (Widget) this.offerSlots.elementAt(i);
            if (content != null) {
                this.controlGroup.setChildren(content);
                return;
            }
        }
        this.controlGroup.setChildren(null);
        repaint();
    }

    /**
     * Clears slots 0 to 6 regardless of the argument.
     *
     * @param offersUpTo unused
     */
    private void clearOffersUpTo(int offersUpTo) {
        // Slots 7 (go live) and 8 (artwork hint) keep their content. The break message in slot 0
        // and the volume slider in slot 1 are cleared too.
        for (int i = 0; i <= 6; i++) {
            this.offerSlots.setElementAt(null, i);
        }
        updateOffers(8);
    }

    /**
     * Clears the interactivity slot.
     */
    protected final void removeInteractivityOffers() {

        new StringBuffer().append("1 removeCurrentInteractivityOffers interactivityPresent").append(this.hasInteractivityOffer()).toString();
        // Slot 4 holds the interactivity view set by setInteractivityView.
        this.clearOffer(4);
        new StringBuffer().append("2 removeCurrentInteractivityOffers interactivityPresent").append(this.hasInteractivityOffer()).toString();

    }

    /**
     * Sets the content of the interactivity slot.
     *
     * @param view the interactive view to display
     */
    protected final void setInteractivityView(LayoutPanel view) {
        setOffer(4, view);
    }

    /**
     * Sets the content of the overlay slot.
     *
     * @param p the overlay content
     */
    protected final void setOverlay(Widget p) {
        setOffer(5, p);
    }

    /**
     * Returns the view shown while no audio channel is ready and positions
     * the video area.
     */
    protected LayoutPanel buildLoadingView() {
        LayoutPanel view = new LayoutPanel();
        // The spacer and the view take bottomOffset as their height, and the video rectangle is
        // placed inside that area.
        ChannelSession spacer = new ChannelSession(bottomOffset);
        view.setSize(1000, bottomOffset);
        view.addChild(spacer);
        // Centres the video horizontally. Example: width 240 and video 176 give a left edge of 32.
        int videoLeft = (screen.getWidth() - AppConfig.videoWidth) / 2;
        int spare;
        // A positive spare height centres the video below the header, for example 240 - 144 = 96
        // gives header + 48. A negative spare shifts the video up by the shortfall, and the result
        // is then clamped to 0.
        int videoTop = (spare = bottomOffset - AppConfig.videoHeight) > 0
                ? getHeaderHeight() + spare / 2 : getHeaderHeight() + spare;
        screen.setVideoBounds(Math.max(0, videoLeft), Math.max(0, videoTop),
                AppConfig.videoWidth, AppConfig.videoHeight);

        // Landscape screens, where width exceeds height, use the video row alignment; others use
        // the number rows alignment.
        if (isWideScreen()) {
            super.defaultMenuBar.setItemAlignment(AppConfig.menuRowVideo);
        } else {
            super.defaultMenuBar.setItemAlignment(AppConfig.menuNumberRows);
        }
        return view;
    }

    /**
     * Returns the album view with ringtone icons, small album art and, when
     * enabled, the track metadata.
     *
     * @return the album view
     */
    protected LayoutPanel buildAlbumView() {
        LayoutPanel view = new LayoutPanel();

        // add background
        LazyImage image = CachedImage.loadScaled("background_streaming.png",
                this.screen.getWidth(), this.screen.getHeight());
        if (image != null) {
            view.setBackgroundImage(image);
        }

        // add : ring icons
        LayoutPanel row = new LayoutPanel();
        row.setLayoutMode(2);
        // Fresh arrays and empty views are built on each album view, so setRingtones after a
        // refresh always targets the views currently shown.
        this.ringtoneIcons = new LazyImage[2];
        this.ringtoneViews = new AlignedImage[2];
        for (int i = 0; i < 2; i++) {
            this.ringtoneIcons[i] = null;
            this.ringtoneViews[i] = new AlignedImage(this.ringtoneIcons[i]);
            row.addChild(this.ringtoneViews[i]);
            if (i != 1) {
                ChannelSession spacer = new ChannelSession(1);
                spacer.setPreferredSize(8, 1);
                row.addChild(spacer);
            }
        }
        // add : album art
        LazyImage art = this.smallAlbumArt;
        // Without small album art, the selected channel's icon is used when its image is already
        // available, and otherwise the albumArtSmall placeholder. With no selected channel, art
        // stays null.
        if (art == null) {
            MediaState channel;
            if ((channel = this.selectedChannel) != null
                    && (art = new IconImage(channel.getIconId(), null, view)).getImage() == null) {
                art = CachedImage.load("albumArtSmall.png", 0);
            }
        }
        AlignedImage group = new AlignedImage(art);

        group.setLayoutAlign(36);
        row.addChild(group);

        ScrollingText cnLabel = null; // name label
        TextLabel cnText = null; // name
        ScrollingText cdLabel = null; // description label
        TextLabel cdText = null; // description
        ScrollingText csLabel = null; // subtitle label
        TextLabel csText = null; // subtitle

        // The three label rows show songAlbum, songTitle and songArtist in that order. Each falls
        // back to Strings.emptyValue when missing or empty.
        if (AppConfig.showMetadataInfo) {
            // add : channel name
            cnLabel = new ScrollingText(Strings.channelLabel,
                    this.secondaryStyle);
            cnLabel.setSize(1000, this.secondaryStyle.getLineHeight());
            cnLabel.setAlignment(0);

            cnText = new TextLabel(0);
            cnText.setFont(this.textStyle);
            cnText.setLayoutAlign(0);
            cnText.setSize(1000, this.textStyle.getLineHeight());
            cnText.margin = AppConfig.smallMargin;
            if (this.songAlbum != null && this.songAlbum.length() > 0) {
                cnText.setText(this.songAlbum);
            } else {
                cnText.setText(Strings.emptyValue);
            }

            // add : channel description
            cdLabel = new ScrollingText(Strings.descriptionLabel,
                    this.secondaryStyle);
            cdLabel.setSize(1000, this.secondaryStyle.getLineHeight());
            cdLabel.setAlignment(0);

            cdText = new TextLabel(0);
            cdText.setFont(this.textStyle);
            cdText.setLayoutAlign(0);
            cdText.setSize(1000, this.textStyle.getLineHeight());
            cdText.margin = AppConfig.smallMargin;
            if (this.songTitle != null
                    && this.songTitle.length() > 0) {
                cdText.setText(this.songTitle);
            } else {
                cdText.setText(Strings.emptyValue);
            }

            // add : channel subtitle
            csLabel = new ScrollingText(Strings.programLabel,
                    this.secondaryStyle);
            csLabel.setSize(1000, this.secondaryStyle.getLineHeight());
            csLabel.setAlignment(0);

            csText = new TextLabel(0);
            csText.setFont(this.textStyle);
            csText.setLayoutAlign(0);
            csText.setSize(1000, this.textStyle.getLineHeight());
            csText.margin = AppConfig.smallMargin;
            if (this.songArtist != null
                    && this.songArtist.length() > 0) {
                csText.setText(this.songArtist);
            } else {
                csText.setText(Strings.emptyValue);
            }

        }

        // The rows are added in order: ringtone and album row, metadata rows when enabled, then a
        // trailing spacer.
        view.setSize(1000, bottomOffset);
        view.addChild(row);

        if (AppConfig.showMetadataInfo) {
            view.addChild(cnLabel);
            view.addChild(cnText);
            view.addChild(cdLabel);
            view.addChild(cdText);
            view.addChild(csLabel);
            view.addChild(csText);
        }

        ChannelSession spacer2;
        (spacer2 = new ChannelSession(5)).setPreferredSize(8, 1);

        view.addChild(spacer2);
        return view;
    }

    /**
     * Returns a view showing the large artwork centred over the background.
     *
     * @return the large artwork view
     */
    protected LayoutPanel buildArtworkView() {
        ChannelSession spacer = new ChannelSession(4);
        Widget artView;

        // Large station art takes precedence over large album art. refreshView calls this only
        // when the chosen holder has a loaded image.
        if (this.largeStationArt != null) {
            artView = new AlignedImage(this.largeStationArt);
        } else {
            artView = new AlignedImage(this.largeAlbumArt);
        }
        artView.setLayoutAlign(9);

        LayoutPanel view = new LayoutPanel();
        view.setSize(1000, bottomOffset);
        // The scaled background is built once here and reused by later artwork views.
        if (this.cachedBackground == null) {
            this.cachedBackground = ImageScaler.scale(
                    CachedImage.load("background_streaming.png", 0),
                    this.screen.getWidth(), this.screen.getHeight());
        }
        if (this.cachedBackground != null) {
            view.setBackgroundImage(this.cachedBackground);
        }
        view.addChild(spacer);
        view.addChild(artView);

        return view;
    }

    /**
     * Returns a view containing only the display name of the selected channel.
     *
     * @return the text view
     */
    protected LayoutPanel buildTextOnlyView() {
        String msg = null;
        MediaState selected = this.selectedChannel; // (may be null)

        // add : background
        LayoutPanel view = new LayoutPanel();
        view.setSize(1000, bottomOffset);
        LazyImage background = CachedImage.loadScaled("background_streaming.png",
                screen.getWidth(), screen.getHeight());
        if (background != null) {
            view.setBackgroundImage(background);
        }

        view.addChild(new ChannelSession(4));

        // Only the selected channel's subtitle is shown. When it is null, empty or there is no
        // selection, the view holds just the background and spacer.
        if (selected != null) {
            msg = selected.getSubtitle();
        }

        // add : streaming channel name
        if (msg != null && msg.length() > 0) {
            ScrollingText line1 = new ScrollingText(msg, this.textStyle);
            line1.setSize(1000, 2000);
            line1.setAlignment(0);
            view.addChild(line1);
        }

        return view;
    }

    /**
     * Returns a view with the track artwork and its link text.
     *
     * @return the large artwork view
     */
    protected LayoutPanel buildLargeArtView() {
        LayoutPanel view = new LayoutPanel();
        ChannelSession spacer = new ChannelSession(4);

        // add : album art
        LazyImage art = this.stationArt;
        // Uses the small station art, falling back to the selected channel's icon, with
        // stationDescription scrolled beneath it.
        if (art == null) {
            MediaState channel;
            if ((channel = this.selectedChannel) != null) {
                art = new IconImage(channel.getIconId(), null, view);
            }
        }
        AlignedImage loaded = new AlignedImage(art);
        loaded.setLayoutAlign(36);

        view.setSize(1000, bottomOffset);

        view.addChild(spacer);
        view.addChild(loaded);

        ScrollingText messageLabel2 = new ScrollingText(this.stationDescription,
                this.textStyle);
        messageLabel2.setSize(1000, 2000);
        messageLabel2.setAlignment(0);
        view.addChild(messageLabel2);

        return view;
    }

    final boolean isWideScreen() {
        // A square screen counts as not wide.
        return (screen.getWidth() > screen.getHeight()) ? true : false;
    }

    protected void refreshView() {
        LayoutPanel view;
        int newState;

        // Picks the view in this order. No audio channel gives the loading view (state 0). Station
        // art gives large station art when toggled on and loaded (state 2), else station art with
        // its description (state 3). A non-blank album gives large album art when toggled and
        // loaded (2), else the album view (1). Otherwise the text-only view is used (3). The slot
        // 8 hint follows the album branch only.
        if (isChannelReady()) {
            // check for album art
            if (this.stationArt != null) {
                if (this.largeArtShown && this.largeStationArt != null && this.largeStationArt.getImage() != null) {
                    view = buildArtworkView();
                    newState = 2;
                } else {
                    view = buildLargeArtView();
                    newState = 3;
                }
            } else if (this.songAlbum != null
                    && this.songAlbum.trim().length() > 0) {
                if (this.largeArtShown && this.largeAlbumArt != null && this.largeAlbumArt.getImage() != null) {
                    view = buildArtworkView();
                    newState = 2;
                    if (AppConfig.enableMessageForLargeArt) {
                        setOfferText(8, Strings.noArtworkText);
                    }
                } else {
                    view = buildAlbumView();
                    newState = 1;
                    if (AppConfig.enableMessageForLargeArt) {
                        setOfferText(8, Strings.showArtworkText);
                    }
                }
            } else {
                view = buildTextOnlyView();
                newState = 3;
                clearOffer(8);
            }
        } else {
            view = buildLoadingView();
            newState = 0;
            clearOffer(8);
        }
        // Idle mode is recomputed on every refresh because channel readiness may have changed
        // since the last one.
        updateInputMode();

        // replace the previous view with the new one
        getContent().replaceChild(currentView, view);

        // The next refresh replaces by this reference, so it must point at the view now in the
        // content.
        currentView = view;
        viewState = newState;
    }

    protected final boolean isChannelReady() {
        Channel channel;
        // True when either the playing channel or the selected channel is audio, so it already
        // holds while an audio channel is still being tuned.
        if ((channel = this.playingChannel) != null && channel.isAudio) {
            return true;
        }
        if ((channel = this.selectedChannel) != null && channel.isAudio) {
            return true;
        }
        return false;
    }

    protected final void requestTrackInfo(Channel media) {
        if (media == null) {
            return;
        }
        // The position divided by 1000 is sent, for example 95000 becomes 95. It stays 0 when
        // getPlaybackPosition returns null, as for live non-chunked streams.
        int duration = 0;
        Long time = getPlaybackPosition();
        if (time != null) {
            duration = (int) (time.longValue() / 1000L);
        }
        // Metadata only: no art and a zero size, tagged null. The last sequence number is passed
        // so the response can be compared with it in onTrackUpdate.
        requestQueue.sendGraphicsStreamRequest(
                this.lastSequenceNumber,
                media.getId(),
                duration,
                false,
                0,
                0,
                this, null);
    }

    private void requestAlbumArt(Channel channel) {
        if (channel == null) {
            return;
        }
        int duration = 0;
        Long time = getPlaybackPosition();
        if (time != null) {
            duration = (int) (time.longValue() / 1000L);
        }
        // Sequence -1 with small album art dimensions. The null tag makes onTrackUpdate store the
        // result as small art.
        requestQueue.sendGraphicsStreamRequest(-1, channel.getId(), duration,
                true,
                AppConfig.albumArtWidth,
                AppConfig.albumArtHeight,
                this, null);
    }

    private void requestLargeArt(Channel channel) {
        // Only one large art request runs at a time. The flag stays set until a response, a final
        // failure, a track change or resolveStream clears it.
        if (this.loadingLarge) {
            return;
        }
        this.loadingLarge = true;
        int duration = 0;
        Long time = getPlaybackPosition();
        if (time != null) {
            duration = (int) (time.longValue() / 1000L);
        }

        // The busy bar shown here is hidden by onRadioMetadata, onTrackUpdate or a failure
        // callback.
        showBusyBar();
        // A chunked stream asks for radio metadata by the chunk player's content id, and the
        // answer arrives in onRadioMetadata. Otherwise a graphics stream request tagged "large" is
        // answered in onTrackUpdate.
        if (isChunked()) {
            requestQueue.sendRadioMetadataRequest(
                    this.chunkPlayer.getContentId(),
                    channel.getId(),
                    AppConfig.albumArtLargeWidth,
                    AppConfig.albumArtLargeHeight,
                    this, "large");
        } else {
            requestQueue.sendGraphicsStreamRequest(-1, channel.getId(), duration,
                    true,
                    AppConfig.albumArtLargeWidth,
                    AppConfig.albumArtLargeHeight,
                    this, "large");
        }

    }

    /**
     * Indicates whether the current url is a segmented stream.
     *
     * @return true if the current url starts with "chunks:"
     */
    private boolean isChunked() {
        // A null URL counts as not chunked.
        if ((this.currentUrl != null)
                && this.currentUrl.startsWith("chunks:")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes the size of this view and refreshes the layout.
     *
     * @param w the new width
     * @param h the new height
     * @param orientation the new orientation
     */
    public final void resize(int w, int h, int orientation) {
        if (this.screen != null) {
            // The header is resized before the superclass lays out, so the new layout uses the
            // updated header height.
            layoutControls();
        }
        super.resize(w, h, orientation);
        if (this.screen != null) {
            // In orientation 1 with an audio channel, art larger than the configured size is
            // dropped. Example: albumArtLargeWidth 200 with 240-wide large art makes large art
            // fall back to the small holder. Oversized small art is nulled, and both sizes are
            // requested again.
            if (orientation == 1 && isChannelReady()) {
                if (this.largeAlbumArt != null && (
                        AppConfig.albumArtLargeWidth < this.largeAlbumArt.getWidth()
                        || AppConfig.albumArtLargeHeight < this.largeAlbumArt.getHeight())) {
                    // large art does not fit, use the small art instead
                    this.largeAlbumArt = this.smallAlbumArt;

                }
                if (this.smallAlbumArt != null && (
                        AppConfig.albumArtWidth
                        < this.smallAlbumArt.getWidth()
                        || AppConfig.albumArtHeight
                        < this.smallAlbumArt.getHeight())) {
                    // small art does not fit, release it so it is requested again
                    this.smallAlbumArt = null;
                }

                if (this.playingChannel != null) {
                    requestAlbumArt(this.playingChannel);
                    // This request is skipped if a large art request is already pending.
                    requestLargeArt(this.playingChannel);
                }

                if (isMiniGuideShown()) {
                    hideMiniGuide();
                }
            }

            // bottomOffset is recomputed for the new size before refreshView rebuilds the content
            // with it.
            addBackground();
            refreshView();
        }
    }

    /**
     * Applies the large album art of a radioMetadata response.
     *
     * @param response the radioMetadata response
     */
    public final void onRadioMetadata(TransitionSpec response) {
        hideBusyBar();
        // The pending flag clears even when the response has no art. The view refreshes only when
        // image data arrived.
        this.loadingLarge = false;
        ByteSlice media;
        if ((media = response.albumArt) != null && media.data != null) {
            if (this.largeAlbumArt == null) {
                this.largeAlbumArt = new ArtworkHolder(media.data);
            } else {
                this.largeAlbumArt.setData(media.data);
            }
            refreshView();
        }
    }

    /**
     * Applies the track updates of an artwork response.
     *
     * @param list the track updates
     * @param request the originating request
     * @param tag "large" for large art requests
     */
    public final void onTrackUpdate(SegmentArrayHolder list, PlaybackConfig request, Object tag) {
        hideBusyBar();
        Segment[] updates;
        if ((updates = list.segments) != null) {
            for (int i = 0; i < updates.length; i++) {
                boolean changed = false;
                Segment update = updates[i];
                // The tag is compared by reference with the literal "large", which matches the
                // interned literal passed by requestLargeArt. A large response whose first segment
                // carries album art ends processing there, after one refresh.
                if (tag == "large") {
                    this.loadingLarge = false;
                    if (applyArtwork(update.albumArt, tag)) {
                        refreshView();
                        return;
                    }
                }
                Holder artwork = update.stationArt;
                ByteSlice image;
                boolean artApplied;
                // Station art goes into the large or small station holder depending on the tag,
                // and any station description replaces the stored one.
                if (artwork != null && (image = artwork.stationArt) != null && image.data != null) {
                    if (tag == "large") {
                        if (this.largeStationArt == null) {
                            this.largeStationArt = new ArtworkHolder(image.data);
                        } else {
                            this.largeStationArt.setData(image.data);
                        }
                    } else if (this.stationArt == null) {
                        this.stationArt = new ArtworkHolder(image.data);
                    } else {
                        this.stationArt.setData(image.data);
                    }
                    StationInfo link;
                    if ((link = artwork.stationInfo) != null) {
                        this.stationDescription = link.description;
                    }
                    artApplied = true;
                } else {
                    artApplied = false;
                }
                if (artApplied) {
                    changed = true;
                }
                // A non-null album description also clears station art, so album art takes over
                // from station art within the same segment.
                if (applyArtwork(update.albumArt, tag)) {
                    changed = true;
                }
                // Only segments for the selected channel advance the sequence. A new, non -1
                // sequence number marks a new track: large art and its toggle are dropped, the
                // controller gets the song info, and small art is requested if this view owns the
                // screen and the request carried no art.
                if (this.selectedChannel != null && this.selectedChannel.getId() == update.channelId) {
                    if (update.sequenceNumber != -1 && this.lastSequenceNumber != update.sequenceNumber) {
                        int channelId = this.selectedChannel.getId();
                        changed = true;
                        this.largeArtShown = false;
                        this.loadingLarge = false;
                        this.largeAlbumArt = null;
                        this.largeStationArt = null;
                        this.lastSequenceNumber = update.sequenceNumber;
                        if (this.playerControl != null && update.albumArt != null) {
                            this.playerControl.onTrackInfo(channelId, updates[i].albumArt.songInfo);
                        }
                        if (this.screen.owner == this && !request.includeArt) {
                            requestAlbumArt(this.selectedChannel);
                        }
                    }
                    // Starts a stream deferred by resolveStream once track info for the selected
                    // channel arrives, unless a break message is on screen.
                    if (AppProperties.deferStreamStart && this.pendingUrl != null && !this.pendingUrl.equals(this.currentUrl) && !isBreakMessageShown()) {
                        startStreamUrl(this.pendingUrl);
                    }
                    // Posts a kind 0 TimeoutTask for the selected channel after the segment's
                    // duration in seconds. For example, 180 gives 180000 ms.
                    if (this.selectedChannel != null && !request.includeArt) {
                        UiScheduler.postDelayed(new TimeoutTask(this, 0, this.selectedChannel),
                                update.duration * 1000L);
                    }
                }
                if (changed) {
                    refreshView();
                }
            }
            // Repaints once after all segments. The early return for large album art skips this,
            // but that path has already refreshed.
            repaint();
        }
    }

    /**
     * Retries a failed segmented stream artwork request.
     *
     * @param request the failed request
     * @param tag the remaining retry count or null
     */
    public final void onChunkArtworkFailed(PlayError request, Object tag) {
        Long time;
        if ((time = getPlaybackPosition()) != null) {
            time.longValue();
        }
        hideBusyBar();
        int retries;
        // A null tag means the first failure, giving 2 retries. The request is resent with 1 and
        // then 0, and the next failure after that clears the pending flag, so at most two retries
        // follow the first failure.
        if (tag != null) {
            retries = (Integer) tag;
        } else {
            retries = 2;
        }
        if (retries > 0) {
            retries--;
            requestQueue.sendRadioMetadataRequest(request.contentId, request.channelId,
                    AppConfig.albumArtLargeWidth, AppConfig.albumArtLargeHeight,
                    this, new Integer(retries));
            return;
        }
        this.loadingLarge = false;
    }

    /**
     * Retries a failed artwork request.
     *
     * @param request the failed request
     * @param tag the remaining retry count or null
     */
    public final void onArtworkFailed(PlaybackConfig request, Object tag) {
        hideBusyBar();
        // A deferred stream is started on every artwork failure, so playback does not wait for
        // track info that did not arrive.
        if (AppProperties.deferStreamStart && this.pendingUrl != null && !this.pendingUrl.equals(this.currentUrl) && !isBreakMessageShown()) {
            startStreamUrl(this.pendingUrl);
        }
        // The first failure resends with 2 and later ones count down 1 and 0. Up to three retries
        // follow the original request before the pending flag is cleared.
        if (tag == null) {
            requestQueue.sendGraphicsStreamRequest(request.sequenceNumber, request.channelId, request.mediaTime,
                    request.includeArt, request.artWidth, request.artHeight, this, new Integer(2));
            return;
        }
        int retries;
        if ((retries = (Integer) tag) > 0) {
            retries--;
            requestQueue.sendGraphicsStreamRequest(request.sequenceNumber, request.channelId, request.mediaTime,
                    request.includeArt, request.artWidth, request.artHeight, this, new Integer(retries));
            return;
        }
        this.loadingLarge = false;
    }

    /**
     * Applies loaded artwork data and its station information.
     *
     * @param data the image data
     * @param station the station information
     * @param service "large" for large art
     */
    public final void onArtworkLoaded(byte[] data, RadioSongAndStation station,
            String service) {

        ServerConfig s = station.songInfo;
        StationInfo art = station.stationInfo;

        // service is compared by reference with the "large" literal. Any other value fills the
        // small album holder.
        if (service == "large") {
            if (this.largeAlbumArt == null) {
                this.largeAlbumArt = new ArtworkHolder(data);
            } else {
                this.largeAlbumArt.setData(data);
            }

        } else if (this.smallAlbumArt == null) {
            this.smallAlbumArt = new ArtworkHolder(data);
        } else {
            this.smallAlbumArt.setData(data);
        }

        // Song info replaces album, artist and title only when its album is non-empty.
        if (s != null && s.album.length() > 0) {
            this.songAlbum = s.album;
            this.songArtist = s.artist;
            this.songTitle = s.title;
        }
        // Album names act as the stream identity. The first album after selection differs from "",
        // which records it, updates the description, notifies the controller and refreshes. A
        // later identical album changes only the art holders, without a refresh.
        if (this.currentStreamId != null && !this.currentStreamId.equals(this.songAlbum)) {
            if (this.songAlbum != null) {
                this.currentStreamId = this.songAlbum;
            }
            if (art != null) {
                this.stationDescription = art.description;
            }
            if (this.playerControl != null && this.selectedChannel != null) {
                this.playerControl.onTrackInfo(this.selectedChannel.getId(), s);
            }
            refreshView();
        }
    }

    /**
     * Applies album art and metadata.
     *
     * @param album the album description or null
     * @param tag "large" for large art
     * @return true if any artwork or metadata was applied
     */
    private boolean applyArtwork(AlbumArtDescription album, Object tag) {
        boolean updated = false;
        if (album != null) {
            // Any non-null description clears station art and its description, even one with no
            // image or song info.
            this.stationArt = null;
            this.stationDescription = null;

            ByteSlice image;
            if ((image = album.albumArt) != null && image.data != null) {
                if (tag == "large") {
                    if (this.largeAlbumArt == null) {
                        this.largeAlbumArt = new ArtworkHolder(image.data);
                    } else {
                        this.largeAlbumArt.setData(image.data);
                    }
                } else if (this.smallAlbumArt == null) {
                    this.smallAlbumArt = new ArtworkHolder(image.data);
                } else {
                    this.smallAlbumArt.setData(image.data);
                }

                updated = true;
            }
            ServerConfig s;
            // Returns true only if image data or a non-empty album was applied. Example: a
            // description with an empty album and no image clears station art yet returns false.
            if ((s = album.songInfo) != null && s.album.length() > 0) {
                this.songAlbum = s.album;
                this.songArtist = s.artist;
                this.songTitle = s.title;

                updated = true;
            }
        }
        return updated;
    }

    /**
     * Checks whether the given stream information names the stream last
     * applied.
     *
     * @param media the stream information
     * @return true if the names match
     */
    public final boolean matchesCurrentStream(ServerConfig media) {
        if (media != null) {
            // Compares the album name with the identity stored by onArtworkLoaded.
            return media.album.equals(this.currentStreamId);
        }
        return false;
    }

    /**
     * Shows up to two ringtone icons in the album view.
     *
     * @param ringtones the ringtone ids
     */
    public final void setRingtones(int[] ringtones) {
        // Acts only in album view state 1, where the ringtone views exist.
        if (this.viewState != 1) {
            return;
        }
        // At most two ids are used, and null counts as none.
        int newLength = (ringtones == null) ? 0 : ringtones.length;
        if (newLength > 2) {
            newLength = 2;
        }
        // No ids clears both icons and their views.
        if (newLength == 0) {
            for (int i = 0; i < 2; i++) {
                if (this.ringtoneIcons[i] != null) {
                    this.ringtoneIcons[i] = null;
                    this.ringtoneViews[i].setSource((LazyImage) null);
                }
            }
            return;
        }
        for (int i = 0; i < newLength; i++) {
            // A zero id is skipped, leaving whatever icon that position already had.
            if (ringtones[i] != 0) {
                int toneId = ringtones[i];
                IconImage icon;
                // One IconImage per ringtone id is cached in the shared static table, starting
                // with the ringtone_icon resource as its image.
                if ((icon = (IconImage) iconCache.get(new Integer(toneId))) == null) {
                    icon = new IconImage(toneId, CachedImage.loadResource("/ringtone_icon.png"), this);
                    iconCache.put(new Integer(toneId), icon);
                }
                this.ringtoneIcons[i] = icon;
                this.ringtoneViews[i].setSource(this.ringtoneIcons[i]);
                this.ringtoneIcons[i].getImage();
            }
        }
    }

    /**
     * Gets the currently selected channel.
     *
     * @return the currently selected channel
     */
    public final Channel getSelectedChannel() {
        return this.selectedChannel;
    }

    public final Channel getPlayingChannel() {
        return this.playingChannel;
    }

    /**
     * Builds a snapshot of the current selection and menu destination.
     *
     * @return the recording information
     */
    public final RecordingInfo buildRecordingInfo() {
        RecordingInfo copy = new RecordingInfo();
        copy.channel = this.selectedChannel;
        copy.folder = this.channelList;
        copy.guide = this.tuner;
        // Buy album takes precedence over buy song. The destination is null when the active menu
        // has neither, and handleData uses it to restore the menu.
        copy.destination = getActiveMenu().hasItem(Strings.buyAlbumCommand)
                ? Strings.buyAlbumCommand
                : getActiveMenu().hasItem(Strings.buySongCommand)
                        ? Strings.buySongCommand : null;
        return copy;

    }

    /**
     * Returns the current playback position, or null if unknown.
     *
     * @return the playback position
     */
    public final Long getPlaybackPosition() {
        // A segmented stream reports its own position. Otherwise only an on-demand playing channel
        // gives a value, screen.getPosition divided by 1000. Live streams and a stopped player
        // give null.
        if (this.chunkPlayer != null) {
            return this.chunkPlayer.getPlaybackPositionMillis();
        }
        if (this.playingChannel != null) {
            if (this.playingChannel.isOnDemand) {
                return new Long(this.screen.getPosition() / 1000L);
            }
            return null;
        }
        return null;
    }

    /**
     * Selects a channel by id, requesting its details when it is not cached.
     *
     * @param channelId the channel id
     */
    public final synchronized void setSelectedChannelId(int channelId) {
        startChannel();

        this.selectedChannelId = channelId;

        // Marks a start as pending before any lookup, because handleResult selects the requested
        // channel only while a start is pending.
        setActive(true);
        updateMenus();
        Integer key = new Integer(channelId);
        Object object;
        // A cached channel is selected at once. On a miss, the guide, tuning request, selection
        // and folder are cleared, and a lineup detail request tagged with the id follows, answered
        // in handleResult.
        if ((object = this.channelCache.get(key)) != null) {
            selectChannel(null, null, (Channel) object);
            return;
        }
        setTuner(null);
        this.tuningTarget = null;
        setSelectedChannel(null);
        this.channelList = null;

        this.requestQueue.sendLineupDetailRequest("mobile",
                Integer.toString(channelId),
                0, 0, true, false, true, false, true, true, this, key);
    }

    private void setSelectedChannel(Channel channel) {
        // Resetting the stream identity makes the next artwork load for the new channel count as
        // new metadata.
        this.selectedChannel = channel;
        this.currentStreamId = "";
    }

    /**
     * Selects the channel chosen in the given offer view.
     *
     * @param cell the offer view
     */
    public final synchronized void selectOfferChannel(OfferView cell) {
        startChannel();

        GuideManager tuner = cell.guide;

        GuideFolder favorites = cell.folder;
        MediaState data;
        // A disabled item stops playback and shows the error slot instead of tuning.
        if (!(data = favorites.getItem(cell.selectedIndex)).isEnabled()) {
            showError();
            return;
        }
        this.selectedChannelId = -1;
        selectChannel(tuner, favorites, (Channel) data);
    }

    private void startChannel() {
        // Reapplies the mini-guide index and channel number visibility that useOfferView selects.
        if (useOfferView) {
            if (this.miniGuide != null) {
                this.miniGuide.setShowIndex(true);
            }
            if (this.channelInfoBar != null) {
                this.channelInfoBar.showNumber = true;
            }
        } else {
            if (this.miniGuide != null) {
                this.miniGuide.setShowIndex(false);
            }
            if (this.channelInfoBar != null) {
                this.channelInfoBar.showNumber = false;
            }
        }
    }

    /**
     * Tunes to the given media reference, resolving it directly when possible
     * and otherwise sending a tune request to the guide.
     *
     * @param tuner the guide
     * @param media the media reference
     */
    public final synchronized void tune(GuideManager tuner,
            String media) {
        this.startChannel();

        ReferenceNode resolved = null;
        // A reference the guide can resolve now is selected directly. An IllegalArgumentException
        // from a malformed reference is swallowed and falls through to an asynchronous tune.
        try {
            resolved = tuner.resolvePath(Uri.split(media), true, false);
        } catch (IllegalArgumentException e) {
        }

        if (resolved != null) {
            selectResolved(tuner, resolved);
            return;
        }
        setActive(true);
        setTuner(tuner);

        // Locks the guide while a unique tuning name is created and stored with the media
        // reference. onSuccess type 5 later receives that name as its callback.
        synchronized (tuner) {
            this.tuningTarget = tuner.uniqueName("_tuning_to_");
            tuner.setGuideData(this.tuningTarget, media);
        }

        updateMenus();
    }

    /**
     * Selects the channel of a finished tune request.
     *
     * @param tuner the guide
     * @param id the tune request id
     */
    public final void applyTuneResult(GuideManager tuner, String id) {
        this.startChannel();

        // A known name with a null guide entry returns without an error; only an unknown name
        // shows one.
        if (tuner.containsName(id)) {
            ReferenceNode descriptor;
            if ((descriptor = tuner.getGuide(id)) != null) {
                synchronized (this) {
                    setTuner(tuner);
                    this.selectedChannelId = -1;
                    this.tuningTarget = id;
                    selectResolved(tuner, descriptor);
                }
            }
            return;
        }
        showError();
    }

    /**
     * Resets the last reported track id and lays the view out again.
     */
    public final void resetSelection() {
        // With the sequence reset, the next track update counts as a new track. resizeTo then lays
        // the view out again.
        this.lastSequenceNumber = -1;
        if (this.screen != null) {
            resizeTo(this.screen.getWidth(), this.screen.getHeight());
        }
    }

    // < SECTION: internal operations >

    public final void onCovered() {
        super.onCovered();

        if (isMiniGuideShown()) {
            hideMiniGuide();
        }
        // Video channels stop when the view is covered, while audio channels keep playing.
        if ((this.playingChannel != null && !this.playingChannel.isAudio)
                || (this.selectedChannel != null && !this.selectedChannel.isAudio)) {
            stopStreaming();
        }
    }

    /**
     * Stops playback and releases the current stream.
     */
    public final void stopStreaming() {
        setActive(false);
        // With playing false and the deadline -1, onTick reports neither a timeout nor a finished
        // start.
        this.retryDeadline = -1L;
        if (this.currentUrl != null) {
            // Stops whichever player owns the current URL and tells StreamResolver playback
            // stopped. Without a current URL, only the state flags change.
            if (this.chunkPlayer != null) {
                this.chunkPlayer.stop();
            } else {
                this.screen.stop();
            }

            this.currentUrl = null;
            StreamResolver.onStop();
        }
    }

    private void setActive(boolean active) {
        // playing marks a start in progress. The start paths set it, and startChannelPlayback,
        // errors and stops clear it, while the busy bar follows.
        this.playing = active;
        if (active) {
            showBusyBar();
            return;
        }
        hideBusyBar();
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    /**
     * Indicates whether a channel is currently playing.
     *
     * @return true if a channel is playing
     */
    public final boolean hasPlayingChannel() {
        if (this.playingChannel != null) {
            return true;
        } else {
            return false;
        }
    }

    // < SECTION: state control >

    /**
     * Starts playback when focus returns to this view or to an overlay, or
     * when an audio channel is ready.
     *
     * @param rightKey passed on to startPlayback
     * @param primary unused
     * @param loser the view that lost focus
     */
    public final void onFocusChanged(boolean rightKey,
            boolean primary, TimedViewGroup loser) {
        // When focus returns from this view itself or from an overlay, playback always starts.
        // From any other view it starts only if an audio channel is ready.
        boolean newFocus = (loser == this);
        boolean fromOverlay = loser instanceof OverlayScreen;
        if (!newFocus && !fromOverlay) {
            if (isChannelReady()) {
                startPlayback(rightKey);
            }
            return;
        }
        startPlayback(rightKey);
    }

    /**
     * Starts playing the selected channel unless already playing.
     *
     * @param resume resume an on-demand channel at its last position
     */
    public final void startPlayback(boolean resume) {
        if (!this.playing) {
            // The busy bar is shown unless an audio channel is already playing, where audio
            // continues without one.
            if (!hasPlayingChannel() || (hasPlayingChannel()
                    && !this.playingChannel.isAudio)) {
                setActive(true);
            }
            // Gives the start 60 seconds before onTick reports an error. Retry counters reset, and
            // resume applies only to on-demand channels.
            this.retryDeadline = System.currentTimeMillis() + 60000L; // play-back timeout
            updateMenus();
            this.retryCount = 0;
            this.errorCount = 0;
            this.resumePending = (resume && this.selectedChannel != null && this.selectedChannel.isOnDemand);
            resolveStream();
        }
    }

    /**
     * Shows or hides the blocked offer.
     *
     * @param offer true to show the offer
     */
    public final void showBlockedOffer(boolean offer) {

        setOfferText(6, offer ? Strings.blockedMessage : null);

    }

    /**
     * Shows or hides the go live offer.
     *
     * @param offer true to show the offer
     */
    public final void showGoLiveOffer(boolean offer) {

        setOfferText(7, offer ? Strings.goLiveText : null);
    }

    /**
     * Registers the handler that receives offer events.
     *
     * @param eventHandler the handler
     */
    public final void setListener(Handler eventHandler) {
        this.eventListener = eventHandler;
    }

    public final void onOfferChanged(OfferView offer) {
        if (this.eventListener != null) {
            this.eventListener.onOfferChanged(offer);
        }
    }

    public final void onOfferShown(OfferView offer, GuideFolder folder) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            // Each offer shown keeps the mini-guide up for another 6 seconds, which onTick
            // enforces.
            this.miniGuideHideTime = (now + 6000L);
        }

        if (this.eventListener != null) {
            this.eventListener.onOfferShown(offer, folder);
        }
    }

    public final void onOfferProgram(OfferView offer, MediaState media,
            MediaMetadata ep) {
        if (this.eventListener != null) {
            this.eventListener.onOfferProgram(offer, media, ep);
        }
    }

    /**
     * Turns off the break warning and shutdown checks.
     */
    public final synchronized void disableBreakTimer() {
        this.breakTimerEnabled = false;
    }

    final boolean isBreakMessageShown() {
        // Slot 0 holds both the break warning and the break stopped message, and either switches
        // the active menu to menuBar.
        if (this.offerSlots.elementAt(0) != null) {
            return true;
        } else {
            return false;
        }
    }

    final boolean isBreakTriggered() {
        return this.breakTriggered;
    }

    private boolean hasBlockedOffer() {
        if (this.offerSlots.elementAt(6) != null) {
            return true;
        } else {
            return false;
        }
    }

    final boolean hasInteractivityOffer() {
        if (this.offerSlots.elementAt(4) != null) {
            return true;
        } else {
            return false;
        }
    }

    public final ChannelScreen getActiveMenu() {
        if (isBreakMessageShown()) {
            return super.menuBar;
        } else {
            return super.defaultMenuBar;
        }
    }

    final void checkBreakShutdown() {
        // Runs only while this view owns the screen, and hides any overlay first. Shutdown needs
        // the warning already on screen and the shutdown deadline passed. It stops the stream,
        // shows the play title and puts the stopped message in slot 0.
        if (this.screen.owner == this) {
            this.screen.setOverlayVisible(false);
            if (this.breakTimerEnabled
                    && this.playingChannel != null
                    && isBreakMessageShown()
                    && this.breakShutdownDeadline > 0L
                    && System.currentTimeMillis() > this.breakShutdownDeadline) {
                this.breakTriggered = false;
                stopStreaming();
                setTitle(this.playerControl.formatMessage(Strings.nowPlayingFormat, Strings.playCommand));
                setOfferText(0, Strings.breakStoppedMessage);
                return;
            }
            // Otherwise, once the warning deadline passes, it retitles, vibrates for 1000 ms and
            // shows the warning. With the defaults, a start at t warns after t + 150000 and stops
            // after t + 180000.
            if (isBreakDue()) {
                this.breakTriggered = true;
                setTitle(this.playerControl.formatMessage(Strings.nowPlayingFormat, Strings.breakTimeText));
                Display.getDisplay(this.screen.context).vibrate(1000);
                setOfferText(0, Strings.breakWarningMessage);
            }
        }
    }

    final boolean isBreakDue() {
        // Requires no break message already shown, so the warning is raised only once per
        // schedule.
        if (this.breakTimerEnabled
                && this.playingChannel != null
                && !isBreakMessageShown()
                && this.breakWarningDeadline > 0L
                && System.currentTimeMillis() > this.breakWarningDeadline) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the break message and restarts playback if it was stopped.
     */
    private void clearBreakOffers() {
        if (isBreakMessageShown()) {
            this.breakTriggered = false;
            setTitle("Streaming");
            clearOffer(0);
            // If the break had stopped playback, dismissing the message restarts it with resume.
            if (this.currentUrl == null) {
                startPlayback(true);
            }
        }
    }

    final void scheduleBreakTimers() {
        // Restarts both deadlines from now. Playback start and a key press during a break both
        // call this. Each timer fires 500 ms after its deadline, so the strict greater-than checks
        // have passed when it fires.
        long now = System.currentTimeMillis();
        if (this.breakTimerEnabled) {
            if (breakWarningMillis != 0L) {
                this.screen.cancelTimer("breakTimerWarning");
                clearBreakOffers();
                this.breakWarningDeadline = (now + breakWarningMillis);
                this.screen.startTimer("breakTimerWarning",
                        breakWarningMillis + 500L, null);
            }
            if (breakShutdownMillis != 0L) {
                this.screen.cancelTimer("breakTimerShutdown");
                clearBreakOffers();
                this.breakShutdownDeadline = (now + breakShutdownMillis);
                this.screen.startTimer("breakTimerShutdown",
                        breakShutdownMillis + 500L, null);
            }
        }
    }

    private void showVolumeDisplay() {
        long now = System.currentTimeMillis();
        // Shows the slider in slot 1 for 2 seconds after the latest volume key.
        setOffer(1, this.volumeSlider);
        synchronized (this) {
            this.volumeDisplayDeadline = (now + 2000L);
        }
        this.screen.startTimer("volumeDisplay", 2000L, null);
    }

    final void tickVolumeDisplay() {
        long delay = 0L;
        boolean pastDeadline = false;
        long now = System.currentTimeMillis();
        synchronized (this) {
            // The deadline is read under the lock because showVolumeDisplay may extend it
            // meanwhile. Example: presses at 0 and 1500 give deadline 3500, so a tick at 2000
            // reschedules for 1500 ms.
            if (now >= this.volumeDisplayDeadline) {
                pastDeadline = true;
            } else {
                delay = this.volumeDisplayDeadline - now;
            }
        }

        if (pastDeadline) {
            clearOffer(1);
            return;
        }
        // Reschedules only while the slider is still in a slot.
        if (this.volumeSlider != null
                && this.offerSlots.indexOf(this.volumeSlider) >= 0) {
            this.screen.startTimer("volumeDisplay", delay, null);
        }
    }

    /**
     * Called when the screen is shown again; resumes playback stopped on hide
     * and updates the menu entries.
     */
    public final void onShow() {
        super.onShow();
        this.lastActiveTime = System.currentTimeMillis();

        // Restarts playback that onHide stopped, resuming where it left off.
        if (this.pausedByUser) {
            this.pausedByUser = false;
            startPlayback(true);
        }
        // With pending offers, the buy song banner is added. Otherwise an existing buy song entry
        // is removed and replaced by the special offer banner.
        if (appController.getOfferCount() > 0) {
            showBanner(Strings.buySongCommand);
            return;
        }
        if (super.defaultMenuBar.hasItem(Strings.buySongCommand)) {
            super.defaultMenuBar.removeKeyItem(1, Strings.buySongCommand);
            super.defaultMenuBar.removeKeyItem(2, Strings.buySongCommand);
            super.defaultMenuBar.removeKeyItem(1, Strings.specialOfferCommand);
            showBanner(Strings.specialOfferCommand);
        }
    }

    /**
     * Called when the screen is hidden; stops non-audio playback when
     * configured to.
     */
    public final void onHide() {
        super.onHide();

        // Stops only when configured to stop and not to maintain playback, no audio channel is
        // ready, no start is pending and a stream is active. This applies in practice to video
        // already playing.
        if (!AppConfig.maintainPlaybackOnHideNotify
                && AppConfig.stopPlaybackOnHideNotify
                && !isChannelReady() && !this.playing && this.currentUrl != null) {
            this.pausedByUser = true;
            stopStreaming();
        }
    }

    /**
     * Adds the given menu entry if it is not present yet.
     */
    private void showBanner(String message) {
        // Added once only. When a buy album entry exists, the message is set as a key 1 item, and
        // otherwise as a plain menu value.
        if (!super.defaultMenuBar.hasItem(message)) {
            if (super.defaultMenuBar.hasItem(Strings.buyAlbumCommand)) {
                super.defaultMenuBar.setItemValue(1, message, 0, message);
                return;
            }
            super.defaultMenuBar.setValue(message, null);
        }
    }

    public final boolean handleKey(int keyCode) {
        // A visible overlay consumes any key except the volume keys, key 35 and the function key,
        // and only hides itself.
        if (this.screen.isOverlayVisible()
                && keyCode != AppConfig.volumeSideKeyDown
                && keyCode != AppConfig.volumeSideKeyUp
                && keyCode != 35
                && keyCode != AppConfig.functionKey) {
            this.screen.setOverlayVisible(false);
            return true;
        }

        if (super.handleKey(keyCode)) {
            return true;
        }
        // While a break message is on screen, any key left unhandled reschedules the break timers.
        // That clears the message and restarts playback if the break stopped it.
        if (isBreakMessageShown()) {
            // "press any key": the break is put off, or the stopped playback restarted
            onResult(this, Strings.breakTimeText);
            return true;
        }
        // With an audio channel, key 42 first closes an open mini-guide. Otherwise it toggles
        // large art, requesting it when turned on, and refreshes.
        if (keyCode == 42 && isChannelReady()) {
            if (isMiniGuideShown()) {
                hideMiniGuide();
            } else {
                // toggle the large art display
                if (!this.largeArtShown) {
                    this.largeArtShown = true;
                    requestLargeArt(this.selectedChannel);
                } else {
                    this.largeArtShown = false;
                }
                refreshView();
            }
            return true;
        }
        if (AppConfig.volumeControlEnabled) {
            // Keys 82 and 76 stand in for the side keys only when those are configured as 999.
            if (keyCode == AppConfig.volumeSideKeyUp
                    || (keyCode == 82
                    && AppConfig.volumeSideKeyUp == 999)) {
                int masterVolume = this.screen.getVolume();
                // Each step is 15, clamped to 0 to 100; for example, 90 becomes 100 and 10 becomes
                // 0. A volume of -1 changes nothing, but the key is still consumed.
                if (masterVolume > -1) {
                    masterVolume = Math.min(masterVolume + 15, 100);
                    this.screen.setVolume(masterVolume);
                    this.volumeSlider.percent = masterVolume;
                    this.playerControl.onVolumeChanged(masterVolume, true);
                    showVolumeDisplay();
                }
                return true;
            }

            if (keyCode == AppConfig.volumeSideKeyDown
                    || (keyCode == 76
                    && AppConfig.volumeSideKeyDown == 999)) {
                int masterVolume = this.screen.getVolume();
                if (masterVolume > -1) {
                    masterVolume = Math.max(masterVolume - 15, 0);
                    this.screen.setVolume(masterVolume);
                    this.volumeSlider.percent = masterVolume;
                    this.playerControl.onVolumeChanged(masterVolume, true);
                    showVolumeDisplay();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Indicates whether the mini-guide is currently shown.
     *
     * @return true if the mini-guide is in the content group
     */
    public final boolean isMiniGuideShown() {
        // The mini-guide counts as shown exactly while it is a child of contentGroup.
        if (this.miniGuide != null
                && this.contentGroup.containsChild(this.miniGuide)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the mini-guide in place of the channel info bar.
     */
    public void refreshMenuBar() {
        // Hides the busy bar while the guide is open; hideMiniGuide shows it again if a start is
        // still pending.
        hideBusyBar();
        if (this.miniGuide != null) {
            if (AppProperties.removeInteractivityOnMiniguide) {
                removeInteractivityOffers();
            }

            if (this.channelList != null) {
                // Opens the guide at the selected channel's position in the folder, with the
                // current time in seconds.
                int slot = this.channelList.indexOf(this.selectedChannel);
                this.miniGuide.setFolder(this.channelList, slot,
                        (int) (System.currentTimeMillis() / 1000L));
            }
            // Collapses the offer area so the guide has the room.
            this.controlGroup.setSize(-1, 0);
            if (this.channelInfoBar != null) {
                this.contentGroup.replaceChild(this.channelInfoBar,
                        this.miniGuide);
            } else {
                this.contentGroup.addChild(this.miniGuide);
            }
            this.miniGuide.show();
        }
    }

    public void hideMiniGuide() {
        if (this.miniGuide == null) {
            return;
        }
        this.miniGuide.hide();
        // Restores the busy bar that refreshMenuBar hid, if a start is still pending.
        if (this.playing) {
            showBusyBar();
        }
        this.controlGroup.setSize(-1, -1);
        if (this.channelInfoBar != null) {
            this.contentGroup.replaceChild(this.miniGuide, this.channelInfoBar);
            return;
        }
        this.contentGroup.removeChild(this.miniGuide);
    }

    /**
     * Shows a text label in the given slot, or clears the slot when the text
     * is null or empty.
     *
     * @param slot the slot index
     * @param message the message to set or null
     */
    private synchronized void setOfferText(int slot, String message) {
        // A null or empty message clears the slot. Otherwise a new centred text label replaces the
        // slot's content.
        if (message != null && message.length() > 0) {
            String s = message;
            TextLabel control = new TextLabel(0);
            control.setFont(TextRenderer.getInstance());
            control.setLayoutAlign(9);
            control.margin = AppConfig.bigMargin - AppConfig.smallMargin * 3;
            control.setSize(1000, 2000);
            control.setTextAlignment(9);
            control.setText(s);
            setOffer(slot, control);
            return;
        }
        clearOffer(slot);
    }

    /**
     * Stops playback and shows the player error message.
     */
    final void showError() {
        // Errors use slot 2 and also notify the controller.
        stopStreaming();
        setOfferText(2, Strings.playerErrorMessage);
        this.playerControl.onPlayerError();
    }

    final void showNoSignal() {
        setActive(false);
        this.retryDeadline = -1L;
        String msg;
        // The error code depends only on whether a channel is selected: 2000 without one, 7000
        // with one.
        if (this.selectedChannel == null) {
            msg = ErrorMessages.describeErrorCode(2000);
        } else {
            msg = ErrorMessages.describeErrorCode(7000);
        }
        setOfferText(2, msg);
        this.playerControl.onPlayerError();
    }

    final void onTick() {
        long time = System.currentTimeMillis();

        // check : retry deadline
        if (this.playing && time >= this.retryDeadline) {
            showError();
        } else if (this.retryDeadline == 0L) {
            clearOffer(8);
            refreshView();
        }

        // check : activity deadline
        if (isMiniGuideShown()) {
            // Once the hide time passes, the guide closes and any program end deferred by
            // onEndOfMedia is reported. Before that, the timer is rearmed for the rest; for
            // example, hide at 6000 and a tick at 2500 rearm it for 3500 ms.
            if (time >= this.miniGuideHideTime) {
                hideMiniGuide();
                if (this.programEndPending) {
                    this.programEndPending = false;
                    this.playerControl.onProgramEnded();
                    return;
                }
            } else {
                this.screen.startTimer("updateActivity",
                        this.miniGuideHideTime - time, null);
            }
        }
    }

    /**
     * Selects the channel of a resolved tune result.
     *
     * @param tuner the guide or null
     * @param media the resolved tune result
     */
    private synchronized void selectResolved(GuideManager tuner,
            ReferenceNode media) {
        GuideFolder folder;
        MediaState result;
        // The referenced item must be enabled and not already playing; otherwise an error is
        // shown. The item is treated as a Channel.
        if ((result = (folder = media.getReference()).getItem(media.getKind())).isEnabled()
                && !result.isPlaying()) {
            this.selectedChannelId = -1;
            selectChannel(tuner, folder, (Channel) result);
            return;
        }
        showError();
    }

    private synchronized void resetChannelState() {
        this.largeArtShown = false;
        this.lastSequenceNumber = -1;

        // Installs empty art holders before the refresh. selectChannel nulls them again
        // afterwards.
        this.smallAlbumArt = null;
        this.smallAlbumArt = new ArtworkHolder();
        this.largeAlbumArt = null;
        this.largeStationArt = null;
        this.largeAlbumArt = new ArtworkHolder();
        this.songAlbum = null;
        this.songTitle = null;
        this.songArtist = null;

        refreshView();
    }

    /**
     * Makes the given channel the selected one and starts it.
     *
     * @param tuner the guide, or null
     * @param channelList the folder, or null
     * @param channel the channel
     */
    private synchronized void selectChannel(GuideManager tuner,
            GuideFolder channelList,
            Channel channel) {
        // Reselecting the audio channel already playing only closes the mini-guide, so the stream
        // is not restarted.
        if (this.playingChannel != null
                && this.playingChannel.isAudio
                && this.playingChannel == channel) {
            hideMiniGuide(); // already playing
            return;
        }
        // Order matters: selection state is set first, the stream starts, and art is requested
        // before the art fields are cleared. Responses arriving later fill the cleared fields.
        this.tuningTarget = null;
        this.selectedChannelId = channel.getId();
        setTuner(tuner);
        this.channelList = channelList;
        setSelectedChannel(channel);
        resetChannelState();
        startSelectedChannel();
        if (AppConfig.fetchAlbumArtOnChannelChange && channel.isAudio) {
            requestTrackInfo(channel);
            requestAlbumArt(channel);
        }
        this.smallAlbumArt = null;
        this.largeAlbumArt = null;
        this.largeArtShown = false;
        this.songAlbum = null;
        this.songTitle = null;
        this.songArtist = null;
        this.stationArt = null;
        this.largeStationArt = null;
        this.stationDescription = null;
        this.lastSequenceNumber = -1;
        refreshView();
    }

    /**
     * Switches the guide this view listens to.
     *
     * @param tuner the guide, or null
     */
    private synchronized void setTuner(GuideManager tuner) {
        // Moves the listener registration to the new guide. Passing null only unregisters, and the
        // mini-guide keeps its last guide.
        if (tuner != this.tuner) {
            if (this.tuner != null) {
                this.tuner.removeListener(this);
            }

            if (tuner != null) {
                tuner.addListener(this);
                if (this.miniGuide != null) {
                    this.miniGuide.setGuide(tuner);
                }
            }

            this.tuner = tuner;
        }
    }

    private void updateInputMode() {
        // The screen is idle when no audio channel is ready and nothing is playing.
        this.screen.setIdleMode(!isChannelReady()
                && !hasPlayingChannel());
    }

    /**
     * Resets the player state for the selected channel, updates the channel
     * info bar and resolves its stream.
     */
    private void startSelectedChannel() {
        this.retryDeadline = System.currentTimeMillis() + 60000L;
        setActive(true);
        this.retryCount = 0;
        this.errorCount = 0;
        // Any running stream stops first, and playingChannel stays null until the new media
        // reports it has started.
        if (this.currentUrl != null) {
            this.currentUrl = null;
            this.screen.stop();
            this.playingChannel = null;
            updateInputMode();
        }

        this.screen.cancelTimer("programdata");
        String programData = this.selectedChannel.getName();

        // Kind is -3 for on-demand and -2 for live, replaced by OfferView's stock icon whenever a
        // mini-guide exists.
        int chColor = this.selectedChannel.isOnDemand ? (-3) : (-2);
        if (this.miniGuide != null) {
            chColor = OfferView.channelStockIcon(this.selectedChannel);
        }
        MediaMetadata programItem;
        // Channels with a schedule get a repeating 300000 ms programdata timer. The info bar shows
        // the current program title, using now in seconds plus the guide's time offset, else the
        // channel name.
        if (this.selectedChannel.hasSchedule()) {
            this.screen.startRepeatingTimer("programdata", "programdata",
                    300000L, 300000L);
        }
        if (this.selectedChannel.hasSchedule()
                && (programItem = this.selectedChannel.getProgramAt(
                        (int) (System.currentTimeMillis() / 1000L) + (this.tuner != null ? this.tuner.getTimeOffset() : 0))) != null) {
            programData = programItem.title;
        }
        boolean channelIsPlaying = useOfferView
                == this.selectedChannel.isAudio;
        if (this.channelInfoBar != null) {
            this.channelInfoBar.setContent(programData,
                    this.selectedChannel.getNumber(),
                    this.selectedChannel.getArtworkId(), chColor,
                    channelIsPlaying);
        }

        // Closes the guide and clears the break and slots 0 to 6. The controller drops the
        // previous channel's offers, and then the new stream is resolved without resume.
        hideMiniGuide();
        clearBreakOffers();
        clearOffersUpTo(6);
        this.playerControl.onPlaybackEnded(); // the offers of the channel played before go

        this.resumePending = false;
        resolveStream();
    }

    /**
     * Resolves the stream url of the selected channel and starts it, or
     * requests more channel data and retries later.
     */
    private void resolveStream() {
        long start = System.currentTimeMillis();
        updateMenus();

        int network = this.playerControl.getNetworkBitrate();
        this.pendingUrl = StreamResolver.resolve(this,
                this.screen, this.selectedChannel, network);
        this.loadingLarge = false;

        // An unchanged URL is left alone. If the controller refuses playback, the busy state
        // clears. Video starts at once. Deferred audio first asks for track info, and
        // onTrackUpdate starts it. Other audio starts and then requests track info, except on
        // chunked streams.
        if (this.pendingUrl != null) {
            if (this.pendingUrl.equals(this.currentUrl)) {
                return; // already streaming
            } else if (!this.playerControl.canPlay(this)) {
                setActive(false);
            } else if (!this.selectedChannel.isAudio) {
                startStreamUrl(this.pendingUrl);
            } else if (AppProperties.deferStreamStart) {
                // the stream starts once the track info has arrived
                requestTrackInfo(this.selectedChannel);
            } else {
                startStreamUrl(this.pendingUrl);
                if (!isChunked()) {
                    requestTrackInfo(this.selectedChannel);
                }
            }
        } else {
            boolean requested = false;
            int i;
            // With no URL yet, fetches data for the channel's folder entry while before the
            // deadline and under three attempts. A RetryTask is then posted for the time left.
            // Example: 10000 ms into a 60000 ms window, the delay is 50000.
            if (start < this.retryDeadline
                    && this.errorCount++ < 3
                    && this.channelList != null
                    && (i = this.channelList.indexOf(this.selectedChannel)) >= 0) {
                requested = this.channelList.fetchRange(i, i + 1, 0, 0, 4, 1);
            }
            if (!requested) {
                showNoSignal();
            } else {
                UiScheduler.postDelayed(new RetryTask(this),
                        this.retryDeadline - start);
            }
        }
    }

    private void startStreamUrl(String url) {
        this.currentUrl = url;
        // A chunked URL is played by the segment player, which is created once and then reused.
        // Its queue size depends on whether the channel is audio or video.
        if (isChunked()) {
            Analytics.logStream(this.selectedChannel.getName(),
                    this.playerControl.getNetworkBitrate(),
                    url, false);

            int queueSize = (this.selectedChannel.isAudio)
                    ? (AppConfig.mediaSegmentQueueMaxAudio)
                    : (AppConfig.mediaSegmentQueueMaxVideo);
            if (AppProperties.enableOutOfBandWebserviceForChunks && chunkConnector == null) {
                chunkConnector = new HttpConnector(null, 0, null);
            }
            if (this.chunkPlayer == null) {
                this.chunkPlayer = new ReportCallback(
                        this.segmentQueue, this, this.screen,
                        chunkConnector, url,
                        AppConfig.videoWidth,
                        AppConfig.videoHeight,
                        AppConfig.albumArtWidth,
                        AppConfig.albumArtHeight, this);
            } else {
                this.chunkPlayer.stop();
                this.chunkPlayer.reset(url);
            }
            this.chunkPlayer.setDeclaredBitRate(
                    this.playerControl.getNetworkBitrate());
            this.chunkPlayer.setQueueSize(queueSize);
            this.chunkPlayer.start();
            return;
        }
        // Other URLs get the user id and token reporting parameters added before playing.
        // currentUrl keeps the plain URL.
        String urlWithParams = StreamResolver.appendQuery(url,
                TextUtil.format(AppConfig.rtspUrlReportingParametersTemplate,
                        new String[]{this.requestQueue.getUserId(),
                            this.requestQueue.getToken()}));
        Analytics.logStream(this.selectedChannel.getName(),
                this.playerControl.getNetworkBitrate(), urlWithParams, false);
        this.screen.play(urlWithParams,
                this.selectedChannel.isOnDemand, this.resumePending,
                this.selectedChannel.isAudio, this);
    }

    final void restartStream(String name,
            int bitRate, String streamUrl) {
        // Plays a replacement stream at another bit rate with resume, showing the downshift
        // message in slot 3, if the controller allows it.
        if (this.playerControl.canPlay(this)) {
            Analytics.logStream(name, bitRate, streamUrl, true);
            setOfferText(3, Strings.downshiftMessage);
            setActive(true);
            updateMenus();
            this.currentUrl = streamUrl;
            this.retryCount = 0;
            this.resumePending = true;
            startStreamUrl(streamUrl);
        }
    }

    /**
     * Called when the media player has started.
     */
    public final void onStarted() {
        // When useMediaStarted is set, this counts only once the position is past 0, and
        // onMediaStarted covers the rest.
        if (!AppConfig.useMediaStarted
                || this.screen.getPosition() > 0L) {
            startChannelPlayback();
        }
    }

    /**
     * Marks the selected channel as playing.
     */
    private void startChannelPlayback() {
        setActive(false);
        updatePlayPauseItem();
        // A deadline of 0 tells onTick the start succeeded.
        this.retryDeadline = 0L;
        this.lastActiveTime = -1L;

        String name = this.selectedChannel.getName();
        Analytics.lastEvent = Log.log("App", "rtsp", "rtsp.play",
                new StringBuffer().append("channelName=").append(name).append(",result=success").toString());

        // The selection becomes the playing channel only now. Break timers start and slots 0 to 6
        // clear.
        this.playingChannel = this.selectedChannel;
        updateInputMode();
        this.retryCount = 0;
        scheduleBreakTimers();
        StreamResolver.onPlaybackStarted();
        clearOffersUpTo(6);
        // The last channel key has the form folder id, '@', channel id, for example "12@345". It
        // is saved only when it differs from AppConfig.lastChannelKey.
        String appProps = (this.channelList != null)
                ? new StringBuffer().append(this.channelList.getId()).append('@').append(this.selectedChannel.getId()).toString()
                : null;
        if (appProps != null
                && ((null == AppConfig.lastChannelKey)
                || (!AppConfig.lastChannelKey.equals(appProps)))) {
            this.playerControl.saveLastChannel(appProps);
        }
        this.playerControl.onStarted();
    }

    public final void onPaused() {
        this.playerControl.onStopped();
    }

    public final void onMediaStarted() {
        if (AppConfig.useMediaStarted) {
            startChannelPlayback();
        }
    }

    /**
     * Retries the stream up to the configured count, then reports no signal.
     */
    public final void onError() {
        this.retryCount++;
        // Restarts the same URL until the count exceeds the configured retries, unless slot 6 is
        // filled. Example: with 2 retries, errors one and two restart the stream and the third
        // reports no signal.
        if (this.retryCount <= AppConfig.mediaPlayerRetries
                && !hasBlockedOffer()) {
            startStreamUrl(this.currentUrl);
            return;
        }
        updateMenus();
        this.retryCount = 0;
        this.currentUrl = null;
        this.playingChannel = null;
        updateInputMode();
        showNoSignal();
        this.playerControl.onPlaybackError();
    }

    /**
     * Called at the end of the media; moves to the next channel of a playlist
     * or reports the end.
     */
    public final void onEndOfMedia() {
        updateMenus();
        boolean scheduled = false;

        // For playlists, the first later item that is a Channel is chosen, skipping other items.
        // Playback advances only when that channel resolves to a URL different from the current
        // one.
        if (this.channelList != null
                && this.channelList.isPlaylist()) {
            GuideFolder folder = this.channelList;
            int index = folder.indexOf(this.selectedChannel);
            Channel next = null;
            while (index + 1 < folder.getCount()) {
                index++;
                MediaState item;
                if ((item = folder.getItem(index)) instanceof Channel) {
                    next = (Channel) item;
                    break;
                }
            }
            String url;
            if (next != null
                    && (url = StreamResolver.resolve(this, this.screen, next,
                            this.playerControl.getNetworkBitrate())) != null
                    && !url.equals(this.currentUrl)) {
                setSelectedChannel(next);
                scheduled = true;
                this.currentUrl = null;
                startSelectedChannel();
            }
        }
        // Otherwise playback ends. If the mini-guide is visible, the program-end report waits
        // until onTick hides it.
        if (!scheduled) {
            onUnknownEvent();
            if (!isMiniGuideShown()) {
                this.playerControl.onProgramEnded();
            } else {
                this.programEndPending = true;
            }
            this.playerControl.onEndOfMedia();
        }
    }

    public final void onUnknownEvent() {
        this.playingChannel = null;
        updateInputMode();
        this.playerControl.onPlaybackEnded();
    }

    public final void onFailure(Exception err, LineupDetailRequest qid,
            Object callback) {
        showError();
    }

    /**
     * Caches the channels of a lineup response and selects the requested one.
     *
     * @param lineup the lineup response
     * @param qid the request
     * @param callback the request tag
     */
    public final void handleResult(ArrayHolder lineup, LineupDetailRequest qid,
            Object callback) {

        ScreenConfig[] items;
        // A response without configs is treated as a failed lookup.
        if ((items = lineup.configs) == null) {
            new StringBuffer().append(
                    "Empty lineup detail response! Expecting detail for ").append(callback).toString();
            showError();
            return;
        }
        Channel response = null;
        boolean updateChannel;
        synchronized (this) {
            // The requested channel is selected only while a start is pending. When no start is
            // pending, the response just refreshes the cache.
            updateChannel = this.playing;
            for (int i = 0; i < items.length; i++) {
                ScreenConfig item = items[i];
                int id = item.id;
                Integer key = new Integer(id);

                Channel channel = (Channel) this.channelCache.get(key);
                if (channel != null) {
                    channel.update(item);
                } else {
                    channel = new Channel(item);
                    this.channelCache.put(key, channel);
                }

                if (updateChannel && this.selectedChannelId == id) {
                    response = channel;
                }
            }
        }

        if (response != null) {
            selectChannel(null, null, response);
            return;
        }
        // A pending start whose channel was missing from the response becomes an error.
        if (updateChannel) {
            showError();
        }
    }

    /**
     * Handles guide events for the current guide.
     *
     * @param guide the guide delivering the event
     * @param type the event type
     * @param value the event value
     * @param callback the event subject
     */
    public final synchronized void onSuccess(GuideManager guide,
            int type, int value, Object callback) {

        // Events from any guide other than the current one are ignored.
        if (guide != this.tuner) {
            return;
        }
        switch (type) {
            case 3:
                // Type 3 with the selected channel as subject re-resolves its stream while a start
                // is pending. This is how channel data fetched by resolveStream takes effect.
                if (this.playing && callback == this.selectedChannel) {
                    this.resumePending = false;
                    resolveStream();
                    return;
                }
                break;
            case 5:
                // Type 5 completes a pending tune: the named entry must exist and point to an
                // enabled item that is not already playing.
                if (this.tuningTarget != null
                        && this.tuningTarget.equals(callback)) {
                    ReferenceNode descriptor;
                    if ((descriptor = guide.getGuide(this.tuningTarget)) == null) {
                        showError();
                        return;
                    }
                    GuideFolder folder = descriptor.getReference();
                    MediaState result;
                    if ((result = folder.getItem(descriptor.getKind())) != null
                            && result.isEnabled() && !result.isPlaying()) {
                        selectResolved(guide, descriptor);
                        return;
                    }
                    showError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retries resolving the stream after a guide error while playing.
     *
     * @param guide the guide delivering the error
     * @param type the event type
     * @param error the error
     * @param callback the request tag
     */
    public final void onError(GuideManager guide, int type,
            Exception error, Object callback) {
        synchronized (this) {
            // Guide errors during a pending start retry resolution. resolveStream's error counter
            // and deadline bound the retries.
            if (this.playing) {
                this.resumePending = false;
                resolveStream();
            }
        }
    }

    /**
     * Handles a click on a child view.
     *
     * @param ps the child view
     * @param callback the event tag
     */
    public final void onResult(Widget ps, Object callback) {
        // Clicking the info bar with a folder opens and focuses the mini-guide for 6 seconds.
        // Without a folder, the click does nothing.
        if (ps == this.channelInfoBar && this.channelList != null) {
            if (this.miniGuide != null) {
                refreshMenuBar();
                setFocusedChild(this.miniGuide);
                this.screen.startTimer("updateActivity", 6000L, null);
                return;
            }
        } else {
            // Callbacks are compared by reference with the Strings constants the menu entries were
            // created with.
            if (callback == Strings.breakTimeText) {
                scheduleBreakTimers();
                return;
            }
            if (callback == Strings.stopCommand || callback == Strings.playCommand) {
                // the on-demand entry: stop, or play on from the position stopped at
                if (callback == Strings.playCommand) {
                    GameController.resumePlayback(this.screen.controller);
                } else {
                    GameController.stopPlayback(this.screen.controller);
                }
                updateMenus();
                updatePlayPauseItem();
                return;
            }
            super.onResult(ps, callback);
        }
    }

    /**
     * Restores a recorded selection and menu destination.
     *
     * @param obj the recording information
     */
    public final void handleData(Object obj) {
        if (obj instanceof RecordingInfo) {
            RecordingInfo state = (RecordingInfo) obj;
            String destination = state.destination;
            ChannelScreen rootPanel = super.defaultMenuBar;
            if (destination != null) {
                // Restores the menu entries recorded by buildRecordingInfo, then reselects the
                // recorded channel unless it is already playing.
                if (destination.equals(Strings.buyAlbumCommand)) {
                    rootPanel.removeKeyItem(1, Strings.specialOfferCommand);
                    rootPanel.setItemValue(1, Strings.specialOfferCommand, 0,
                            Strings.specialOfferCommand);
                    rootPanel.setValue(Strings.buyAlbumCommand, null);
                } else if (destination.equals(Strings.buySongCommand)) {
                    rootPanel.removeKeyItem(1, Strings.buySongCommand);
                    rootPanel.setValue(Strings.buySongCommand, null);
                }
            }
            if (state.channel != this.playingChannel) {
                selectChannel(state.guide, state.folder, state.channel);
            }
        }
    }

    public final void onBufferStart() {
        // Buffering posts a kind 1 TimeoutTask for the playing channel 45 seconds later and shows
        // the busy bar.
        this.lastActiveTime = System.currentTimeMillis();
        UiScheduler.postDelayed(new TimeoutTask(this, 1, this.playingChannel), 45000L);
        StreamResolver.notifyPaused();
        this.playerControl.onSuspended();
        showBusyBar();
        updateMenus();
    }

    public final void onBufferEnd() {
        // Resets the activity marker to -1, the paused value.
        this.lastActiveTime = -1L;
        StreamResolver.notifyResumed();
        this.playerControl.onResumed();
        hideBusyBar();
        updatePlayPauseItem();
    }

    public final void onResumeFailed() {
        // Clearing the URL keeps resolveStream from mistaking the same URL for a running stream,
        // so playback really restarts.
        this.currentUrl = null;
        startPlayback(true);
        this.playerControl.onConnectionLost();
    }

    public final void handleEvent(int volume, boolean notify) {
        this.playerControl.onVolumeChanged(volume, notify);
    }

    public final void onResult(Object id) {
        // The id must be a String key, or the cast throws ClassCastException.
        refreshSubscription((String) id);
    }

    /**
     * Refreshes the menu entries of all registered keys.
     */
    public final void refreshSubscriptions() {
        EventRegistry strings = EventRegistry.getInstance();
        String[] key;
        int i;
        if ((i = ((key = strings.getKeys()) == null) ? 0 : key.length) > 0) {
            for (int j = 0; j < i; j++) {
                refreshSubscription(key[j]);
            }
        }
    }

    private void refreshSubscription(String key) {
        EventRegistry stringTab = EventRegistry.getInstance();
        Vector subs;
        // A key with offers adds a menu entry made from its first offer, if none exists yet. A key
        // without offers has its entry removed.
        if (((subs = stringTab.getOffers(key)) == null ? 0 : subs.size()) > 0) {
            if (!super.defaultMenuBar.hasItem(key)) {
                IconEntry s = (IconEntry) subs.elementAt(0);
                Object value = this.playerControl.createMenuItem(s);
                super.defaultMenuBar.setValue(key, value);
                return;
            }
        } else if (super.defaultMenuBar.hasItem(key)) {
            super.defaultMenuBar.removeKeyItem(1, key);
        }
    }

    public final void updateProgramData() {
        System.out.println("updateProgramData");
        if (this.selectedChannel == null) {
            return;
        }
        String programTitle = this.selectedChannel.getName();
        // Only channels with a schedule update the bar, showing the current program title or else
        // the channel name.
        if (this.selectedChannel.hasSchedule()) {
            MediaMetadata programItem;
            if ((programItem = this.selectedChannel.getProgramAt(
                    (int) (System.currentTimeMillis() / 1000L) + (this.tuner != null ? this.tuner.getTimeOffset() : 0))) != null) {
                System.out.println("Inside Schedular with program data " + programItem.title);
                programTitle = programItem.title;
            }
            if (this.channelInfoBar != null) {
                this.channelInfoBar.setText(programTitle);
            }
        }
    }

    public final void onPointerPressed(int x, int y) {

        // A tap while the overlay is visible only hides the overlay.
        if (this.screen.isOverlayVisible()) {
            this.screen.setOverlayVisible(false);
            return;
        }
        if (super.defaultMenuBar == null || !super.defaultMenuBar.hasPendingKeys()) {
            // With no pending menu keys, tapping the content of an audio channel acts like key 42.
            // Tapping the info bar opens the guide and swallows the matching release.
            if (isChannelReady() && this.currentView.contains(x, y)) {
                handleKey(42);
                return;
            }
            if (!isMiniGuideShown() && this.channelInfoBar.contains(x, y)) {
                onResult(this.channelInfoBar, null);
                this.suppressClick = true;
                return;
            }
        }
        super.onPointerPressed(x, y);
    }

    public final void onPointerReleased(int lpx, int lpy) {
        // The flag lasts for one release only.
        if (!this.suppressClick) {
            super.onPointerReleased(lpx, lpy);
        }
        this.suppressClick = false;
    }

    // < SECTION: menu entries >

    /**
     * Shows the pause or play menu entry for on-demand channels and removes
     * both otherwise.
     */
    private void updatePlayPauseItem() {
        ChannelScreen bar = getActiveMenu();
        // On-demand channels show play while paused and stop while playing. Other channels lose
        // both entries. A selected channel is required.
        if (this.selectedChannel.isOnDemand) {
            if (this.screen.isPaused()) {
                if (!bar.hasItem(Strings.playCommand)) {
                    getActiveMenu().setItemValue(1,
                            Strings.playCommand, 0, Strings.playCommand);
                }
            } else if (!bar.hasItem(Strings.stopCommand)) {
                getActiveMenu().setItemValue(1,
                        Strings.stopCommand, 0,
                        Strings.stopCommand);
            }
        } else {
            if (bar.hasItem(Strings.stopCommand)) {
                bar.removeKeyItem(1, Strings.stopCommand);
            }
            if (bar.hasItem(Strings.playCommand)) {
                bar.removeKeyItem(1, Strings.playCommand);
            }
        }
    }

    /**
     * Clears the blocked offer and removes the pause and play menu entries.
     */
    private void updateMenus() {
        if (hasBlockedOffer()) {
            TextLabel ctrl = (TextLabel) this.offerSlots.elementAt(6);
            // Slot 6 is cleared only when it holds the blocked message text.
            if (Strings.blockedMessage.equals(ctrl.text)) {
                clearOffer(6);
            }
        }
        ChannelScreen bar = getActiveMenu();
        if (bar.hasItem(Strings.stopCommand)) {
            bar.removeKeyItem(1, Strings.stopCommand);
        }
        if (bar.hasItem(Strings.playCommand)) {
            bar.removeKeyItem(1, Strings.playCommand);
        }
    }

    static Channel playingChannelOf(StreamingPlayer player) {
        return player.playingChannel;
    }

    static boolean isWideScreenOf(StreamingPlayer player) {
        return player.isWideScreen();
    }
}
