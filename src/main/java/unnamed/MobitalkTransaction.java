package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

final class MobitalkTransaction
		implements Job, ResultCallback2, Runnable {

	MobitalkTransaction(SessionManager queue, QueuedTask tasks[], Channel channel, boolean logEnabled, Object listeners[][], long startTime, long sentTime){
		this.queue = queue;
		response = null;
		multipart = null;
		this.tasks = tasks;
		this.channel = channel;
		this.logEnabled = logEnabled;
		this.listeners = listeners;
		this.startTime = startTime;
		this.sentTime = sentTime;
		responseParsed = false;
	}

	private RequestPayload buildPayload() {
		RequestPayload b = new RequestPayload();
		synchronized(queue) {
			b.sessionData = SessionManager.readServerUrl(queue);
			b.sessionId = SessionManager.readToken(queue);
			b.userId = SessionManager.readSessionId(queue);
		}
		// attach the current user id to the envelopes
		b.requests = new RequestEnvelope[tasks.length];
		for(int i = 0; i < tasks.length; i++) {
			// copy the reference to the envelope
			b.requests[i] = tasks[i].request;
			// record when the request was sent
			tasks[i].sentAt = sentTime;
			// modify the user id field in the request itself
			RequestEnvelope reqEnvelope2 = b.requests[i];
			if(reqEnvelope2.enumSubscriptionsRequest != null)
				reqEnvelope2.enumSubscriptionsRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.graphicsStreamRequest != null)
				reqEnvelope2.graphicsStreamRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.iconRequest != null)
				reqEnvelope2.iconRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.interactionRequest != null)
				reqEnvelope2.interactionRequest.querySpec.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.interactionScheduleRequest != null)
				reqEnvelope2.interactionScheduleRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.lineupDetailRequest != null)
				reqEnvelope2.lineupDetailRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.lineupRequest != null)
				reqEnvelope2.lineupRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.listSubscriptionsRequest != null)
				reqEnvelope2.listSubscriptionsRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.webPurchaseModelRequest != null)
				reqEnvelope2.webPurchaseModelRequest.userId = SessionManager.readSessionId(queue);
			else if(reqEnvelope2.packageDetailsRequest != null)
				reqEnvelope2.packageDetailsRequest.userId = SessionManager.readSessionId(queue);
		}
		if(SessionManager.isCancelled(queue) && logEnabled) {
			String clientEventLog[][] = ConfigResolver.getLogRows(15);
			if(clientEventLog.length > 0) {
				ClientLogEvent clientLogEvents[] = new ClientLogEvent[clientEventLog.length];
				for(int k = 0; k < clientLogEvents.length; k++)
					clientLogEvents[k] = new ClientLogEvent(clientEventLog[k][0], clientEventLog[k][1], clientEventLog[k][2], clientEventLog[k][3], clientEventLog[k][4], clientEventLog[k][5]);
				b.clientLog = new ClientLogBatch(clientLogEvents);
			}
		}
		return b;
	}

	@Override
	public final Object execute(Object obj)
	{
		try {
			try {
				RequestPayload b = buildPayload();
				StreamConnection conn = channel.openConnection();
				try {
					final OutputStream output = ((OutputConnection)conn).openOutputStream();
					long timeSent;
					try {
						MobitalkWriter writer = new MobitalkWriter(output);
						XmlOutput xml = writer;
						if(b != null) {
							writer.beginElement("mobitalkRequest");
							writer.writeValue(b.sessionId, "sessionId");
							writer.writeValue("1.7", "version");
							writer.writeValue(b.userId, "userId");
							writer.writeValue(false, "haltOnFailure");
							writer.endAttributes();
							writer.writeElement(b.sessionData, "sessionData");
							if(b.clientLog != null) {
								xml.openElement("clientlog");
								ClientLogEvent events[] = b.clientLog.events;
								if(events != null) {
									for(int k = 0; k < events.length; k++) {
										ClientLogEvent event = events[k];
										if(event != null) {
											xml.beginElement("event");
											xml.writeValue(event.time, "time");
											xml.writeValue(event.level, "level");
											xml.writeValue(event.className, "class");
											xml.writeValue(event.location, "location");
											xml.writeValue(event.name, "name");
											xml.writeValue(event.value, "value");
											xml.closeElement();
										}
									}
								}
								xml.endElement("clientlog");
							}
							RequestEnvelope requests[] = b.requests;
							if(requests != null) {
								for(int k = 0; k < requests.length; k++) {
									RequestEnvelope request = requests[k];
									if(request == null)
										continue;
									writer.openElement("request");
									writer.writeElement(request.startSessionRequest, "startSessionRequest");
									NewAccountRequest account = request.newAccountRequest;
									if(account != null) {
										writer.beginElement("newAccountRequest");
										writer.writeValue(account.vendorUserId, "vendorUserId");
										writer.writeValue((String)null, "vendorUserIdDigest");
										writer.writeValue(account.alternateVendorUserId, "alternateVendorUserId");
										writer.writeValue((String)null, "alternateVendorUserIdDigest");
										writer.writeValue(account.vid, "vid");
										writer.writeValue(account.device, "device");
										writer.writeValue(account.initialPackageKey, "initialPackageKey");
										writer.writeValue(account.releaseId, "releaseId");
										writer.writeValue(account.version, "version");
										writer.endAttributes();
										writer.writeValue((VendorAccount)null, "handangoAccount");
										writer.endElement("newAccountRequest");
									}
									TrialWarning schedule = request.interactionScheduleRequest;
									if(schedule != null) {
										xml.beginElement("interactionScheduleRequest");
										xml.writeValue(schedule.channelIds, "channelIds");
										xml.writeValue(schedule.startTime, "startTime");
										xml.writeValue(schedule.duration, "duration");
										xml.writeValue(schedule.userId, "userId");
										xml.writeValue(false, "includePlayOnceAds");
										xml.closeElement();
									}
									InteractionRequest interaction = request.interactionRequest;
									if(interaction != null) {
										writer.openElement("interactionRequest");
										QuerySpec querySpec = interaction.querySpec;
										if(querySpec != null) {
											writer.beginElement("querySpec");
											writer.writeValue(querySpec.channelId, "channelId");
											writer.writeValue(querySpec.userId, "userId");
											writer.endAttributes();
											writer.writeValue(querySpec.songInfo, "songInfo");
											writer.endElement("querySpec");
										}
										writer.endElement("interactionRequest");
									}
									GraphicsStreamRequest graphics = request.graphicsStreamRequest;
									if(graphics != null) {
										xml.beginElement("graphicsStreamRequest");
										xml.writeValue(graphics.sequenceNumber, "sequenceNumber");
										xml.writeValue(graphics.userId, "userId");
										xml.writeValue(graphics.channelId, "channelId");
										xml.writeValue(graphics.mediaTime, "mediaTime");
										xml.writeValue(graphics.includeArt, "includeArt");
										xml.writeValue(graphics.artWidth, "artWidth");
										xml.writeValue(graphics.artHeight, "artHeight");
										xml.closeElement();
									}
									IconRequest icon = request.iconRequest;
									if(icon != null) {
										xml.beginElement("iconRequest");
										xml.writeValue(icon.iconIdList, "iconIdList");
										xml.writeValue(icon.userId, "userId");
										xml.closeElement();
									}
									if(request.lineupRequest != null)
										request.lineupRequest.writeTo(writer, "lineupRequest", LineupRequest.class);
									if(request.lineupDetailRequest != null)
										writer.writeLineupDetail(request.lineupDetailRequest, "lineupDetailRequest", false);
									if(request.listSubscriptionsRequest != null) {
										xml.beginElement("listSubscriptionsRequest");
										xml.writeValue(request.listSubscriptionsRequest.userId, "userId");
										xml.closeElement();
									}
									if(request.smsServiceConfigRequest != null) {
										xml.beginElement("smsServiceConfigRequest");
										xml.writeValue(request.smsServiceConfigRequest.clientSupported, "clientSupported");
										xml.writeValue(false, "clientEnabled");
										xml.closeElement();
									}
									if(request.smsRegistrationRequest != null) {
										xml.beginElement("smsRegistrationRequest");
										xml.writeValue(request.smsRegistrationRequest.optin, "optin");
										xml.closeElement();
									}
									if(request.upgradeServiceRequest != null) {
										xml.beginElement("upgradeServiceRequest");
										xml.writeValue(request.upgradeServiceRequest.version, "version");
										xml.closeElement();
									}
									if(request.findResourceRequest != null) {
										xml.beginElement("findResourceRequest");
										xml.writeValue(request.findResourceRequest.name, "name");
										xml.writeValue(false, "urlRequired");
										xml.closeElement();
									}
									writer.writeElement(request.licenseConfigRequest, "licenseConfigRequest");
									if(request.licenseAcceptanceRequest != null) {
										xml.beginElement("licenseAcceptanceRequest");
										xml.writeValue(request.licenseAcceptanceRequest.accepted, "accepted");
										xml.closeElement();
									}
									if(request.breakTimerConfigRequest != null)
										xml.emptyElement("breakTimerConfigRequest");
									if(request.enumSubscriptionsRequest != null) {
										xml.beginElement("enumSubscriptionsRequest");
										xml.writeValue(request.enumSubscriptionsRequest.userId, "userId");
										xml.closeElement();
									}
									WebPurchaseModelRequest purchase = request.webPurchaseModelRequest;
									if(purchase != null) {
										xml.beginElement("webPurchaseModelRequest");
										xml.writeValue(purchase.userId, "userId");
										xml.endAttributes();
										String packageNames[] = purchase.packageNames;
										if(packageNames != null) {
											for(int p = 0; p < packageNames.length; p++)
												xml.writeElement(packageNames[p], "packageName");
										}
										xml.endElement("webPurchaseModelRequest");
									}
									if(request.trialApplicationConfigRequest != null)
										xml.emptyElement("trialApplicationConfigRequest");
									AuthorizationRequest authorization = request.authorizationRequest;
									if(authorization != null) {
										writer.beginElement("authorizationRequest");
										writer.writeValue(authorization.vid, "vid");
										writer.writeValue(authorization.vendorUserId, "vendorUserId");
										writer.writeValue(authorization.alternateVendorUserId, "alternateVendorUserId");
										writer.writeValue(authorization.connectHost, "connectHost");
										writer.endAttributes();
										writer.writeValue((VendorAccount)null, "handangoAccount");
										writer.endElement("authorizationRequest");
									}
									if(request.networkBitrateRequest != null)
										xml.emptyElement("networkBitrateRequest");
									if(request.roamingStatusRequest != null)
										xml.emptyElement("roamingStatusRequest");
									ProxyConfigRequest proxyConfig = request.proxyConfigRequest;
									if(proxyConfig != null) {
										xml.beginElement("proxyConfigRequest");
										xml.writeValue(proxyConfig.failedProxyHost, "failedProxyHost");
										xml.writeValue(proxyConfig.failedProxyAuthorization, "failedProxyAuthorization");
										xml.writeValue(proxyConfig.failures, "failures");
										xml.closeElement();
									}
									MediaSegmentRequest segment = request.mediaSegmentRequest;
									if(segment != null) {
										xml.beginElement("mediaSegmentRequest");
										xml.writeValue(segment.streamUri, "streamUri");
										xml.writeValue(segment.refSegmentId, "refSegmentId");
										xml.writeValue(segment.segmentOffset, "segmentOffset");
										xml.writeValue(0, "timeStampOffset");
										xml.writeValue(segment.maxSegments, "maxSegments");
										xml.writeValue(segment.maxBytes, "maxBytes");
										xml.writeValue(segment.measuredBitRate, "measuredBitRate");
										xml.writeValue(segment.declaredBitRate, "declaredBitRate");
										xml.writeValue(segment.videoWidth, "videoWidth");
										xml.writeValue(segment.videoHeight, "videoHeight");
										xml.writeValue(segment.maxFrameRate, "maxFrameRate");
										xml.writeValue(segment.supportedCodecs, "supportedCodecs");
										xml.writeValue(segment.artWidth, "artWidth");
										xml.writeValue(segment.artHeight, "artHeight");
										xml.writeValue(segment.contentId, "contentId");
										xml.closeElement();
									}
									if(request.packageDetailsRequest != null) {
										xml.beginElement("packageDetailsRequest");
										xml.writeValue(request.packageDetailsRequest.userId, "userId");
										xml.closeElement();
									}
									RadioMetadataRequest radio = request.radioMetadataRequest;
									if(radio != null) {
										xml.beginElement("radioMetadataRequest");
										xml.writeValue(radio.contentId, "contentId");
										xml.writeValue(radio.channelId, "channelId");
										xml.writeValue(radio.chunkDevice, "isChunkDevice");
										xml.endAttributes();
										ArtDimension artDimension = radio.artDimension;
										if(artDimension != null) {
											xml.beginElement("artDimension");
											xml.writeValue(artDimension.width, "width");
											xml.writeValue(artDimension.height, "height");
											xml.closeElement();
										}
										xml.endElement("radioMetadataRequest");
									}
									writer.writeElement(request.endSessionRequest, "endSessionRequest");
									writer.endElement("request");
								}
							}
							writer.endElement("mobitalkRequest");
						}
						xml.flush();
						timeSent = System.currentTimeMillis();
					}
					finally {
						output.close();
					}
					InputStream input = ((InputConnection)conn).openInputStream();
					try {
						String contentType = channel.getContentType();
						MultipartReader multi = null;
						String mimeType = contentType;
						int timeOffset = -1;
						int semicolon;
						if(mimeType != null && (semicolon = mimeType.indexOf(';')) != -1)
							mimeType = mimeType.substring(0, semicolon).trim().toLowerCase();
						InputStream body;
						if(mimeType != null && mimeType.equalsIgnoreCase("multipart/related")) {
							int contentLength = channel.getContentLength();
							if(contentLength > 0) {
								synchronized(queue) {
									SessionManager.readListener(queue).setExpectedBytes(contentLength - SessionManager.readRetryTime(queue));
								}
							}
							multi = new MultipartReader(new BoundedInputStream(input, timeSent), SessionManager.readListener(queue));
							multipart = new MultipartBody(multi.getParts(), contentType);
							body = multipart.openPart(multipart.rootPartId);
							timeOffset = body.available();
						} else  {
							this.multipart = null;
							body = input;
						}
						response = new MobitalkParser(body).parse();
						if(response == null)
							throw new RemoteException("unparsable mobitalk response");
						if(response.error != null)
							throw SessionManager.toServerException(queue, response.error);
						synchronized(queue) {
							if(response.sessionData != null)
								SessionManager.setServerUrl(queue, response.sessionData);
							responseParsed = true;
							SessionManager.clearCurrentBatch(queue);
							SessionManager.setLastActivity(queue, timeSent);
							if(multi != null) {
								SessionManager.setTimeOffset(queue, Math.max(SessionManager.getTimeOffset(queue), timeOffset));
								SessionManager.clearRetryTime(queue);
							}
							SessionManager.tryDispatchFor(queue);
						}
						ListenerNotifier.notifyListeners(this);
						if(multi != null) {
							multi.waitForCompletion();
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
					if(SessionManager.readCurrentBatch(queue) == this)
						SessionManager.clearCurrentBatch(queue);
					SessionManager.tryDispatchFor(queue);
				}
				endTime = SessionManager.currentTimeMs();
			}
			return null;
		}
		catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void handleResponses(Exception ex)
	{
		int responseSize = channel.getContentLength();
		int queued = (int)(sentTime - startTime);
		int network = (int)(endTime - sentTime);
		int n = tasks.length;
		int bitRate = ((long)network <= 0L || responseSize < 0) ? -1 : (int)((long)responseSize * 8000L / (long)network);
		String eventData = (new StringBuffer()).append("n=").append(n).append(",queued=").append(queued).append(",network=").append(network).append(",bytes=").append(responseSize).append(",br=").append(bitRate).append(ex == null ? "" : (new StringBuffer()).append(" exception=").append(ex).toString()).toString();
		if(ex == null) {
			LogStatus.lastStatus = ConfigResolver.buildLogEntry("Mobitalk", "mobitalk", "mobitalk.success", eventData);
		} else {
			LogStatus.lastStatus = ConfigResolver.buildLogEntry("Mobitalk", "mobitalk", "mobitalk.exception", eventData);
		}
		SessionManager.prepareDispatch(queue);
		for(int i = 0; i < tasks.length; i++) {
			Exception clientException = ex;
			if(ex == null) {
				if(response != null && response.items != null && tasks.length != response.items.length)
					clientException = new RemoteException("unmatched responses");
				else if(response == null || response.items == null || response.items[i] == null) {
					clientException = new RemoteException("null response");
				} else {
					if(response.items[i].serverError != null)
						clientException = SessionManager.toServerException(queue, response.items[i].serverError);
				}
			}
			try {
				if(clientException == null) {
					QueuedTask task = tasks[i];
					ResponseItem item = response.items[i];
					boolean hasMultipart = this.multipart != null;
					task.endedAt = SessionManager.currentTimeMs();
					if(task.listener != null) {
						switch(task.kind) {
						case 24:
							((PlaybackCallback)task.listener).handleResult(item.playbackResult);
							break;

						case 30:
							((RequestCallback)task.listener).handleResult(item.iconResult);
							break;

						case 28:
							((AuthCallback)task.listener).handleResult(item.listResult);
							break;

						case 22: {
							MediaBatchHolder holder = (MediaBatchHolder)task.listener;
							ResponseHeaders headers = item.headers;
							TrialWarning scheduleRequest = task.request.interactionScheduleRequest;
							Object userData = task.userData;
							if(headers.schedules != null) {
								for(int ii = 0; ii < headers.schedules.length; ii++) {
									MediaItem mediaItem;
									if((mediaItem = headers.schedules[ii]).entries != null)
										for(int ik = 0; ik < mediaItem.entries.length; ik++)
											holder.items.addElement(mediaItem.entries[ik]);

									holder.scheduleEnd = ((long)scheduleRequest.startTime + mediaItem.offset) * 1000L;
								}

							}
							if(headers.serverTime != 0L) {
								long longValue = ((Long)userData).longValue();
								long currentTimeMillis = System.currentTimeMillis();
								if(!holder.clock.synced) {
									holder.clock.localOffset = headers.serverTime - currentTimeMillis;
									holder.clock.requestOffset = headers.serverTime - longValue;
									holder.clock.synced = true;
								} else {
									holder.clock.localOffset = Math.max(holder.clock.localOffset, headers.serverTime - currentTimeMillis);
									holder.clock.requestOffset = Math.min(holder.clock.requestOffset, headers.serverTime - longValue);
								}
							}
							break;
						}

						case 27:
							((RequestCallback)task.listener).handleResult(item.streamResult, task.request.graphicsStreamRequest, task.userData);
							break;

						case 12:
							((AuthCallback)task.listener).handleResult(item.channelResult, task.request.findResourceRequest);
							break;

						case 23:
							((AuthCallback)task.listener).handleResult(item.featureResult, task.request.webPurchaseModelRequest);
							break;

						case 8: {
							SplashController controller = (SplashController)task.listener;
							NamedValue namedValue = item.nameValue;
							controller.noticeLoaded = true;
							controller.notice = namedValue;
							controller.noticeMandatory = namedValue.enabled && namedValue.mandatory;
							controller.refresh();
							break;
						}

						case 16:
							((ResultListener)task.listener).handleResult(item.resultValue);
							break;

						case 14: {
							SplashController controller = (SplashController)task.listener;
							FlagText flagText = item.flagText;
							controller.flagLoaded = true;
							controller.flag = flagText;
							controller.flagValue = flagText.value;
							controller.refresh();
							break;
						}

						case 20: {
							AsyncCallState callState = (AsyncCallState)task.listener;
							Item proxy = item.proxy;
							if(proxy.proxyHost != null && !proxy.proxyHost.equals(ProxySettings.proxyHost)) {
								ProxySettings.proxyHost = proxy.proxyHost;
								callState.settings.put("proxy_host", ProxySettings.proxyHost);
							}
							if(proxy.proxyAuthorization != null && !proxy.proxyAuthorization.equals(ProxySettings.proxyAuthorization)) {
								ProxySettings.proxyAuthorization = proxy.proxyAuthorization;
								callState.settings.put("proxy_auth", ProxySettings.proxyAuthorization);
							}
							if(proxy.failureLimit > 0)
								ProxySettings.failureLimit = proxy.failureLimit;
							break;
						}

						case 7: {
							synchronized(task.owner) {
								SessionManager.setToken(task.owner, item.tokenHolder.value);
							}
							AsyncCallState callState = (AsyncCallState)task.listener;
							callState.state |= 1;
							callState.advance();
							break;
						}

						case 19: {
							AsyncCallState callState = (AsyncCallState)task.listener;
							AuthorizationStatus authorization = item.code;
							callState.proxyFailed = false;
							if("authorized".equals(authorization.status)) {
								callState.state |= 4;
								callState.advance();
							} else if("proxyFailure".equals(authorization.status)) {
								callState.proxyFailed = true;
								callState.onProxyFailure();
							} else {
								callState.fail(ErrorMessages.describeErrorCode(3000), 3000);
							}
							break;
						}

						case 2:
							((ResponseHandler)task.listener).handleResult(item.fetchResult, task.request.lineupRequest, task.userData);
							break;

						case 3:
							((ConfigCallback)task.listener).handleResult(item.configResult, task.request.lineupDetailRequest, task.userData);
							break;

						case 26:
							((AuthCallback)task.listener).handleResult(item.sessionResult, task.request.interactionRequest);
							break;

						case 21: {
							SplashController controller = (SplashController)task.listener;
							TrialApplicationConfigResponse trialResponse = item.trial;
							controller.trialLoaded = true;
							controller.trial = trialResponse;
							controller.trialAvailable = trialResponse.value != null;
							controller.refreshTrial();
							break;
						}

						case 25:
							((ReportCallback)task.listener).handleResult(item.segmentResult, task.request.mediaSegmentRequest, hasMultipart);
							break;

						case 5: {
							AsyncCallState callState = (AsyncCallState)task.listener;
							ServerInfo2 serverInfo = item.serverInfo;
							if(serverInfo != null) {
								callState.serverHost = serverInfo.host;
								callState.serverDetails = serverInfo.details;
								callState.hostListener.hostChanged(callState.serverHost);
								callState.state |= 2;
								callState.advance();
							}
							break;
						}

						case 29:
							((DeviceCallback)task.listener).handleResult(item.deviceResult);
							break;

						case 1:
							((QualityHandler)task.listener).handleResult(item.qualityResult, task.request.iconRequest, task.userData);
							break;

						case 11:
							((Callback)task.listener).handleResult(item.callbackResult);
							break;

						case 18:
							((AuthCallback)task.listener).handleResult(item.packageResult);
							break;

						default:
							break;
						}
					}
					task.completedAt = SessionManager.currentTimeMs();
				} else {
					tasks[i].handleError(clientException);
				}
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}

		if(listeners != null) {
			for(int n2 = 0; n2 < listeners.length; n2++)
				try {
					AuthCallback callback = (AuthCallback)listeners[n2][0];
					Object argument = listeners[n2][1];
					if(ex != null)
						callback.onBatchFailed(argument);
					else
						callback.onBatchSucceeded(argument);
				}catch(Throwable t) {
					t.printStackTrace();
				}
		}
	}

	private void handleErrors(Exception ex) {
		for(int i = 0; i < tasks.length; i++) {
			try {
				if(ex == null) {
					QueuedTask task = tasks[i];
					ResponseItem item = response.items[i];
					MultipartBody multi = this.multipart;
					if(task.listener != null) {
						switch(task.kind) {
						case 25:
							((ReportCallback)task.listener).handleMultipart(item.segmentResult, multi);
							break;
						}
					}
				} else {
					QueuedTask task = tasks[i];
					if(task.listener != null) {
						switch(task.kind) {
						case 25:
							((ReportCallback)task.listener).handleFailure(task.request.mediaSegmentRequest);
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
		handleResponses(null);
	}

	@Override
	public final void onSuccess(Job job, Object argument, Object result) {
		try {
			if(multipart != null)
				handleErrors(null);
		}
		finally {
			SessionManager.tryDispatchFor(queue);
		}
	}

	@Override
	public final void onFailure(Job job, Object argument, Exception clientException) {
		try {
			if(responseParsed)
				handleErrors(clientException);
			else
				handleResponses(clientException);
		}
		finally {
			SessionManager.tryDispatchFor(queue);
		}
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private final SessionManager queue;
	private QueuedTask tasks[];
	private Channel channel;
	private MobitalkResponse response;
	private MultipartBody multipart;
	private boolean logEnabled;
	private Object listeners[][];
	private long startTime;
	private long sentTime;
	private long endTime;
	private boolean responseParsed;
}
