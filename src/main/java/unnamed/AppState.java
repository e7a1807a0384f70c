package unnamed;

/** One Mobitalk request of a batch: exactly one field is set, the one of the request's kind. */
public final class AppState {
    public KeyValue2 keyValue;
    public GuideRequest guideRequest;
    public LineupDetailRequest lineupDetailRequest;
    public LoginRequest loginRequest;
    public ActionSource actionSource;
    public String startSession;
    public ToggleFlag toggleFlag;
    public ToggleState powerRequest;
    public SearchQuery searchQuery;
    public ChoiceItem searchRequest;
    public String licenseConfig;
    public VisibilityRequest visibilityRequest;
    public ListRequest listRequest;
    public String endSession;
    public LogoutRequest logoutRequest;
    public ItemSource itemSource;
    public ResourceSource resourceSource;
    public Marker settingsRequest;
    public CacheItem cacheItem;
    public StringListRequest stringListRequest;
    public TextHolder textHolder;
    public ReportRequest reportRequest;
    public JobRef jobRef;
    public PlaybackConfig playbackConfig;
    public HeartbeatRequest heartbeatRequest;
    public StringHolder stringHolder;
    public PlayError playError;
}
