package unnamed;

/**
 * The contents of one mobitalkRequest document: session data, ids, client log and the requests.
 */
final class RequestPayload {
	String sessionData;
	String sessionId;
	String userId;
	AppState[] requests;
	LogEventArrayHolder clientLog;
}
