/*
 * One request waiting in a RequestQueue, holding the listener and user data to notify, a kind code
 * that decides how failures are reported, timing stamps and a retry budget. When error is set, run
 * passes it to handleError. handleError resubmits the request to the same queue while an
 * IOException failure still has attempts left; otherwise it calls the listener in the way its kind
 * requires. Both paths log the failure to Analytics.
 */
package unnamed;

import java.io.IOException;

final class QueuedRequest implements Runnable {
	final
	RequestQueue owner;
	
	int kind;
	AppState request;
	Object listener;
	Object userData;
	Exception error;
	long timeout, startedAt, sentAt, failedAt, endedAt, completedAt;
	/**
	 * attempts counts the resubmissions made so far; maxAttempts comes from the queue for this
	 * kind and request.
	 */
	private int attempts, maxAttempts;
	ConnectionFactory channel;
	
	public QueuedRequest(final RequestQueue queue,
			int kind,
			AppState request,
			long timeout,
			Object listener,
			Object userData,
			ConnectionFactory channel)
	{
		this.owner = queue;
		this.startedAt = RequestQueue.currentTimeMs();
		this.kind = kind; 
		this.request = request;
		this.timeout = timeout;
		this.listener = listener;
		this.userData = userData;
		this.attempts = 0;
		this.maxAttempts = RequestQueue.maxRetries(kind, request);
		this.channel = channel;
	}

	public final void handleError(Exception e) {
		
		failedAt = RequestQueue.currentTimeMs();
		if (attempts < maxAttempts && (e instanceof IOException)) { // retry I/O failures until the attempts run out
			attempts++;
			// The same object is resubmitted, so attempts carries over from one try to the next.
			owner.processRequest(this);
			endedAt = RequestQueue.currentTimeMs();

			// Logs the count from before this retry: the first failure raises attempts from 0 to 1
			// and logs 0.
			Analytics.logRequestException(RequestQueue.getRequestTypeNames()[kind], startedAt, sentAt, failedAt, endedAt, attempts-1, e, true);
			
		}else {
			// notify the listener according to the request kind
			if(listener != null) {
				// With a null listener, or a kind that has no case here, the failure is only
				// logged.
				switch(kind) {
				
				case 1:
					((LoadListener)listener).handleFailure(e, request.keyValue, userData);
					break;
					
				case 2:
					((RequestListener)listener).handleEncodeFailure(e, request.guideRequest, userData);
					break;
				
				case 3:
					((ConfigCallback)listener).onFailure(e, request.lineupDetailRequest, userData);
					break;
					
				case 5:
					AsyncCallState tmp1 = (AsyncCallState) listener;
					if (!tmp1.done) tmp1.fail(e);
					break;
					
				case 7:
					AsyncCallState tmp3 = (AsyncCallState) listener;
					tmp3.fail(e);
					break;
					
				case 8:
					SplashController tmp4 = (SplashController) listener;
					tmp4.ready = true;
					tmp4.showAgreement();
					break;

				case 11:
					((Callback)listener).invoke();
					break;

				case 12:
					((AppController)listener).onResourceNotFound(request.searchRequest);
					break;
					
				case 14:
					SplashController tmp5 = (SplashController) listener;
					tmp5.loaded = true;
					tmp5.showAgreement();
					break;

				case 18:
					((AppController)listener).clearNetworkBitrate(); 
					break;
					
				case 19:
					AsyncCallState tmp6 = (AsyncCallState) listener;
					if (!tmp6.cancelled) {
						tmp6.done = false;
						// A call that is not cancelled is reset and failed, and it is also
						// finished when fail returns false.
						if (!tmp6.fail(e)) tmp6.finish();
					}
					break;
					
				case 21:
					SplashController tmp7 = (SplashController) listener;
					tmp7.trialAllowed = true;
					tmp7.checkTrialAndProceed();
					break;
					
				case 22:
					ResponseDispatcher tmp8 = (ResponseDispatcher) listener;
					CacheItem ca = request.cacheItem;
					// Sets the deadline to 15 seconds after startTime, taken as seconds: a
					// startTime of 100 gives 115000 ms.
					tmp8.deadlineMillis = ca.startTime * 1000L + 15000L;
					break;
					
				case 23:
					((AppController)listener).onConfigError(e, request.stringListRequest);
					break;

				case 24:
					((SubscriptionsListener)listener).onFailure(e);
					break;
					
				case 25:
					((ReportCallback)listener).onSegmentError(request.reportRequest);
					break;

				case 27:
					((ArtworkCallback)listener).onArtworkFailed(request.playbackConfig, userData);
					break;
					
				case 30:
					((ArtworkCallback)listener).onChunkArtworkFailed(request.playError, userData);
					break;
					
				case 29:
					((ScreenListener)listener).onPackageDetailsFailed();
					break;
					
				default:
					// do nothing
					break;
				}
			}
			endedAt = RequestQueue.currentTimeMs();
			Analytics.logRequestException(RequestQueue.getRequestTypeNames()[kind], startedAt, sentAt, failedAt, endedAt, attempts, e, false);
		}
	}

	public final void run()
	{
		// Does nothing while error is null.
		if(error != null)
			handleError(error);
	}

}
