/*
 * Collects typed protocol requests into two first-in first-out queues and sends them in batches of
 * up to ten, all on one connection channel per batch. Each send method wraps its parameters in an
 * AppState and a QueuedRequest. processRequest or the login and sync helpers queue the request,
 * and tryDispatch posts this object's run to UiScheduler with at most one counted post pending.
 * run drains the high-priority queue first and then the normal one, builds a MobitalkTransaction
 * and submits it to TaskQueue. currentBatch blocks further batches until clearCurrentBatch resets
 * it, and nothing is posted until start sets running.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class RequestQueue implements ItemMarker, Runnable {
    /**
     * Names sit at 0-based positions matching the type codes used below, e.g. 7 is startSession,
     * 19 authorization and 27 graphicsStream.
     */
    private static final String[] requestTypeNames = new String[]{
            "headEnd",
            "icon",
            "lineup",
            "lineupDetail",
            "listSubs",
            "newAccount",
            "updateSubs",
            "startSession",
            "smsServiceConfig",
            "smsRegistration",
            "locationServiceConfig",
            "upgradeService",
            "findResource",
            "locationCheck",
            "licenseConfig",
            "licenseAcceptance",
            "breakTimerConfig",
            "endSession",
            "networkBitrate",
            "authorization",
            "proxyConfig",
            "trialApplicationConfigRequest",
            "interactionSchedule",
            "webPurchaseModel",
            "enumSubscriptions",
            "mediaSegment",
            "interaction",
            "graphicsStream",
            "roamingStatusRequest",
            "packageDetailsRequest",
            "radioMetadata"
    };

    /**
     * Both queues are Stacks used first-in first-out: items are pushed on the end and taken from
     * index 0. High-priority requests fill each batch before normal ones.
     */
    private Stack highPriorityQueue = new Stack();
    private Stack normalQueue = new Stack();
    /**
     * Until start sets this, tryDispatch posts nothing and requests only accumulate.
     */
    private boolean running = false;
    /**
     * Zero means no activity has been recorded through setLastActivityTime, and then run sends no
     * idle batch.
     */
    private long lastActivityTime;
    /**
     * Counts runs posted by tryDispatch that have not started yet. While it is above zero
     * tryDispatch does not post again, so a burst of enqueues yields one pending run.
     */
    private int activeCount;
    /**
     * Non-null while a batch is in flight; run returns early until clearCurrentBatch sets it back
     * to null, so only one batch is out at a time.
     */
    private MobitalkTransaction currentBatch;
    private ConnectionFactory primaryChannel;
    private ConnectionFactory secondaryChannel;
    /**
     * Defaults to true, so enqueueTask and the sync helpers use the secondary channel whenever one
     * exists.
     */
    private boolean useSecondary = true;
    /**
     * Each element is an Object[2] holding a controller and its data from submitCallback; run
     * drains them all into the next batch sent on the primary channel.
     */
    private Vector pendingCallbacks;
    private WeakByteCache memoryBudget;
    private String userId;
    private String sessionData;
    private String authToken;
    /**
     * xmlPartSize plus 1000 is the amount reserved from memoryBudget; reservedBytes stays above
     * zero until resetReservedBytes, which blocks a second reservation.
     */
    private int xmlPartSize = 0;
    private int reservedBytes = 0;
    private boolean clientLogEnabled;

    public RequestQueue(ConnectionFactory channel) {
        this(channel, null);
    }

    /**
     * Only the primary channel is given the XML and multipart/related content types.
     */
    public RequestQueue(ConnectionFactory primary, ConnectionFactory secondary) {
        this.primaryChannel = primary;
        this.secondaryChannel = secondary;
        this.pendingCallbacks = new Vector();
        primary.setContentTypes(new String[]{"application/xml", "multipart/related"});
    }

    /**
     * Builds a queue with no channels, so requests created on it carry a null channel.
     */
    RequestQueue() {
        this.primaryChannel = null;
        this.secondaryChannel = null;
        this.pendingCallbacks = new Vector();
    }

    /**
     * Posts a run at once if requests arrived while the queue was stopped.
     */
    public final void start() {
        this.running = true;
        if (!this.normalQueue.empty() || !this.highPriorityQueue.empty()) {
            this.tryDispatch();
        }
    }

    /**
     * Requests already queued stay in both queues, and a later start posts a run for them.
     */
    public final void stop() {
        this.running = false;
        this.primaryChannel.shutdown();
        if (this.secondaryChannel != null) {
            this.secondaryChannel.shutdown();
        }
    }

    /**
     * Returns the secondary channel when one was supplied, otherwise the primary; callers use
     * useSecondary or useProxy to decide whether to ask for it.
     */
    private ConnectionFactory getActiveChannel() {
        ConnectionFactory channel;
        if ((channel = this.secondaryChannel) == null) {
            return this.primaryChannel;
        }
        return channel;
    }

    public final void setUseSecondary(boolean useSecondary) {
        this.useSecondary = useSecondary;
    }

    public final void setMemoryBudget(WeakByteCache memoryBudget) {
        this.memoryBudget = memoryBudget;
        this.reserveResponseBytes();
    }

    /**
     * Reserves once per cycle: with xmlPartSize 4000 it reserves 5000 bytes, and further calls do
     * nothing until resetReservedBytes sets the count back to 0. Without a memory budget nothing
     * is reserved.
     */
    private synchronized void reserveResponseBytes() {
        if (this.memoryBudget != null && this.reservedBytes <= 0) {
            this.reservedBytes = this.xmlPartSize + 1000;
            this.memoryBudget.reserve(this.reservedBytes);
        }
    }

    public final synchronized String getToken() {
        return this.authToken;
    }

    public final synchronized String getUserId() {
        return this.userId;
    }

    public final synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public final void enableClientLog() {
        this.clientLogEnabled = true;
    }

    /**
     * Type 27 goes to the high-priority queue through processRequest, which refuses the request
     * and returns false when a queued request has an equal playback configuration.
     */
    public final boolean sendGraphicsStreamRequest(int mediaId, int width, int height, boolean enabled, int bitrate, int top, StreamingPlayer callback, Object callbackData) {
        PlaybackConfig config = new PlaybackConfig(mediaId, this.userId, width, height, enabled, bitrate, top);
        AppState request;
        (request = new AppState()).playbackConfig = config;
        return this.enqueueTask(27, request, callback, callbackData);
    }

    /**
     * Type 30 also goes to the high-priority queue, but it sets playError rather than
     * playbackConfig, so the duplicate check cannot match it.
     */
    public final boolean sendRadioMetadataRequest(String name, int id, int width, int height, StreamingPlayer callback, Object callbackData) {
        Point size = new Point(width, height);
        PlayError playError = new PlayError(name, id, true, size);
        AppState request;
        (request = new AppState()).playError = playError;
        return this.enqueueTask(30, request, callback, callbackData);
    }

    public final boolean sendLineupRequestWithDefaults(String name, int id, int width, RequestListener listener, Object callbackData) {
        return this.sendLineupRequest(name, id, width, 0, listener, callbackData);
    }

    public final boolean sendLineupRequest(String name, int id, int width, int height, RequestListener listener, Object callbackData) {
        GuideRequest guideRequest;
        (guideRequest = new GuideRequest()).userId = this.userId;
        guideRequest.guideType = name;
        guideRequest.folderId = id;
        guideRequest.depth = width;
        // The height parameter is stored as ifModifiedSince; sendLineupRequestWithDefaults passes
        // 0 for it.
        guideRequest.ifModifiedSince = height;
        guideRequest.doNotApplySubscriptions = true;
        AppState request;
        (request = new AppState()).guideRequest = guideRequest;
        // Lineup requests of type 2 always go to the high-priority queue.
        return this.enqueueTask(2, request, listener, callbackData);
    }

    public final boolean sendLineupDetailRequest(String name, String value, int timeStart, int timeEnd, boolean includeNames, boolean includeDescriptions, boolean includeContentUrls, boolean includeProgramData, boolean includeOnDemandFlags, boolean includeAudioOnlyFlags, ConfigCallback configCallback, Object callbackData) {
        LineupDetailRequest lineupRequest;
        (lineupRequest = new LineupDetailRequest()).userId = this.userId;
        ((GuideRequest) lineupRequest).guideType = name;
        lineupRequest.idList = value;
        lineupRequest.timeStart = timeStart;
        lineupRequest.timeEnd = timeEnd;
        lineupRequest.includeNames = includeNames;
        lineupRequest.includeDescriptions = includeDescriptions;
        lineupRequest.includeContentUrls = includeContentUrls;
        lineupRequest.includeProgramData = includeProgramData;
        lineupRequest.includeAudioOnlyFlags = includeAudioOnlyFlags;
        lineupRequest.includeOnDemandFlags = includeOnDemandFlags;
        AppState request;
        (request = new AppState()).lineupDetailRequest = lineupRequest;
        // Type 3 goes to the high-priority queue, and maxRetries gives it 2, only when
        // includeContentUrls is true; otherwise it is a normal request with 0 retries.
        return this.enqueueTask(3, request, configCallback, callbackData);
    }

    public final boolean sendLineupDetailRequestWithTimeout(String name, int[] ids, int timeStart, int timeEnd, boolean includeNames, boolean includeDescriptions, boolean includeContentUrls, boolean includeProgramData, long timeout, ConfigCallback configCallback, Object callbackData) {
        LineupDetailRequest lineupRequest;
        (lineupRequest = new LineupDetailRequest()).userId = this.userId;
        ((GuideRequest) lineupRequest).guideType = name;
        // Joins the ids with commas, e.g. {5, 9, 12} becomes "5,9,12"; an empty array gives an
        // empty string.
        StringBuffer buffer = new StringBuffer();
        int i;
        if (ids.length > 0) {
            buffer.append(ids[0]);
            for (i = 1; i != ids.length; ++i) {
                buffer.append(',');
                buffer.append(ids[i]);
            }
        }
        lineupRequest.idList = buffer.toString();
        lineupRequest.timeStart = timeStart;
        lineupRequest.timeEnd = timeEnd;
        lineupRequest.includeNames = includeNames;
        lineupRequest.includeDescriptions = includeDescriptions;
        lineupRequest.includeContentUrls = includeContentUrls;
        lineupRequest.includeProgramData = includeProgramData;
        AppState request;
        (request = new AppState()).lineupDetailRequest = lineupRequest;
        // The timeout travels on the QueuedRequest, and collectRequests may fail the request with
        // RequestExpiredException when its batch is crowded.
        return this.enqueueTimedTask(3, request, timeout, configCallback, callbackData);
    }

    public final boolean sendIconRequest(int[] ids, long timeout, LoadListener listener, Object callbackData) {
        IconRequest keyValue = new IconRequest();
        keyValue.userId = this.userId;
        // The same comma join as the timed lineup detail request, applied to icon ids.
        StringBuffer buffer = new StringBuffer();
        int i;
        if (ids.length > 0) {
            buffer.append(ids[0]);
            for (i = 1; i != ids.length; ++i) {
                buffer.append(',');
                buffer.append(ids[i]);
            }
        }
        keyValue.iconIdList = buffer.toString();
        AppState request;
        (request = new AppState()).keyValue = keyValue;
        return this.enqueueTimedTask(1, request, timeout, listener, callbackData);
    }

    public final boolean sendListSubscriptionsRequest(AppController appController, Object data) {
        LoginRequest loginRequest;
        (loginRequest = new LoginRequest()).userId = this.userId;
        AppState request;
        (request = new AppState()).loginRequest = loginRequest;
        return this.enqueueTask(4, request, appController, null);
    }

    public final boolean sendSmsRegistrationRequest(boolean enabled, PowerCallback callback) {
        ToggleState powerRequest;
        (powerRequest = new ToggleState()).optIn = enabled;
        AppState request;
        (request = new AppState()).powerRequest = powerRequest;
        return this.enqueueTask(9, request, null, null);
    }

    public final boolean sendFindResourceRequest(String query, boolean flag, AppController appController) {
        ChoiceItem searchRequest;
        (searchRequest = new ChoiceItem()).name = query;
        searchRequest.urlRequired = false;
        AppState request;
        (request = new AppState()).searchRequest = searchRequest;
        return this.enqueueTask(12, request, appController, null);
    }

    public final boolean sendVisibilityRequest(boolean unused, VisibilityCallback callback) {
        VisibilityRequest visibilityRequest;
        (visibilityRequest = new VisibilityRequest()).visible = true;
        AppState request;
        (request = new AppState()).visibilityRequest = visibilityRequest;
        return this.enqueueTask(15, request, null, null);
    }

    public final boolean sendPackageDetailsRequest(ScreenListener callback, Object data) {
        StringHolder holder;
        (holder = new StringHolder()).value = this.userId;
        AppState request;
        (request = new AppState()).stringHolder = holder;
        return this.enqueueTask(29, request, callback, null);
    }

    public final boolean sendEnumSubscriptionsRequest(SubscriptionsListener callback, Object data) {
        TextHolder textHolder;
        (textHolder = new TextHolder()).text = this.userId;
        AppState request;
        (request = new AppState()).textHolder = textHolder;
        return this.enqueueTask(24, request, callback, null);
    }

    public final boolean sendStringListRequest(String[] names, AppController appController, Object data) {
        StringListRequest listRequest;
        (listRequest = new StringListRequest()).userId = this.userId;
        listRequest.names = names;
        AppState request;
        (request = new AppState()).stringListRequest = listRequest;
        return this.enqueueTask(23, request, appController, null);
    }

    public final boolean sendInteractionRequest(RecordData record, AppController appController, Object data) {
        JobRef jobRef;
        (jobRef = new JobRef()).record = record;
        jobRef.record.userId = this.userId;
        AppState request;
        (request = new AppState()).jobRef = jobRef;
        return this.enqueueTask(26, request, appController, null);
    }

    public final boolean sendEndSessionRequest(AppController appController, Object data) {
        AppState request;
        (request = new AppState()).endSession = "";
        return this.enqueueTask(17, request, appController, null);
    }

    public final boolean sendNetworkBitrateRequest(AppController appController) {
        AppState request;
        (request = new AppState()).logoutRequest = new LogoutRequest();
        return this.enqueueSimpleTask(18, request, appController);
    }

    public final boolean sendRoamingStatusRequest(AppController appController) {
        AppState request;
        (request = new AppState()).heartbeatRequest = new HeartbeatRequest();
        return this.enqueueSimpleTask(28, request, appController);
    }

    /**
     * Builds up to four requests in a fixed order: startSession (7), authorization (19), account
     * (5) and proxy (20). All share callState and a channel chosen by useProxy, and only
     * startSession carries this queue as extra data. They skip the duplicate check and go onto the
     * high-priority queue behind any requests already waiting there.
     */
    public final boolean enqueueLoginRequests(boolean startSession, ItemSource authorization, ActionSource account, ResourceSource proxy, AsyncCallState callState, boolean useProxy) {
        Vector vector = new Vector();
        ConnectionFactory channel = useProxy ? this.getActiveChannel() : this.primaryChannel;
        AppState request;
        if (startSession) {
            (request = new AppState()).startSession = "";
            vector.addElement(new QueuedRequest(this, 7, request, -1L, callState, this, channel));
        }
        if (authorization != null) {
            (request = new AppState()).itemSource = authorization;
            vector.addElement(new QueuedRequest(this, 19, request, -1L, callState, null, channel));
        }
        if (account != null) {
            (request = new AppState()).actionSource = account;
            vector.addElement(new QueuedRequest(this, 5, request, -1L, callState, null, channel));
        }
        if (proxy != null) {
            (request = new AppState()).resourceSource = proxy;
            vector.addElement(new QueuedRequest(this, 20, request, -1L, callState, null, channel));
        }

        // Pushing the whole group under one lock keeps it contiguous in the queue, since run and
        // processRequest cannot interleave with it.
        synchronized (this) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                this.highPriorityQueue.push(vector.elementAt(i));
            }
            return this.tryDispatch();
        }
    }

    /**
     * Queues five high-priority requests in this order on one channel chosen by useSecondary:
     * search query (11), settings (21), license config (14), the SMS support flag taken from flag
     * (8) and list (16).
     */
    public final boolean enqueueProfileSync(String name, boolean flag, SplashController callState) {
        Vector vector = new Vector();
        ConnectionFactory channel = this.useSecondary ? this.getActiveChannel() : this.primaryChannel;
        AppState searchRequest;
        (searchRequest = new AppState()).searchQuery = new SearchQuery();
        searchRequest.searchQuery.query = name;
        vector.addElement(new QueuedRequest(this, 11, searchRequest, -1L, callState, null, channel));
        AppState settingsRequest;
        (settingsRequest = new AppState()).settingsRequest = new Marker();
        vector.addElement(new QueuedRequest(this, 21, settingsRequest, -1L, callState, null, channel));
        AppState labelRequest;
        (labelRequest = new AppState()).licenseConfig = "";
        vector.addElement(new QueuedRequest(this, 14, labelRequest, -1L, callState, null, channel));
        AppState toggleRequest;
        (toggleRequest = new AppState()).toggleFlag = new ToggleFlag();
        toggleRequest.toggleFlag.clientSupported = flag;
        vector.addElement(new QueuedRequest(this, 8, toggleRequest, -1L, callState, null, channel));
        AppState listRequest;
        (listRequest = new AppState()).listRequest = new ListRequest();
        vector.addElement(new QueuedRequest(this, 16, listRequest, -1L, callState, null, channel));

        synchronized (this) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                this.highPriorityQueue.push(vector.elementAt(i));
            }
            return this.tryDispatch();
        }
    }

    /**
     * Queues the search, list and settings requests that enqueueProfileSync also sends, in the
     * order 11, 16, 21, without the license and SMS ones.
     */
    public final boolean enqueueMetadataSync(String name, SplashController callState) {
        Vector vector = new Vector();
        ConnectionFactory channel = this.useSecondary ? this.getActiveChannel() : this.primaryChannel;
        AppState searchRequest;
        (searchRequest = new AppState()).searchQuery = new SearchQuery();
        searchRequest.searchQuery.query = name;
        vector.addElement(new QueuedRequest(this, 11, searchRequest, -1L, callState, null, channel));
        AppState listRequest;
        (listRequest = new AppState()).listRequest = new ListRequest();
        vector.addElement(new QueuedRequest(this, 16, listRequest, -1L, callState, null, channel));
        AppState settingsRequest;
        (settingsRequest = new AppState()).settingsRequest = new Marker();
        vector.addElement(new QueuedRequest(this, 21, settingsRequest, -1L, callState, null, channel));

        synchronized (this) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                this.highPriorityQueue.push(vector.elementAt(i));
            }
            return this.tryDispatch();
        }
    }

    public final boolean sendInteractionScheduleRequest(String name, long startMillis, long endMillis, ResponseDispatcher dispatcher, Object data) {
        AppState request = new AppState();
        CacheItem cacheItem;
        (cacheItem = new CacheItem()).userId = this.userId;
        cacheItem.channelIds = name;
        // Truncates milliseconds to whole seconds, e.g. 90500 becomes 90; the duration is always
        // 300.
        cacheItem.startTime = (int) (startMillis / 1000L);
        cacheItem.duration = 300;
        request.cacheItem = cacheItem;
        return this.enqueueTask(22, request, dispatcher, data);
    }

    public final boolean sendMediaSegmentRequest(String streamUri, String refSegmentId, int segmentOffset, int unused1, int unused2, int maxBytes, int measuredBitRate, int declaredBitRate, int videoWidth, int videoHeight, int artWidth, int artHeight, String[] codecs, ReportCallback listener, String contentId) {
        AppState request = new AppState();
        ReportRequest reportRequest;
        (reportRequest = new ReportRequest()).declaredBitRate = declaredBitRate;
        reportRequest.measuredBitRate = measuredBitRate;
        reportRequest.maxBytes = maxBytes;
        reportRequest.maxSegments = 1;
        reportRequest.refSegmentId = refSegmentId;
        reportRequest.segmentOffset = segmentOffset;
        reportRequest.streamUri = streamUri;
        reportRequest.videoWidth = videoWidth;
        reportRequest.videoHeight = videoHeight;
        reportRequest.artWidth = artWidth;
        reportRequest.artHeight = artHeight;
        reportRequest.maxFrameRate = 30;

        String tag = " ";
        StringBuffer buffer = new StringBuffer();

        // Joins the non-null codec names with single spaces, e.g. {"x", null, "y"} gives "x y"; if
        // none remain the field is null rather than empty.
        for (int k = 0; k < codecs.length; ++k) {
            if (codecs[k] != null) {
                if (buffer.length() > 0) {
                    buffer.append(tag);
                }
                buffer.append(codecs[k]);
            }
        }

        reportRequest.supportedCodecs = buffer.length() > 0 ? buffer.toString() : null;
        reportRequest.contentId = contentId;
        request.reportRequest = reportRequest;
        return this.enqueueTask(25, request, listener, null);
    }

    /**
     * The pair is not sent on its own. It waits in pendingCallbacks until run builds a batch on
     * the primary channel, which may be an empty idle batch.
     */
    public final synchronized void submitCallback(AppController appController, Object o) {
        Object[] entry = new Object[]{appController, o};
        this.pendingCallbacks.addElement(entry);
        this.tryDispatch();
    }

    private boolean enqueueTask(int type, AppState request, Object callback, Object userData) {
        return this.enqueueTimedTask(type, request, -1L, callback, userData);
    }

    private boolean enqueueTimedTask(int type, AppState request, long timeoutMillis, Object callback, Object userData) {
        return this.processRequest(new QueuedRequest(this, type, request, timeoutMillis, callback, userData, this.useSecondary ? this.getActiveChannel() : this.primaryChannel));
    }

    /**
     * Unlike enqueueTimedTask, this always uses getActiveChannel and ignores useSecondary.
     */
    private boolean enqueueSimpleTask(int type, AppState request, Object callback) {
        return this.processRequest(new QueuedRequest(this, type, request, -1L, callback, null, this.getActiveChannel()));
    }

    /**
     * Routes by kind: lineup (2), lineup detail with content URLs (3), and types 27 and 30 go to
     * the high-priority queue after the duplicate check, and everything else goes to the normal
     * queue. It returns true once a request is queued, even while stopped, and false only for a
     * rejected duplicate.
     */
    protected final synchronized boolean processRequest(Object o) {
        QueuedRequest task = (QueuedRequest) o;
        // For kind 3 this reads request.lineupDetailRequest, so such requests must carry one.
        if (task.kind != 2 && !(task.kind == 3 && task.request.lineupDetailRequest.includeContentUrls)
                && task.kind != 27 && task.kind != 30) {
            this.normalQueue.push(o);
            this.tryDispatch();
            return true;
        }

        // A request whose playback configuration is already queued is rejected.
        int size = this.highPriorityQueue.size();
        // Only requests still waiting in the high-priority queue are compared; requests already
        // taken into a batch are not.
        for (int i = 0; i < size; ++i) {
            Object queued = this.highPriorityQueue.elementAt(i);
            QueuedRequest taskA = (QueuedRequest) o;
            QueuedRequest taskB = (QueuedRequest) queued;
            PlaybackConfig config = taskA.request.playbackConfig;
            PlaybackConfig otherConfig = taskB.request.playbackConfig;
            boolean equal = false;
            // Both configs must be non-null and all six fields equal; the same channel, media time
            // and art size with a different sequenceNumber is not a duplicate.
            if (config != null && otherConfig != null) {
                equal = config.includeArt == otherConfig.includeArt && config.artWidth == otherConfig.artWidth
                        && config.mediaTime == otherConfig.mediaTime
                        && config.sequenceNumber == otherConfig.sequenceNumber && config.channelId == otherConfig.channelId
                        && config.artHeight == otherConfig.artHeight;
            }
            if (equal) {
                return false;
            }
        }

        this.highPriorityQueue.push(o);
        this.tryDispatch();
        return true;
    }

    /**
     * Returns false while stopped or when UiScheduler.post fails. It returns true when a counted
     * run is already pending or has just been posted.
     */
    private synchronized boolean tryDispatch() {
        if (!this.running) {
            return false;
        } else if (this.activeCount > 0) {
            return true;
        } else {
            boolean dispatched;
            if (dispatched = UiScheduler.post(this)) {
                ++this.activeCount;
            }

            return dispatched;
        }
    }

    /**
     * Moves requests from the head of the queue into tasks until tasks reaches limit, the queue
     * empties, or the head request uses a different channel. That request and everything behind it
     * wait for a later batch, which keeps each batch on a single channel.
     */
    private static void collectRequests(Vector tasks, Stack queue, ConnectionFactory channel, long now, int limit, int reserved) {
        while (tasks.size() < limit && queue.size() > 0) {
            QueuedRequest task;
            if ((task = (QueuedRequest) queue.elementAt(0)).channel != channel) {
                return;
            }

            queue.removeElementAt(0);
            // When the batch is crowded, requests past their deadline fail instead of being sent.
            if (queue.size() + reserved < 10 - tasks.size() || task.timeout <= 0L || task.timeout >= now) {
                tasks.addElement(task);
            } else {
                // The expired request is posted to UiScheduler with its error set instead of
                // joining the batch.
                RequestExpiredException e = new RequestExpiredException();
                task.error = e;
                UiScheduler.post(task);
            }
        }
    }

    /**
     * Runs via UiScheduler and turns the queues into at most one batch. It sends nothing when
     * stopped, when a batch is in flight, or when idle with either no recorded activity or less
     * than 15 s since the last activity.
     */
    public final void run() {
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (this) {
            // a run posted with postDelayed was not counted: it takes nothing off
            if (this.activeCount > 0) {
                --this.activeCount;
            }
            if (!this.running) {
                return;
            }

            // The requests stay queued for a later run.
            if (this.currentBatch != null) {
                return;
            }

            // With nothing queued, an empty batch goes out 15 seconds after the last activity.
            if (this.normalQueue.empty() && this.highPriorityQueue.empty()) {
                if (this.lastActivityTime == 0L) {
                    return;
                }
                long elapsed;
                if ((elapsed = currentTimeMillis - this.lastActivityTime) < 15000L) {
                    // Reschedules only when no counted run is pending; e.g. 6000 ms after the last
                    // activity it posts a run due in 9000 ms.
                    if (this.activeCount == 0) {
                        UiScheduler.postDelayed(this, 15000L - elapsed);
                    }

                    return;
                }
            }

            Object[][] callbacks = null;
            RequestQueue queue = this;
            Vector vector = new Vector();
            ConnectionFactory channel = null;
            // Caps the batch at 10: with 2 high-priority and 30 normal requests waiting the limit
            // is 10. With both queues empty it is 0 and the batch goes out empty.
            int limit = Math.min(queue.highPriorityQueue.size() + queue.normalQueue.size(), 10);
            // The oldest high-priority request, or else the oldest normal one, fixes the channel
            // for the whole batch.
            if (!queue.highPriorityQueue.isEmpty()) {
                channel = ((QueuedRequest) queue.highPriorityQueue.elementAt(0)).channel;
            } else if (!queue.normalQueue.isEmpty()) {
                channel = ((QueuedRequest) queue.normalQueue.elementAt(0)).channel;
            }

            long now = System.currentTimeMillis();
            collectRequests(vector, queue.highPriorityQueue, channel, now, limit, queue.normalQueue.size());
            // The normal pass runs even when the high-priority pass stopped at a request on
            // another channel, so normal requests on the batch channel can go out before it.
            collectRequests(vector, queue.normalQueue, channel, now, limit, 0);

            QueuedRequest[] tasks = new QueuedRequest[vector.size()];
            vector.copyInto(tasks);

            boolean primary;
            ConnectionFactory batchChannel;
            // Pending callbacks ride only on primary-channel batches, and callbacks stays null
            // otherwise. An empty batch counts as primary, so the 15-second idle batch also
            // delivers them.
            if (primary = (batchChannel = tasks.length > 0 ? tasks[0].channel : this.primaryChannel) == this.primaryChannel) {
                callbacks = new Object[this.pendingCallbacks.size()][];
                this.pendingCallbacks.copyInto(callbacks);
                this.pendingCallbacks.removeAllElements();
            }

            // An empty batch takes the time read at the start of run.
            long startTime = tasks.length > 0 ? tasks[0].startedAt : currentTimeMillis;
            this.currentBatch = new MobitalkTransaction(this, tasks, batchChannel, primary, callbacks, startTime, currentTimeMillis);
            // Submitted while still holding this lock; currentBatch stays set, blocking new
            // batches, until clearCurrentBatch is called.
            TaskQueue.submit(this.currentBatch, null, this.currentBatch);
        }
    }

    /**
     * These static helpers read and write private state for code elsewhere in the package; each
     * setter returns the value it stored.
     */
    static String getSessionData(RequestQueue queue) {
        return queue.sessionData;
    }

    static String getAuthToken(RequestQueue queue) {
        return queue.authToken;
    }

    static String userIdOf(RequestQueue queue) {
        return queue.userId;
    }

    static boolean isClientLogEnabled(RequestQueue queue) {
        return queue.clientLogEnabled;
    }

    static int getReservedBytes(RequestQueue queue) {
        return queue.reservedBytes;
    }

    static WeakByteCache getMemoryBudget(RequestQueue queue) {
        return queue.memoryBudget;
    }

    /**
     * Builds a ServerException from the record's error code and detail.
     */
    static Exception toServerException(RequestQueue queue, RecordMeta error) {
        return new ServerException(error.errorCode, error.errorDetail);
    }

    static String setSessionData(RequestQueue queue, String sessionData) {
        queue.sessionData = sessionData;
        return sessionData;
    }

    static MobitalkTransaction clearCurrentBatch(RequestQueue queue) {
        queue.currentBatch = null;
        return null;
    }

    static long setLastActivityTime(RequestQueue queue, long lastActivityTime) {
        queue.lastActivityTime = lastActivityTime;
        return lastActivityTime;
    }

    static int setXmlPartSize(RequestQueue queue, int xmlPartSize) {
        queue.xmlPartSize = xmlPartSize;
        return xmlPartSize;
    }

    static int getXmlPartSize(RequestQueue queue) {
        return queue.xmlPartSize;
    }

    static int resetReservedBytes(RequestQueue queue) {
        queue.reservedBytes = 0;
        return 0;
    }

    static boolean dispatch(RequestQueue queue) {
        return queue.tryDispatch();
    }

    static MobitalkTransaction getCurrentBatch(RequestQueue queue) {
        return queue.currentBatch;
    }

    static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    static void reserveResponseBytes(RequestQueue queue) {
        queue.reserveResponseBytes();
    }

    /**
     * Retry count per type code: 1 for types 1, 2, 8, 9, 12, 14, 15, 16, 24, 29, 31 and 32; 2 for
     * 27, 30 and type 3 with content URLs; 0 for everything else, including type 3 without content
     * URLs.
     */
    static int maxRetries(int type, AppState request) {
        switch (type) {
            case 1:
            case 2:
            case 8:
            case 9:
            case 12:
            case 14:
            case 15:
            case 16:
            case 24:
            case 29:
            case 31:
            case 32:
                return 1;
            case 3:
                if (request.lineupDetailRequest.includeContentUrls) {
                    return 2;
                }
                break;
            case 27:
            case 30:
                return 2;
        }

        return 0;
    }

    static String setAuthToken(RequestQueue queue, String authToken) {
        queue.authToken = authToken;
        return authToken;
    }

    /**
     * Returns the shared array itself, so a change made by any caller is seen by every caller.
     */
    static String[] getRequestTypeNames() {
        return requestTypeNames;
    }
}
