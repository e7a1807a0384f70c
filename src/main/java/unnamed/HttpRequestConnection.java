/*
 * Runs one HTTP/1.1 request over a socket shared through an HttpConnector with the requests before
 * and after it. Requests are chained by previous and next. Each waits on the transport's monitor
 * until its predecessor reaches a given state, so requests are written, and their responses read,
 * in order on one reused socket. openOutputStream opens or reuses the socket and returns a stream
 * that sends the request when closed. openInputStream then parses the status line and headers,
 * hands out a length-limited body for 200, follows redirects for GET, and fails on other codes.
 * The state values set here are 0 created, 1 written, 2 body handed out, 3 read failed and 4
 * closed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

final class HttpRequestConnection implements Connection, InputConnection, StreamConnection {
    /**
     * Shared with the other requests; its monitor guards every state field and the socket fields,
     * and waiters block on it.
     */
    final HttpConnector transport;
    HttpRequestConnection next;
    String method;
    String path;
    private String connectionUrl;
    private HttpRequestConnection previous;
    private String statusLine;
    private int statusCode;
    /**
     * Stays 0 unless connect sets it, so a redirect answering a request that never went through
     * connect fails with "Too many redirects".
     */
    private int redirectsLeft;
    private Vector headers;
    int state;

    protected HttpRequestConnection(HttpConnector t, String url,
                                     HttpRequestConnection prev) {
        transport = t;
        redirectsLeft = 0;
        headers = new Vector();
        state = 0;
        connectionUrl = url;
        previous = prev;
    }

    public final OutputStream openOutputStream() throws IOException {
        // Waits until the predecessor has at least reached state 2 before writing this request
        // behind it.
        awaitState(2);
        synchronized (transport) {
            // If the socket must be reopened or points at another host, the predecessor has to
            // finish (state 3 or more) first, so its response is not cut off when the streams are
            // replaced.
            if (transport.connectionState == 2
                || !connectionUrl.equals(transport.connectedUri)) {
                awaitState(3);
            }
        }

        // The socket is reused only when it is still marked usable (1) and connected to the same
        // URL; otherwise the old streams are closed and a new connection is made.
        if (transport.connectionState != 1
            || !connectionUrl.equals(transport.connectedUri)) {
            transport.closeStreams();
            String url = connectionUrl;
            // Adds the network's URL suffix when DeviceFactory reports a network, and nothing
            // otherwise.
            url += DeviceFactory.getNetwork() != null ? DeviceFactory.getNetwork().getUrlSuffix() : "";
            transport.connection = (StreamConnection) Connector.open(url, Connector.READ_WRITE, true);
            if (transport.connection instanceof SocketConnection) {
                SocketConnection sc = (SocketConnection) transport.connection;
                // Applied only to socket connections: a 15000-byte receive buffer and keep-alive.
                sc.setSocketOption(SocketConnection.RCVBUF, 15000);
                sc.setSocketOption(SocketConnection.KEEPALIVE, 1);
            }
            transport.output =
                new OutputBuffer(transport.connection.openOutputStream());
            transport.input =
                new BufferedInput(transport.connection.openInputStream());
            transport.connectedUri = connectionUrl;
            transport.connectionState = 1;
        }

        // method and path must already be set, because the returned stream uses them to build the
        // request line when it is closed.
        return new HttpRequestOutputStream(this, transport.output, method, path, null);
    }

    public final InputStream openInputStream() throws IOException {
        // Waits for the predecessor to reach state 3 or more, so its response bytes are no longer
        // being read from the shared input.
        awaitState(3);

        try {
            // Each pass reads one response; a redirect re-sends the request and loops to read the
            // next one.
            while (true) {
                InputStream stream = transport.input;

                // Only a request whose stream close has set state 1 may read a response.
                if (state != 1) {
                    throw new IllegalStateException("request not written");
                }

                statusCode = 0;

                // Read status line (skip blank lines)
                do {
                    statusLine = readLine(stream);
                    if (statusLine == null)
                        throw new IOException("eof");
                } while (statusLine.length() == 0);

                // Example: for "HTTP/1.1 200 OK" the spaces are at 8 and 12, so the code is "200".
                // A line with no second space is rejected.
                int spaceIdx = statusLine.indexOf(' ');
                int spaceIdx2 = statusLine.indexOf(' ', spaceIdx + 1);
                if (spaceIdx2 < 0)
                    throw new IOException("bad first line: " + statusLine);

                String codeStr = statusLine.substring(spaceIdx + 1, spaceIdx2);
                try {
                    statusCode = Integer.parseInt(codeStr);
                } catch (Exception e) {
                    throw new IOException("bad status code: " + codeStr);
                }

                // Read headers
                headers.removeAllElements();
                String line;
                // Reads until a blank line or end of stream. Lines without a colon are skipped,
                // and repeated names are all kept, but findHeader returns the first.
                while (null != (line = readLine(stream)) && line.length() != 0) {
                    int colonIdx = line.indexOf(':');
                    if (colonIdx >= 0) {
                        String key = line.substring(0, colonIdx);
                        String value = line.substring(colonIdx + 1).trim();
                        headers.addElement(new String[]{key, value});
                    }
                }

                // Published on the transport so the response headers can be read after this method
                // returns.
                transport.responseHeaders = new String[headers.size()][];
                headers.copyInto(transport.responseHeaders);

                int contentLength = -1;
                String clStr = findHeader("content-length");
                if (clStr != null) {
                    contentLength = Integer.parseInt(clStr);
                }

                String ct = findHeader("content-type");
                // The socket is kept only when the transport wants keep-alive and the server
                // answered "Connection: Keep-Alive", compared ignoring case.
                boolean close = true;
                if (transport.keepAlive) {
                    String conn = findHeader("connection");
                    if (conn != null && "Keep-Alive".equalsIgnoreCase(conn)) {
                        close = false;
                    }
                }

                // Handle status codes
                switch (statusCode) {
                    case 200:
                        // Limits the body to contentLength bytes; -1 means the length is unknown.
                        LimitedInputStream in = new LimitedInputStream(this, transport.input, contentLength);
                        BufferedInput bis = new BufferedInput(in);
                        synchronized (transport) {
                            transport.responseContentType = ct;
                            transport.responseContentLength = contentLength;
                            // If the server closes or sends no length, the body runs to end of
                            // stream, so the socket can't carry another request and is marked to
                            // reopen.
                            if (close || contentLength < 0) {
                                transport.connectionState = 2;
                            }
                            setState(2);
                            return bis;
                        }

                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        // The count comes from connect and drops by one each time a redirect is
                        // followed.
                        if (redirectsLeft <= 0) {
                            throw new IOException("Too many redirects");
                        }
                        String loc = findHeader("location");
                        findHeader("Via");
                        // Only GET is followed, because connect always re-sends GET with an empty
                        // body.
                        if (!"GET".equals(method)) {
                            throw new IOException(method + " sent to redirecting URL");
                        }
                        synchronized (transport) {
                            // A redirect body that isn't empty (or has unknown length, -1) is not
                            // drained, so the socket is marked to reopen.
                            if (close || contentLength != 0) {
                                transport.connectionState = 2;
                            }
                        }
                        // Back to state 0 so connect can write the request for the new location on
                        // this same object.
                        setState(0);
                        connect(loc, redirectsLeft - 1);
                        continue;

                    default:
                        throw new RemoteException("bad status code " + statusCode);
                }
            }
        } catch (IOException e) {
            // Any read failure marks the socket to reopen and sets state 3, which wakes successors
            // waiting in awaitState.
            synchronized (transport) {
                transport.connectionState = 2;
                setState(3);
            }
            throw e;
        }
    }

    void connect(String url, int maxRedirects) {
        try {
            String connUrl;
            String reqPath;
            if (transport.proxyHost != null) {
                connUrl = "socket://" + transport.proxyHost;
                reqPath = url;
            } else {
                String[] parsed = Uri.split(url);
                String host = parsed[1];
                if (host.indexOf(':') < 0) {
                    host = host + ":80";
                }
                connUrl = "socket://" + host;
                reqPath = parsed[2];
                if (parsed[3] != null) {
                    reqPath = reqPath + "?" + parsed[3];
                }
            }

            connectionUrl = connUrl;
            path = reqPath;
            method = "GET";
            redirectsLeft = maxRedirects;
            // Opening and closing the stream at once writes a GET with an empty body.
            openOutputStream().close();
        } catch (IOException e) {
            // Lets the IOException through without this method declaring it.
            throw rethrow(e);
        }
    }

    /**
     * Matches names ignoring case and returns the first match, or null if there is none.
     */
    private String findHeader(String name) {
        int count = headers.size();
        for (int i = 0; i < count; ++i) {
            String[] h = (String[]) headers.elementAt(i);
            if (name.equalsIgnoreCase(h[0])) {
                return h[1];
            }
        }
        return null;
    }

    /**
     * Each byte becomes one char. CR bytes are dropped and LF ends the line. At end of stream, a
     * partial line is returned, or null if nothing was read.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        while (true) {
            int c = in.read();
            switch (c) {
                case -1:
                    if (sb.length() == 0) return null;
                    // fall through to return
                case '\n':
                    return sb.toString();
                case '\r':
                    break;
                default:
                    sb.append((char) c);
                    break;
            }
        }
    }

    /**
     * notifyAll wakes requests blocked in awaitState so they can check their predecessor's new
     * state.
     */
    void setState(int newState) {
        synchronized (transport) {
            state = newState;
            transport.notifyAll();
        }
    }

    /**
     * Returns at once for the first request in the chain; a shutdown or thread interrupt ends the
     * wait with InterruptedIOException.
     */
    private void awaitState(int minState) throws InterruptedIOException {
        try {
            synchronized (transport) {
                while (previous != null
                       && previous.state < minState
                       && !transport.shutDown) {
                    transport.wait();
                }
                if (transport.shutDown) {
                    throw new InterruptedIOException("shutting down");
                }
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public final DataInputStream openDataInputStream() {
        throw new RuntimeException("unsupported");
    }

    /**
     * State 0 unlinks this request from the chain. State 1 marks it closed and the socket to
     * reopen, since its response was never read, then falls into the state 3 case. There, the last
     * request on the transport closes the streams; any other request frees its successor from
     * waiting on it.
     */
    public final void close() {
        synchronized (transport) {
            switch (state) {
                case 0: // Created
                    HttpRequestConnection n = next;
                    HttpRequestConnection p = previous;
                    if (p != null) p.next = n;
                    if (n != null) n.previous = p;
                    state = 4;
                    break;
                case 1: // Written
                    state = 4;
                    transport.connectionState = 2;
                    // fall through
                case 3:
                    if (transport.lastRequest == (Object) this) {
                        transport.closeStreams();
                        transport.lastRequest = null;
                    } else if (next != null) {
                        next.previous = null;
                    }
                    break;
            }
            transport.notifyAll();
        }
    }

    public final DataOutputStream openDataOutputStream() {
        throw new RuntimeException("unsupported");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at run time. The RuntimeException return type
        // only lets callers write "throw rethrow(e)", and nothing is ever returned.
        throw (T) thrown;
    }
}
