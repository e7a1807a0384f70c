/*
 * Gathers content-URL summaries for a list of ids, first from cached chunks and then, if needed,
 * from one network lineup request, and hands the merged result to the caller's callback. Cache
 * replies arrive through dispatchChunk, which decodes and stores an id's summaries, or through
 * dispatchException, which records the id as pending. Network replies arrive through handleResult
 * or onFailure, and handleResult also serializes each result back into the record-store cache.
 * Every reply ends in deliverIfReady, which waits until each id is either stored or pending. It
 * sends at most one follow-up request and otherwise reports success or failure.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

final class BatchRequest implements ConfigCallback , ObjectVisitor {

	// Fields supplied by the caller
	private final ResponseRouter router;
	private final ConfigCallback callback;
	private final Object userData;
	/**
	 * Second half of every cache key "<id> <name>", and the name sent with the follow-up request.
	 */
	private final String name;
	private final int[] ids;
	private final boolean includeNames, includeDescriptions, includeProgramData;
	/**
	 * Passed unchanged to the follow-up request.
	 */
	private final long deadline;

	// Stateful fields
	private Hashtable entries;
    /**
     * Ids whose cache lookup failed or had no data, created on the first miss; when no extra
     * fields are wanted, these are the only ids requested again.
     */
    private IntList pending;
    /**
     * Request description handed back to the caller: the first network request with later flags
     * OR-ed in by mergeResult, or a synthetic one built in deliverIfReady.
     */
    private LineupDetailRequest resultInfo;
    private ArrayHolder response;
    private Exception error;
    /**
     * done blocks delivery while an accepted follow-up request is outstanding, until handleResult
     * or onFailure clears it; requested limits the follow-up to one send.
     */
    private boolean done, requested;

	BatchRequest(ResponseRouter router, ConfigCallback callback, Object userData,
			String name, int[] ids, boolean includeNames, boolean includeDescriptions,
			boolean includeProgramData, long deadline) {
		this.router = router;
		this.callback = callback;
		this.userData = userData;
		this.name = name;
		this.ids = ids;
		this.includeNames = includeNames;
		this.includeDescriptions = includeDescriptions;
		this.includeProgramData = includeProgramData;
		this.deadline = deadline;
		// entries maps each id, as an Integer, to its Summary array, filled from cache chunks and
		// network results.
		this.entries = new Hashtable();
	}

	public void onBegin() {}

	public void dispatchException(WrappedException ex, Class classType, String subject, Object context) {
		// Cache subjects have the form "<id> <name>", so the id is the text before the first
		// space; only the first error seen is kept.
		int id = Integer.parseInt(subject.substring(0, subject.indexOf(' ')));
		if (error == null) {
			error = ex;
		}
		if (pending == null) {
			pending = new IntList(ids.length);
		}
		pending.add(id);
		deliverIfReady();
	}

	public void dispatchChunk(DataChunk chunk, Class classType, String subject, Object context) {
		if (chunk == null || chunk.data == null) {
			// A missing chunk counts as a miss; passing null does not set error, so this miss
			// alone does not lead to onFailure.
			dispatchException(null, classType, subject, context); // Emulate error
			return;
		}
		Integer extra = Integer.valueOf(subject.substring(0, subject.indexOf(' ')));
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(chunk.data));
			try {
				// Chunk layout is an int count, then an int bitRate and a UTF url per entry, as
				// written by handleResult; lifetime becomes the absolute expiry in seconds, e.g.
				// timestamp 1,000,000 ms plus expiry 60,000 ms gives 1060.
				int count = input.readInt(), expire = (int)((chunk.timestamp + chunk.expiry) / 1000L);
				Summary[] summaries = new Summary[count];
				for (int i = 0; i < count; ++i) {
					Summary s = new Summary();
					s.bitRate = input.readInt();
					s.url = input.readUTF();
					s.lifetime = expire;
					summaries[i] = s;
				}
				entries.put(extra, summaries);
				deliverIfReady();
			} finally {
				input.close();
			}
		} catch (IOException e) {
			dispatchException(null, classType, subject, context); // Emulate error
		}
	}
	
	public void handleResult(ArrayHolder items, LineupDetailRequest request, Object extra) {
		long timestamp = System.currentTimeMillis();
		// Clears done so the deliverIfReady call below can report this response.
		done = false;
		mergeResult(request);
		if (response == null) {
			response = items;
		}
		if (items.configs != null) {
			for (int i = 0; i < items.configs.length; ++i) {
				if (items.configs[i].contentUrls != null) {
					try {
						ByteArrayOutputStream raw = new ByteArrayOutputStream();
						DataOutputStream output = new DataOutputStream(raw);
						output.writeInt(items.configs[i].contentUrls.length);
						int expire = 0;
						for (int j = 0; j < items.configs[i].contentUrls.length; ++j) {
							final Summary s = items.configs[i].contentUrls[j];
							output.writeInt(s.bitRate);
							output.writeUTF(s.url);
							// expire ends as the smallest positive lifetime, or 0 if none is
							// positive; lifetimes 0, 300 and 120 give 120.
							if (s.lifetime > 0 && (expire <= 0 || s.lifetime < expire)) {
								expire = s.lifetime;
							}
						}
						DataChunk chunk = new DataChunk(raw.toByteArray(), timestamp, expire * 1000L);
						// Stored under the same "<id> <name>" key that dispatchChunk parses back.
						RecordStoreCache.getInstance().dispatchPut(this, Summary.class, String.valueOf(items.configs[i].id) + ' ' + name, chunk);
					} catch (IOException e) {}
					entries.put(new Integer(items.configs[i].id), items.configs[i].contentUrls);
				}
			}
		}
		deliverIfReady();
	}
	
	public void onFailure(Exception ex, LineupDetailRequest request, Object extra) {
		done = false;
		if (error == null) {
			error = ex;
		}
		mergeResult(request);
		deliverIfReady();
	}

	public void onEnd() {}
	
	private void deliverIfReady() {
		if (done) {
			return;
		}
		// Waits until every id has answered: 3 ids with 2 stored entries and 1 pending id gives 2
		// + 1 >= 3.
		if (entries.size() + (pending == null ? 0 : pending.size) >= ids.length) {
			boolean retryMissing = pending != null && pending.size > 0;
			// Extra fields never come from the cache, so any include flag makes the request cover
			// all ids; otherwise only the pending ids are asked for.
			boolean retryBoth = includeNames || includeDescriptions || includeProgramData;
			if ((retryMissing || retryBoth) && !requested) {
				requested = true;
				done = ResponseRouter.getQueue(router).sendLineupDetailRequestWithTimeout(name, retryBoth ? ids : pending.toArray(), 0, 0, includeNames, includeDescriptions, retryMissing, includeProgramData, deadline, this, null);
				// A true return means the request was queued, so delivery waits for its callback;
				// on false the cached data is delivered now.
				if (done) return;
			}
			if (resultInfo == null) { // Construct partial result
				resultInfo = new LineupDetailRequest();
				resultInfo.includeContentUrls = true;
				resultInfo.idList = IntList.join(ids, ids.length, ',');
			}
			// Failure is reported only when an error was recorded and no id has summaries;
			// otherwise ids without entries get null contentUrls.
			if (error != null && entries.size() == 0) {
				callback.onFailure(error, resultInfo, userData);
			} else {
				// With no network response, placeholder configs carrying only the requested ids
				// are built.
				if (response == null) {
					response = new ArrayHolder();
					response.configs = new ScreenConfig[ids.length];
					for (int i = 0; i < response.configs.length; ++i) {
						response.configs[i] = new ScreenConfig();
						response.configs[i].id = ids[i];
					}
				}
				for (int i = 0; i < response.configs.length; ++i) {
					response.configs[i].contentUrls = (Summary[])entries.get(new Integer(response.configs[i].id));
				}
				callback.handleResult(response, resultInfo, userData);
			}
		}
	}

	private void mergeResult(LineupDetailRequest request) {
		if (resultInfo == null) {
			resultInfo = request;
		} else {
			// Flags are OR-ed so the reported request covers every field that any response
			// included.
			resultInfo.includeNames |= request.includeNames;
			resultInfo.includeDescriptions |= request.includeDescriptions;
			resultInfo.includeProgramData |= request.includeProgramData;
		}
		resultInfo.includeContentUrls = true;
	}

}
