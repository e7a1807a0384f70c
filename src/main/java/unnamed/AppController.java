package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Image;

/**
 * The main controller: the application itself. It opens the settings store,
 * creates the request queues and the start-up controller, builds the screens
 * and menus, keeps the navigation history and handles the commands.
 */
public class AppController extends BaseController implements JobCallback, Handler {
    /** The player screen. */
    StreamingPlayer playerScreen;

    /** The guide, the first real screen. */
    PageScreen guidePage;

    /** The alert screen and its text. */
    TimedViewGroup infoScreen;
    TextLabel infoText;

    /** An exit to the browser asks to come back to exitReturnScreen (FlushingView). */
    boolean exitRequested;
    TimedViewGroup exitReturnScreen;

    /** An exit to the browser that cannot resume safely restarts on return (GuardedLayer). */
    boolean exitOnReturn;

    /**
     * This holds the screens to return to. The bottom is the oldest; the top is the one
     * navigateBack shows next.
     */
    final Stack navigationStack = new Stack();

    RequestQueue requestQueue;
    RequestQueue streamQueue;
    GuideManager session;
    SplashController splash;

    private TextRenderer font;
    private ThemeResources buttonStyles;
    private LazyImage gradientImage;
    private String pendingUrl;
    private int networkBitrate;
    private boolean roaming;

    /** The interactivity offers of the playing channel, their buttons and where they go. */
    private InputWidget[] offerHelpers;
    private LayoutPanel activityZone;
    private Widget zoneLayout;

    /** The interaction schedule (banner ads, calls to action per channel) and what of it is shown. */
    DelayedEventQueue schedule;
    private Interaction interaction;
    private FeatureBannerAd banner;

    /** The guide session: when the guide was opened, the banner it showed (Analytics.logGuideSession). */
    private GuideInfo guideInfo;

    public AppController(MidletProperties app) {
        super(app);
    }

    /**
     * Starts the application: settings store, server connections, then the
     * data warning or the splash screen and the loader.
     */
    public void activate() {
        super.activate();
        try {
            // A failure here is only logged, and start-up goes on.
            this.app.storage = RecordStoreMap.openStore("MOBI_STORE_1");
        } catch (Exception e) {
            Log.log("App", "rms", "rms.exception", String.valueOf(e));
        }
        // The cache limits are set before the cache is opened below.
        RecordStoreCache.setSizeLimit(AppConfig.appRmsCacheSize);
        // over the limit, icons are freed first, then channel urls, then lineups
        RecordStoreCache.setReclaimClasses(new Class[] { ej.class, Summary.class, Icon.class });
        GuideManager.setInitialDepth(AppConfig.initialLineupDepth);
        // Only a positive value replaces the default interval; zero or less keeps it.
        if (AppConfig.animationInterval > 0) {
            TimedViewGroup.setDefaultInterval(AppConfig.animationInterval);
        }
        // Likewise, only a positive count sets the history size.
        if (AppConfig.offerMaxHistoryEntries > 0) {
            EventRegistry.getInstance().setMaxSize(AppConfig.offerMaxHistoryEntries);
        }
        RecordStoreCache.getInstance().open();
        // Each queue gets its own connection. requestQueue serves the schedule, the icon loader
        // and the splash; the player gets both queues.
        this.requestQueue = new RequestQueue(this.openConnection());
        this.requestQueue.start();
        this.requestQueue.enableClientLog(); // this queue carries the client log (MobitalkTransaction)
        this.schedule = new DelayedEventQueue(this.requestQueue);
        this.streamQueue = new RequestQueue(this.openConnection());
        this.streamQueue.start();
        ResponseRouter router = new ResponseRouter(this.requestQueue);
        IconCache.getInstance().setLoader(router);
        this.font = FontLoader.resolveFont(AppConfig.fontMain, TextRenderer.getInstance());
        // the busy bar of the screens built from here on: its colours and height
        TimedViewGroup.configureBusyBar(AppConfig.busybarBg, AppConfig.busybarLed, AppConfig.busybarHeight);
        this.splash = new SplashController(this, this.view, this.app);
        this.splash.dispatcher = this.requestQueue;
        this.splash.serviceRegistry = router;
        this.splash.font = this.font;
        // A difference in any one of host, app vid or release id is enough.
        if (!AppConfig.mobiserverHost.equals(AppConfig.rmsMobiserverHost) || !AppConfig.appVid.equals(AppConfig.rmsAppVid)
                || !AppConfig.appReleaseId.equals(AppConfig.rmsAppReleaseId)) {
            // the server settings differ from those stored with the user's settings: those go
            this.splash.resetSettings();
        }
        // With an app uid configured, the splash skips the agreement.
        this.splash.skipAgreement = AppConfig.appUid != null;
        // While the warning shows, the splash and the loader wait. The splash is the warning
        // menu's result handler.
        if (AppProperties.enableDataWarning && !AppConfig.suppressDataWarning) {
            this.showDataWarning();
        } else {
            this.splash.showSplashAndNext();
            this.splash.startLoader();
        }
    }

    /**
     * The connection to mobiserver_host:mobiserver_port/mobiserver_resource.
     */
    private ConnectionFactory openConnection() {
        // Only the exact string "true" selects the socket connector. The proxy is passed only when
        // useProxyAlways is set.
        if ("true".equals(AppConfig.useSocketApi)) {
            return new HttpConnector(AppConfig.mobiserverHost, AppConfig.mobiserverPort, AppConfig.mobiserverResource,
                    AppConfig.useProxyAlways ? AppConfig.proxyHost : null, AppConfig.useProxyAlways ? AppConfig.proxyAuth : null);
        }
        return new HttpRequest(AppConfig.mobiserverHost, AppConfig.mobiserverPort, AppConfig.mobiserverResource);
    }

    /**
     * Shows the data-usage warning with its "don't show again" check box.
     */
    private void showDataWarning() {
        ChannelScreen menu = this.createMenu(Strings.exitCommand, Strings.continueCommand);
        menu.setResultHandler(this.splash);
        TimedViewGroup screen = this.newScreen(this.view, CachedImage.load("header_blank.png", 0), this.getGradientImage(), menu);
        screen.setTitle("Data Warning");
        LayoutPanel group = LayoutPanel.create(AppConfig.smallMargin);
        screen.getContent().addChild(group);
        TextLabel text = new TextLabel(1);
        text.setFont(this.font);
        text.setText(Strings.dataWarningText);
        group.addChild(text);
        ChannelSession spacer = new ChannelSession(AppConfig.smallMargin);
        group.addChild(spacer);
        ScrollingText label = new ScrollingText(Strings.dataCheckboxLabel, this.font);
        ToggleItem checkbox = new ToggleItem(Strings.dataCheckboxLabel, this.font, CachedImage.load("checkbox.png", 0),
                CachedImage.load("checkmark.png", 0), CachedImage.load("checkbox_HL.png", 0));
        group.addChild(checkbox);
        this.splash.dataWarningScreen = screen;
        this.splash.dataCheckbox = checkbox;
        // The resize listener is set before refreshSize and showScreen.
        screen.setResizeListener(new LayoutUpdater(this.splash, text, group, label, spacer));
        screen.refreshSize();
        this.view.showScreen(screen);
    }

    public void render() {
        this.view.controller.checkRefresh();
    }

    // ---- start-up

    public final void setSession(GuideManager session) {
        this.session = session;
    }

    public final void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    /**
     * Start-up is done: builds the player and the guide and shows the guide.
     */
    public final void finishStartup() {
        // The stream queue takes over the user id and token the request queue got during start-up.
        this.streamQueue.setUserId(this.requestQueue.getUserId());
        RequestQueue.setAuthToken(this.streamQueue, this.requestQueue.getToken());
        ChannelScreen playerMenu = this.createMenu(Strings.back, null);
        this.playerScreen = new PlaybackScreen(this, this.view, CachedImage.load("header_blank.png", 0), this.getGradientImage(),
                playerMenu, this, this.requestQueue, this.streamQueue, this.getButtonStyles(), true, this.font, this.font);
        this.playerScreen.setResizeListener(new ReadyCallback(this));
        playerMenu.setResultHandler(this.playerScreen);
        OfferView offers = new OfferView(this.getButtonStyles());
        offers.handler = this;
        offers.setGuide(this.session);
        String[] items = AppProperties.enableSendToFriend ? new String[] { Strings.shareTitle, Strings.resetCommand, Strings.exit }
                : new String[] { Strings.resetCommand, Strings.exit };
        ChannelScreen menu = this.buildMenu(Strings.menuCommand, items, null, null, false);
        this.guidePage = new PageScreen(this, this.view, null, null, menu, 0, 0, offers, this, this.font);
        // The time is in whole seconds as an int: 1,700,000,000,000 ms becomes 1,700,000,000 s,
        // under the int maximum of 2,147,483,647.
        offers.setFolder(this.session.getTree(), 0, (int) (System.currentTimeMillis() / 1000L)); // with the page that shows its strip
        this.requestQueue.sendNetworkBitrateRequest(this); // writes a networkBitrateRequest, whose answer picks the streams; it ends no session
        // The start-up screens are dropped from the history and the guide is shown without being
        // pushed, so Back on the guide has nowhere to go.
        this.clearNavigation();
        this.view.showScreen(this.guidePage);
        // This fires "interaction" at once and then every 5000 ms. It starts only now because
        // updateInteraction reads guidePage and playerScreen.
        this.view.startRepeatingTimer("interaction", null, 0L, 5000L);
    }

    /**
     * Package details and subscriptions have arrived: the guide's channel list shows what is now available.
     */
    public final void refreshChannelIfNeeded() {
        if (this.guidePage != null) {
            this.guidePage.guideView.refresh();
        }
    }

    /**
     * Opens the url in the phone's browser; exits when the phone needs the MIDlet closed first.
     */
    public final void openUrl(String url) {
        try {
            // When platformRequest returns true, the phone serves the request only after the
            // MIDlet exits, so the application exits.
            if (this.view.context.platformRequest(url)) {
                this.exit();
            }
        } catch (Exception e) {
            // Any exception from the request shows the message for error code 2000.
            this.showAlertAndReturn(ErrorMessages.describeErrorCode(2000), null, null);
        }
    }

    /**
     * The purchase model request failed.
     */
    public final void onConfigError(Exception e, Object context) {
        // A ServerException gets its own description; any other exception gets the error code 2000
        // message.
        this.showAlertAndReturn(e instanceof ServerException ? ErrorMessages.describeServerException((ServerException) e)
                : ErrorMessages.describeErrorCode(2000), null, null);
    }

    /**
     * The network bitrate is unknown.
     */
    public final void clearNetworkBitrate() {
        // 0 stands for an unknown bitrate, and getNetworkBitrate then returns it.
        this.networkBitrate = 0;
    }

    // ---- server answers (AuthCallback)

    public final void handleResult(CountRef bitrate) {
        this.networkBitrate = bitrate.count;
    }

    public final void handleResult(RoamingStatusResponse status) {
        // This is logged only when the roaming state changes.
        if (status.roaming != this.roaming) {
            this.roaming = status.roaming;
            Log.log("App", "network", "roamingStatus", "roaming=" + status.roaming);
        }
    }

    /**
     * A resource was found by name: open its url.
     */
    public final void handleResult(StringTriple resource, ChoiceItem request) {
        // This is a reference comparison: only the same String object sent with the share
        // command's find-resource request matches.
        if (request.name == AppConfig.smsAFriendResource) {
            this.setShareUrl(resource.url);
            return;
        }
        if (this.guidePage == null) {
            // before the guide only the agreement asks: the text of its Terms of Use or Privacy Policy
            this.splash.showOptionText(resource.text);
            return;
        }
        // Without a url in the answer, the url kept in pendingUrl is opened.
        this.openUrl(resource.url != null ? resource.url : this.pendingUrl);
    }

    /**
     * A resource could not be found: the send-to-a-friend screen shows the error.
     */
    public final void onResourceNotFound(ChoiceItem request) {
        if (request.name == AppConfig.smsAFriendResource) {
            // The share screen gets the text "ERROR" in place of a link.
            this.setShareUrl("ERROR");
        }
    }

    /**
     * Hands the send-to-a-friend link to the open share screen, which sends it once the number is in.
     */
    private void setShareUrl(String url) {
        // Answers that arrive while another screen is shown are dropped.
        if (this.view.owner instanceof ShareScreen) {
            ((ShareScreen) this.view.owner).setShareUrl(url);
            ((ShareScreen) this.view.owner).sendWhenReady();
        }
    }

    /**
     * The purchase models of a premium package: the premium description page.
     */
    public final void handleResult(WebPurchaseModelResponse model, StringListRequest request) {
        // The Buy command opens the first purchase model's key, or the manage-subscriptions url
        // when there are no models.
        this.pendingUrl = model.purchaseModels != null ? model.purchaseModels[0].key : model.manageSubscriptionsUrl;
        ChannelScreen menu = this.createMenu(Strings.back, Strings.buyCommand);
        menu.setResultHandler(this);
        TimedViewGroup page = new PremiumWidget(this, this, this.view, this.titleBar(Strings.blockedMessage), this.getGradientImage(), menu);
        page.setTitle("Premium");
        LayoutPanel panel = LayoutPanel.create(AppConfig.smallMargin);
        page.getContent().addChild(panel);
        StringBuffer text = new StringBuffer();
        for (int i = 0; model.purchaseModels != null && i < model.purchaseModels.length; i++) {
            ServiceInfo paid = model.purchaseModels[i].source;
            // There is one line per model, "url: name": url "a" and name "b" give "a: b\n".
            text.append(paid.url).append(": ").append(paid.name).append('\n');
        }
        panel.addChild(new ScrollingText(text.toString(), this.font));
        page.refreshSize();
        // The page is pushed onto the history, so Back returns to the screen it covered.
        this.showScreen(page);
    }

    /**
     * The interactivity offers of the channel playing: their buttons on the player.
     */
    public final void handleResult(EntryHolder offers, JobRef request) {
        this.setOffers(offers.entries);
    }

    /**
     * Offers for the channel playing: merchandise is kept under its label for the store menus,
     * and each offer that has a helper gets a button on the player.
     */
    private void setOffers(IconEntry[] offers) {
        // Null offers count as none: the helpers become empty and the buttons come off.
        int count = offers == null ? 0 : offers.length;
        InputWidget[] items = new InputWidget[count];
        int n = 0;
        for (int i = 0; i < count; i++) {
            // Merchandise is registered whether or not it gets a button.
            if (offers[i] instanceof MerchandiseOffer) {
                EventRegistry.getInstance().register(offers[i].label, (MerchandiseOffer) offers[i]);
            }
            // A null helper is overwritten by the next offer, since n only moves on success.
            // Offers A (helper), B (none), C (helper) give found = [A, C] and n = 2.
            if ((items[n] = InputWidget.create(offers[i], this)) != null) {
                n++;
            }
        }
        InputWidget[] found = new InputWidget[n];
        System.arraycopy(items, 0, found, 0, n);
        this.offerHelpers = found;
        this.layoutOfferButtons(true);
    }

    public final void onBatchSucceeded(Object what) {
        // Strings.exit is compared by reference. exit() queues it after the end-session request,
        // so the MIDlet closes only once that request is done. onBatchFailed closes it as well.
        if (what == Strings.exit) {
            UiScheduler.post(new OwnerCleanupTask(GameController.midletOf(this.view.controller)));
        }
    }

    public final void onBatchFailed(Object what) {
        this.onBatchSucceeded(what);
    }

    // ---- player events forwarded by StreamingPlayer

    public final void onTrackInfo(int channelId, ServerConfig info) {
        RecordData record = new RecordData();
        record.channelId = channelId;
        record.songInfo = info;
        this.requestQueue.sendInteractionRequest(record, this, null);
    }

    public final void onStarted() {
        Log.reportMediaState("started");
        // the player clears its offers when a stream starts: the channel's offers go back on
        this.layoutOfferButtons(true);
    }

    public final void onStopped() {
        Log.reportMediaState("stopped");
    }

    public final void onPlaybackError() {
        Log.reportMediaState("error");
    }

    public final void onEndOfMedia() {
        Log.reportMediaState("endOfMedia");
    }

    public final void onPlaybackEnded() {
        this.offerHelpers = null;
        this.interaction = null; // the next update lays out the offers of the channel tuned now
        this.layoutOfferButtons(false);
    }

    public final void onSuspended() {
        Log.reportMediaState("buffering");
    }

    public final void onResumed() {
        Log.reportMediaState("playing");
    }

    public final void onConnectionLost() {
        Log.reportMediaState("resumeFailed");
    }

    public final void onVolumeChanged(int volume, boolean notify) {
        if (notify) {
            Log.reportMediaState("volume=" + volume);
        }
    }

    public final void onPlayerError() {
        this.offerHelpers = null;
        this.layoutOfferButtons(false);
    }

    public final void onProgramEnded() {
        // This acts only when the player is on screen; otherwise the history stays as it is.
        if (this.view.owner == this.playerScreen) {
            this.navigateBack();
        }
    }

    /**
     * Playback may start while the application runs and no exit is pending.
     */
    public final boolean canPlay(StreamingPlayer player) {
        Channel channel = player.getSelectedChannel();
        if (channel != null && channel.isPlaying()) {
            // outside the subscribed packages (GuideManager's lock bit): show it blocked
            player.showBlockedOffer(true);
            // The premium page is asked for only while the player is on screen. The channel is
            // refused either way.
            if (this.view.owner == player) {
                // the premium description page, from the purchase models of the paid packages
                this.requestQueue.sendStringListRequest(null, this, null);
            }
            return false;
        }
        // All three must hold: the application is active, no exit is pending, and this player is
        // shown.
        return this.active && !this.exitRequested && this.view.owner == player;
    }

    public final int getNetworkBitrate() {
        return this.networkBitrate;
    }

    /**
     * Keeps the channel playing (folderId@channelId) for the next start.
     */
    public final void saveLastChannel(String channel) {
        // The channel is kept both in AppConfig for this run and in the stored property
        // "app_lastviewed".
        AppConfig.lastChannelKey = channel;
        this.app.setStringProperty("app_lastviewed", channel);
    }

    public final String formatMessage(String format, String arg) {
        return TextUtil.format(format, new String[] { arg });
    }

    /**
     * Timers started through InputManager.
     */
    public void onMessage(Object message, Object data) {
        // Every timer reaches the view first. The player's timers are ignored until finishStartup
        // has built playerScreen.
        this.view.timerFired(message);
        if (this.playerScreen == null) {
            return;
        }
        if ("updateActivity".equals(message)) {
            this.playerScreen.onTick();
        } else if ("breakTimerWarning".equals(message) || "breakTimerShutdown".equals(message)) {
            this.playerScreen.checkBreakShutdown();
        } else if ("volumeDisplay".equals(message)) {
            this.playerScreen.tickVolumeDisplay();
        } else if ("programdata".equals(message)) {
            this.playerScreen.updateProgramData();
        } else if ("interaction".equals(message)) {
            this.updateInteraction(System.currentTimeMillis());
        }
    }

    /**
     * The interaction schedule at time now (ms): the guide's feature image shows the banner ad
     * running, the player the offers of the playing channel's call to action. The schedule asks
     * the server for more of itself when it is about to run out.
     */
    final void updateInteraction(long now) {
        FeatureBannerAd ad = this.schedule.getEntry(now);
        // This is a reference comparison: the banner source and the guide session change only when
        // the schedule hands back a different entry object.
        if (ad != this.banner) {
            this.banner = ad;
            this.guidePage.banner.setSource(ad == null ? this.guidePage.defaultBanner
                    : new IconImage(ad.iconId, this.guidePage.defaultBanner, this.guidePage.banner));
            this.showBanner(now);
        }
        // With no channel playing the slot is null, and the offers are cleared.
        Channel channel = this.playerScreen.getPlayingChannel();
        Interaction slot = channel == null ? null
                : this.schedule.fetch(this.schedule.slots, channel.getId(), 0, 0, now, false);
        // Offers are replaced only when a different slot object comes back. A slot that is not a
        // MediaSlot clears them.
        if (slot != this.interaction) {
            this.interaction = slot;
            this.setOffers(slot instanceof MediaSlot ? ((MediaSlot) slot).offers : null);
        }
    }

    // ---- screens and menus

    public final ChannelScreen createMenu(String left, String right) {
        ChannelScreen menu = new ChannelScreen();
        // This object handles the commands unless a caller sets another handler. A null label
        // leaves that key empty.
        menu.setResultHandler(this);
        menu.setColors(this.font, this.font);
        menu.setFonts(CachedImage.load("InterButton_Left_BG.png", 0), CachedImage.load("InterButton_Left_HL.png", 0));
        menu.setBorders(CachedImage.load("arrowupwhite.png", 0), CachedImage.load("arrowdownwhite.png", 0));
        menu.setKeyIcons(null, CachedImage.load("centerButton.png", 0), null);
        if (left != null) {
            menu.setLeftItems(left, null);
        }
        if (right != null) {
            menu.setRightItems(right, null);
        }
        return menu;
    }

    /**
     * A menu whose left key opens the list of items.
     */
    public final ChannelScreen buildMenu(String left, String[] items, String right, String[] rightItems, boolean unused) {
        ChannelScreen menu = this.createMenu(null, null);
        menu.setLeftItems(left, items);
        if (right != null) {
            menu.setRightItems(right, rightItems);
        }
        return menu;
    }

    public final TimedViewGroup newScrollScreen(InputManager display, LazyImage splash, ChannelScreen menu) {
        return new AnimatedSplashScreen(this, display, null, splash, menu, 0);
    }

    public final TimedViewGroup newScreen(InputManager display, LazyImage header, LazyImage background, ChannelScreen menu) {
        return new TimedViewGroup(this, display, header, background, menu);
    }

    public final TimedViewGroup newLabeledScreen(InputManager display, String title, LazyImage background, ChannelScreen menu) {
        TimedViewGroup screen = new FlushingTask(this, display, this.titleBar(title), background, menu);
        screen.setTitle(title);
        return screen;
    }

    /**
     * A screen of an interactivity helper: it completes an exit to the browser when shown again.
     */
    public final TimedViewGroup createBlankScreen(ChannelScreen menu) {
        return new FlushingView(this, this, this.view, CachedImage.load("header_blank.png", 0), this.getGradientImage(), menu, 0);
    }

    /**
     * A store screen with a title: it restarts on return from a purchase that cannot resume.
     */
    public final TimedViewGroup createHeaderScreen(ChannelScreen menu, String title) {
        TimedViewGroup screen = new GuardedLayer(this, this, this.view, CachedImage.load("header_blank.png", 0),
                this.getGradientImage(), menu, 0);
        screen.setTitle(title);
        return screen;
    }

    private Widget titleBar(String title) {
        LayoutPanel bar = new LayoutPanel();
        LazyImage background = CachedImage.load("header_blank.png", 0);
        bar.setBackgroundImage(background);
        bar.setPreferredSize(1000, background.getHeight());
        ScrollingText text = new ScrollingText(title, this.font);
        text.setAlignment(9);
        text.setPreferredSize(1000, background.getHeight());
        bar.addChild(text);
        return bar;
    }

    /**
     * Shows the page, remembering the current one for navigateBack.
     */
    public final void showScreen(TimedViewGroup page) {
        TimedViewGroup current = this.view.owner;
        // The shown page itself is not pushed, so showing it again adds no duplicate entry.
        if (current != null && current != page) {
            this.navigationStack.push(current);
        }
        this.view.showScreen(page);
    }

    static void pushScreenUnchecked(AppController app, TimedViewGroup page) {
        // The page is shown without recording the current screen, so Back does not return to the
        // screen it covered.
        app.view.showScreen(page);
    }

    public final void navigateBack() {
        // An empty history leaves the shown screen as it is.
        if (!this.navigationStack.isEmpty()) {
            TimedViewGroup page = (TimedViewGroup) this.navigationStack.pop();
            this.view.showScreen(page);
            if (page == this.playerScreen && this.playerScreen.getSelectedChannel() != null && !this.playerScreen.getSelectedChannel().isPlaying()) {
                this.playerScreen.onFocusChanged(true, false, page); // plays on what onCovered stopped; a locked channel stays blocked
            }
        }
    }

    public final int getNavigationDepth() {
        return this.navigationStack.size();
    }

    public final TimedViewGroup getCurrentScreen() {
        return this.view.owner;
    }

    public final void clearNavigation() {
        this.navigationStack.removeAllElements();
    }

    /**
     * Back to the guide, the navigation history forgotten.
     */
    public final void restartApp() {
        // Clearing exitOnReturn drops the restart-on-return set by openBuyUrl.
        this.exitOnReturn = false;
        this.clearNavigation();
        if (this.guidePage != null) {
            this.view.showScreen(this.guidePage);
        }
    }

    /**
     * The screens' background: a vertical gradient the size of the screen.
     */
    public final LazyImage getGradientImage() {
        // The image is built once, at the view's size on the first call. A later size change keeps
        // this image.
        if (this.gradientImage == null) {
            int w = this.view.getWidth();
            int h = Math.max(1, this.view.getHeight());
            int[] rgb = new int[w * h];
            for (int y = 0; y < h; y++) {
                // The ratio runs from 2h/2h on the top row to (h+1)/2h on the last. For h = 100,
                // fadeColor gets 200/200 at y = 0 and 101/200 at y = 99.
                int color = ImageTiler.fadeColor(0x203050, 2 * h - y, 2 * h);
                for (int x = 0; x < w; x++) {
                    rgb[y * w + x] = color;
                }
            }
            MutableImage image = new MutableImage(w, h);
            // With processAlpha false the alpha bytes are ignored and every pixel is opaque.
            image.image = Image.createRGBImage(rgb, w, h, false);
            this.gradientImage = image;
        }
        return this.gradientImage;
    }

    public final LazyImage getIcon(String name) {
        return CachedImage.load(name, 0);
    }

    public final LazyImage loadImage(String name) {
        return CachedImage.load(name, 0);
    }

    public final TextRenderer getFont() {
        return this.font;
    }

    public final ThemeResources getButtonStyles() {
        if (this.buttonStyles == null) {
            // One instance is shared by the player and the guide's offers.
            this.buttonStyles = new ThemeResources();
        }
        return this.buttonStyles;
    }

    /**
     * Lays the interactivity buttons out on the player, or takes them off.
     */
    public final void layoutOfferButtons(boolean show) {
        if (this.playerScreen == null) {
            return;
        }
        // When hiding, or with no helpers, the buttons come off and the zone is forgotten, so the
        // next show rebuilds it.
        if (!show || this.offerHelpers == null || this.offerHelpers.length == 0) {
            this.playerScreen.removeInteractivityOffers();
            this.activityZone = null;
            return;
        }
        int slots = 2; // ThemeResources.createButton makes two buttons
        // The zone is reused while it has the two slot children. Otherwise it is built anew with
        // empty placeholders.
        if (this.activityZone == null || this.activityZone.getChildCount() != slots) {
            // LayoutTask puts a button in place of each slot's child (a single offer gets a placeholder too)
            this.activityZone = new LayoutPanel();
            this.activityZone.setLayoutMode(2);
            for (int i = 0; i < slots; i++) {
                this.activityZone.addChild(new ChannelSession(0));
            }
        }
        // LayoutTask runs at once, on the calling thread.
        new LayoutTask(this, this.offerHelpers.length, this.offerHelpers, this.activityZone, 0, null).execute();
    }

    static LayoutPanel getActivityZone(AppController app) {
        return app.activityZone;
    }

    static boolean checkGuideShowing(AppController app) {
        return app.playerScreen.isBreakMessageShown();
    }

    static Widget getZoneLayout(AppController app) {
        return app.zoneLayout;
    }

    static void setZoneLayout(AppController app, Widget layout) {
        app.zoneLayout = layout;
    }

    /**
     * The buttons laid out are the layout of the activity zone.
     */
    static void setLayoutPanel(AppController app, LayoutPanel panel) {
        // This writes the same field as setZoneLayout.
        app.zoneLayout = panel;
    }

    static InputManager getDisplay(AppController app) {
        return app.view;
    }

    static InputManager getDisplayState(AppController app) {
        return app.view;
    }

    /**
     * Closes the screens of an interactivity helper.
     */
    public final void dismissHelper(InputWidget helper) {
        // The loop stops at an empty history, so it never goes past the oldest screen. Each step
        // goes through navigateBack and may resume the player.
        while (this.view.owner != null && helper.isOwnPanel(this.view.owner) && !this.navigationStack.isEmpty()) {
            this.navigateBack();
        }
    }

    /**
     * The menu value of an offer: its helper, started when the item is chosen.
     */
    public final Object resolveRequest(IconEntry offer) {
        // Each call makes a new helper.
        return InputWidget.create(offer, this);
    }

    public final Object createMenuItem(IconEntry offer) {
        return this.resolveRequest(offer);
    }

    /**
     * Number of interactivity offers of the channel playing.
     */
    public final int getOfferCount() {
        return this.offerHelpers == null ? 0 : this.offerHelpers.length;
    }

    // ---- the guide's channel list

    /**
     * The focus moved in the guide: the description strip shows the item's subtitle.
     */
    public final void onOfferChanged(OfferView offers) {
        // With no focused item the strip is emptied, as showDescription turns null into "".
        this.showDescription(offers.focusedItem != null ? offers.focusedItem.getSubtitle() : null);
    }

    /**
     * The guide shows another folder: the strip shows its focused item's subtitle.
     */
    public final void onOfferShown(OfferView offers, GuideFolder folder) {
        this.onOfferChanged(offers);
    }

    /**
     * A programme is focused in the guide: the strip shows its title and subtitle.
     */
    public final void onOfferProgram(OfferView offers, MediaState media, MediaMetadata program) {
        if (program == null) {
            this.onOfferChanged(offers);
        } else {
            // The strip shows "Title: Subtitle", or the title alone when there is no subtitle.
            this.showDescription(program.subtitle != null ? program.title + ": " + program.subtitle : program.title);
        }
    }

    /**
     * The guide is shown: a guide session starts, with the banner it shows.
     */
    final void onGuideShown() {
        // A new session replaces any one not yet reported.
        this.guideInfo = new GuideInfo();
        this.guideInfo.guideStartTime = System.currentTimeMillis();
        this.showBanner(this.guideInfo.guideStartTime);
    }

    private void showBanner(long now) {
        // The banner is recorded only while a guide session is open.
        if (this.banner != null && this.guideInfo != null) {
            this.guideInfo.bannerId = this.banner.clipId;
            this.guideInfo.bannerDisplayTime = now;
        }
    }

    /**
     * A channel is chosen in the guide: the guide session is reported, the player shows and tunes it.
     */
    public final void selectOfferChannel(OfferView offers) {
        if (this.guideInfo != null) {
            this.guideInfo.guideEndTime = System.currentTimeMillis();
            Analytics.logGuideSession(this.guideInfo);
            // The session is cleared so that it is reported only once.
            this.guideInfo = null;
        }
        // The player is pushed and shown before it tunes.
        this.showScreen(this.playerScreen);
        this.playerScreen.selectOfferChannel(offers);
    }

    private void showDescription(String text) {
        if (this.guidePage != null && this.guidePage.descriptionText != null) {
            this.guidePage.descriptionText.setText(text != null ? text : "");
        }
    }

    // ---- alerts

    /**
     * Shows msg with Exit and the command (OK when none); the handler (else this)
     * gets the command, and OK goes back to the screen before.
     */
    public final void showAlertAndReturn(String msg, String command, KeyHandler handler) {
        Analytics.logAppAlert(msg);
        // The right key defaults to OK, which goes back through navigateBack when this object
        // handles it.
        ChannelScreen menu = this.createMenu(Strings.exitCommand, command != null ? command : Strings.ok);
        if (handler != null) {
            menu.setResultHandler(handler);
        }
        // Each alert builds a new screen and label; infoScreen and infoText refer to the latest
        // one.
        this.infoScreen = this.newScreen(this.view, CachedImage.load("header_blank.png", 0), this.getGradientImage(), menu);
        this.infoScreen.setTitle("Alert");
        LayoutPanel panel = LayoutPanel.create(AppConfig.smallMargin);
        this.infoScreen.getContent().addChild(panel);
        this.infoText = new TextLabel(1);
        this.infoText.setFont(this.font);
        this.infoText.setText(msg);
        panel.addChild(this.infoText);
        this.infoScreen.setResizeListener(new AlertResizeAction(this, panel));
        this.infoScreen.refreshSize();
        // The alert is pushed onto the history, so OK returns to the screen it covered.
        this.showScreen(this.infoScreen);
    }

    public final void showAlertMessage(String msg, boolean back) {
        this.showAlertAndReturn(msg, back ? Strings.ok : null, null);
    }

    // ---- content

    /**
     * A WAP offer: leave for its url and come back to the screen before the helper.
     */
    public final void exitToWap(String url, InputWidget helper) {
        this.logNavigation("EXIT_TO_WAP", "url=" + url);
        synchronized (this) {
            // elementAt(0) is the bottom of the stack, the oldest screen in the history, not the
            // one just left. With an empty history the guide is the return screen.
            this.exitReturnScreen = this.navigationStack.isEmpty() ? this.guidePage
                    : (TimedViewGroup) this.navigationStack.elementAt(0);
        }
        // The helper's screens are closed before leaving.
        this.dismissHelper(helper);
        // exit() sets exitRequested when the phone must close the MIDlet for the url
        this.openUrl(url);
    }

    /**
     * A channel offer: tune to the channel path.
     */
    public final void tuneChannelPath(String target, InputWidget helper) {
        this.dismissHelper(helper);
        this.showScreen(this.playerScreen);
        this.playerScreen.tune(this.session, target);
    }

    /**
     * A guide offer: open the folder in the guide.
     */
    public final void openGuideFolder(String target, InputWidget helper) {
        this.dismissHelper(helper);
        ReferenceNode node = this.session.resolvePath(Uri.split(target), true, false);
        if (node != null && node.getReference() != null) {
            // the path's last row (getKind) in the folder it was found in (getReference)
            GuideFolder folder = ((ReferenceNode) node.getReference().getItem(node.getKind())).getReference();
            this.guidePage.guideView.setFolder(folder, 0, (int) (System.currentTimeMillis() / 1000L));
        }
        // This runs whether or not the path resolved: the guide shows with the history cleared.
        this.restartApp();
    }

    /**
     * A channel offer by id.
     */
    public final void tuneChannelId(int id, InputWidget helper) {
        this.dismissHelper(helper);
        this.showScreen(this.playerScreen);
        this.playerScreen.setSelectedChannelId(id);
    }

    /**
     * A store purchase: leave for the buy url; restart on return unless that is safe.
     */
    public final void openBuyUrl(String buyUrl, ItemListScreen screen) {
        // The flag is set before leaving, so it is in place when the application returns.
        this.exitOnReturn = !AppProperties.exitToWapCanResumeSafely;
        this.openUrl(buyUrl);
    }

    /**
     * An SMS offer confirmed: close the helper, then send the SMS.
     */
    public final void onSmsRequestSent(String number, String text, InputWidget helper) {
        Analytics.logOfferInteraction(helper.node, "sms=" + number);
        this.dismissHelper(helper);
        // The helper is closed first; the SMS goes out in a later UI task.
        UiScheduler.post(new PairTask(this, number, text));
    }

    /**
     * Sends the SMS text to number (opt-in, send to a friend, SMS offers).
     */
    public final void sendSms(String number, String text) {
        // The input is {text, number} in that order. onFailure reads message[0] as the text and
        // message[1] as the number.
        TaskQueue.submit(DeviceFactory.getSms(), new String[] { text, number }, this);
    }

    /**
     * The SMS went (the Sms job has logged it).
     */
    public final void onSuccess(Job job, Object input, Object data) {
    }

    /**
     * The SMS could not be sent.
     */
    public final void onFailure(Job job, Object input, Exception e) {
        String[] message = (String[]) input;
        Log.reportSmsFailure(message[0], message[1], "Generic");
        this.showAlertMessage(Strings.sendFailedMessage, true);
    }

    public final void logNavigation(String event, String details) {
        Log.log("App", "navigation", event, details);
    }

    public final void logPremiumNavigation(String event) {
        this.logNavigation(event, this.playerScreen != null && this.playerScreen.getSelectedChannel() != null
                ? "channel=" + this.playerScreen.getSelectedChannel().getName() : null);
    }

    // ---- commands

    public void onResult(Widget widget, Object o) {
        // InputWidget values are tested first. The Strings commands are matched by reference.
        if (o instanceof InputWidget) {
            ((InputWidget) o).update();
        } else if (o == Strings.exit || o == Strings.exitCommand) {
            this.exit();
        } else if (o == Strings.shareTitle) {
            ChannelScreen menu = this.createMenu(Strings.back, Strings.submitCommand);
            this.showScreen(new ShareScreen(this, this.view, CachedImage.load("header_blank.png", 0), this.getGradientImage(), menu));
            this.requestQueue.sendFindResourceRequest(AppConfig.smsAFriendResource, false, this);
        } else if (o == Strings.resetCommand) {
            this.splash.resetSettings();
        } else if (o == Strings.buyCommand && this.pendingUrl != null) {
            this.openUrl(this.pendingUrl);
        } else if (o == Strings.ok || o == Strings.back || o == Strings.cancel) {
            this.navigateBack();
        }
    }

    /**
     * Ends the session, then closes the application.
     */
    private void exit() {
        // This is set first, so canPlay refuses playback from here on.
        this.exitRequested = true;
        if (this.playerScreen != null) {
            this.playerScreen.stopStreaming();
        }
        // The end-session request is queued before the exit marker, so onBatchSucceeded sees
        // Strings.exit after it.
        this.requestQueue.sendEndSessionRequest(this, null);
        this.requestQueue.submitCallback(this, Strings.exit);
    }

    public void onPause() {
        // The player is hidden on pause only while it is the shown screen.
        if (this.playerScreen != null && this.view.owner == this.playerScreen) {
            this.playerScreen.onHide();
        }
    }

    public void onResume() {
        if (this.playerScreen != null && this.view.owner == this.playerScreen) {
            this.playerScreen.onShow();
        }
    }

    /**
     * Screen size changed: the shown page lays itself out again.
     */
    public void onUpdate() {
        if (this.view.owner != null) {
            // Only the shown page is resized here.
            this.view.owner.refreshSize();
        }
    }
}
