/*
 * Carries one HTTP request and its response over the socket held by HttpConnector, so that
 * successive requests can reuse a kept-alive connection. Connections are linked through prev and
 * next. waitForState blocks on the transport's monitor until the predecessor reaches a state, and
 * every state change calls notifyAll there, so requests write and read in list order.
 * openOutputStream opens or reuses the socket and returns the request stream. openInputStream then
 * parses the response headers, follows redirects by sending a fresh GET on this same object, and
 * returns the body. Any failure marks the socket for closing and sets this request to state 3.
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

final class HttpConnectionImpl
implements Connection, InputConnection, StreamConnection {
    /** The owning transport. */
    final HttpConnector transport;

    /**
     * Connection state: 0 before the request is sent, 1 once it is
     * written, 2 after a successful response, 3 after a failure and
     * 4 once closed.
     */
    int state;

    // State for linked list of active connections.
    /**
     * The previous connection.  Each connection waits for its
     * predecessor to reach a given state before performing I/O.
     */
    private HttpConnectionImpl prev;
    /**
     * The next connection.
     */
    HttpConnectionImpl next;

    // Primary state

    private String uri;
    /**
     * Method, host and path are given to the request stream when it is opened; sendRequest
     * overwrites all three for a redirect.
     */
    String method;
    String host;
    String path;

    // Response state
    private String statusLine;
    /**
     * Reset to 0 before each parse and then set from the status line.
     */
    private int statusCode;

    /**
     * The constructor sets this to 0, so a redirect fails unless sendRequest has set a higher
     * count.
     */
    private int redirectsLeft;

    /**
     * Holds String[2] name/value pairs, refilled on each readResponseHeaders call and searched in
     * order by getHeader.
     */
    private Vector headers = new Vector();

    /** The request went out on a connection kept from an earlier one; its bytes. */
    private boolean kept;
    /**
     * Kept so that resend can replay the bytes already written.
     */
    private HttpRequestStream request;

    protected HttpConnectionImpl(HttpConnector transport, String uri,
                                 HttpConnectionImpl prev) {
        this.transport = transport;
        this.state = 0;
        this.uri = uri;
        // A null prev means this request has nothing to wait for.
        this.prev = prev;
        this.redirectsLeft = 0;
    }

    /**
     * Returns a stream that writes the request to the transport's socket, opening a new socket
     * unless the current one is open (connectionState 1) and goes to the same uri.
     */
    public OutputStream openOutputStream() throws IOException {
        // State 2 or more means the predecessor has read its response headers, so this request is
        // written only after that.
        waitForState(2);

        synchronized (transport) {
            // Before the socket is replaced, the predecessor must also reach state 3 or 4, so the
            // socket is not swapped while it may still be reading its body.
            if (transport.connectionState == 2
                || !this.uri.equals(transport.connectedUri)) {
                this.waitForState(3);
            }
        }

        if (transport.connectionState != 1
            || !this.uri.equals(transport.connectedUri)) {
            // Open a new connection: none is open, or it goes to another host
            transport.closeStreams();
            // The network suffix goes only into the URI that is opened; connectedUri keeps the
            // plain uri for the comparison above.
            String connUri = this.uri +
                (DeviceFactory.getNetwork() != null 
                 ? DeviceFactory.getNetwork().getUrlSuffix() 
                 : "");
            transport.connection = (StreamConnection)
                Connector.open(connUri, Connector.READ_WRITE, true);
            if (transport.connection instanceof SocketConnection) {
                SocketConnection sc = (SocketConnection)transport.connection;
                // Receive buffer size and keep-alive
                sc.setSocketOption(SocketConnection.RCVBUF, 15000);
                sc.setSocketOption(SocketConnection.KEEPALIVE, 1);
            }

            transport.output = new OutputBuffer
                (transport.connection.openOutputStream());
            transport.input = new BufferedInput
                (transport.connection
                 .openInputStream());
            transport.connectedUri = this.uri;
            transport.connectionState = 1;
            // reuseCount counts the requests sent on this socket after the first, so it restarts
            // at 0 here.
            transport.reuseCount = 0;
        } else {
            // Reuse the open connection
            transport.reuseCount++;
            // kept allows resend to retry once if the server dropped the reused socket before
            // answering.
            kept = true;
        }
        return request = new HttpRequestStream(
            this,
            transport.output, method, host, path, null);
    }

    public DataOutputStream openDataOutputStream() {
        throw new RuntimeException("unsupported");
    }


    /**
     * Returns the body stream of a 200 response. A 3xx response to a GET sends the new request on
     * this object and loops until the status is not a redirect; any other status throws.
     */
    public InputStream openInputStream() throws IOException {
        int contentLength = -1;
        InputStream responseBody = null;
        String connectionHeader = null;

        // Waiting for state 3 or more means the predecessor has failed or closed, so its response
        // is off the socket. If no usable socket is open, the request is sent once more through
        // resend.
        if (waitForState(3) || resend()) {
            boolean keepGoing = true;

            try {
                do {
                    try {
                        readResponseHeaders(transport.input);
                    } catch (IOException x) {
                        // A read error on a reused socket before any status line arrives gets one
                        // resend and one more read; otherwise the error propagates.
                        if (!resend())
                            throw x;
                        readResponseHeaders(transport.input);
                    }

                    // A "100 continue" is followed by the final response
                    if (statusCode == 100) {
                        // Only one 100 response is skipped; the headers that follow replace its
                        // headers.
                        readResponseHeaders(transport.input);
                    }
                    keepGoing = false;

                    String contentLengthHeader = getHeader("content-length");
                    // A missing content-length becomes -1, meaning the length is unknown.
                    contentLength =
                        (contentLengthHeader == null)
                        ? -1 : Integer.parseInt(contentLengthHeader);

                    String contentType =
                        getHeader("content-type");

                    // If the transport has keep-alive off, the socket is always closed after this
                    // response. If keep-alive is on, only a Connection header equal to close (in
                    // any case) forces closing.
                    boolean mustClose = transport.keepAlive ? (
                        ((connectionHeader = getHeader("connection")) != null)
                        &&  "Close".equalsIgnoreCase(connectionHeader))
                        : true;

                    switch (statusCode) {
                      case 200:
                          String transferEncoding =
                              getHeader("Transfer-Encoding");
                          boolean chunked = "chunked"
                              .equalsIgnoreCase(transferEncoding);
                          responseBody = new BufferedInput(
                              new ChunkedInputStream(this, transport.input,
                                                     contentLength, chunked));
                          synchronized (this.transport) {
                              transport.responseContentType = contentType;
                              transport.responseContentLength = contentLength;
                              // The socket cannot be reused when the body ends only at end of
                              // stream. For example, with no Content-Length and no chunked
                              // encoding, contentLength is -1 and connectionState becomes 2.
                              if (mustClose || (contentLength < 0 && !chunked))
                                  transport.connectionState = 2;
                              this.setState(2);
                          }
                          break;

                      case 301:
                      case 302:
                      case 303:
                      case 307:
                          // Each hop passes redirectsLeft - 1 to sendRequest, so a chain longer
                          // than the starting count ends here.
                          if (redirectsLeft <= 0) {
                              throw new IOException("Too many redirects");
                          }
                          String location = getHeader("location");

                          // Only GET is followed, because sendRequest always re-sends a GET with
                          // no body.
                          if (!"GET".equals(method)) {
                              throw new IOException(method
                                  + " sent to redirecting URL");
                          }

                          synchronized (this.transport) {
                              // Any non-zero length, including -1, leaves the redirect's body
                              // unread on the socket, so the socket is marked for closing rather
                              // than reused.
                              if (mustClose || contentLength != 0) {
                                  transport.connectionState = 2;
                              }
                          }

                          // The Location value is combined with the current host and path through
                          // ParsedUri.resolve before it is sent.
                          ParsedUri u = ParsedUri.parse("http://" + host + path);
                          ParsedUri v = ParsedUri.parse(location);
                          location = ParsedUri.resolve(u, v).assemble();

                          // Back to state 0 so this object counts as unsent while the new request
                          // is written.
                          setState(0);

                          sendRequest(location, redirectsLeft - 1);

                          keepGoing = true;
                          break;

                      default:
                          throw new RemoteException("bad status code "
                                                    + statusCode);
                    }
                } while (keepGoing);
            } catch (IOException x) {
                // Marks the shared socket for closing and this request as failed (3). The
                // notifyAll in setState also wakes successors waiting on this request.
                synchronized (this.transport) {
                    transport.connectionState = 2;
                    this.setState(3);
                }
                throw x;
            }
            return responseBody;
        } else {
            throw new IOException("request lost - socket closed");
        }
    }

    /**
     * The server closed the kept-alive connection while it was idle, before
     * any answer: sends the request again on a new connection, once.
     * @return false if this request is not to be sent again, or was not sent.
     */
    private boolean resend() throws IOException {
        // Only a request on a reused socket qualifies, and only before any status line has been
        // read; clearing kept limits this to one resend.
        if (!kept || statusLine != null)
            return false;
        kept = false;
        // The written bytes are captured before openOutputStream replaces the request stream.
        byte[] body = request.toByteArray();
        synchronized (transport) {
            // Forcing state 2 makes openOutputStream open a fresh socket instead of reusing the
            // dead one.
            transport.connectionState = 2;
        }
        setState(0);
        OutputStream out = openOutputStream();
        out.write(body, 0, body.length);
        out.close();
        // Success is judged by the state being 1 once the stream has been closed.
        return state == 1;
    }

    public DataInputStream openDataInputStream() {
        throw new RuntimeException("unsupported");
    }

    public void close() {
        synchronized (transport) {
            switch (state) {
              // An unsent request only unlinks itself from the list, so its neighbours are joined
              // directly.
              case 0:
                  HttpConnectionImpl prevConnection = prev;
                  HttpConnectionImpl nextConnection = next;
                  if (prevConnection != null)
                      prevConnection.next = nextConnection;
                  if (nextConnection != null)
                      nextConnection.prev = prevConnection;
                  state = 4;
                  break;

              // The request was written but its response was never read, so the socket is left
              // mid-exchange and is marked for closing before falling into the case 3 cleanup.
              case 1:
                  state = 4;
                  transport.connectionState = 2;
                  // falls through
              case 3:
                  // If this is the transport's last request, that reference is dropped; otherwise
                  // the successor's prev is cleared so it stops waiting on this one.
                  if (transport.lastRequest == this)
                      transport.lastRequest = null;
                  else {
                      if (next != null)
                          next.prev = null;
                  }
                  if (transport.connectionState == 2)
                      transport.closeStreams();
                  break;

              default:
                  break;
            }
            // notifyAll runs for every state, including no-op closes, so waiters in waitForState
            // re-check their conditions.
            transport.notifyAll();
        }
    }

    /**
     * Readies this object for a GET to url and sends it at once by opening and closing the output
     * stream.
     */
    void sendRequest(String url, int redirects) throws IOException {
        ParsedUri u = ParsedUri.parse(url);
        String hostPort = u.authority;
        // An authority without a port gets :80; for example, h becomes h:80, which serves as both
        // the socket target and the host value.
        if (hostPort.indexOf(':') < 0)
            hostPort += ":80";
        String connectUri;
        String requestPath;
        if (transport.proxyHost != null) {
            // Through a proxy, the socket goes to the proxy and the whole URL becomes the request
            // path; otherwise the path is the URL's path plus its query.
            connectUri = "socket://" + transport.proxyHost;
            requestPath = url;
        } else {
            connectUri = "socket://" + hostPort;
            String query = u.query != null 
                ? ("?" + u.query) 
                : "";
            requestPath = u.path + query;
        }
        this.uri = connectUri;
        this.host = hostPort;
        this.path = requestPath;
        this.method = "GET";
        this.redirectsLeft = redirects;
        this.openOutputStream().close();
    }

    /**
     * Return a header previously gleaned from the response.
     * In case of duplicate headers, the first value's returned.
     * @param name the name of the header (in upper or low case: getHeader is
     *             case insensitive)
     * @return the header's value, or null if not present.
     */
    private String getHeader(String name) {
        for (int i = 0, n = headers.size(); i < n; ++i) {
            final String[] info = (String[])headers.elementAt(i);
            if (name.equalsIgnoreCase(info[0])) {
                return info[1];
            }
        }
        return null;
    }

    /**
     * Read the headers of the response.
     * @throws IOException the headers had the wrong format.
     */
    private void readResponseHeaders(InputStream netinp)
    throws IOException {
        if (state != 1)
            throw new IllegalStateException("request not written");
        statusCode = 0;

        // Blank lines before the status line are skipped, and end of stream fails with eof.
        do {
            statusLine = readLine(netinp);
            if (statusLine == null) {
                throw new IOException("eof");
            }
        } while ((statusLine.length() == 0));
        /*
         * read the HTTP status code
         */
        int leftStatusCodeDelimiter = statusLine.indexOf(' ');
        // The status code is the text between the first two spaces; for example, HTTP/1.1 200 OK
        // gives 200. A line with no second space, such as HTTP/1.1 200, is rejected.
        int rightStatusCodeDelimiter =
            statusLine.indexOf(' ', leftStatusCodeDelimiter+1);
        if (rightStatusCodeDelimiter < 0)
            throw new IOException("bad first line: " + statusLine);
        String statusCodeString =
            statusLine.substring(leftStatusCodeDelimiter+1,
                                 rightStatusCodeDelimiter);
        try {
            statusCode = Integer.parseInt(statusCodeString);
        } catch (Exception e) {
            throw new IOException("bad status code: " + statusCodeString);
        }

        /*
         * read headers
         */
        headers.removeAllElements();
        String line;
        // Headers end at an empty line or at end of stream, and lines without a colon are dropped.
        while (null != (line = readLine(netinp)) && line.length() != 0) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String name = line.substring(0, colon);
            String value = line.substring(colon + 1).trim(); // skip ":" and the spaces around the value
            headers.addElement(new String[]{name, value});
        }
        // The pairs are copied into a fresh array on the transport, replacing any previous
        // response's headers.
        transport.responseHeaders = new String[headers.size()][];
        headers.copyInto(transport.responseHeaders);
    }

    /**
     * Reads bytes up to a newline, dropping every carriage return and casting each byte to a char.
     * It returns null only at end of stream with nothing read; a partial last line is returned as
     * is.
     */
    private static String readLine(InputStream inp)
    throws IOException {
        StringBuffer sb = new StringBuffer();
        int ch;
    findline:
        while (true) {
            switch (ch = inp.read()) {
              case -1:
                  return sb.length() == 0 ? null : sb.toString();
              case '\r':
                  break;
              case '\n':
                  break findline;
              default:
                  sb.append((char)ch);
                  break;
            }
        }
        return sb.toString();
    }

    /**
     * The change is made and announced under the transport monitor, which is the monitor
     * waitForState waits on.
     */
    void setState(int state) {
        synchronized (transport) {
            this.state = state;
            transport.notifyAll();
        }
    }

    /**
     * Wait until the previous connection has reached at least the
     * given state or the transport is shutting down.
     *
     * @throws InterruptedIOException if the transport is shutting down
     * or the wait is interrupted.
     * @return true if the transport has one open connection with both
     * streams available.
     */
    private boolean waitForState(int what) throws InterruptedIOException {
        try {
            synchronized (transport) {
                while (prev != null && prev.state < what
                       && !transport.shutDown)
                    transport.wait();
                if (transport.shutDown)
                    throw new InterruptedIOException("shutting down");
                return transport.connectionState == 1
                    && transport.input != null
                    && transport.output != null;
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

}
