package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class RequestQueue implements ItemMarker, Runnable {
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

    private Stack highPriorityQueue = new Stack();
    private Stack normalQueue = new Stack();
    private boolean running = false;
    private long lastActivityTime;
    private int activeCount;
    private MobitalkTransaction currentBatch;
    private ConnectionFactory primaryChannel;
    private ConnectionFactory secondaryChannel;
    private boolean useSecondary = true;
    private Vector pendingCallbacks;
    private WeakByteCache listener;
    private String sessionId;
    private String serverUrl;
    private String authToken;
    private int timeOffset = 0;
    private int nextRetryTime = 0;
    private boolean cancelled;

    public RequestQueue(ConnectionFactory channel) {
        this(channel, null);
    }

    public RequestQueue(ConnectionFactory primary, ConnectionFactory secondary) {
        this.primaryChannel = primary;
        this.secondaryChannel = secondary;
        this.pendingCallbacks = new Vector();
        primary.setContentTypes(new String[]{"application/xml", "multipart/related"});
    }

    RequestQueue() {
        this.primaryChannel = null;
        this.secondaryChannel = null;
        this.pendingCallbacks = new Vector();
    }

    public final void start() {
        this.running = true;
        if (!this.normalQueue.empty() || !this.highPriorityQueue.empty()) {
            this.tryDispatch();
        }
    }

    public final void stop() {
        this.running = false;
        this.primaryChannel.shutdown();
        if (this.secondaryChannel != null) {
            this.secondaryChannel.shutdown();
        }
    }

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

    public final void setListener(WeakByteCache listener) {
        this.listener = listener;
        this.scheduleRetry();
    }

    private synchronized void scheduleRetry() {
        if (this.listener != null && this.nextRetryTime <= 0) {
            this.nextRetryTime = this.timeOffset + 1000;
            this.listener.reserve(this.nextRetryTime);
        }
    }

    public final synchronized String getToken() {
        return this.authToken;
    }

    public final synchronized String getSessionId() {
        return this.sessionId;
    }

    public final synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean sendMediaRequest(int mediaId, int width, int height, boolean enabled, int bitrate, int top, StreamingPlayer callback, Object callbackData) {
        PlaybackConfig config = new PlaybackConfig(mediaId, this.sessionId, width, height, enabled, bitrate, top);
        AppState request;
        (request = new AppState()).playbackConfig = config;
        return this.enqueueTask(27, request, callback, callbackData);
    }

    public final boolean sendFileRequest(String name, int id, int width, int height, StreamingPlayer callback, Object callbackData) {
        Point size = new Point(width, height);
        PlayError playError = new PlayError(name, id, true, size);
        AppState request;
        (request = new AppState()).playError = playError;
        return this.enqueueTask(30, request, callback, callbackData);
    }

    public final boolean sendFileRequestWithDefaults(String name, int id, int width, RequestListener listener, Object callbackData) {
        return this.sendIdRequest(name, id, width, 0, listener, callbackData);
    }

    public final boolean sendIdRequest(String name, int id, int width, int height, RequestListener listener, Object callbackData) {
        GuideRequest guideRequest;
        (guideRequest = new GuideRequest()).userId = this.sessionId;
        guideRequest.guideType = name;
        guideRequest.folderId = id;
        guideRequest.depth = width;
        guideRequest.ifModifiedSince = height;
        guideRequest.doNotApplySubscriptions = true;
        AppState request;
        (request = new AppState()).guideRequest = guideRequest;
        return this.enqueueTask(2, request, listener, callbackData);
    }

    public final boolean sendConfigRequest(String name, String value, int first, int second, boolean flagA, boolean flagB, boolean flagC, boolean flagD, boolean flagE, boolean flagF, ConfigCallback configCallback, Object callbackData) {
        LineupDetailRequest lineupRequest;
        (lineupRequest = new LineupDetailRequest()).userId = this.sessionId;
        ((GuideRequest) lineupRequest).guideType = name;
        lineupRequest.idList = value;
        lineupRequest.timeStart = first;
        lineupRequest.timeEnd = second;
        lineupRequest.includeNames = flagA;
        lineupRequest.includeDescriptions = flagB;
        lineupRequest.includeContentUrls = flagC;
        lineupRequest.includeProgramData = flagD;
        lineupRequest.includeAudioOnlyFlags = flagF;
        lineupRequest.includeOnDemandFlags = flagE;
        AppState request;
        (request = new AppState()).lineupDetailRequest = lineupRequest;
        return this.enqueueTask(3, request, configCallback, callbackData);
    }

    public final boolean sendConfigRequestWithTimeout(String name, int[] ids, int first, int second, boolean flagA, boolean flagB, boolean flagC, boolean flagD, long timeout, ConfigCallback configCallback, Object callbackData) {
        LineupDetailRequest lineupRequest;
        (lineupRequest = new LineupDetailRequest()).userId = this.sessionId;
        ((GuideRequest) lineupRequest).guideType = name;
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
        lineupRequest.timeStart = first;
        lineupRequest.timeEnd = second;
        lineupRequest.includeNames = flagA;
        lineupRequest.includeDescriptions = flagB;
        lineupRequest.includeContentUrls = flagC;
        lineupRequest.includeProgramData = flagD;
        AppState request;
        (request = new AppState()).lineupDetailRequest = lineupRequest;
        return this.enqueueTimedTask(3, request, timeout, configCallback, callbackData);
    }

    public final boolean sendQualityRequest(int[] ids, long timeout, LoadListener listener, Object callbackData) {
        KeyValue2 keyValue = new KeyValue2();
        keyValue.value = this.sessionId;
        StringBuffer buffer = new StringBuffer();
        int i;
        if (ids.length > 0) {
            buffer.append(ids[0]);
            for (i = 1; i != ids.length; ++i) {
                buffer.append(',');
                buffer.append(ids[i]);
            }
        }
        keyValue.key = buffer.toString();
        AppState request;
        (request = new AppState()).keyValue = keyValue;
        return this.enqueueTimedTask(1, request, timeout, listener, callbackData);
    }

    public final boolean sendSessionRequest(AppController appController, Object data) {
        LoginRequest loginRequest;
        (loginRequest = new LoginRequest()).sessionId = this.sessionId;
        AppState request;
        (request = new AppState()).loginRequest = loginRequest;
        return this.enqueueTask(4, request, appController, null);
    }

    public final boolean sendPowerRequest(boolean enabled, PowerCallback callback) {
        ToggleState powerRequest;
        (powerRequest = new ToggleState()).optIn = enabled;
        AppState request;
        (request = new AppState()).powerRequest = powerRequest;
        return this.enqueueTask(9, request, null, null);
    }

    public final boolean sendSearchRequest(String query, boolean flag, AppController appController) {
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

    public final boolean sendDeviceRequest(ScreenListener callback, Object data) {
        StringHolder holder;
        (holder = new StringHolder()).value = this.sessionId;
        AppState request;
        (request = new AppState()).stringHolder = holder;
        return this.enqueueTask(29, request, callback, null);
    }

    public final boolean sendPlaybackStateRequest(LoadListener2 callback, Object data) {
        TextHolder textHolder;
        (textHolder = new TextHolder()).text = this.sessionId;
        AppState request;
        (request = new AppState()).textHolder = textHolder;
        return this.enqueueTask(24, request, callback, null);
    }

    public final boolean sendStringListRequest(String[] names, AppController appController, Object data) {
        StringListRequest listRequest;
        (listRequest = new StringListRequest()).sessionId = this.sessionId;
        listRequest.names = names;
        AppState request;
        (request = new AppState()).stringListRequest = listRequest;
        return this.enqueueTask(23, request, appController, null);
    }

    public final boolean sendRecordRequest(RecordData record, AppController appController, Object data) {
        JobRef jobRef;
        (jobRef = new JobRef()).record = record;
        jobRef.record.userId = this.sessionId;
        AppState request;
        (request = new AppState()).jobRef = jobRef;
        return this.enqueueTask(26, request, appController, null);
    }

    public final boolean sendPingRequest(AppController appController, Object data) {
        AppState request;
        (request = new AppState()).endSession = "";
        return this.enqueueTask(17, request, appController, null);
    }

    public final boolean sendLogoutRequest(AppController appController) {
        AppState request;
        (request = new AppState()).logoutRequest = new LogoutRequest();
        return this.enqueueSimpleTask(18, request, appController);
    }

    public final boolean sendHeartbeatRequest(AppController appController) {
        AppState request;
        (request = new AppState()).heartbeatRequest = new HeartbeatRequest();
        return this.enqueueSimpleTask(28, request, appController);
    }

    public final boolean enqueueRefreshItems(boolean refreshAll, ItemSource items, ActionSource actions, ResourceSource resources, AsyncCallState callState, boolean useActive) {
        Vector vector = new Vector();
        ConnectionFactory channel = useActive ? this.getActiveChannel() : this.primaryChannel;
        AppState request;
        if (refreshAll) {
            (request = new AppState()).startSession = "";
            vector.addElement(new RetryTask2(this, 7, request, -1L, callState, this, channel));
        }
        if (items != null) {
            (request = new AppState()).itemSource = items;
            vector.addElement(new RetryTask2(this, 19, request, -1L, callState, null, channel));
        }
        if (actions != null) {
            (request = new AppState()).actionSource = actions;
            vector.addElement(new RetryTask2(this, 5, request, -1L, callState, null, channel));
        }
        if (resources != null) {
            (request = new AppState()).resourceSource = resources;
            vector.addElement(new RetryTask2(this, 20, request, -1L, callState, null, channel));
        }

        synchronized (this) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                this.highPriorityQueue.push(vector.elementAt(i));
            }
            return this.tryDispatch();
        }
    }

    public final boolean enqueueProfileSync(String name, boolean flag, SplashController callState) {
        Vector vector = new Vector();
        ConnectionFactory channel = this.useSecondary ? this.getActiveChannel() : this.primaryChannel;
        AppState searchRequest;
        (searchRequest = new AppState()).searchQuery = new SearchQuery();
        searchRequest.searchQuery.query = name;
        vector.addElement(new RetryTask2(this, 11, searchRequest, -1L, callState, null, channel));
        AppState settingsRequest;
        (settingsRequest = new AppState()).settingsRequest = new Marker();
        vector.addElement(new RetryTask2(this, 21, settingsRequest, -1L, callState, null, channel));
        AppState labelRequest;
        (labelRequest = new AppState()).licenseConfig = "";
        vector.addElement(new RetryTask2(this, 14, labelRequest, -1L, callState, null, channel));
        AppState toggleRequest;
        (toggleRequest = new AppState()).toggleFlag = new ToggleFlag();
        toggleRequest.toggleFlag.clientSupported = flag;
        vector.addElement(new RetryTask2(this, 8, toggleRequest, -1L, callState, null, channel));
        AppState listRequest;
        (listRequest = new AppState()).listRequest = new ListRequest();
        vector.addElement(new RetryTask2(this, 16, listRequest, -1L, callState, null, channel));

        synchronized (this) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                this.highPriorityQueue.push(vector.elementAt(i));
            }
            return this.tryDispatch();
        }
    }

    public final boolean enqueueMetadataSync(String name, SplashController callState) {
        Vector vector = new Vector();
        ConnectionFactory channel = this.useSecondary ? this.getActiveChannel() : this.primaryChannel;
        AppState searchRequest;
        (searchRequest = new AppState()).searchQuery = new SearchQuery();
        searchRequest.searchQuery.query = name;
        vector.addElement(new RetryTask2(this, 11, searchRequest, -1L, callState, null, channel));
        AppState listRequest;
        (listRequest = new AppState()).listRequest = new ListRequest();
        vector.addElement(new RetryTask2(this, 16, listRequest, -1L, callState, null, channel));
        AppState settingsRequest;
        (settingsRequest = new AppState()).settingsRequest = new Marker();
        vector.addElement(new RetryTask2(this, 21, settingsRequest, -1L, callState, null, channel));

        synchronized (this) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                this.highPriorityQueue.push(vector.elementAt(i));
            }
            return this.tryDispatch();
        }
    }

    public final boolean sendTimedRequest(String name, long startMillis, long endMillis, ResponseDispatcher dispatcher, Object data) {
        AppState request = new AppState();
        CacheItem cacheItem;
        (cacheItem = new CacheItem()).text = this.sessionId;
        cacheItem.label = name;
        cacheItem.count = (int) (startMillis / 1000L);
        cacheItem.index = 300;
        request.cacheItem = cacheItem;
        return this.enqueueTask(22, request, dispatcher, data);
    }

    public final boolean sendReportRequest(String name, String value, int id, int unused1, int unused2, int left, int top, int right, int bottom, int bitrate, int duration, int limit, String[] lines, ReportCallback listener, String extra) {
        AppState request = new AppState();
        ReportRequest reportRequest;
        (reportRequest = new ReportRequest()).declaredBitRate = right;
        reportRequest.measuredBitRate = top;
        reportRequest.maxBytes = left;
        reportRequest.maxSegments = 1;
        reportRequest.refSegmentId = value;
        reportRequest.segmentOffset = id;
        reportRequest.streamUri = name;
        reportRequest.videoWidth = bottom;
        reportRequest.videoHeight = bitrate;
        reportRequest.artWidth = duration;
        reportRequest.artHeight = limit;
        reportRequest.maxFrameRate = 30;

        String tag = " ";
        String[] lineArray = lines;
        StringBuffer buffer = new StringBuffer();

        for (int k = 0; k < lineArray.length; ++k) {
            if (lineArray[k] != null) {
                if (buffer.length() > 0) {
                    buffer.append(tag);
                }
                buffer.append(lineArray[k]);
            }
        }

        reportRequest.supportedCodecs = buffer.length() > 0 ? buffer.toString() : null;
        reportRequest.contentId = extra;
        request.reportRequest = reportRequest;
        return this.enqueueTask(25, request, listener, null);
    }

    public final synchronized void submitCallback(AppController appController, Object o) {
        Object[] entry = new Object[]{appController, o};
        this.pendingCallbacks.addElement(entry);
        this.tryDispatch();
    }

    private boolean enqueueTask(int type, AppState request, Object callback, Object listener) {
        return this.enqueueTimedTask(type, request, -1L, callback, listener);
    }

    private boolean enqueueTimedTask(int type, AppState request, long timeoutMillis, Object callback, Object listener) {
        return this.processRequest(new RetryTask2(this, type, request, timeoutMillis, callback, listener, this.useSecondary ? this.getActiveChannel() : this.primaryChannel));
    }

    private boolean enqueueSimpleTask(int type, AppState request, Object callback) {
        return this.processRequest(new RetryTask2(this, type, request, -1L, callback, null, this.getActiveChannel()));
    }

    protected final synchronized boolean processRequest(Object o) {
        RetryTask2 task = (RetryTask2) o;
        if (task.kind != 2 && !(task.kind == 3 && task.request.lineupDetailRequest.includeContentUrls)
                && task.kind != 27 && task.kind != 30) {
            this.normalQueue.push(o);
            this.tryDispatch();
            return true;
        }

        // A request whose playback configuration is already queued is rejected.
        int size = this.highPriorityQueue.size();
        for (int i = 0; i < size; ++i) {
            Object queued = this.highPriorityQueue.elementAt(i);
            RetryTask2 taskA = (RetryTask2) o;
            RetryTask2 taskB = (RetryTask2) queued;
            PlaybackConfig config = taskA.request.playbackConfig;
            PlaybackConfig otherConfig = taskB.request.playbackConfig;
            boolean equal = false;
            if (config != null && otherConfig != null) {
                equal = config.enabled == otherConfig.enabled && config.left == otherConfig.left
                        && config.bitrate == otherConfig.bitrate
                        && config.width == otherConfig.width && config.height == otherConfig.height
                        && config.top == otherConfig.top;
            }
            if (equal) {
                return false;
            }
        }

        this.highPriorityQueue.push(o);
        this.tryDispatch();
        return true;
    }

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

    private static void collectRequests(Vector tasks, Stack queue, ConnectionFactory channel, long now, int limit, int reserved) {
        while (tasks.size() < limit && queue.size() > 0) {
            RetryTask2 task;
            if ((task = (RetryTask2) queue.elementAt(0)).callback != channel) {
                return;
            }

            queue.removeElementAt(0);
            // When the batch is crowded, requests past their deadline fail instead of being sent.
            if (queue.size() + reserved < 10 - tasks.size() || task.timeout <= 0L || task.timeout >= now) {
                tasks.addElement(task);
            } else {
                RequestExpiredException e = new RequestExpiredException();
                task.error = e;
                UiScheduler.post(task);
            }
        }
    }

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
            int limit = Math.min(queue.highPriorityQueue.size() + queue.normalQueue.size(), 10);
            if (!queue.highPriorityQueue.isEmpty()) {
                channel = ((RetryTask2) queue.highPriorityQueue.elementAt(0)).callback;
            } else if (!queue.normalQueue.isEmpty()) {
                channel = ((RetryTask2) queue.normalQueue.elementAt(0)).callback;
            }

            long now = System.currentTimeMillis();
            collectRequests(vector, queue.highPriorityQueue, channel, now, limit, queue.normalQueue.size());
            collectRequests(vector, queue.normalQueue, channel, now, limit, 0);

            RetryTask2[] tasks = new RetryTask2[vector.size()];
            vector.copyInto(tasks);

            boolean primary;
            ConnectionFactory batchChannel;
            if (primary = (batchChannel = tasks.length > 0 ? tasks[0].callback : this.primaryChannel) == this.primaryChannel) {
                callbacks = new Object[this.pendingCallbacks.size()][];
                this.pendingCallbacks.copyInto(callbacks);
                this.pendingCallbacks.removeAllElements();
            }

            long startTime = tasks.length > 0 ? tasks[0].startedAt : currentTimeMillis;
            this.currentBatch = new MobitalkTransaction(this, tasks, batchChannel, primary, callbacks, startTime, currentTimeMillis);
            TaskQueue.submit(this.currentBatch, null, this.currentBatch);
        }
    }

    static String getServerUrl(RequestQueue queue) {
        return queue.serverUrl;
    }

    static String getAuthToken(RequestQueue queue) {
        return queue.authToken;
    }

    static String sessionIdOf(RequestQueue queue) {
        return queue.sessionId;
    }

    static boolean isCancelled(RequestQueue queue) {
        return queue.cancelled;
    }

    static int getNextRetryTime(RequestQueue queue) {
        return queue.nextRetryTime;
    }

    static WeakByteCache getListener(RequestQueue queue) {
        return queue.listener;
    }

    static Exception toServerException(RequestQueue queue, RecordMeta error) {
        return new ServerException(error.recordId, error.key);
    }

    static String setServerUrl(RequestQueue queue, String serverUrl) {
        queue.serverUrl = serverUrl;
        return serverUrl;
    }

    static MobitalkTransaction clearCurrentBatch(RequestQueue queue) {
        queue.currentBatch = null;
        return null;
    }

    static long setLastActivityTime(RequestQueue queue, long lastActivityTime) {
        queue.lastActivityTime = lastActivityTime;
        return lastActivityTime;
    }

    static int setTimeOffset(RequestQueue queue, int timeOffset) {
        queue.timeOffset = timeOffset;
        return timeOffset;
    }

    static int getTimeOffset(RequestQueue queue) {
        return queue.timeOffset;
    }

    static int resetNextRetryTime(RequestQueue queue) {
        queue.nextRetryTime = 0;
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

    static void requestRetry(RequestQueue queue) {
        queue.scheduleRetry();
    }

    static int requestPriority(int type, AppState request) {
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

    static String[] getRequestTypeNames() {
        return requestTypeNames;
    }
}
