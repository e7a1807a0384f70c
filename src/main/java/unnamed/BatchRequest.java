package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

final class BatchRequest implements ConfigCallback , ObjectVisitor {

	// Fields supplied by the caller
	private final ResponseRouter manager;
	private final ConfigCallback callback;
	private final Object key;
	private final String name;
	private final int[] ids;
	private final boolean cached, retry, server;
	private final long expiry;

	// Stateful fields
	private Hashtable entries;
    private IntList pending;
    private LineupDetailRequest resultInfo;
    private ArrayHolder response;
    private Exception error;
    private boolean done, requested;

	BatchRequest(ResponseRouter manager, ConfigCallback callback, Object key,
			String name, int[] ids, boolean cached, boolean retry,
			boolean server, long expiry) {
		this.manager = manager;
		this.callback = callback;
		this.key = key;
		this.name = name;
		this.ids = ids;
		this.cached = cached;
		this.retry = retry;
		this.server = server;
		this.expiry = expiry;
		this.entries = new Hashtable();
	}

	public void onBegin() {}

	public void dispatchException(WrappedException ex, Class classType, String subject, Object context) {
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
			dispatchException(null, classType, subject, context); // Emulate error
			return;
		}
		Integer extra = Integer.valueOf(subject.substring(0, subject.indexOf(' ')));
		try {
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(chunk.data));
			try {
				int count = input.readInt(), expire = (int)((chunk.offset + chunk.length) / 1000L);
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
	
	public void handleResult(ArrayHolder items, LineupDetailRequest rfq, Object extra) {
		long timestamp = System.currentTimeMillis();
		done = false;
		mergeResult(rfq);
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
							if (s.lifetime > 0 && (expire <= 0 || s.lifetime < expire)) {
								expire = s.lifetime;
							}
						}
						DataChunk chunk = new DataChunk(raw.toByteArray(), timestamp, expire * 1000L);
						RecordStoreCache.getInstance().dispatchPut(this, Summary.class, String.valueOf(items.configs[i].id) + ' ' + name, chunk);
					} catch (IOException e) {}
					entries.put(new Integer(items.configs[i].id), items.configs[i].contentUrls);
				}
			}
		}
		deliverIfReady();
	}
	
	public void onFailure(Exception ex, LineupDetailRequest rfq, Object extra) {
		done = false;
		if (error == null) {
			error = ex;
		}
		mergeResult(rfq);
		deliverIfReady();
	}

	public void onEnd() {}
	
	private void deliverIfReady() {
		if (done) {
			return;
		}
		if (entries.size() + (pending == null ? 0 : pending.size) >= ids.length) {
			boolean retryMissing = pending != null && pending.size > 0;
			boolean retryBoth = cached || retry || server;
			if ((retryMissing || retryBoth) && !requested) {
				requested = true;
				done = ResponseRouter.getLoader(manager).sendConfigRequestWithTimeout(name, retryBoth ? ids : pending.toArray(), 0, 0, cached, retry, retryMissing, server, expiry, this, null);
				if (done) return;
			}
			if (resultInfo == null) { // Construct partial result
				resultInfo = new LineupDetailRequest();
				resultInfo.includeContentUrls = true;
				resultInfo.idList = IntList.join(ids, ids.length, ',');
			}
			if (error != null && entries.size() == 0) {
				callback.onFailure(error, resultInfo, key);
			} else {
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
				callback.handleResult(response, resultInfo, key);
			}
		}
	}

	private void mergeResult(LineupDetailRequest rfq) {
		if (resultInfo == null) {
			resultInfo = rfq;
		} else {
			resultInfo.includeNames |= rfq.includeNames;
			resultInfo.includeDescriptions |= rfq.includeDescriptions;
			resultInfo.includeProgramData |= rfq.includeProgramData;
		}
		resultInfo.includeContentUrls = true;
	}

}
