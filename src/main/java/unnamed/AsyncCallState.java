package unnamed;

/**
 * The start-up login sequence: startSession, authorization, newAccount and proxyConfig
 * requests; each answer is handed on, and once all three succeed the splash goes on.
 */
final class AsyncCallState {
	/** Persists the proxy settings the server sends. */
	final ka settings;
	final RequestQueue queue;
	private final SplashController splash;
	/** 2: the user id is known, no newAccountRequest needed. */
	int flags;
	/** 1: session started, 2: account known, 4: authorized. */
	int state;
	boolean proxyFailed;
	boolean done;
	boolean cancelled;
	/** From newAccountResponse: the user id and the customer id. */
	String serverHost;
	String serverDetails;
	private boolean useProxy;
	private int failures;

	AsyncCallState(ka app, RequestQueue queue, SplashController splash) {
		this.settings = app;
		this.queue = queue;
		this.splash = splash;
	}

	void start(boolean useProxy) {
		this.useProxy = useProxy;
		this.state = flags & 2;
		if ((flags & 2) != 0) {
			queue.setSessionId(AppConfig.appUid);
		}
		send(true);
	}

	private void send(boolean startSession) {
		ItemSource authorization = new ItemSource();
		authorization.vid = AppConfig.appVid;
		authorization.vendorUserId = AppConfig.appVuid;
		authorization.alternateVendorUserId = AppConfig.rcid;
		authorization.connectHost = useProxy ? AppConfig.proxyHost : AppConfig.mobiserverHost;
		ActionSource account = null;
		if ((state & 2) == 0) {
			account = new ActionSource();
			account.vendorUserId = AppConfig.appVuid;
			account.alternateVendorUserId = AppConfig.rcid;
			account.vid = AppConfig.appVid;
			account.device = System.getProperty("microedition.platform");
			account.initialPackageKey = AppConfig.appIpk;
			account.releaseId = AppConfig.appReleaseId;
			account.version = AppConfig.appVersion;
		}
		ResourceSource proxy = new ResourceSource();
		if (proxyFailed) {
			proxy.failedProxyHost = AppConfig.proxyHost;
			proxy.failedProxyAuthorization = AppConfig.proxyAuth;
			proxy.failures = failures;
		}
		queue.enqueueRefreshItems(startSession, authorization, account, proxy, this, useProxy);
	}

	/** Hands back to the splash once the session is started, the account known and the user authorized. */
	void advance() {
		if (state == 7 && !done && !cancelled) {
			done = true;
			splash.customerUid = serverHost;
			splash.customerId = serverDetails;
			splash.onAuthorized();
		}
	}

	/** The server could not authorize through the proxy: ask for a new proxy configuration and try again. */
	void onProxyFailure() {
		failures++;
		Analytics.logAuthFailure("proxyFailure", AppConfig.proxyHost, AppConfig.proxyAuth, failures, null);
		if (failures > AppConfig.authRetryCount) {
			fail(ErrorMessages.describeErrorCode(3000), 3000);
		} else {
			send(false);
		}
	}

	/** Reports a failed request of the sequence; false when the sequence has already ended. */
	boolean fail(Exception e) {
		if (done || cancelled) {
			return false;
		}
		if (e instanceof ServerException) {
			fail(ErrorMessages.describeServerException((ServerException) e), ((ServerException) e).errorCode);
		} else {
			fail(ErrorMessages.describeErrorCode(2000), 2000);
		}
		return true;
	}

	void fail(String message, int code) {
		if (done || cancelled) {
			return;
		}
		cancelled = true;
		Analytics.logAuthFailure("failure", AppConfig.proxyHost, AppConfig.proxyAuth, failures, message + " (" + code + ")");
		splash.showMessage(message);
	}

	/** Ends the sequence. */
	void finish() {
		done = true;
	}
}
