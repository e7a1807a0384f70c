/*
 * Runs one batched exchange with the server. It gathers queued requests into a payload under the
 * queue's lock and writes them as a single mobitalkRequest XML document to a stream connection. It
 * then parses the reply, which is either a plain XML body or a multipart/related body whose start
 * part holds the XML. transform does all network work and fills response, multipart,
 * responseParsed and endTime, which later calls read. After a good parse it posts itself so run
 * routes each response to its task's listener by kind. The JobCallback methods then either hand
 * multipart chunks to segment listeners or, if parsing never finished, report the failure to every
 * task.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

/**
 * One instance handles one batch: tasks[i] is answered by response.responses[i], so the order of
 * tasks must match the server's response order.
 */
final class MobitalkTransaction
		implements Job, JobCallback, Runnable {

	/**
	 * sentTime is stamped onto every task in buildPayload; startTime and sentTime together give
	 * the "queued" time logged by handleResponses.
	 */
	MobitalkTransaction(RequestQueue queue, QueuedRequest tasks[], ConnectionFactory channel, boolean primary, Object callbacks[][], long startTime, long sentTime){
		this.queue = queue;
		response = null;
		multipart = null;
		this.tasks = tasks;
		this.channel = channel;
		this.primary = primary;
		this.callbacks = callbacks;
		this.startTime = startTime;
		this.sentTime = sentTime;
		responseParsed = false;
	}

	/**
	 * Session data, auth token and user id are read together inside one synchronized block, so the
	 * header fields come from a single consistent queue state. The request objects are shared with
	 * the tasks, not copied, so the user id written here changes the tasks' own requests.
	 */
	private RequestPayload buildPayload() {
		RequestPayload payload = new RequestPayload();
		synchronized(queue) {
			payload.sessionData = RequestQueue.getSessionData(queue);
			payload.sessionId = RequestQueue.getAuthToken(queue);
			payload.userId = RequestQueue.userIdOf(queue);
		}
		// attach the current user id to the envelopes
		payload.requests = new AppState[tasks.length];
		// Every task is stamped with the same sentTime, even if the connection later fails to
		// open.
		for(int i = 0; i < tasks.length; i++) {
			// copy the reference to the envelope
			payload.requests[i] = tasks[i].request;
			// record when the request was sent
			tasks[i].sentAt = sentTime;
			// modify the user id field in the request itself
			AppState request = payload.requests[i];
			// The else-if chain sets the user id only on the first non-null sub-request in this
			// order; any later sub-requests in the same envelope keep their own userId.
			if(request.textHolder != null)
				request.textHolder.text = RequestQueue.userIdOf(queue);
			else if(request.playbackConfig != null)
				request.playbackConfig.userId = RequestQueue.userIdOf(queue);
			else if(request.keyValue != null)
				request.keyValue.userId = RequestQueue.userIdOf(queue);
			else if(request.jobRef != null)
				request.jobRef.record.userId = RequestQueue.userIdOf(queue);
			else if(request.cacheItem != null)
				request.cacheItem.userId = RequestQueue.userIdOf(queue);
			else if(request.lineupDetailRequest != null)
				request.lineupDetailRequest.userId = RequestQueue.userIdOf(queue);
			else if(request.guideRequest != null)
				request.guideRequest.userId = RequestQueue.userIdOf(queue);
			else if(request.loginRequest != null)
				request.loginRequest.userId = RequestQueue.userIdOf(queue);
			else if(request.stringListRequest != null)
				request.stringListRequest.userId = RequestQueue.userIdOf(queue);
			else if(request.stringHolder != null)
				request.stringHolder.value = RequestQueue.userIdOf(queue);
		}
		// The client log goes only with the primary batch and only when logging is enabled on the
		// queue.
		if(RequestQueue.isClientLogEnabled(queue) && primary) {
			// Each drained row is read by index 0 to 5, so a row shorter than six entries throws
			// here.
			String clientEventLog[][] = Log.drain(15);
			// When nothing was drained, clientLog stays null and no clientlog element is written.
			if(clientEventLog.length > 0) {
				ClientLogEvent clientLogEvents[] = new ClientLogEvent[clientEventLog.length];
				for(int k = 0; k < clientLogEvents.length; k++)
					clientLogEvents[k] = new ClientLogEvent(clientEventLog[k][0], clientEventLog[k][1], clientEventLog[k][2], clientEventLog[k][3], clientEventLog[k][4], clientEventLog[k][5]);
				payload.clientLog = new LogEventArrayHolder(clientLogEvents);
			}
		}
		return payload;
	}

	/**
	 * The argument is ignored and the result is always null; all output is side effects on this
	 * object and the queue. The nested finally blocks close the output before the input is opened,
	 * then the input, then the connection. The queue bookkeeping in the outer finally runs on
	 * every path.
	 */
	@Override
	public final Object transform(Object obj)
	{
		try {
			try {
				// The payload is built before the connection opens, so a failed open still leaves
				// tasks stamped with sentAt.
				RequestPayload payload = buildPayload();
				StreamConnection conn = channel.openConnection();
				try {
					// In the Generic Connection Framework, StreamConnection extends both
					// InputConnection and OutputConnection, so both casts on conn succeed.
					final OutputStream output = ((OutputConnection)conn).openOutputStream();
					long timeSent;
					try {
						XmlResponseWriter writer = new XmlResponseWriter(output);
						// writer and xml name the same object and are used interchangeably below.
						XmlResponseWriter xml = writer;
						if(payload != null) {
							// Throughout, writeAttribute takes the value first and the attribute
							// name second. Attributes go between writeOpenTag and either
							// closeStartTag (children follow, ended by writeEndTag) or
							// writeEmptyTagEnd (self-closing). writeStartTag opens an element with
							// no attributes.
							writer.writeOpenTag("mobitalkRequest");
							writer.writeAttribute(payload.sessionId, "sessionId");
							// The protocol version and haltOnFailure=false are fixed for every
							// batch.
							writer.writeAttribute("1.7", "version");
							writer.writeAttribute(payload.userId, "userId");
							writer.writeAttribute(false, "haltOnFailure");
							writer.closeStartTag();
							writer.writeElement(payload.sessionData, "sessionData");
							// Null events inside the holder are skipped rather than written as
							// empty elements.
							if(payload.clientLog != null) {
								xml.writeStartTag("clientlog");
								ClientLogEvent events[] = payload.clientLog.items;
								if(events != null) {
									for(int k = 0; k < events.length; k++) {
										ClientLogEvent event = events[k];
										if(event != null) {
											xml.writeOpenTag("event");
											xml.writeAttribute(event.time, "time");
											xml.writeAttribute(event.level, "level");
											xml.writeAttribute(event.className, "class");
											xml.writeAttribute(event.location, "location");
											xml.writeAttribute(event.name, "name");
											xml.writeAttribute(event.value, "value");
											xml.writeEmptyTagEnd();
										}
									}
								}
								xml.writeEndTag("clientlog");
							}
							AppState requests[] = payload.requests;
							if(requests != null) {
								for(int k = 0; k < requests.length; k++) {
									AppState request = requests[k];
									if(request == null)
										continue;
									// Inside one request element, every non-null sub-request is
									// written in this fixed order, so an envelope carrying several
									// produces several child elements.
									writer.writeStartTag("request");
									writer.writeElement(request.startSession, "startSessionRequest");
									ActionSource account = request.actionSource;
									if(account != null) {
										writer.writeOpenTag("newAccountRequest");
										writer.writeAttribute(account.vendorUserId, "vendorUserId");
										// The digest attributes are always passed null; only the
										// plain vendor ids come from the request.
										writer.writeAttribute((String)null, "vendorUserIdDigest");
										writer.writeAttribute(account.alternateVendorUserId, "alternateVendorUserId");
										writer.writeAttribute((String)null, "alternateVendorUserIdDigest");
										writer.writeAttribute(account.vid, "vid");
										writer.writeAttribute(account.device, "device");
										writer.writeAttribute(account.initialPackageKey, "initialPackageKey");
										writer.writeAttribute(account.releaseId, "releaseId");
										writer.writeAttribute(account.version, "version");
										writer.closeStartTag();
										// The handangoAccount credentials are always passed null
										// here.
										writer.writeCredentials((Credentials)null, "handangoAccount");
										writer.writeEndTag("newAccountRequest");
									}
									CacheItem schedule = request.cacheItem;
									if(schedule != null) {
										xml.writeOpenTag("interactionScheduleRequest");
										xml.writeAttribute(schedule.channelIds, "channelIds");
										xml.writeAttribute(schedule.startTime, "startTime");
										xml.writeAttribute(schedule.duration, "duration");
										xml.writeAttribute(schedule.userId, "userId");
										// includePlayOnceAds is always sent as false.
										xml.writeAttribute(false, "includePlayOnceAds");
										xml.writeEmptyTagEnd();
									}
									JobRef interaction = request.jobRef;
									if(interaction != null) {
										writer.writeStartTag("interactionRequest");
										RecordData querySpec = interaction.record;
										if(querySpec != null) {
											writer.writeOpenTag("querySpec");
											writer.writeAttribute(querySpec.channelId, "channelId");
											writer.writeAttribute(querySpec.userId, "userId");
											writer.closeStartTag();
											writer.writeSongInfo(querySpec.songInfo, "songInfo");
											writer.writeEndTag("querySpec");
										}
										writer.writeEndTag("interactionRequest");
									}
									PlaybackConfig graphics = request.playbackConfig;
									if(graphics != null) {
										xml.writeOpenTag("graphicsStreamRequest");
										xml.writeAttribute(graphics.sequenceNumber, "sequenceNumber");
										xml.writeAttribute(graphics.userId, "userId");
										xml.writeAttribute(graphics.channelId, "channelId");
										xml.writeAttribute(graphics.mediaTime, "mediaTime");
										xml.writeAttribute(graphics.includeArt, "includeArt");
										xml.writeAttribute(graphics.artWidth, "artWidth");
										xml.writeAttribute(graphics.artHeight, "artHeight");
										xml.writeEmptyTagEnd();
									}
									IconRequest icon = request.keyValue;
									if(icon != null) {
										xml.writeOpenTag("iconRequest");
										xml.writeAttribute(icon.iconIdList, "iconIdList");
										xml.writeAttribute(icon.userId, "userId");
										xml.writeEmptyTagEnd();
									}
									if(request.guideRequest != null)
										request.guideRequest.writeTo(writer, "lineupRequest", GuideRequest.class);
									if(request.lineupDetailRequest != null)
										writer.writeLineupDetailRequest(request.lineupDetailRequest, "lineupDetailRequest", false);
									if(request.loginRequest != null) {
										xml.writeOpenTag("listSubscriptionsRequest");
										xml.writeAttribute(request.loginRequest.userId, "userId");
										xml.writeEmptyTagEnd();
									}
									if(request.toggleFlag != null) {
										xml.writeOpenTag("smsServiceConfigRequest");
										// Only clientSupported comes from the request;
										// clientEnabled is always false.
										xml.writeAttribute(request.toggleFlag.clientSupported, "clientSupported");
										xml.writeAttribute(false, "clientEnabled");
										xml.writeEmptyTagEnd();
									}
									if(request.powerRequest != null) {
										xml.writeOpenTag("smsRegistrationRequest");
										xml.writeAttribute(request.powerRequest.optIn, "optin");
										xml.writeEmptyTagEnd();
									}
									if(request.searchQuery != null) {
										xml.writeOpenTag("upgradeServiceRequest");
										// The query field of searchQuery is sent as the version
										// attribute of upgradeServiceRequest.
										xml.writeAttribute(request.searchQuery.query, "version");
										xml.writeEmptyTagEnd();
									}
									if(request.searchRequest != null) {
										xml.writeOpenTag("findResourceRequest");
										xml.writeAttribute(request.searchRequest.name, "name");
										// urlRequired is always sent as false.
										xml.writeAttribute(false, "urlRequired");
										xml.writeEmptyTagEnd();
									}
									writer.writeElement(request.licenseConfig, "licenseConfigRequest");
									if(request.visibilityRequest != null) {
										xml.writeOpenTag("licenseAcceptanceRequest");
										xml.writeAttribute(request.visibilityRequest.visible, "accepted");
										xml.writeEmptyTagEnd();
									}
									if(request.listRequest != null)
										xml.writeEmptyElement("breakTimerConfigRequest");
									if(request.textHolder != null) {
										xml.writeOpenTag("enumSubscriptionsRequest");
										xml.writeAttribute(request.textHolder.text, "userId");
										xml.writeEmptyTagEnd();
									}
									StringListRequest purchase = request.stringListRequest;
									if(purchase != null) {
										xml.writeOpenTag("webPurchaseModelRequest");
										xml.writeAttribute(purchase.userId, "userId");
										// closeStartTag is used instead of writeEmptyTagEnd
										// because packageName children follow. A null names array
										// still yields an open and close pair with no children.
										xml.closeStartTag();
										String packageNames[] = purchase.names;
										if(packageNames != null) {
											for(int p = 0; p < packageNames.length; p++)
												xml.writeElement(packageNames[p], "packageName");
										}
										xml.writeEndTag("webPurchaseModelRequest");
									}
									if(request.settingsRequest != null)
										xml.writeEmptyElement("trialApplicationConfigRequest");
									ItemSource authorization = request.itemSource;
									if(authorization != null) {
										writer.writeOpenTag("authorizationRequest");
										writer.writeAttribute(authorization.vid, "vid");
										writer.writeAttribute(authorization.vendorUserId, "vendorUserId");
										writer.writeAttribute(authorization.alternateVendorUserId, "alternateVendorUserId");
										writer.writeAttribute(authorization.connectHost, "connectHost");
										writer.closeStartTag();
										writer.writeCredentials((Credentials)null, "handangoAccount");
										writer.writeEndTag("authorizationRequest");
									}
									if(request.logoutRequest != null)
										xml.writeEmptyElement("networkBitrateRequest");
									if(request.heartbeatRequest != null)
										xml.writeEmptyElement("roamingStatusRequest");
									ResourceSource proxyConfig = request.resourceSource;
									if(proxyConfig != null) {
										xml.writeOpenTag("proxyConfigRequest");
										xml.writeAttribute(proxyConfig.failedProxyHost, "failedProxyHost");
										xml.writeAttribute(proxyConfig.failedProxyAuthorization, "failedProxyAuthorization");
										xml.writeAttribute(proxyConfig.failures, "failures");
										xml.writeEmptyTagEnd();
									}
									ReportRequest segment = request.reportRequest;
									if(segment != null) {
										xml.writeOpenTag("mediaSegmentRequest");
										xml.writeAttribute(segment.streamUri, "streamUri");
										xml.writeAttribute(segment.refSegmentId, "refSegmentId");
										xml.writeAttribute(segment.segmentOffset, "segmentOffset");
										// timeStampOffset is always sent as 0; every other
										// attribute comes from the segment request.
										xml.writeAttribute(0, "timeStampOffset");
										xml.writeAttribute(segment.maxSegments, "maxSegments");
										xml.writeAttribute(segment.maxBytes, "maxBytes");
										xml.writeAttribute(segment.measuredBitRate, "measuredBitRate");
										xml.writeAttribute(segment.declaredBitRate, "declaredBitRate");
										xml.writeAttribute(segment.videoWidth, "videoWidth");
										xml.writeAttribute(segment.videoHeight, "videoHeight");
										xml.writeAttribute(segment.maxFrameRate, "maxFrameRate");
										xml.writeAttribute(segment.supportedCodecs, "supportedCodecs");
										xml.writeAttribute(segment.artWidth, "artWidth");
										xml.writeAttribute(segment.artHeight, "artHeight");
										xml.writeAttribute(segment.contentId, "contentId");
										xml.writeEmptyTagEnd();
									}
									if(request.stringHolder != null) {
										xml.writeOpenTag("packageDetailsRequest");
										xml.writeAttribute(request.stringHolder.value, "userId");
										xml.writeEmptyTagEnd();
									}
									PlayError radio = request.playError;
									if(radio != null) {
										xml.writeOpenTag("radioMetadataRequest");
										xml.writeAttribute(radio.contentId, "contentId");
										xml.writeAttribute(radio.channelId, "channelId");
										xml.writeAttribute(radio.chunkDevice, "isChunkDevice");
										// artDimension is a child element, so the start tag is
										// closed first and closed again by writeEndTag even when
										// artDimension is null.
										xml.closeStartTag();
										Point artDimension = radio.artDimension;
										if(artDimension != null) {
											xml.writeOpenTag("artDimension");
											xml.writeAttribute(artDimension.width, "width");
											xml.writeAttribute(artDimension.height, "height");
											xml.writeEmptyTagEnd();
										}
										xml.writeEndTag("radioMetadataRequest");
									}
									// endSessionRequest is always the last child, after every
									// other sub-request of the envelope.
									writer.writeElement(request.endSession, "endSessionRequest");
									writer.writeEndTag("request");
								}
							}
							writer.writeEndTag("mobitalkRequest");
						}
						// timeSent is taken after the flush. It becomes the queue's last-activity
						// time and is passed to RateLimitedStream.
						xml.flush();
						timeSent = System.currentTimeMillis();
					}
					finally {
						output.close();
					}
					// The output stream has already been closed by the finally above before the
					// response stream is opened.
					InputStream input = ((InputConnection)conn).openInputStream();
					try {
						String contentType = channel.getContentType();
						StreamLoader multi = null;
						// Parameters are stripped for the comparison, for example
						// "Multipart/Related; boundary=x" becomes "multipart/related". The full
						// contentType is still passed to MimeMultipart, which receives the
						// parameters.
						String mimeType = contentType;
						int xmlPartSize = -1;
						int semicolon;
						if(mimeType != null && (semicolon = mimeType.indexOf(';')) != -1)
							mimeType = mimeType.substring(0, semicolon).trim().toLowerCase();
						InputStream body;
						if(mimeType != null && mimeType.equalsIgnoreCase("multipart/related")) {
							// Only a positive length reserves memory, and only the part not
							// already reserved. For example, a length of 50000 with 20000 reserved
							// asks the budget for 30000 more.
							int contentLength = channel.getContentLength();
							if(contentLength > 0) {
								synchronized(queue) {
									RequestQueue.getMemoryBudget(queue).reserve(contentLength - RequestQueue.getReservedBytes(queue));
								}
							}
							multi = new StreamLoader(new RateLimitedStream(input, timeSent), RequestQueue.getMemoryBudget(queue));
							// Only the first chunk from the loader is parsed into the multipart;
							// the XML is read from the part named by its start parameter.
							multipart = new MimeMultipart(multi.next(), contentType);
							body = multipart.getPart(multipart.start);
							// The number of bytes available from the start part at this point is
							// kept as xmlPartSize for the queue's running maximum.
							xmlPartSize = body.available();
						} else  {
							// multipart is cleared so that onSuccess skips deliverParts for a
							// plain reply.
							this.multipart = null;
							body = input;
						}
						response = new MobitalkResponseParser(body).parseMobitalkResponse();
						// Both an unparsable body and a top-level server error throw here, before
						// responseParsed is set, so onFailure will report them through
						// handleResponses to every task.
						if(response == null)
							throw new RemoteException("unparsable mobitalk response");
						if(response.error != null)
							throw RequestQueue.toServerException(queue, response.error);
						// These updates happen under one lock. Setting responseParsed and clearing
						// the current batch mark the batch as done, so the outer finally does not
						// clear it again or reset the activity time. Dispatching here lets the
						// next batch start while the rest of a multipart body is still loading.
						synchronized(queue) {
							if(response.sessionData != null)
								RequestQueue.setSessionData(queue, response.sessionData);
							responseParsed = true;
							RequestQueue.clearCurrentBatch(queue);
							RequestQueue.setLastActivityTime(queue, timeSent);
							if(multi != null) {
								// xmlPartSize only ever grows: the queue keeps the largest XML
								// part seen across multipart replies.
								RequestQueue.setXmlPartSize(queue, Math.max(RequestQueue.getXmlPartSize(queue), xmlPartSize));
								RequestQueue.resetReservedBytes(queue);
							}
							RequestQueue.dispatch(queue);
						}
						// endTime is taken before the rest of the multipart body loads, so the
						// logged network time covers only the exchange up to the parsed XML.
						endTime = RequestQueue.currentTimeMs();
						// Responses are posted for delivery through run before fill reads the
						// remaining parts, so listeners get the XML results without waiting for
						// the chunks.
						UiScheduler.post(this);
						if(multi != null) {
							multi.fill();
							// A load error surfaces only after responseParsed is true, so
							// onFailure reports it through deliverParts to segment listeners.
							if(multi.getError() != null)
								throw multi.getError();
						}
					}
					finally {
						input.close();
					}
				}
				finally {
					((Connection)conn).close();
				}
			}
			finally {
				synchronized(queue) {
					// The batch is still current only when the exchange failed before the
					// successful-parse block cleared it.
					if(RequestQueue.getCurrentBatch(queue) == this) {
						RequestQueue.clearCurrentBatch(queue);
						// a failed batch is activity too: the next empty batch waits its 15 seconds
						RequestQueue.setLastActivityTime(queue, RequestQueue.currentTimeMs());
					}
					// Dispatch runs on every path, so a failed batch never blocks the queue.
					RequestQueue.dispatch(queue);
				}
				// endTime is written again here so that failure paths that never reached the
				// earlier assignment still have a value for the timing in handleResponses.
				endTime = RequestQueue.currentTimeMs();
			}
			return null;
		}
		catch(Throwable t) {
			// Any Throwable, checked or not, leaves transform without being wrapped.
			throw sneakyThrow(t);
		}
	}

	/**
	 * With ex null, per-task errors come only from the parsed response; with ex set, every task
	 * receives ex. A listener that throws is printed and does not stop the remaining tasks or the
	 * batch callbacks.
	 */
	private void handleResponses(Exception ex)
	{
		int responseSize = channel.getContentLength();
		int queued = (int)(sentTime - startTime);
		int network = (int)(endTime - sentTime);
		int n = tasks.length;
		// The rate is bytes times 8000 divided by milliseconds, which gives bits per second. For
		// example, 10000 bytes over 400 ms gives 10000*8000/400 = 200000. It is -1 when the length
		// is unknown (negative) or the elapsed time is zero or less.
		int bitRate = ((long)network <= 0L || responseSize < 0) ? -1 : (int)((long)responseSize * 8000L / (long)network);
		// This produces, for example, "n=2,queued=120,network=400,bytes=10000,br=200000", with "
		// exception=..." appended only on failure.
		String eventData = (new StringBuffer()).append("n=").append(n).append(",queued=").append(queued).append(",network=").append(network).append(",bytes=").append(responseSize).append(",br=").append(bitRate).append(ex == null ? "" : (new StringBuffer()).append(" exception=").append(ex).toString()).toString();
		if(ex == null) {
			Analytics.lastEvent = Log.log("Mobitalk", "mobitalk", "mobitalk.success", eventData);
		} else {
			Analytics.lastEvent = Log.log("Mobitalk", "mobitalk", "mobitalk.exception", eventData);
		}
		RequestQueue.reserveResponseBytes(queue);
		for(int i = 0; i < tasks.length; i++) {
			Exception clientException = ex;
			if(ex == null) {
				// A count mismatch fails every task with "unmatched responses". A missing array or
				// missing entry fails that task with "null response". A per-response exception is
				// converted by the queue.
				if(response != null && response.responses != null && tasks.length != response.responses.length)
					clientException = new RemoteException("unmatched responses");
				else if(response == null || response.responses == null || response.responses[i] == null) {
					clientException = new RemoteException("null response");
				} else {
					if(response.responses[i].exception != null)
						clientException = RequestQueue.toServerException(queue, response.responses[i].exception);
				}
			}
			try {
				if(clientException == null) {
					QueuedRequest task = tasks[i];
					Response item = response.responses[i];
					boolean hasMultipart = this.multipart != null;
					// endedAt is taken before the listener runs and completedAt after, so their
					// difference is the listener's own time.
					task.endedAt = RequestQueue.currentTimeMs();
					if(task.listener != null) {
						// Each kind pairs one listener type with one response field. Kinds without
						// a case are ignored, and a task without a listener only gets its
						// timestamps.
						switch(task.kind) {
						case 24:
							((SubscriptionsListener)task.listener).onSuccess(item.enumSubscriptions);
							break;

						case 30:
							((ArtworkCallback)task.listener).onRadioMetadata(item.radioMetadataResponse);
							break;

						case 28:
							((AppController)task.listener).handleResult(item.roamingStatus);
							break;

						case 22: {
							ResponseDispatcher holder = (ResponseDispatcher)task.listener;
							MediaBatch headers = item.interactionSchedule;
							CacheItem scheduleRequest = task.request.cacheItem;
							Object userData = task.userData;
							// Entries from every item are appended to holder.items, but
							// scheduleEnd is overwritten on each pass, so the last item's
							// checkBackIn wins. For example, startTime 1000 and checkBackIn 300
							// give (1000+300)*1000 = 1300000.
							if(headers.items != null) {
								for(int ii = 0; ii < headers.items.length; ii++) {
									ItemListHolder mediaItem;
									if((mediaItem = headers.items[ii]).entries != null)
										for(int ik = 0; ik < mediaItem.entries.length; ik++)
											holder.items.addElement(mediaItem.entries[ik]);

									holder.scheduleEnd = ((long)scheduleRequest.startTime + mediaItem.checkBackIn) * 1000L;
								}

							}
							// userData must be a Long here. The first sample sets offset and span.
							// Later samples keep the largest offset (server time minus local now)
							// and the smallest span (server time minus userData).
							if(headers.timestampMillis != 0L) {
								long longValue = ((Long)userData).longValue();
								long currentTimeMillis = System.currentTimeMillis();
								if(!holder.clock.useOffset) {
									holder.clock.offset = headers.timestampMillis - currentTimeMillis;
									holder.clock.span = headers.timestampMillis - longValue;
									holder.clock.useOffset = true;
								} else {
									holder.clock.offset = Math.max(holder.clock.offset, headers.timestampMillis - currentTimeMillis);
									holder.clock.span = Math.min(holder.clock.span, headers.timestampMillis - longValue);
								}
							}
							break;
						}

						case 27:
							((ArtworkCallback)task.listener).onTrackUpdate(item.graphicsStream, task.request.playbackConfig, task.userData);
							break;

						case 12:
							((AppController)task.listener).handleResult(item.findResource, task.request.searchRequest);
							break;

						case 23:
							((AppController)task.listener).handleResult(item.webPurchaseModel, task.request.stringListRequest);
							break;

						case 8: {
							SplashController controller = (SplashController)task.listener;
							NamedValue namedValue = item.smsServiceConfig;
							controller.ready = true;
							controller.notice = namedValue;
							// accepted is true only when the notice is both enabled and readOnly.
							controller.accepted = namedValue.enabled && namedValue.readOnly;
							controller.showAgreement();
							break;
						}

						case 16:
							((ResultListener)task.listener).onResult(item.breakTimerConfig);
							break;

						case 14: {
							SplashController controller = (SplashController)task.listener;
							FlagText flagText = item.licenseConfig;
							controller.loaded = true;
							controller.agreementInfo = flagText;
							controller.agreementRequired = flagText.enabled;
							controller.showAgreement();
							break;
						}

						case 20: {
							AsyncCallState callState = (AsyncCallState)task.listener;
							Item proxy = item.proxyConfig;
							// Proxy host and authorization are replaced and saved to settings only
							// when non-null and different from the current value. The retry count
							// changes only when the server gives a positive one.
							if(proxy.proxyHost != null && !proxy.proxyHost.equals(AppConfig.proxyHost)) {
								AppConfig.proxyHost = proxy.proxyHost;
								callState.settings.setStringProperty("proxy_host", AppConfig.proxyHost);
							}
							if(proxy.proxyAuthorization != null && !proxy.proxyAuthorization.equals(AppConfig.proxyAuth)) {
								AppConfig.proxyAuth = proxy.proxyAuthorization;
								callState.settings.setStringProperty("proxy_auth", AppConfig.proxyAuth);
							}
							if(proxy.failureRetryCount > 0)
								AppConfig.authRetryCount = proxy.failureRetryCount;
							break;
						}

						case 7: {
							// The session id is stored under the lock of the task's own queue, and
							// bit 1 marks the session as started before advance runs.
							synchronized(task.owner) {
								RequestQueue.setAuthToken(task.owner, item.startSession.sessionId);
							}
							AsyncCallState callState = (AsyncCallState)task.listener;
							callState.state |= 1;
							callState.advance();
							break;
						}

						case 19: {
							AsyncCallState callState = (AsyncCallState)task.listener;
							NamedCode authorization = item.authorization;
							callState.proxyFailed = false;
							// Only "authorized" sets bit 4 and advances. "proxyFailure" sets the
							// flag and takes the proxy path. Any other name fails the call with
							// code 3000.
							if("authorized".equals(authorization.name)) {
								callState.state |= 4;
								callState.advance();
							} else if("proxyFailure".equals(authorization.name)) {
								callState.proxyFailed = true;
								callState.onProxyFailure();
							} else {
								callState.fail(ErrorMessages.describeErrorCode(3000), 3000);
							}
							break;
						}

						case 2:
							((RequestListener)task.listener).handleResult(item.lineupResponse, task.request.guideRequest, task.userData);
							break;

						case 3:
							((ConfigCallback)task.listener).handleResult(item.lineupDetail, task.request.lineupDetailRequest, task.userData);
							break;

						case 26:
							((AppController)task.listener).handleResult(item.interactionResponse, task.request.jobRef);
							break;

						case 21: {
							SplashController controller = (SplashController)task.listener;
							TrialApplicationConfigResponse trialResponse = item.trialApplicationConfig;
							controller.trialAllowed = true;
							controller.trial = trialResponse;
							// A trial is required exactly when the response carries a purchase
							// URL.
							controller.trialRequired = trialResponse.purchaseUrl != null;
							controller.checkTrialAndProceed();
							break;
						}

						case 25:
							((ReportCallback)task.listener).onSegmentResponse(item.mediaSegment, task.request.reportRequest, hasMultipart);
							break;

						case 5: {
							AsyncCallState callState = (AsyncCallState)task.listener;
							NewAccountResponse newAccount = item.newAccount;
							// A null newAccount leaves the call state untouched: no bit 2, no user
							// id and no advance.
							if(newAccount != null) {
								callState.userId = newAccount.userId;
								callState.customerId = newAccount.customerId;
								callState.queue.setUserId(callState.userId);
								callState.state |= 2;
								callState.advance();
							}
							break;
						}

						case 29:
							((ScreenListener)task.listener).onPackageDetails(item.packageDetailsResponse);
							break;

						case 1:
							((LoadListener)task.listener).handleResult(item.iconResponse, task.request.keyValue, task.userData);
							break;

						case 11:
							((Callback)task.listener).handleResult(item.upgradeService);
							break;

						case 18:
							((AppController)task.listener).handleResult(item.networkBitrate);
							break;

						default:
							break;
						}
					}
					task.completedAt = RequestQueue.currentTimeMs();
				} else {
					// The task gets either the batch-level exception or the one derived from its
					// own response.
					tasks[i].handleError(clientException);
				}
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}

		// Each row holds an AppController at index 0 and its argument at index 1. The choice
		// between failed and succeeded depends only on ex, not on per-task errors.
		if(callbacks != null) {
			for(int n2 = 0; n2 < callbacks.length; n2++)
				try {
					AppController callback = (AppController)callbacks[n2][0];
					Object argument = callbacks[n2][1];
					if(ex != null)
						callback.onBatchFailed(argument);
					else
						callback.onBatchSucceeded(argument);
				}catch(Throwable t) {
					t.printStackTrace();
				}
		}
	}

	/**
	 * Only kind 25 tasks are acted on. With no error they get the multipart body, and with an
	 * error they get a segment failure. The caller decides when this runs, based on multipart and
	 * responseParsed.
	 */
	private void deliverParts(Exception ex) {
		for(int i = 0; i < tasks.length; i++) {
			try {
				if(ex == null) {
					QueuedRequest task = tasks[i];
					Response item = response.responses[i];
					MimeMultipart multi = this.multipart;
					if(task.listener != null) {
						switch(task.kind) {
						case 25:
							((ReportCallback)task.listener).onChunkResponse(item.mediaSegment, multi);
							break;
						}
					}
				} else {
					QueuedRequest task = tasks[i];
					if(task.listener != null) {
						switch(task.kind) {
						case 25:
							((ReportCallback)task.listener).onSegmentFailed(task.request.reportRequest);
							break;
						}
					}
				}
			}
			catch(Throwable e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public final void run() {
		// This is reached through UiScheduler.post in transform, which happens only after a good
		// parse, so ex is null and per-task errors come from the response.
		handleResponses(null);
	}

	@Override
	public final void onSuccess(Job job, Object argument, Object result) {
		try {
			// A plain XML reply leaves multipart null, and its results were already delivered
			// through run.
			if(multipart != null)
				deliverParts(null);
		}
		finally {
			RequestQueue.dispatch(queue);
		}
	}

	@Override
	public final void onFailure(Job job, Object argument, Exception clientException) {
		try {
			// Once the response was parsed, run has already been posted for the task results, so
			// only the segment listeners hear of the later failure. Before that, every task and
			// every batch callback gets the exception.
			if(responseParsed)
				deliverParts(clientException);
			else
				handleResponses(clientException);
		}
		finally {
			RequestQueue.dispatch(queue);
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so nothing is checked and the original Throwable is
		// thrown as is. The RuntimeException return type only lets the caller write throw.
		throw (T) thrown;
	}

	private final RequestQueue queue;
	private QueuedRequest tasks[];
	private ConnectionFactory channel;
	/**
	 * This is set by transform and read later by handleResponses and deliverParts.
	 */
	private MobitalkResponse response;
	/**
	 * This is non-null only for a multipart/related reply.
	 */
	private MimeMultipart multipart;
	private boolean primary;
	private Object callbacks[][];
	private long startTime;
	private long sentTime;
	private long endTime;
	/**
	 * This is set under the queue lock once the XML response parsed without a top-level error, and
	 * decides which path onFailure takes.
	 */
	private boolean responseParsed;
}
