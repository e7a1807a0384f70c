/*
 * Holds the application's settings as public static fields, each with a built-in default, and lets
 * key/value pairs overwrite them one at a time through setProperty. Each call compares the key
 * against case-sensitive string literals in a single if/else chain. On the first match it stores
 * one of three things in the matching field: the raw string, a number from
 * AppProperties.parseNumber, or a flag from AppProperties.isTruthy. Because the fields are static,
 * a call on any instance changes the values every reader sees, and when several keys or calls
 * write the same field, the last write wins. configKeys separately names a fixed subset of key
 * strings.
 */
package unnamed;

// holds application configuration options set from key/value properties
public final class AppConfig extends AppProperties {

    /**
     * Two keys fill mobiserverHost and rmsMobiserverHost: mobiserver_host and rms_mobiserver_host.
     * setProperty never copies one into the other, so each keeps its own value and either may be
     * null while the other is set.
     */
    public static String mobiserverHost;
    public static String rmsMobiserverHost;
    /**
     * Stays 0 until a mobiserver_port call arrives; that text goes through parseNumber instead of
     * being kept as a string, unlike the host and resource fields beside it.
     */
    public static int mobiserverPort;
    public static String mobiserverResource;

    public static String defaultProxyHost = "wap-proxy.example:80";
    /**
     * proxyHost takes its starting value from defaultProxyHost once, at class initialisation. A
     * later default_proxy_host call replaces only defaultProxyHost, so after startup proxyHost
     * changes only through the proxy_host key.
     */
    public static String proxyHost = defaultProxyHost;
    public static String defaultProxyAuth  = "Basic PROXY_USER:PROXY_PASSWORD";
    /**
     * Same pattern as the host pair: proxyAuth copies defaultProxyAuth only at class
     * initialisation. Setting default_proxy_auth afterwards leaves proxyAuth as it was; only
     * proxy_auth replaces it.
     */
    public static String proxyAuth = defaultProxyAuth;
    
    /**
     * Starts at 3, and only the auth_retry_count key replaces it.
     */
    public static int authRetryCount = 3;
    
    /**
     * Boolean fields without an initializer, like this one, start false; the text given to their
     * key decides their value through isTruthy.
     */
    public static boolean suppressDataWarning;

    public static String appUid;
    public static String appVid;
    /**
     * rmsAppVid and appVid come from separate keys (rms_app_vid and app_vid), and neither branch
     * touches the other field.
     */
    public static String rmsAppVid;
    /**
     * Three keys write appVuid: app_vuid, WCID and CarrierDeviceId. Its value is whichever of the
     * three was set last, and no other field keeps the losing values.
     */
    public static String appVuid;
    public static String rcid;

    public static String appCustomerId;
    public static String appDisplayName;
    public static String appGuideStyle;
    public static String appHelpUrl;
    public static String appHelpUrlFr;
    /**
     * rmsAppReleaseId and appReleaseId follow the same split as the vid pair: rms_app_releaseId
     * and app_releaseId each write only their own field.
     */
    public static String rmsAppReleaseId;
    public static String appReleaseId;
    public static String lastChannelKey;
    public static String mobitvPhone;
    public static String appVersion;
    public static String appIpk;
    public static String zipCode;
    public static boolean appTrialMode;

    /**
     * Numeric fields without an initializer start at 0 until their key is parsed in setProperty.
     */
    public static int animationInterval;

    public static boolean fetchAlbumArtOnChannelChange;

    public static boolean xmStreamingScreen;

    public static int bigMargin;
    public static int smallMargin;

    public static boolean useXmHelpText;

    public static int videoWidth;

    public static boolean useRadioHelpText;

    public static int videoHeight;

    public static boolean appPreload;

    public static int channelInfoHeight;

    public static boolean volumeControlEnabled;

    public static int descriptionHeight;

    public static boolean useProxyAlways = true;

    public static int streamingChannelInfoHeight;

    public static boolean paintArrowsOnGuide = false;
    public static int streamingChannelInfoDy;
    
    public static boolean stopPlaybackOnHideNotify = false;
    public static int merchandiseDescriptionHeight;
    
    public static boolean maintainPlaybackOnHideNotify = false;
    
    /**
     * The 0x00FFFFFF mask keeps only the low 24 bits, so this default is 0 and the busybarLed and
     * menuFg defaults are 0xCCCCCC. Values from busybar_bg, busybar_led or menu_fg are stored
     * straight from parseNumber, and the mask is not applied to them.
     */
    public static int busybarBg = (0 & 0x00FFFFFF);
    
    public static boolean shutdownOnFlipclose = false;
    
    public static int busybarLed = (0xCCCCCC & 0x00FFFFFF);
    
    public static boolean showMetadataInfo = true;
    
    public static int menuFg = (0xCCCCCC & 0x00FFFFFF);
    
    public static boolean enableMessageForLargeArt = true;

    public static String fontMain;
    public static String fontSmall;

    public static int albumArtWidth;

    public static boolean touchScreenDevice = false;
    
    public static int albumArtHeight;
    
    public static boolean setContentPaddingInInteractivityButtons = true;

    public static int albumArtLargeWidth;
    
    public static boolean useMediaStarted = false;

    public static int albumArtLargeHeight;
    
    public static int songInfoMarginTop;

    /**
     * Of these three, only menuRowVideo has a key (layout_menu_row_video). setProperty has no
     * branch for menuRowMusic or menuRowOther, so they keep 2 and 3 here.
     */
    public static int menuRowVideo = 1;
    public static int menuRowMusic = 2;
    public static int menuRowOther = 3;

    /**
     * layout_splash_image_names replaces this with its text unchanged; setProperty does no
     * splitting even though the field holds names. The delay and space height beside it come from
     * layout_splash_image_delay and layout_splash_space_height through parseNumber.
     */
    public static String splashImageNames = "Splash.png";
    public static int splashImageDelay = 500;
    public static int splashSpaceHeight = -1;

    public static int busybarHeight = 4;

    public static int offerMaxHistoryEntries;

    public static String fontSongInfo;

    public static String fontSongInfoLabels;

    public static String fontChannelInfo;

    public static int volumeSideKeyUp = 999;
    public static int volumeSideKeyDown = 999;

    public static int functionKey = 999;

    /**
     * The products are 25000, 10000 and 60000. downshift_startTime and downshift_bufferTime
     * replace the first two, while setProperty has no branch that writes downshiftLimit.
     */
    public static int downshiftStartTime = 25 * 1000;
    public static int downshiftBufferTime = 10 * 1000;
    public static int downshiftLimit = 60 * 1000;

    public static int horizontalScrollThreshold = 50;
    public static int timeToScrollDelay = 100;

    public static int mediaPlayerRetries = 0;

    /**
     * The defaults are 1 queued video segment, 6 audio segments and 6 for stitching. Each value is
     * replaced by a key spelled exactly like the field name.
     */
    public static int mediaSegmentQueueMaxVideo = 1;
    public static int mediaSegmentQueueMaxAudio = 6;
    public static int mediaSegmentMaxStitch = 6;
    /**
     * 300 * 1024 = 307200 and 4 * 1024 = 4096, while the request threshold below is 16 * 1000 =
     * 16000. Each is replaced by a key spelled exactly like its field.
     */
    public static int mediaElementsMemoryBudget = 300 * 1024;
    public static int mediaElementsMaxBufferSize = 4 * 1024;
    public static int mediaElementsBudgetRemainingRequestThreshold = 16 * 1000;
    public static int mediaElementsBudgetWaitInterval = 500;

    public static int appRmsCacheSize;

    public static String smsAFriendResource;

    /**
     * This is a String, not a boolean. The useSocketApi key stores its text as given, without the
     * isTruthy conversion the flag fields get, so readers see exactly the text that was supplied.
     */
    public static String useSocketApi = "true";

    public static int helpListVpadding;

    /**
     * Defaults to 1, and app_initialLineupDepth replaces it through parseNumber.
     */
    public static int initialLineupDepth = 1;

    public static String rtspUrlReportingParametersTemplate = "";

    /**
     * Two keys write menuNumberRows: menuNumberRows and layout_softkeys_number_of_rows. Whichever
     * is applied last decides the value.
     */
    public static int menuNumberRows = 3;

    public static int numberOfRowsInMiniGuide = 3;
    
    public static int flipCloseKeyCode = 999;
    
    public static int virtualKeypadStyle;

    public static String guideColumnHeaderAnchor;

	public static String fontScreenTitle;
	
	public static String fontVirtualKeypad;
	
	public static String iconCellBackground;

    /**
     * Each entry is one key string, and most of them match a branch in setProperty. The entries
     * "Debug" and "mobiDebug_host" have no branch, so passing them to setProperty changes no field
     * here. The ignorePauseAppKey entry is taken from AppProperties rather than written as a
     * literal.
     */
    public static final String[] configKeys = {
        "app_vid",
        "app_vuid",
        "WCID",
        "RCID",
        "app_ipk",
        "mobiserver_host",
        "mobiserver_port",
        "Debug",
        "mobiDebug_host",
        "app_preload",
        "mobitv_phone",
        "CarrierDeviceId",
        "mediaSegmentQueueMaxVideo",
        "mediaSegmentQueueMaxAudio",
        "mediaSegmentMaxStitch",
        "mediaElementsMemoryBudget",
        "mediaElementsMaxBufferSize",
        "mediaElementsBudgetRemainingRequestThreshold",
        "mediaElementsBudgetWaitInterval",
        "appRmsCacheSize",
        "offer_maxHistoryEntries",
        "app_initialLineupDepth",
        "animation_interval",
        "downshift_startTime",
        "downshift_bufferTime",
        "useProxyAlways",
        "default_proxy_host",
        "default_proxy_auth",
        AppProperties.ignorePauseAppKey,
        "showMetadataInfo"
        };

    /**
     * Applies one setting. The key picks the target field, and the value is stored as text,
     * converted with parseNumber for numeric fields, or converted with isTruthy for flags. Fields
     * whose key is never passed keep their defaults, and repeated calls simply overwrite. For
     * example, a call with menuNumberRows then one with layout_softkeys_number_of_rows leaves the
     * second value in menuNumberRows.
     */
    public final void setProperty(final String key, final String value) {
        // A null key skips the entire chain, so no field changes. A non-null key that matches none
        // of the literals is also ignored, and no error is raised.
        if (key != null) {
            // Each literal calls equals on key, so matching is exact and case-sensitive: "wcid"
            // would not reach the WCID branch. The first matching branch ends the chain, and no
            // literal appears twice, so reordering branches does not change which field a key
            // reaches.
            if ("mobiserver_host".equals(key)) {
                mobiserverHost = value;
            } else if ("rms_mobiserver_host".equals(key)) {
                rmsMobiserverHost = value;
            } else if ("mobiserver_port".equals(key)) {
                mobiserverPort = AppProperties.parseNumber(value);
            } else if ("mobiserver_resource".equals(key)) {
                mobiserverResource = value;
            } else if ("default_proxy_host".equals(key)) {
                // Changes only the default; proxyHost, already copied at class initialisation, is
                // untouched.
                defaultProxyHost = value;
            } else if ("proxy_host".equals(key)) {
                proxyHost = value;
            } else if ("default_proxy_auth".equals(key)) {
                // As with the host, this replaces only defaultProxyAuth and leaves proxyAuth
                // unchanged.
                defaultProxyAuth = value;
            } else if ("proxy_auth".equals(key)) {
                proxyAuth = value;
            } else if ("app_uid".equals(key)) {
                appUid = value;
            } else if ("app_customerId".equals(key)) {
                appCustomerId = value;
            } else if ("rms_app_vid".equals(key)) {
                rmsAppVid = value;
            } else if ("app_vid".equals(key)) {
                appVid = value;
            } else if ("app_vuid".equals(key)) {
                appVuid = value;
            } else if ("WCID".equals(key)) {
                // Writes appVuid, the same field as app_vuid and CarrierDeviceId.
                appVuid = value;
            } else if ("RCID".equals(key)) {
                rcid = value;
            } else if ("app_displayname".equals(key)) {
                appDisplayName = value;
            } else if ("app_helpurl".equals(key)) {
                appHelpUrl = value;
            } else if ("app_helpurl_fr".equals(key)) {
                appHelpUrlFr = value;
            } else if ("CarrierDeviceId".equals(key)) {
                // A third writer of appVuid; the last call among the three keys decides the stored
                // value.
                appVuid = value;
            } else if ("app_lastviewed".equals(key)) {
                lastChannelKey = value;
            } else if ("animation_interval".equals(key)) {
                animationInterval = AppProperties.parseNumber(value);
            } else if ("mobitv_phone".equals(key)) {
                mobitvPhone = value;
            } else if ("app_version".equals(key)) {
                appVersion = value;
            } else if ("app_ipk".equals(key)) {
                appIpk = value;
            } else if ("app_preload".equals(key)) {
                // Flag keys like this one pass their text through isTruthy and store its boolean
                // result. What text counts as true is decided inside AppProperties.
                appPreload = AppProperties.isTruthy(value);
            } else if ("app_zipCode".equals(key)) {
                zipCode = value;
            } else if ("layout_bigMargin".equals(key)) {
                bigMargin = AppProperties.parseNumber(value);
            } else if ("layout_smallMargin".equals(key)) {
                smallMargin = AppProperties.parseNumber(value);
            } else if ("layout_videoWidth".equals(key)) {
                videoWidth = AppProperties.parseNumber(value);
            } else if ("layout_videoHeight".equals(key)) {
                videoHeight = AppProperties.parseNumber(value);
            } else if ("layout_channelInfoHeight".equals(key)) {
                channelInfoHeight = AppProperties.parseNumber(value);
            } else if ("layout_descriptionHeight".equals(key)) {
                descriptionHeight = AppProperties.parseNumber(value);
            } else if ("layout_merchandiseDescriptionHeight".equals(key)) {
                merchandiseDescriptionHeight = AppProperties.parseNumber(value);
            } else if ("rms_app_releaseId".equals(key)) {
                rmsAppReleaseId = value;
            } else if ("app_releaseId".equals(key)) {
                appReleaseId = value;
            } else if ("busybar_bg".equals(key)) {
                // The result of parseNumber is stored whole. The 24-bit mask used for this field's
                // default is not applied here, so any bits above 0xFFFFFF that parseNumber returns
                // are kept.
                busybarBg = AppProperties.parseNumber(value);
            } else if ("busybar_led".equals(key)) {
                busybarLed = AppProperties.parseNumber(value);
            } else if ("menu_fg".equals(key)) {
                menuFg = AppProperties.parseNumber(value);
            } else if ("layout_font_main".equals(key)) {
                fontMain = value;
            } else if ("layout_font_small".equals(key)) {
                fontSmall = value;
            } else if ("auth_retry_period".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("auth_retry_count".equals(key)) {
                authRetryCount = AppProperties.parseNumber(value);
            } else if ("suppress_data_warning".equals(key)) {
                suppressDataWarning = AppProperties.isTruthy(value);
            } else if ("horizontalScrollThreshold".equals(key)) {
                horizontalScrollThreshold = AppProperties.parseNumber(value);
            } else if ("timeToScrollDelay".equals(key)) {
                timeToScrollDelay = AppProperties.parseNumber(value);
            } else if ("volume_control_enabled".equals(key)) {
                volumeControlEnabled = AppProperties.isTruthy(value);
            } else if ("volume_sideKeyUp".equals(key)) {
                volumeSideKeyUp = AppProperties.parseNumber(value);
            } else if ("volume_sideKeyDown".equals(key)) {
                volumeSideKeyDown = AppProperties.parseNumber(value);
            } else if ("function_key".equals(key)) {
                functionKey = AppProperties.parseNumber(value);
            } else if ("downshift_startTime".equals(key)) {
                // Replaces the 25000 default; downshift_bufferTime below replaces the 10000 one,
                // and no branch here writes downshiftLimit.
                downshiftStartTime = AppProperties.parseNumber(value);
            } else if ("downshift_bufferTime".equals(key)) {
                downshiftBufferTime = AppProperties.parseNumber(value);
            } else if ("mediaPlayerRetries".equals(key)) {
                mediaPlayerRetries = AppProperties.parseNumber(value);
            } else if ("offer_maxHistoryEntries".equals(key)) {
                offerMaxHistoryEntries = AppProperties.parseNumber(value);
            } else if ("mediaSegmentQueueMaxVideo".equals(key)) {
                mediaSegmentQueueMaxVideo = AppProperties.parseNumber(value);
            } else if ("mediaSegmentQueueMaxAudio".equals(key)) {
                mediaSegmentQueueMaxAudio = AppProperties.parseNumber(value);
            } else if ("mediaSegmentMaxStitch".equals(key)) {
                mediaSegmentMaxStitch = AppProperties.parseNumber(value);
            } else if ("mediaElementsMemoryBudget".equals(key)) {
                mediaElementsMemoryBudget = AppProperties.parseNumber(value);
            } else if ("mediaElementsMaxBufferSize".equals(key)) {
                mediaElementsMaxBufferSize = AppProperties.parseNumber(value);
            } else if ("mediaElementsBudgetRemainingRequestThreshold".equals(key)) {
                mediaElementsBudgetRemainingRequestThreshold = AppProperties.parseNumber(value);
            } else if ("mediaElementsBudgetWaitInterval".equals(key)) {
                mediaElementsBudgetWaitInterval = AppProperties.parseNumber(value);
            } else if ("appRmsCacheSize".equals(key)) {
                appRmsCacheSize = AppProperties.parseNumber(value);
            } else if ("layout_font_song_info".equals(key)) {
                fontSongInfo = value;
            } else if ("layout_font_song_info_labels".equals(key)) {
                fontSongInfoLabels = value;
            } else if ("layout_font_channel_info".equals(key)) {
                fontChannelInfo = value;
            } else if ("layout_font_virtual_keypad".equals(key)) {
            	fontVirtualKeypad = value;
            } else if ("layout_album_art_width".equals(key)) {
                albumArtWidth = AppProperties.parseNumber(value);
            } else if ("layout_album_art_height".equals(key)) {
                albumArtHeight = AppProperties.parseNumber(value);
            } else if ("layout_album_art_large_width".equals(key)) {
                albumArtLargeWidth = AppProperties.parseNumber(value);
            } else if ("layout_album_art_large_height".equals(key)) {
                albumArtLargeHeight = AppProperties.parseNumber(value);
            } else if ("app_guide_style".equals(key)) {
                appGuideStyle = value;
            } else if ("app_trialMode".equals(key)) {
                appTrialMode = AppProperties.isTruthy(value);
            } else if ("app_smsAFriendResource".equals(key)) {
                smsAFriendResource = value;
            } else if ("layout_iconCellBackground".equals(key)) {
            	iconCellBackground = value;
            } else if ("useSocketApi".equals(key)) {
                // Stored as raw text, so the field holds whatever string was given instead of a
                // converted flag.
                useSocketApi = value;
            } else if ("useProxyAlways".equals(key)) {
                useProxyAlways = AppProperties.isTruthy(value);
            } else if ("layout_xmStreamingScreen".equals(key)) {
                xmStreamingScreen = AppProperties.isTruthy(value);
            } else if ("layout_useXMHelpText".equals(key)) {
                useXmHelpText = AppProperties.isTruthy(value);
            } else if ("layout_useRadioHelpText".equals(key)) {
                useRadioHelpText = AppProperties.isTruthy(value);
            } else if ("is_touch_screen_device".equals(key)) {
                touchScreenDevice = AppProperties.isTruthy(value);
            } else if ("virtual_keypad_style".equals(key)) {
                virtualKeypadStyle = AppProperties.parseNumber(value);
            } else if ("stopPlaybackOnHideNotify".equals(key)) {
                stopPlaybackOnHideNotify = AppProperties.isTruthy(value);
            } else if ("maintainPlaybackOnHideNotify".equals(key)) {
                maintainPlaybackOnHideNotify = AppProperties.isTruthy(value);
            } else if ("paintArrowsOnGuide".equals(key)) {
                paintArrowsOnGuide = AppProperties.isTruthy(value);
            } else if ("layout_busybar_height".equals(key)) {
                busybarHeight = AppProperties.parseNumber(value);
            } else if ("layout_song_info_margin_top".equals(key)) {
                songInfoMarginTop = AppProperties.parseNumber(value);
            } else if ("layout_menu_row_video".equals(key)) {
                // This is the only menu-row key; the music and other rows have no branch.
                menuRowVideo = AppProperties.parseNumber(value);
            } else if ("layout_help_list_vpadding".equals(key)) {
                helpListVpadding = AppProperties.parseNumber(value);
            } else if ("layout_streaming_channel_info_height".equals(key)) {
                streamingChannelInfoHeight = AppProperties.parseNumber(value);
            } else if ("layout_streaming_channel_info_dy".equals(key)) {
                streamingChannelInfoDy = AppProperties.parseNumber(value);
            } else if ("app_initialLineupDepth".equals(key)) {
                // Replaces the default of 1 with the parsed value.
                initialLineupDepth = AppProperties.parseNumber(value);
            } else if ("app_rtspUrlReportingParametersTemplate".equals(key)) {
                rtspUrlReportingParametersTemplate = value;
            } else if ("layout_guide_column_header_anchor".equals(key)) {
                guideColumnHeaderAnchor = value;
            } else if ("app_fetch_album_art_on_channel_change".equals(key)) {
                fetchAlbumArtOnChannelChange = AppProperties.isTruthy(value);
            } else if ("layout_button_label_pad_left".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("layout_button_label_pad_right".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("layout_button_left_label_pad_left".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("layout_button_left_label_pad_right".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("layout_button_right_label_pad_left".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("layout_button_right_label_pad_right".equals(key)) {
                AppProperties.parseNumber(value);
            } else if ("layout_splash_image_names".equals(key)) {
                splashImageNames = value;
            } else if ("layout_splash_image_delay".equals(key)) {
                splashImageDelay = AppProperties.parseNumber(value);
            } else if ("menuNumberRows".equals(key)) {
                menuNumberRows = AppProperties.parseNumber(value);
            } else if ("layout_font_screen_title".equals(key)) {
                fontScreenTitle = value;
            } else if ("layout_softkeys_number_of_rows".equals(key)) {
                // Second writer of menuNumberRows, after the menuNumberRows key above; whichever
                // call comes later wins.
                menuNumberRows = AppProperties.parseNumber(value);
            } else if ("numberOfRowsInMiniGuide".equals(key)) {
            	numberOfRowsInMiniGuide = AppProperties.parseNumber(value);
            } else if ("layout_splash_space_height".equals(key)) {
            	// Replaces the -1 default with the parsed value.
            	splashSpaceHeight = AppProperties.parseNumber(value);
            } else if ("showMetadataInfo".equals(key)) {
            	showMetadataInfo = AppProperties.isTruthy(value);
            } else if ("enableMessageForLargeArt".equals(key)) {
            	enableMessageForLargeArt = AppProperties.isTruthy(value);
            } else if ("shutdownOnFlipclose".equals(key)) {
            	shutdownOnFlipclose = AppProperties.isTruthy(value);
            } else if ("flipCloseKeyCode".equals(key)) {
            	// Replaces the 999 default through parseNumber.
            	flipCloseKeyCode = AppProperties.parseNumber(value);
            } else if ("centerTextInButtons".equals(key)) {
            	AppProperties.isTruthy(value); // parsed but not stored
            } else if ("setContentPaddingInInteractivityButtons".equals(key)) {
            	setContentPaddingInInteractivityButtons = AppProperties.isTruthy(value);
            } else if ("useMediaStarted".equals(key)) {
            	useMediaStarted = AppProperties.isTruthy(value);
            }
        }
    }
}
