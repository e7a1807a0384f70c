/*
 * Acts as a connection factory whose HttpConnectionImpl requests go to one host, port and path,
 * either directly or through a proxy. Each new request is chained to the one before it through
 * lastRequest and next. The requests share this object's socket, streams, connection state and
 * response fields, all guarded by its monitor. closeStreams releases these and wakes waiting
 * threads, and shutdown refuses further requests and closes what is open.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class HttpConnector implements ConnectionFactory {
	private final String host;
	private final int port;
	private final String path;
	final String proxyHost;
	final String proxyAuthorization;
	boolean keepAlive = true;
	/**
	 * Sent with each request; the Accept value stays null until setContentTypes is called.
	 */
	String contentType = "application/xml";
	String accept = null;
	int responseContentLength = 0;
	String responseContentType;
	/**
	 * Empty until a response is read.
	 */
	String[][] responseHeaders = new String[0][0];
	/**
	 * Zero means no connection is open; closeStreams resets it and shutdown closes only when it is
	 * nonzero.
	 */
	int connectionState = 0;
	String connectedUri;
	int reuseCount;
	StreamConnection connection = null;
	InputStream input = null;
	OutputStream output = null;
	HttpConnectionImpl lastRequest = null;
	boolean shutDown = false;

	public HttpConnector(String host, int port, String path) {
		this(host, port, path, null, null);
	}

	public HttpConnector(String host, int port, String path,
			String proxyHost, String proxyAuthorization) {
		this.host = host;
		this.port = port;
		this.path = path;
		// Empty proxy strings become null, so later code only checks for null.
		this.proxyHost = nullIfEmpty(proxyHost);
		this.proxyAuthorization = nullIfEmpty(proxyAuthorization);
	}

	private static String nullIfEmpty(String value) {
		return (value == null || value.length() <= 0) ? null : value;
	}

	/**
	 * Joins the given content types into the Accept header, comma-separated, or null when there are none.
	 * @param types
	 */
	public final void setContentTypes(String[] types) {
		String s = null;
		if(types != null && types.length != 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(types[0]);
			// Puts ", " between entries: {"a", "b"} gives "a, b".
			for(int i = 1; i != types.length; ++i) {
				sb.append(", ");
				sb.append(types[i]);
			}
			s = sb.toString();
		}
		this.accept = s;
	}

	public final synchronized int getContentLength() {
		return responseContentLength;
	}

	public final synchronized String getContentType() {
		return responseContentType;
	}

	public final InputConnection openConnection(String url) throws IOException {
		HttpConnectionImpl request = newRequest(null);
		// The request is created without a connect URL and sends the given url itself.
		request.sendRequest(url, 5);
		return request;
	}

	public final StreamConnection openConnection() {
		// create a new connection
		if (host == null) {
			throw new IllegalStateException("no 'host'");
		}
		String hostPort = new StringBuffer().append(host).append(":")
				.append(port).toString();
		String connectUrl = (proxyHost != null) ? new StringBuffer().append("socket://")
				.append(proxyHost).toString() : new StringBuffer().append("socket://")
				.append(hostPort).toString();
		String path = (proxyHost != null) ? new StringBuffer().append("http://")
				.append(hostPort).append(this.path).toString() : this.path;
		HttpConnectionImpl request = newRequest(connectUrl);
		{
			request.host = hostPort;
			request.path = path;
			request.method = "POST";
		}
		return request;
	}

	/**
	 * Closes output, input and connection, each ignoring its own error. The finally block always
	 * clears them, resets the state and wakes threads waiting on this object.
	 */
	synchronized void closeStreams() {
		try {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
			}
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {}
			}
		} finally {
			output = null;
			input = null;
			connection = null;
			connectionState = 0;
			connectedUri = null;
			notifyAll();
		}
	}

	/**
	 * Refuses new requests after shutdown; otherwise links the new request after the last one and
	 * makes it the last.
	 */
	private synchronized HttpConnectionImpl newRequest(String url) {
		if (shutDown) {
			throw new IllegalStateException("web service has been shut down");
		}
		HttpConnectionImpl request = new HttpConnectionImpl(this, url, lastRequest);
		if (lastRequest != null) {
			lastRequest.next = request;
		}
		lastRequest = request;
		return request;
	}

	public final synchronized void shutdown() {
		shutDown = true;
		// While a request exists, closes only the first non-null of input, output and connection;
		// with no request, every stream is closed and the state reset.
		if (connectionState != 0) {
			if (lastRequest != null) {
				try {
					if (input != null) {
						input.close();
					} else if (output != null) {
						output.close();
					} else if (connection != null) {
						connection.close();
					}
				} catch (IOException e) {
				}
			} else {
				closeStreams();
			}
		}
		// Wakes every thread waiting on this object so it can see the shutdown flag.
		notifyAll();
	}
}
