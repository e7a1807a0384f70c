package unnamed;

import java.io.IOException;

/**
 * Drives start-up: splash screen, configuration, trial and agreement screens.
 */
public final class SplashController 
    implements CompositeListener, ObjectVisitor, KeyHandler, SubscriptionsListener, ScreenListener, PlaybackListener {
    final AppController controller;
    
    final InputManager display;
    
    final MidletProperties midletApp;
    
    private AsyncCallState asyncState;
    
    int state  = 0;
    
    int splashTicks = 0;
    
    /**
     * Copy of splashTicks taken when the splash text changes.
     */
    int lastTextTick = 0;
    
    /**
     * Passed to the session task scheduled after the splash screen.
     */
    ConnectionFactory nextScreen;
    
    RequestQueue dispatcher;
    
    /**
     * Registry the mobile service is loaded from.
     */
    ServiceRegistry serviceRegistry;
    
    /**
     * Loads the mobile service.
     */
    private GuideManager mobileTask;
    
    /**
     * Customer configuration.
     */
    private MediaFlags config;
    
    /**
     * True when a configuration response is received and processed.
     */
    private boolean configReceived;
    
    /**
     * True when user is forced to upgrade.
     */
    private boolean forceUpdate;
    
    /**
     * Customer trial settings.
     */
    public TrialApplicationConfigResponse trial;
    
    /**
     * True when trial mode is allowed by the customer.
     */
    public boolean trialAllowed;
    
    /**
     * True when trial mode is enabled for this install.
     */
    public boolean trialRequired;
    
    /**
     * True when the agreement screen should be displayed.
     */
    private boolean agreementPending;
    
    /**
     * Customer EULA.
     */
    public FlagText agreementInfo;
    
    /**
     * True when customer notice is loaded.
     */
    public boolean loaded;
    
    /**
     * True when the customer requires agreement acceptance.
     */
    public boolean agreementRequired;
    
    /**
     * The customer's required notice and title.
     */
    public NamedValue notice;
    
    /**
     * True when customer notice is ready.
     */
    public boolean ready;
    
    /**
     * User agreed to the agreement.
     */
    public boolean accepted;
    
    /**
     * Package details received from the service.
     */
    private PackageDetailsResponse packageDetails;
    
    /**
     * True when the content is ready.
     */
    private boolean packageDetailsReady;
    
    /**
     * Subscriptions received from the service (enumSubscriptions).
     */
    private ItemList subscriptions;
    
    /**
     * True when the subscriptions have answered.
     */
    private boolean subscriptionsReady;
    
    /**
     * True when start-up may finish.
     */
    private boolean finishRequested;
    
    /**
     * True when mobile info request is complete.
     */
    private boolean mobileReady;
    
    /**
     * True when the agreement step is skipped.
     */
    boolean skipAgreement;
    
    TextRenderer font;
    
    /**
     * Shown while loader is running.
     */
    private TimedViewGroup splashScreen;
    
    /**
     * Data usage warning screen.
     */
    TimedViewGroup dataWarningScreen;
    
    /**
     * Info display during trial load.
     */
    private TimedViewGroup trialScreen;
    
    /**
     * Agreement screen.
     */
    private TimedViewGroup agreementScreen;
    
    /**
     * Content panel of the agreement screen.
     */
    private LayoutPanel agreementGroup;
    
    /**
     * Notice checkbox on the agreement screen.
     */
    private ToggleItem agreementCheckbox;
    
    /**
     * Checkbox that suppresses the data warning.
     */
    ToggleItem dataCheckbox;
    
    /**
     * The agreement's Menu option whose text is asked for.
     */
    private String optionTitle;
    
    /**
     * User id to store, if any.
     */
    String customerUid;
    
    /**
     * Customer id to store, if any.
     */
    String customerId;
    
    /**
     * Constructor.
     * 
     * @param controller the app controller
     * @param display the canvas to render on
     * @param midletApp the MIDlet which is to be managed
     */
    public SplashController(final AppController controller, final InputManager display, final MidletProperties midletApp) {
        // initialize instance fields
        this.controller = controller;
        this.display = display;
        this.midletApp = midletApp;
    }
    
    /**
     * Stores the current server settings, clears the user-specific ones
     * and writes them out.
     */
    void resetSettings() {
        // Writes the server settings from AppConfig and clears the trial, user, last viewed and
        // data warning values. Both the store and AppConfig are cleared so they agree.
        midletApp.setStringProperty("rms_app_releaseId", AppConfig.appReleaseId);
        midletApp.setStringProperty("rms_mobiserver_host", AppConfig.mobiserverHost);
        midletApp.setStringProperty("rms_app_vid", AppConfig.appVid);
        midletApp.setStringProperty("proxy_host", AppConfig.defaultProxyHost);
        midletApp.setStringProperty("proxy_auth", AppConfig.defaultProxyAuth);
        midletApp.setBoolean("app_trialMode", false);
        AppConfig.appTrialMode = false;
        midletApp.setStringProperty("app_uid", null);
        AppConfig.appUid = null;
        midletApp.setStringProperty("app_lastviewed", null);
        AppConfig.lastChannelKey = null;
        midletApp.setBoolean("suppress_data_warning", false);
        AppConfig.suppressDataWarning = false;
        
        // AppConfig has already been changed whether or not the write succeeds. A failure only
        // shows error 7100.
        try {
            // write the settings out
            midletApp.flush();
        }
        catch (Exception e) {
            this.controller.showAlertAndReturn(
                ErrorMessages.describeErrorCode(7100), (String)null, (KeyHandler)null);
        }
    }
    
    /**
     * Schedules a session task to run after 20 seconds.
     * 
     * @param request passed to the session task
     */
    void scheduleScreen(final ConnectionFactory request) {
        // 20000 ms is 20 seconds.
        UiScheduler.postDelayed(new SessionTask(this, request), 20000L);
    }
    
    /**
     * Starts the loader.
     * 
     * Sets the displayed message, constructs an AsyncCallState instance and
     * starts it, through the proxy if so configured.
     * 
     * @see AsyncCallState
     */
    void startLoader() {
        this.setSplashText(Strings.loadingText);
        this.asyncState = new AsyncCallState(this.midletApp, this.dispatcher, this);
        final AsyncCallState asyncState = this.asyncState;
        
        if (AppConfig.appUid != null) {
            // Bit 2 marks that a user id is already stored.
            asyncState.flags |= 2;
        }
        
        boolean useProxy = false;
        if (AppConfig.useProxyAlways) {
            useProxy = true;
        }
        asyncState.start(useProxy);
    }
    
    /**
     * Callback: the loader has signed in. Asks for the customer configuration
     * and, outside trial mode, starts the mobile service load.
     */
    public final void onAuthorized() {
        // With the agreement skipped, only metadata is synced. Otherwise the profile sync reports
        // whether the messaging API (SMS) is present.
        if (this.skipAgreement) {
            this.dispatcher.enqueueMetadataSync(AppConfig.appVersion, this);
        }
        else {
            this.dispatcher.enqueueProfileSync(AppConfig.appVersion,
                DeviceFactory.isClassAvailable("javax.wireless.messaging.MessageConnection"), this);
        }
        // Outside trial mode, loading starts now. In trial mode it waits for checkTrialAndProceed.
        if (!AppConfig.appTrialMode) {
            this.onEnd();
        }
    }
    
    /**
     * Callback
     */
    public final void showMessage(final String s) {
        this.controller.showAlertAndReturn(s, null, this);
    }
    
    /**
     * Shows the splash screen and schedules the next step.
     */
    void showSplashAndNext() {
        // set the splash screen
        this.display.showScreen(this.getSplashScreen());
        // reset the index
        this.splashTicks = 0;
        // schedule the next screen
        scheduleScreen(this.nextScreen);
    }
    
    /**
     * Gets the splash screen, creating it on first use.
     * 
     * @return the splashScreen
     */
    TimedViewGroup getSplashScreen() {
        if (this.splashScreen == null) {
            // Built once and reused by every later showSplashAndNext.
            final ChannelScreen menu = this.controller.createMenu(Strings.exitCommand, null);
            
            this.splashScreen = this.controller.newScrollScreen(
                this.display, CachedImage.load("Splash.png", 0), menu);
            this.splashScreen.showBusyBar();
        }
        
        return this.splashScreen;
    }
    
    /**
     * Handles events from the start-up screens and passes the rest on
     * to the controller.
     * 
     * @param widget the source widget
     * @param o the event data
     */
    public final void onResult(final Widget widget, final Object o) {
        final TimedViewGroup manager = widget.getManager();
        
        // Commands are compared by reference, so o must be the same String instance as the
        // constant.
        if (manager == this.dataWarningScreen && o == Strings.continueCommand) {
            // the data warning is being dismissed
            
            if (this.dataCheckbox != null && dataCheckbox.checked) {
                this.midletApp.setBoolean("suppress_data_warning", true);
            }
            
            // The loader starts only after the data warning is dismissed.
            this.dataWarningScreen = null;
            this.dataCheckbox = null;
            this.showSplashAndNext();
            this.startLoader();
            return;
        }
        
        if (o == Strings.upgradeCommand) {
            // config is set only by handleResult. Its title is opened as the upgrade URL.
            this.controller.openUrl(this.config.title);
            return;
        }
        
        if (manager == this.trialScreen && o == Strings.continueCommand) {
            // the trial dialog is being dismissed
            
            this.showSplashAndNext();
            
            // Agreement is now wanted. showAgreement still waits for loaded and ready.
            this.agreementPending = true;
            
            if (this.skipAgreement) {
                this.finishRequested = true;
                this.finishIfReady();
                return;
            }
            
            this.showAgreement();
            return;
        }
        
        if (o == Strings.acceptCommand) {
            // the agreement is being accepted
            this.dispatcher.sendVisibilityRequest(true, (VisibilityCallback)null);
            // The checkbox exists only when a notice was shown. The registration request reports
            // its state either way.
            if (this.agreementCheckbox != null) {
                if (this.agreementCheckbox.checked) {
                    this.controller.sendSms(this.notice.value, this.notice.name);
                }
                
                this.dispatcher.sendSmsRegistrationRequest(this.agreementCheckbox.checked, null);
            }
            
            // clean up agreement vars
            this.agreementScreen = null;
            
            // and move on
            this.showSplashAndNext();
            this.saveIdentityAndFinish();
            return;
        }
        
        if (o == Strings.termsCommand || o == Strings.privacyCommand) {
            // the agreement's Menu: the option's text is the server's resource of that name
            this.optionTitle = (String) o;
            this.dispatcher.sendFindResourceRequest(o == Strings.termsCommand ? "terms" : "privacy", false, this.controller);
            return;
        }
        
        // Compared with equals, unlike the commands above, so o must not be null here.
        if (o.equals(Strings.returnCommand)) {
            this.display.showScreen(this.agreementScreen);
            return;
        }
        this.controller.onResult(widget, o);
    }
    
    /**
     * Shows the text of the agreement's Menu option on a page whose key, Return,
     * goes back to the agreement.
     */
    void showOptionText(final String text) {
        // The page's only key is Return, handled in onResult.
        final ChannelScreen menu = this.controller.createMenu(null, Strings.returnCommand);
        menu.setResultHandler(this);
        final TimedViewGroup page = this.controller.newLabeledScreen(this.display, this.optionTitle,
            this.controller.getGradientImage(), menu);
        final LayoutPanel group = LayoutPanel.create(AppConfig.smallMargin);
        page.getContent().addChild(group);
        final TextLabel textLabel = new TextLabel(1);
        textLabel.setFont(this.font);
        textLabel.setText(text);
        group.addChild(textLabel);
        this.display.showScreen(page);
    }
    
    /**
     * Callback
     */
    public final void onError(final GuideManager guide, final int status, final Exception error, final Object data) {
        this.controller.showAlertAndReturn(
            Strings.loadErrorMessage, (String)null, (KeyHandler)null);
    }
    
    /**
     * Callback
     */
    public final void onSuccess(final GuideManager guide, final int status, final int rowCount, final Object data) {
        // Only the current mobile task counts. Its listener is removed so it reports once.
        if (guide == this.mobileTask) {
            guide.removeListener((PlaybackListener)this);
            this.controller.setSession(guide);
            this.mobileReady = true;
            this.finishIfReady();
        }
    }
    
    /**
     * Marks the customer configuration as finished.
     */
    public final void invoke() {
        // Config arrived without content: config and forceUpdate keep their previous values.
        this.configReceived = true;
        this.applyConfig();
    }
    
    /**
     * Callback
     */
    public final void handleResult(final MediaFlags content) {
        this.configReceived = true;
        this.config = content;
        // The enabled flag means the upgrade is forced.
        this.forceUpdate = this.config.enabled;
        this.applyConfig();
    }
    
    /**
     * Shows the upgrade message when an upgrade is forced, else goes on
     * with the trial check.
     */
    private void applyConfig() {
        if (this.forceUpdate) {
            final MediaFlags config = this.config;
            String message;
            if (config.subtitle != null && config.subtitle.length() > 0) {
                message = this.config.subtitle;
            }
            else {
                message = TextUtil.format(Strings.upgradeMessage, new String[] { AppConfig.appDisplayName });
            }
            // A forced upgrade stops here. Neither the trial check nor the agreement follows.
            this.controller.showAlertAndReturn(message, Strings.upgradeCommand, this);
            return;
        }
        
        // With the agreement skipped, the trial check is not run from here.
        if (!this.skipAgreement) {
            this.checkTrialAndProceed();
        }
    }
    
    /**
     * Shows the trial screen when trial mode is required, else the agreement.
     */
    public void checkTrialAndProceed() {
        // Needs the config, no forced upgrade, and trial allowed. Without a trial requirement it
        // goes straight to the agreement.
        if (this.configReceived && !this.forceUpdate && this.trialAllowed) {
            if (!this.trialRequired) {
                this.agreementPending = true;
                this.showAgreement();
                return;
            }
            
            if (!AppConfig.appTrialMode) {
                // Trial mode is stored once, in AppConfig and the MIDlet settings.
                AppConfig.appTrialMode = true;
                this.midletApp.setBoolean("app_trialMode", true);
            }
            
            // An expired trial starts no loading. The null check keeps the mobile load from
            // starting twice.
            if (!this.trial.expired && this.mobileTask == null) {
                // The registry equals the dispatcher only after onBegin, so loading can start
                // directly.
                if (this.serviceRegistry == dispatcher) {
                    this.startMobileLoad();
                    this.requestPackageDetails();
                }
                else {
                    RecordStoreCache.getInstance().dispatchLifecycle(this);
                }
            }
            
            final TrialApplicationConfigResponse trial = this.trial;
            this.controller.setPendingUrl(trial.purchaseUrl);
            
            // an expired trial goes no further: its key opens the purchase url
            final ChannelScreen menu = this.controller.createMenu(Strings.exitCommand,
                trial.expired ? Strings.buyCommand : Strings.continueCommand);
            menu.setResultHandler(this);
            
            this.trialScreen = this.controller.newScreen(this.display, CachedImage.load("header_blank.png", 0), this.controller.getGradientImage(), menu);
            this.trialScreen.setTitle("Trial Service");
            final LayoutPanel content = this.trialScreen.getContent();
            
            final LayoutPanel layoutPanel = LayoutPanel.create(AppConfig.smallMargin);
            content.addChild(layoutPanel);
            
            final ScrollingText textBox = new ScrollingText(trial.userMessage, null);
            textBox.setAlignment(9);
            textBox.setLayoutAlign(9);
            layoutPanel.addChild(textBox);
            this.display.showScreen(this.trialScreen);
        }
    }
    
    /**
     * Shows the agreement screen once everything it needs is loaded, or
     * finishes when no agreement is needed.
     */
    public void showAgreement() {
        // All three flags are needed. Any missing one makes this a no-op until it is called again.
        if (this.agreementPending && this.loaded && this.ready) {
            // Without a requirement or prior acceptance, no screen is shown and start-up moves on
            // to finish.
            if (this.agreementRequired || this.accepted) {
                final FlagText agreementInfo = this.agreementInfo;
                final NamedValue notice = this.notice;
                
                this.agreementInfo = agreementInfo;
                this.notice = notice;
                
                final InputManager display = this.display;
                
                // Built once. It is reused until acceptance clears it.
                if (this.agreementScreen == null) {   
                    final ChannelScreen menu = this.controller.buildMenu(Strings.menuCommand, new String[] { Strings.termsCommand, Strings.privacyCommand, Strings.exitCommand }, Strings.acceptCommand, null, false);
                    this.agreementScreen = this.controller.newLabeledScreen(this.display, Strings.agreementHeader, 
                        this.controller.getGradientImage(), menu);
                    this.agreementScreen.setTitle("Agreement");
                    menu.setResultHandler(this);
                    final LayoutPanel content = this.agreementScreen.getContent();
                    content.setLayoutActive(true);
                    this.agreementGroup = LayoutPanel.create(AppConfig.smallMargin);
                    
                    content.addChild(this.agreementGroup);
                    final TextLabel textLabel = new TextLabel(1);
                    textLabel.setFont(this.font);
                    textLabel.setLayoutAlign(0);
                    
                    this.agreementGroup.addChild(textLabel);
                    
                    final StringBuffer sb = new StringBuffer();
                    // The text is the agreement, then a blank line, then the notice label.
                    if (this.agreementInfo != null && this.agreementInfo.enabled && this.agreementInfo.text != null) {
                        sb.append(this.agreementInfo.text);
                    }
                    
                    // The opt-in checkbox appears only for a read-only, enabled notice with a
                    // label. It starts unchecked.
                    if (this.notice != null && this.notice.readOnly && this.notice.enabled && this.notice.label != null) {
                        if (sb.length() > 0) {
                            sb.append("\n\n");
                        }
                        sb.append(this.notice.label);
                        final ToggleItem agreementCheckbox = new ToggleItem(
                            Strings.smsOptInLabel, 
                            this.font, 
                            CachedImage.load("checkbox.png", 0), 
                            CachedImage.load("checkmark.png", 0), 
                            CachedImage.load("checkbox_HL.png", 0));
                        agreementCheckbox.setLayoutAlign(0);
                        agreementCheckbox.checked = false;
                        content.addChild(agreementCheckbox); // below the text, above the soft keys
                        this.agreementCheckbox = agreementCheckbox;
                    }
                    textLabel.setText(sb.toString());
                }
                display.showScreen(this.agreementScreen);
                return;
            }
            
            this.saveIdentityAndFinish();
        }
    }
    
    /**
     * Callback
     */
    public final void onResult(final Size dimensions) {
        // Seconds to milliseconds, e.g. 30 gives 30000.
        StreamingPlayer.setBreakTimeouts(dimensions.warning * 1000, dimensions.shutdown * 1000);
    }
    
    /**
     * Callback
     */
    public final void onPackageDetailsFailed() {
        // A failure still counts as an answer, so start-up is not blocked waiting for it.
        this.packageDetailsReady = true;
        this.tryFinishLoad();
    }
    
    /**
     * Callback
     */
    public final void onPackageDetails(final PackageDetailsResponse content) {
        this.packageDetails = content;
        this.packageDetailsReady = true;
        this.tryFinishLoad();
    }
    
    /**
     * Callback
     */
    public final void onFailure(final Exception serviceError) {
        this.subscriptionsReady = true;
        this.tryFinishLoad();
    }
    
    /**
     * Callback
     */
    public final void onSuccess(final ItemList subscriptions) {
        this.subscriptions = subscriptions;
        this.subscriptionsReady = true;
        this.tryFinishLoad();
    }
    
    /**
     * Hands the received data to the mobile service once both requests
     * have answered.
     */
    private void tryFinishLoad() {
        // Waits for both answers. A failed one leaves its value null and is skipped. mobileTask
        // must already exist.
        if (this.packageDetailsReady && this.subscriptionsReady) {
            if (this.packageDetails != null) {
                this.mobileTask.setChannels(this.packageDetails.packages);
            }
            if (this.subscriptions != null) {
                this.mobileTask.setLineup(this.subscriptions);
            }
            this.controller.refreshChannelIfNeeded();
        }
    }
    
    /**
     * Callback
     */
    public final void dispatchException(final WrappedException wrappedException, final Class clazz, final String s, final Object o) {
    }
    
    /**
     * Callback
     */
    public final void dispatchChunk(final DataChunk dataChunk, final Class clazz, final String s, final Object o) {
    }
    
    /**
     * Callback
     */
    public final void onBegin() {
        // Recording the dispatcher as the registry makes later trial checks start loading
        // directly.
        this.serviceRegistry = this.dispatcher;
        this.startMobileLoad();
        this.requestPackageDetails();
    }
    
    /**
     * Callback
     */
    public final void onEnd() {
        this.startMobileLoad();
        this.requestPackageDetails();
    }
    
    /**
     * Kick off the Mobile Service start request.
     */
    void startMobileLoad() {
        this.setSplashText(Strings.mobileLoadingText);
        
        // Each call replaces the previous task, and only the newest one's success is accepted.
        this.mobileTask = new GuideManager(this.serviceRegistry, "mobile");
        this.mobileTask.addListener((PlaybackListener)this);
    }
    
    private void requestPackageDetails() {
        this.dispatcher.sendPackageDetailsRequest((ScreenListener)this, (Object)null);
    }
    
    /**
     * Saves the identity information to the MIDlet settings and finishes
     * if ready.
     */
    private void saveIdentityAndFinish() {
        if (this.customerUid != null) {
            this.midletApp.setStringProperty("app_uid", this.customerUid);
        }
        
        if (this.customerId != null) {
            this.midletApp.setStringProperty("app_customerId", this.customerId);
        }
        
        this.finishRequested = true;
        this.finishIfReady();
    }
    
    /**
     * Finishes start-up once the mobile service is loaded.
     */
    private void finishIfReady() {
        // Requires the mobile service to be loaded, plus either a finish request or a skipped
        // agreement outside trial mode.
        if (((this.skipAgreement && !AppConfig.appTrialMode) || this.finishRequested) && this.mobileReady) {
            try {
                // Writes the identity saved before finishing.
                this.midletApp.flush();
            }
            catch (IOException e) {
                // a failed write does not stop start-up
            }
            
            // Both answers go to tryFinishLoad.
            this.requestPackageDetails();
            final RequestQueue dispatcher = this.dispatcher;
            dispatcher.sendEnumSubscriptionsRequest((SubscriptionsListener) this, (Object)null);
            this.controller.finishStartup();
        }
    }
    
    /**
     * Shows the given text on the animated splash screen.
     */
    public final void setSplashText(final String s) {
        // Only an animated splash screen shows text. Other screens are ignored.
        if (this.splashScreen != null && this.splashScreen instanceof AnimatedSplashScreen) {
            final AnimatedSplashScreen screen = (AnimatedSplashScreen) this.splashScreen;
            // Unchanged text is not laid out again. The tick is recorded either way.
            if (!screen.titleText.text.equals(s)) {
                screen.sizeLayers();
                screen.titleText.setText(s);
            }
            this.lastTextTick = this.splashTicks;
        }
    }
}
