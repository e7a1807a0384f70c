/*
 * Buffers a request body in memory. On close it writes the request line, the headers and the body
 * to the shared output in one go, then moves the connection to state 1. Writes and close are
 * accepted only while the connection is in state 0 and this stream is still open. A write failure
 * is not thrown: it marks the transport's socket to reopen and sets the connection to state 4.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class HttpRequestStream extends ByteArrayOutputStream {
    private final OutputStream out;
    private final String method;
    private final String host;
    private final String path;
    private boolean closed;
    private final HttpConnectionImpl connection;

    private HttpRequestStream(HttpConnectionImpl conn, OutputStream out,
                               String method, String host, String path) {
        super();
        connection = conn;
        closed = false;
        // A stream can only be created for a connection still in state 0.
        checkOpen();
        this.out = out;
        this.method = method;
        this.host = host;
        this.path = path;
    }

    private void checkOpen() {
        synchronized (connection.transport) {
            if (connection.state != 0) throw new IllegalStateException("connection not open");
            if (closed) throw new IllegalStateException("already closed");
        }
    }

    public final void close() throws IOException {
        try {
            checkOpen();

            // Build and write HTTP request
            HttpConnector transport = connection.transport;
            // Content-Length always comes from the buffered size, so an empty body sends 0.
            int bodyLen = size();
            byte[] body = toByteArray();

            // hdr drops any header whose value is null; "Connection: Close" is sent only when the
            // transport is not keep-alive.
            String req = method + " " + path + " HTTP/1.1\r\n"
                + hdr("Host", host)
                + hdr("Connection", connection.transport.keepAlive ? null : "Close")
                + hdr("Cache-Control", null)
                + hdr("Content-Type", transport.contentType)
                + hdr("Content-Length", String.valueOf(bodyLen))
                + hdr("Cache-Control", null)
                + hdr("Accept", transport.accept)
                + hdr("x-network-type", null)
                + hdr("x-wap-profile", null)
                + hdr("User-Agent", null)
                + hdr("Proxy-Authorization", transport.proxyAuthorization)
                + "\r\n";
            // getBytes uses the platform default encoding for the request line and headers.
            byte[] head = req.getBytes();

            out.write(head);
            out.write(body);
            out.flush();
            // State 1 lets openInputStream start reading the response.
            connection.setState(1);
        } catch (IOException e) {
            // The exception is swallowed here; callers see the failure only as connection state 4.
            synchronized (connection.transport) {
                connection.transport.connectionState = 2;
                connection.setState(4);
            }
        } finally {
            // Set even after a failure, so any later write or close is rejected by checkOpen.
            closed = true;
            super.close();
        }
    }

    public final synchronized void write(byte[] buf, int off, int len) {
        checkOpen();
        super.write(buf, off, len);
    }

    public final synchronized void write(int b) {
        checkOpen();
        super.write(b);
    }

    private static String hdr(String name, String value) {
        return (value == null) ? "" : (name + ": " + value + "\r\n");
    }

    HttpRequestStream(HttpConnectionImpl conn, OutputStream out, String method,
                      String host, String path, HttpRequestStreamAccess access) {
        this(conn, out, method, host, path);
    }
}
