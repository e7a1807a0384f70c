/*
 * Drives segmented playback of one stream. It requests segments from the RequestQueue, gathers
 * each segment's chunk streams from multipart replies or separate downloads, and hands them to the
 * player through the InputManager, timing when the next segment should follow. Two state fields
 * cooperate: fetchState gates requests by queue room, memory budget and retry delays, and
 * playState gates playback by chunk arrival, the scheduled time and stopping. Replies and player
 * events arrive as callbacks, and delayed work is posted to UiScheduler as SegmentStep tasks.
 * Nothing is fetched until start() is called after construction or reset(), and every instance
 * shares one static WeakByteCache budget.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.media.Manager;

public final class ReportCallback implements Listener, JobCallback
{
    private RequestQueue requester;
    private Listener playback;
    private InputManager source;
    private ArtworkCallback listener;
    /**
     * Requested video and artwork sizes are sent unchanged with every segment request.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int artWidth = 0;
    private int artHeight = 0;
    /**
     * Maximum number of segments queued ahead of playback; fetching parks when the queue reaches
     * it.
     */
    private int queueSize = 1;
    private String streamId;
    /**
     * A deferred segment whose chunks arrive in later multipart replies. It joins segments only
     * once every chunk stream is present.
     */
    private ServiceConfig pendingSegment;
    private Vector segments;
    /**
     * Last segment taken off the queue, including any stitched into the playing one. Request
     * references fall back to it when the queue is empty.
     */
    private ServiceConfig currentSegment;
    /**
     * Maps a content URL to the InputStream for each chunk received so far. Entries are removed
     * when a chunk is handed to the player or merged into another.
     */
    private Hashtable streams;
    /**
     * Counts consecutive failures. The fourth in a row fails playback, because the post-increment
     * is compared with 2. A non-empty segment reply resets it.
     */
    private int retryCount = 0;
    /**
     * Shared by every instance and created on the first start(). Downloads reserve from it, and
     * fetchNext checks its free space.
     */
    private static WeakByteCache budget;
    /**
     * Free budget required before a request is sent. It grows by half on each chunkTooBig reply.
     */
    private int bufferTarget;
    private ServiceConfig activeSegment;
    private ConnectionFactory connector;
    private int declaredBitRate = -1;
    /**
     * Wall-clock time the player started the current stream, shifted forward by pauses; -1 while
     * no clock runs.
     */
    private long playStartTime;
    /**
     * Sum of segment durations handed to the player since the clock began, used to schedule the
     * next segment.
     */
    private long elapsedMillis;
    /**
     * Holds the playing segment's absolute start in milliseconds (absoluteStartTime * 1000), or -1
     * after the stream ends. getPlaybackPositionMillis adds elapsed wall time to it.
     */
    private long durationMillis;
    /**
     * Durations are multiplied by this server-given value and divided by 1000 to get wall-clock
     * milliseconds.
     */
    private int timeScale;
    private long pauseStartTime = -1;
    private boolean wasStarted = false;
    private boolean paused = false;
    private boolean ended = false;
    /**
     * The values mean: 0, requests may be sent or one is outstanding; 1, parked until the queue
     * has room or memory frees; 2, waiting until retryAt; 3, no more fetching.
     */
    private int fetchState;
    /**
     * The values mean: 0, idle waiting for a segment; 1, a segment was handed over and the next
     * advance waits for a player event; 2, the head segment is waiting for chunks; 3, waiting
     * until nextSegmentAt; 4, stopped.
     */
    private int playState;
    private long retryAt;
    private long nextSegmentAt;
    private long nextDeadline;
    /**
     * Byte patterns accepted as the AMR stream header when two AMR chunks are stitched.
     */
    private static final byte[][] amrHeaderVariants;
    
    /**
     * Starts in the stopped states (fetch 3, play 4), so nothing is requested until start().
     */
    public ReportCallback(final RequestQueue requester, final Listener playback, final InputManager source, final ConnectionFactory connector, final String streamId, final int videoWidth, final int videoHeight, final int artWidth, final int artHeight, final ArtworkCallback listener) {
        this.playback = playback;
        this.requester = requester;
        this.source = source;
        this.segments = new Vector();
        this.streams = new Hashtable();
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.artWidth = artWidth;
        this.artHeight = artHeight;
        this.connector = connector;
        this.streamId = streamId;
        this.playStartTime = -1L;
        this.elapsedMillis = 0L;
        this.activeSegment = null;
        this.bufferTarget = AppConfig.mediaElementsBudgetRemainingRequestThreshold;
        this.fetchState = 3;
        this.playState = 4;
        this.listener = listener;
        this.nextDeadline = -1L;
    }
    
    /**
     * Cancels the source and clears queued segments, streams, retries and clock for a new stream
     * id, leaving both states stopped. A buffering notice that is still open is closed with
     * onBufferEnd first.
     */
    public final void reset(final String streamId) {
        this.source.cancel();
        this.streamId = streamId;
        this.currentSegment = (this.activeSegment = null);
        this.pendingSegment = null;
        this.fetchState = 3;
        this.playState = 4;
        this.segments.removeAllElements();
        this.streams.clear();
        this.retryCount = 0;
        this.elapsedMillis = 0L;
        this.playStartTime = -1L;
        if (this.paused) {
            this.playback.onBufferEnd();
            this.paused = false;
        }
        this.wasStarted = false;
        this.mediaStarted = false;
        this.ended = false;
        this.declaredBitRate = -1;
        this.pauseStartTime = -1L;
    }
    
    public final void start() {
        this.fetchState = 0;
        this.playState = 0;
        // The budget is static, so only the first start() of any instance creates it; later
        // instances reuse it.
        if (ReportCallback.budget == null) {
            ReportCallback.budget = new WeakByteCache(AppConfig.mediaElementsMemoryBudget, AppConfig.mediaElementsMaxBufferSize);
        }
        this.requester.setMemoryBudget(ReportCallback.budget);
        this.fetchNext();
    }
    
    public final void stop() {
        this.fetchState = 3;
        this.playState = 4;
        this.source.cancel();
    }
    
    public final void setDeclaredBitRate(final int declaredBitRate) {
        this.declaredBitRate = declaredBitRate;
    }
    
    /**
     * Growing the queue resumes fetching only if fetchNext had parked in state 1.
     */
    public final void setQueueSize(final int queueSize) {
        final int oldSize = this.queueSize;
        this.queueSize = queueSize;
        if (this.queueSize > oldSize && this.fetchState == 1) {
            this.fetchNext();
        }
    }
    
    /**
     * Adds wall time since the clock began to the segment's absolute start. For example, a start
     * of 42 s plus 3000 ms elapsed gives 45000. Returns null while no clock runs.
     */
    public final Long getPlaybackPositionMillis() {
        if (this.playStartTime == -1L || this.durationMillis == -1L) {
            return null;
        }
        return new Long(this.durationMillis + (System.currentTimeMillis() - this.playStartTime));
    }
    
    /**
     * Sends the next segment request unless fetching is stopped, the queue is full, a retry delay
     * is pending or the memory budget is short. Each blocking case records why in fetchState, and
     * timed waits post a delayed SegmentStep.
     */
    final void fetchNext() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.fetchState == 3) {
            return;
        }
        // A full queue parks fetching; setQueueSize or advanceQueue resumes it while the state is
        // 1.
        if (this.segments.size() >= this.queueSize) {
            this.fetchState = 1;
            return;
        }
        // When called early during a retry wait, it only re-posts itself for the remaining time.
        if (this.fetchState == 2 && currentTimeMillis < this.retryAt) {
            final long delay = this.retryAt - currentTimeMillis;
            UiScheduler.postDelayed(new SegmentStep(this, 2), delay);
            return;
        }
        int available = 0;
        // With free budget below bufferTarget, a non-empty queue simply waits for playback to
        // drain it. Only an empty queue makes the cache release memory.
        if (ReportCallback.budget != null && (available = ReportCallback.budget.getAvailable()) < this.bufferTarget) {
            if (!this.segments.isEmpty()) {
                this.fetchState = 1;
                return;
            }
            final long memoryBudget = Resources.getMemoryBudget();
            int min = 0;
            // Releases up to a third of Resources.getMemoryBudget(), capped at bufferTarget. For
            // example, a budget of 150000 and a target of 100000 release 50000.
            if ((min = Math.min((int)(memoryBudget / 3L), this.bufferTarget)) > 0) {
                ReportCallback.budget.release(min);
                available = ReportCallback.budget.getAvailable();
            }
            if (available < this.bufferTarget) {
                // retryAt only moves later here, so an existing longer wait is kept.
                this.retryAt = Math.max(this.retryAt, currentTimeMillis + AppConfig.mediaElementsBudgetWaitInterval);
                this.fetchState = 2;
                final long delay = this.retryAt - currentTimeMillis;
                UiScheduler.postDelayed(new SegmentStep(this, 2), delay);
                return;
            }
        }
        int measuredRate = 0;
        // Non-positive declared rates and negative measured rates are both sent as 0.
        final int declaredRate = (this.declaredBitRate > 0) ? this.declaredBitRate : 0;
        if ((measuredRate = RateLimitedStream.estimateRate()) < 0) {
            measuredRate = 0;
        }
        final String lastSegmentId = this.getLastSegmentId();
        final String contentId = this.getContentId();
        // The flag after the last segment id is 1 only when there is a segment to continue from.
        // The player's supported content types go with every request.
        if (this.requester.sendMediaSegmentRequest(this.streamId, lastSegmentId, (lastSegmentId != null) ? 1 : 0, 0, 1, available, measuredRate, declaredRate, this.videoWidth, this.videoHeight, this.artWidth, this.artHeight, Manager.getSupportedContentTypes((String)null), this, contentId)) {
            this.fetchState = 0;
            return;
        }
        // When the request cannot be sent, a fixed 2.5 s retry follows.
        this.fetchState = 2;
        this.retryAt = currentTimeMillis + 2500L;
        UiScheduler.postDelayed(new SegmentStep(this, 2), 2500L);
    }
    
    /**
     * Reference for the next request, newest first: the pending segment, then the last queued one,
     * then the last segment taken from the queue.
     */
    private String getLastSegmentId() {
        if (this.pendingSegment != null) {
            return this.pendingSegment.segmentId;
        }
        if (this.segments.size() > 0) {
            return ((ServiceConfig) this.segments.lastElement()).segmentId;
        }
        if (this.currentSegment != null && this.currentSegment.segmentId != null) {
            return this.currentSegment.segmentId;
        }
        return null;
    }
    
    /**
     * Uses the same newest-first order as getLastSegmentId.
     */
    public final String getContentId() {
        if (this.pendingSegment != null) {
            return this.pendingSegment.contentId;
        }
        if (this.segments.size() > 0) {
            return ((ServiceConfig) this.segments.lastElement()).contentId;
        }
        if (this.currentSegment != null) {
            return this.currentSegment.contentId;
        }
        return null;
    }
    
    /**
     * Ignored once fetching is stopped or when the reply belongs to another stream id. The fourth
     * consecutive error fails playback, and earlier ones retry after 2.5 s.
     */
    public final void onSegmentError(final ReportRequest reportRequest) {
        if (this.fetchState != 3) {
            if (this.streamId.equals(reportRequest.streamUri)) {
                if (this.retryCount++ > 2) {
                    this.fail();
                    return;
                }
                this.fetchState = 2;
                this.retryAt = System.currentTimeMillis() + 2500L;
                UiScheduler.postDelayed(new SegmentStep(this, 2), 2500L);
            }
        }
    }
    
    public final void onSegmentResponse(final TrackGroup trackGroup, final ReportRequest reportRequest, final boolean deferred) {
        if (!this.streamId.equals(reportRequest.streamUri)) {
            return;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        // Replies are dropped until every chunk of the pending segment is stored; then that
        // segment joins the queue.
        if (this.pendingSegment != null) {
            if (!this.allChunksLoaded(this.pendingSegment)) {
                return;
            }
            this.segments.addElement(this.pendingSegment);
            this.pendingSegment = null;
        }
        // Only a reply that refers to the current last segment id is used.
        if (reportRequest.refSegmentId != this.getLastSegmentId()) {
            return;
        }
        // A positive timeStampDuration replaces timeScale for later scheduling.
        if (trackGroup.timeStampDuration > 0) {
            this.timeScale = trackGroup.timeStampDuration;
        }
        final ServiceConfig[] tracks = trackGroup.segments;
        if (tracks == null || tracks.length <= 0 || tracks[0] == null) {
            // chunkTooBig raises bufferTarget by half, so 100000 becomes 150000, and requests
            // again at once.
            if ("chunkTooBig".equals(trackGroup.segmentUnavailable)) {
                this.bufferTarget += this.bufferTarget / 2;
                this.fetchNext();
                return;
            }
            // The wait defaults to 7500 ms unless the server gives retryAfter. Only the three
            // listed failure reasons count toward retryCount, so other reasons keep retrying
            // without limit.
            int delay = 7500;
            if (trackGroup.retryAfter > 0) {
                delay = trackGroup.retryAfter;
            }
            if (("backendFailure".equals(trackGroup.segmentUnavailable) || "liveSegmentNotEncodedYet".equals(trackGroup.segmentUnavailable) || "liveSegmentExpired".equals(trackGroup.segmentUnavailable)) && this.retryCount++ > 2) {
                this.fail();
                return;
            }
            this.retryAt = Math.max(this.retryAt, currentTimeMillis + delay);
            this.fetchState = 2;
            UiScheduler.postDelayed(new SegmentStep(this, 2), delay);
            return;
        }
        else {
            // A real segment clears the failure count. A deferred segment waits as pendingSegment
            // for onChunkResponse; otherwise it is queued and its chunk downloads start.
            this.retryCount = 0;
            final ServiceConfig segment = trackGroup.segments[0];
            if (deferred) {
                this.pendingSegment = segment;
            }
            else {
                this.segments.addElement(segment);
                this.loadChunkData(segment, null);
            }
            // The final segment stops any further requests.
            if (segment.finalSegment) {
                this.fetchState = 3;
            }
            // Idle playback picks the segment up immediately, and an active fetch state asks for
            // the next one straight away.
            if (this.playState == 0) {
                this.advanceQueue();
            }
            if (this.fetchState == 0) {
                this.fetchNext();
            }
        }
    }
    
    /**
     * Stores the parts of a multipart reply. The reply counts as complete when at least one part
     * was stored and, if a segment is pending, all of its chunks are now present, in which case
     * that segment is queued.
     */
    public final void onChunkResponse(final TrackGroup trackGroup, final MimeMultipart multipartBody) {
        final ServiceConfig[] tracks = trackGroup.segments;
        if (tracks == null || tracks.length <= 0) {
            return;
        }
        if (trackGroup.segments[0] == null) {
            return;
        }
        boolean complete = this.loadChunkData(tracks[0], multipartBody);
        if (this.pendingSegment != null) {
            complete &= this.allChunksLoaded(this.pendingSegment);
            if (complete) {
                this.segments.addElement(this.pendingSegment);
                this.pendingSegment = null;
            }
        }
        // Playback resumes only if it was idle or waiting for chunks.
        if (complete && (this.playState == 2 || this.playState == 0)) {
            this.advanceQueue();
        }
    }
    
    /**
     * Drops the pending segment and counts the failure as onSegmentError does.
     */
    public final void onSegmentFailed(final ReportRequest reportRequest) {
        this.pendingSegment = null;
        this.onSegmentError(reportRequest);
    }
    
    /**
     * For each element with a URL, a cid: URL is looked up in the multipart body as <id> and
     * stored under its full URL. Other URLs, or any call without a body, start a download that
     * reserves the element's size in the budget, unless the URL is already stored or there is no
     * connector. Returns whether any multipart part was stored.
     */
    private boolean loadChunkData(final ServiceConfig segment, final MimeMultipart multipartBody) {
        boolean found = false;
        final MediaInfo[] entries = segment.elements;
        if (entries != null) {
            for (int length = entries.length, i = 0; i < length; ++i) {
                final String contentUrl = entries[i].contentUrl;
                if (contentUrl != null) {
                    if (multipartBody != null && contentUrl.startsWith("cid:")) {
                        final String substring = contentUrl.substring("cid:".length());
                        try {
                            final InputStream part = multipartBody.getPart("<" + substring + ">");
                            if (part != null) {
                                found = true;
                                this.streams.put(contentUrl, part);
                            }
                            continue;
                        }
                        catch (IOException ex) {
                            continue;
                        }
                    }
                    if (this.connector == null || this.streams.containsKey(contentUrl)) {
                        continue;
                    }
                    ReportCallback.budget.reserve(entries[i].size);
                    TaskQueue.submit(new SegmentStep(this, this.connector, ReportCallback.budget), contentUrl, this);
                }
            }
        }
        return found;
    }
    
    /**
     * Elements without a URL need no stream; every other element must have an entry in streams.
     */
    private boolean allChunksLoaded(final ServiceConfig segment) {
        final MediaInfo[] entries = segment.elements;
        for (int length = entries.length, i = 0; i < length; ++i) {
            if (entries[i].contentUrl != null && !this.streams.containsKey(entries[i].contentUrl)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Hands the next ready segment to the player. It returns if playback is stopped, waits if the
     * scheduled time is still ahead, idles on an empty queue and moves to state 2 if the head
     * segment lacks chunks. A ready head segment is taken off the queue, up to
     * mediaSegmentMaxStitch following segments are merged into it, its elements are consumed and
     * the next advance is scheduled.
     */
    private void advanceQueue() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.playState == 4) {
            return;
        }
        if (this.playState == 3 && currentTimeMillis < this.nextSegmentAt) {
            UiScheduler.postDelayed(new SegmentStep(this, 1), this.nextSegmentAt - currentTimeMillis);
            return;
        }
        this.activeSegment = null;
        if (this.segments.size() == 0) {
            this.playState = 0;
        }
        else {
            final ServiceConfig segment = (ServiceConfig) this.segments.elementAt(0);
            if (this.allChunksLoaded(segment)) {
                this.activeSegment = segment;
                ServiceConfig currentSegment = this.currentSegment = this.activeSegment;
                this.segments.removeElementAt(0);
                int stitched = 0;
                // An IOException inside the stitching loop ends it, keeping the merges already
                // done.
                try {
                    // Following segments are merged into the first one while their audio chunks line up
                    while (this.segments.size() > 0) {
                        if (stitched >= AppConfig.mediaSegmentMaxStitch) {
                            break;
                        }
                        final ServiceConfig nextSegment = (ServiceConfig) this.segments.elementAt(0);
                        boolean merged = false;
                        String type = null;
                        // A merge needs two loaded ChunkListInputStream chunks: the last audio
                        // chunk of the merged segment (the one ending at its duration) and the
                        // first chunk of the same type in the next segment.
                        if (this.allChunksLoaded(currentSegment) && this.allChunksLoaded(nextSegment)) {
                            final MediaInfo[] entries = currentSegment.elements;
                            final int chunkIndex = this.findChunkIndex(entries, currentSegment.duration, null, true);
                            if (chunkIndex >= 0) {
                                type = entries[chunkIndex].type;
                                final MediaInfo[] entries2 = nextSegment.elements;
                                final int chunkIndex2 = this.findChunkIndex(entries2, 0, type, false);
                                // Info entries of the absorbed segment are posted now, with index
                                // stitched + 2 delaying them by that many scaled chunk durations.
                                this.scheduleSongInfo(entries2, stitched + 2);
                                if (chunkIndex2 >= 0) {
                                    final MediaInfo entry = entries[chunkIndex];
                                    final MediaInfo nextEntry = entries2[chunkIndex2];
                                    final ChunkListInputStream currentStream = (ChunkListInputStream) this.streams.get(entry.contentUrl);
                                    final ChunkListInputStream nextStream = (ChunkListInputStream) this.streams.get(nextEntry.contentUrl);
                                    StreamNode tail = null;
                                    StreamNode chunk = currentStream.peekChunk();
                                    StreamNode head = null;
                                    // The node chain is copied so the current stream's own nodes
                                    // stay unlinked; the copies point at the same data arrays.
                                    while (chunk != null) {
                                        final StreamNode node = new StreamNode(chunk.data, chunk.start, chunk.end);
                                        if (tail != null) {
                                            tail.next = node;
                                        }
                                        else {
                                            head = node;
                                        }
                                        tail = node;
                                        chunk = chunk.next;
                                    }
                                    final StreamNode[] copy = { head, tail };
                                    boolean spliced = false;
                                    if ("audio/amr".equals(type)) {
                                        // The repeated AMR file header of the next chunk is skipped
                                        for (int i = 0; i < ReportCallback.amrHeaderVariants.length; ++i) {
                                            final byte[] header = ReportCallback.amrHeaderVariants[i];
                                            // The second header is skipped and the chains are
                                            // joined only when both chunks start with the same
                                            // header variant. With no match, the segments are not
                                            // merged and stitching stops.
                                            if (currentStream.matchesAt(0, header, header.length) && nextStream.matchesAt(0, header, header.length)) {
                                                nextStream.skip(header.length);
                                                spliced = true;
                                                break;
                                            }
                                        }
                                        if (spliced) {
                                            copy[1].next = nextStream.peekChunk();
                                        }
                                    }
                                    else {
                                        // AAC chunks, the only other type findChunkIndex accepts,
                                        // are joined directly.
                                        copy[1].next = nextStream.peekChunk();
                                        spliced = true;
                                    }
                                    final ChunkListInputStream joinedStream = spliced ? new ChunkListInputStream(copy[0]) : null;
                                    // On success, the joined stream replaces the first chunk's
                                    // entry and the durations add up (10000 + 8000 gives 18000).
                                    // The absorbed chunk entry is nulled, and the merged segment
                                    // takes on the final flag.
                                    if (joinedStream != null) {
                                        this.streams.put(entry.contentUrl, joinedStream);
                                        this.streams.remove(nextEntry.contentUrl);
                                        currentSegment.duration += nextSegment.duration;
                                        entry.duration += nextEntry.duration;
                                        entries2[chunkIndex2] = null;
                                        currentSegment.finalSegment = nextSegment.finalSegment;
                                        merged = true;
                                    }
                                }
                            }
                        }
                        if (!merged) {
                            break;
                        }
                        ++stitched;
                        // The absorbed segment becomes currentSegment so later requests continue
                        // after it.
                        this.currentSegment = (ServiceConfig) this.segments.elementAt(0);
                        this.segments.removeElementAt(0);
                    }
                }
                catch (IOException ex) {}
            }
            else {
                // The head segment still lacks chunks; onSuccess or onChunkResponse resumes once
                // the streams arrive.
                this.playState = 2;
            }
        }
        if (this.activeSegment != null) {
            final long segmentLength = this.activeSegment.duration;
            final boolean enabled = this.activeSegment.finalSegment;
            final MediaInfo[] activeEntries = this.activeSegment.elements;
            final int length = activeEntries.length;
            boolean started = false;
            boolean infoScheduled = false;
            int consumedCount = 0;
            // Chunks at timeStamp 0 with a URL are consumed now; any other element keeps the
            // segment active afterwards.
            for (int i = 0; i < length; ++i) {
                if (activeEntries[i].timeStamp == 0 && activeEntries[i].contentUrl != null) {
                    started |= this.consumeChunk(activeEntries[i]);
                    ++consumedCount;
                }
                else if (!infoScheduled) {
                    // once for the segment: scheduleSongInfo posts each of its info entries
                    infoScheduled = true;
                    this.scheduleSongInfo(activeEntries, 0);
                }
            }
            // The first segment that reaches the player without a running clock resets
            // elapsedMillis and takes its absolute start, so 42 s gives durationMillis 42000.
            // State 1 then waits for onStarted.
            if (started && this.playStartTime == -1L) {
                this.elapsedMillis = 0L;
                this.durationMillis = this.activeSegment.absoluteStartTime * 1000L;
                this.playState = 1;
            }
            if (consumedCount == length) {
                this.activeSegment = null;
            }
            // Taking a segment off the queue may make room for a parked fetch.
            if (this.fetchState == 1) {
                this.fetchNext();
            }
            this.elapsedMillis += segmentLength;
            if (this.playStartTime != -1L) {
                this.playState = 3;
                // The next advance is due one second before the accumulated media time ends, and
                // it never moves earlier. For example, clock start T, elapsedMillis 20000 and
                // timeScale 1000 give T + 19000.
                this.nextSegmentAt = Math.max(this.nextSegmentAt, this.playStartTime + this.elapsedMillis * this.timeScale / 1000L - 1000L);
                final long delay = this.nextSegmentAt - currentTimeMillis;
                // nextDeadline marks the end of the following segment, and scheduleSongInfo delays
                // info entries until then.
                this.nextDeadline = this.nextSegmentAt + segmentLength;
                if (enabled) {
                    UiScheduler.postDelayed(new SegmentStep(this, 4), delay);
                }
                else {
                    UiScheduler.postDelayed(new SegmentStep(this, 1), delay);
                }
            }
            else if (enabled) {
                this.markEnded();
            }
            else {
                this.playState = 1;
            }
        }
    }
    
    /**
     * Posts a StyleApplier for every entry that is typed radioSongAndStationInfoType or untyped.
     * The delay is index times the entry's scaled duration plus 1000 ms, plus any time left to
     * nextDeadline; for example, index 2, duration 10000, timeScale 1000 and no deadline give
     * 21000 ms.
     */
    private void scheduleSongInfo(final MediaInfo[] entries, final int index) {
        for (int i = 0; i < entries.length; ++i) {
            if ("radioSongAndStationInfoType".equals(entries[i].type) || entries[i].type == null) {
                long delay = index * (entries[i].duration * this.timeScale / 1000L) + 1000L;
                if (this.nextDeadline > 0L && this.nextDeadline > System.currentTimeMillis()) {
                    delay += this.nextDeadline - System.currentTimeMillis();
                }
                UiScheduler.postDelayed(new StyleApplier(this, (RadioSongAndStation)entries[i]), delay);
            }
        }
    }
    
    /**
     * Returns the first AMR or AAC entry stored as a ChunkListInputStream, optionally of the given
     * type, or -1 if none. With matchOffset set, its timeStamp must equal offset minus its own
     * duration, so with offset 10000 a chunk at 6000 lasting 4000 matches; otherwise its timeStamp
     * must be 0.
     */
    private int findChunkIndex(final MediaInfo[] entries, final int offset, final String type, final boolean matchOffset) {
        for (int i = 0; i < entries.length; ++i) {
            final MediaInfo entry = entries[i];
            boolean matches = false;
            if (entry.timeStamp == (matchOffset ? (offset - entry.duration) : 0)) {
                final String entryType = entry.type;
                if (("audio/amr".equals(entryType) || "audio/aac".equals(entryType)) && this.streams.get(entry.contentUrl) instanceof ChunkListInputStream && (type == null || type.equals(entry.type))) {
                    matches = true;
                }
            }
            if (matches) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Audio and video chunks go to the player of the source's controller, with this registered on
     * the source, and return true. Image chunks are read into imageBuffer up to its length and
     * return false. Any other major type returns false and keeps its stream.
     */
    private boolean consumeChunk(final MediaInfo mediaInfo) {
        final InputStream inputStream = (InputStream) this.streams.get(mediaInfo.contentUrl);
        String substring = null;
        int opened = 0;
        try {
            final String type = mediaInfo.type;
            final int index = type.indexOf('/');
            if (index > 0) {
                substring = type.substring(0, index);
            }
            else {
                substring = type;
            }
            if ("video".equals(substring) || "audio".equals(substring)) {
                this.source.register(this);
                GameController.playerOf(this.source.controller).openStream(inputStream, mediaInfo.type);
                opened = 1;
            }
            else if ("image".equals(substring)) {
                int total = 0;
                try {
                    while (total < this.imageBuffer.length) {
                        final int read = inputStream.read(this.imageBuffer, total, this.imageBuffer.length - total);
                        if (read < 0) {
                            break;
                        }
                        total += read;
                    }
                }
                catch (Exception ex) {
                    new StringBuffer().append("Could not get image from element ").append(ex.getMessage()).toString();
                }
            }
        }
        finally {
            // Handled chunks leave streams even when opening or reading throws.
            if ("video".equals(substring) || "audio".equals(substring) || "image".equals(substring)) {
                this.streams.remove(mediaInfo.contentUrl);
            }
        }
        return opened != 0;
    }
    
    /**
     * Downloads one chunk. The connection's stream is wrapped in a RateLimitedStream with the
     * current time, read by StreamLoader into buffers from the allocator, and any error the loader
     * recorded is rethrown. The stream and connection are closed on every path, and errors from
     * closing the connection are ignored.
     */
    private static InputStream openStream(final ConnectionFactory channel, final WeakByteCache allocator, final String url) {
        try {
            final InputConnection inputConnection = channel.openConnection(url);
            try {
                final InputStream inputStream = new RateLimitedStream(inputConnection.openInputStream(), System.currentTimeMillis());
                try {
                    final StreamLoader loader = new StreamLoader(inputStream, allocator);
                    loader.fill();
                    if (loader.getError() != null) {
                        throw loader.getError();
                    }
                    return loader.next();
                }
                finally {
                    inputStream.close();
                }
            }
            finally {
                try {
                    ((Connection)inputConnection).close();
                }
                catch (IOException ex) {}
            }
        }
        catch (Throwable thrown) {
            // Checked exceptions pass through undeclared
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Stops playback; ended lets onEndOfMedia pass the end on to the listener.
     */
    private void markEnded() {
        this.playState = 4;
        this.ended = true;
    }
    
    @Override
	public final void onSuccess(final Job job, final Object o, final Object o2) {
        final String s = (String)o;
        final InputStream value = (InputStream)o2;
        this.streams.put(s, value);
        if (this.playState == 2) {
            this.advanceQueue();
        }
    }
    
    @Override
	public final void onFailure(final Job job, final Object o, final Exception ex) {
        this.fail();
    }
    
    /**
     * Shifts playStartTime by the pause length so the position skips the pause: started 1000,
     * paused 5000 and resumed 8000 gives 4000. It also closes an open buffering notice.
     */
    public final void resumeClock() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.pauseStartTime != -1L) {
            this.playStartTime += currentTimeMillis - this.pauseStartTime;
            this.pauseStartTime = -1L;
            if (this.paused) {
                this.playback.onBufferEnd();
                this.paused = false;
            }
        }
    }
    
    /**
     * Records when the pause began; the buffering notice goes out only once per pause.
     */
    public final void pauseClock() {
        this.pauseStartTime = System.currentTimeMillis();
        if (!this.paused) {
            this.paused = true;
            this.playback.onBufferStart();
        }
    }
    
    @Override
	public final void onEndOfMedia() {
        this.playStartTime = -1L;
        this.durationMillis = -1L;
        this.wasStarted = false;
        if (this.playState != 4) {
            if (this.playState == 3) {
                this.nextSegmentAt = System.currentTimeMillis();
                this.advanceQueue();
            }
            else if (this.playState == 1) {
                this.advanceQueue();
            }
            this.paused = true;
            this.playback.onBufferStart();
        }
        else if (this.ended) {
            this.playback.onEndOfMedia();
        }
    }
    
    @Override
	public final void onError() {
        this.fail();
    }
    
    @Override
	public final void onBufferStart() {
        this.pauseClock();
    }
    
    /**
     * Stops everything and reports the error. Used after repeated segment failures and after any
     * download or player error.
     */
    private void fail() {
        this.stop();
        this.playback.onError();
    }
    
    @Override
	public final void onStarted() {
        if (this.playStartTime == -1L && this.durationMillis >= 0L) {
            this.playStartTime = System.currentTimeMillis();
        }
        if (this.paused) {
            this.playback.onBufferEnd();
            this.paused = false;
        }
        else if (!this.wasStarted || this.resumed) {
            this.playback.onStarted();
        }
        this.resumed = false;
        this.wasStarted = true;
        // Playback waiting in state 1 now schedules its next segment against the running clock.
        if (this.playState == 1) {
            this.advanceQueue();
        }
    }
    
    private boolean resumed = false;
    
    /**
     * onStarted reads this flag to forward onStarted again after such a pause.
     */
    public final void checkResume() {
        this.resumed = this.source.isBusy();
    }
    
    @Override
	public final void onResumeFailed() {
        if (this.playState == 4) {
            return;
        }
        this.playStartTime = -1L;
        this.durationMillis = -1L;
        this.wasStarted = false;
        this.advanceQueue();
        if (!this.paused) {
            this.paused = true;
            this.playback.onBufferStart();
        }
    }
    
    @Override
	public final void onBufferEnd() {
        this.resumeClock();
    }
    
    @Override
	public final void handleEvent(final int n, final boolean b) {
        this.playback.handleEvent(n, b);
    }
    
    public final void onPaused() {
        this.checkResume();
        this.playback.onPaused();
    }
    
    private boolean mediaStarted = false;
    
    /**
     * Forwarded once per stream; reset clears the flag.
     */
    public final void onMediaStarted() {
        if (!this.mediaStarted) {
            this.mediaStarted = true;
            this.playback.onMediaStarted();
        }
    }
    
    public final void onUnknownEvent() {
        this.playback.onUnknownEvent();
    }
    
    /**
     * These static helpers give package-level access to private state and methods.
     */
    static ArtworkCallback listenerOf(final ReportCallback callback) {
        return callback.listener;
    }
    
    static void advance(final ReportCallback callback) {
        callback.advanceQueue();
    }
    
    static int fetchStateOf(final ReportCallback callback) {
        return callback.fetchState;
    }
    
    /**
     * Returns null once playback is stopped.
     */
    static String streamOf(final ReportCallback callback) {
        return (callback.playState != 4) ? callback.streamId : null;
    }
    
    static void end(final ReportCallback callback) {
        callback.markEnded();
    }
    
    static InputStream fetchStream(final ConnectionFactory channel, final WeakByteCache allocator, final String url) {
        return openStream(channel, allocator, url);
    }
    
    /**
     * The declared RuntimeException return lets callers write throw. The unchecked cast makes the
     * original throwable propagate as is.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    static {
        amrHeaderVariants = new byte[][] { { 35, 33, 65, 77, 82, 10 }, { 35, 33, 65, 77, 82, 45, 87, 66, 10 }, { 35, 33, 65, 77, 82, 95, 77, 67, 49, 46, 48, 10 }, { 35, 33, 65, 77, 82, 45, 87, 66, 95, 77, 67, 49, 46, 48, 10 } };
    }
    
    /**
     * Fixed 2048-byte target for image chunks; longer images are read only up to its length.
     */
    byte[] imageBuffer = new byte[2048];
}
