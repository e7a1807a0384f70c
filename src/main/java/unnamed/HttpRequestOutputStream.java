/*
 * Buffers an HTTP request body in memory. On close it writes an HTTP/1.0 request line, headers
 * taken from the owning connection's transport, and the body to the underlying stream, flushes,
 * and sets the connection state to 1. Construction, each write and close all require connection
 * state 0 and an unclosed stream, checked under the transport's lock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class HttpRequestOutputStream extends ByteArrayOutputStream {
    private final HttpRequestConnection connection;

    private final OutputStream out;

    private final String method;

    private final String uri;

    private boolean closed;

    private HttpRequestOutputStream(HttpRequestConnection connection, OutputStream output, String method, String uri) {
        this.connection = connection;
        closed = false;
        // The check runs during construction, so a stream cannot be created unless the connection
        // is in state 0.
        checkOpen();
        out = output;
        this.method = method;
        this.uri = uri;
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
            // Content-Length is the buffered byte count; for example, a 12-byte body gives
            // "Content-Length: 12".
            int length = size();
            byte[] byteArray = toByteArray();
            HttpConnector conn = connection.transport;
            // header drops any null value, so only Content-Length always appears. Connection
            // appears with keepAlive, and Content-Type, Accept and Proxy-Authorization appear when
            // the transport sets them.
            StringBuffer request =
                    (new StringBuffer()).append(method).append(" ").append(uri).append(" HTTP/1.0\r\n").append(header("Connection", connection.transport.keepAlive ? "Keep-Alive" : null)).append(header("Content-Type", conn.contentType)).append(header("Content-Length", String.valueOf(length))).append(header("Cache-Control", null)).append(header("Accept", conn.accept)).append(header("x-network-type", null)).append(header("x-wap-profile", null)).append(header("User-Agent", null)).append(header("Proxy-Authorization", conn.proxyAuthorization));
            request.append("\r\n");

            // The header text is encoded with the platform default charset, followed directly by
            // the raw body bytes.
            out.write(request.toString().getBytes());
            out.write(byteArray);
            out.flush();
            connection.setState(1);
        }
        finally {
            // The stream is marked closed even if writing fails, so any later write or close
            // throws IllegalStateException.
            closed = true;
            super.close();
        }
    }

    public final synchronized void write(byte buffer[], int offset, int length) {
        checkOpen();
        super.write(buffer, offset, length);
    }

    public final synchronized void write(int i) {
        checkOpen();
        super.write(i);
    }

    private static String header(String name, String value) {
        // For example, header("Accept", "text/xml") returns "Accept: text/xml" followed by CRLF.
        if (value == null) return "";
        else return name + ": " + value + "\r\n";
    }

    /**
     * Package-level constructor; the access argument only selects this overload.
     */
    HttpRequestOutputStream(HttpRequestConnection connection, OutputStream output, String method, String uri, HttpRequestOutputStreamAccess access) {
        this(connection, output, method, uri);
    }
}
