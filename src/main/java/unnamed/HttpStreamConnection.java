/*
 * Wraps an HttpConnection for an HttpRequest. The constructor opens the URL with the given mode
 * and method, and sends an Accept header built from the request's content types. openInputStream
 * reads the status and copies all response headers into the request. On 200 it also stores the
 * content type and length and returns a buffered body stream. A GET that gets a 300, 301, 302, 303
 * or 307 status reopens at the Location header, up to five times. Other statuses throw
 * HttpStatusException. The data stream methods throw, and output goes through a buffered stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

final class HttpStreamConnection
implements Connection, InputConnection, StreamConnection
{
    private final HttpRequest context;
    private HttpConnection connection;
    private int mode;
    private String method;

    public HttpStreamConnection(final HttpRequest context, final String url, final int mode, final String method) throws IOException {
        this.context = context;
        this.connection = null;
        this.mode = mode;
        this.method = method;
        this.connect(url);
    }

    /**
     * Closes any connection already open, so a redirect swaps the held connection instead of
     * keeping two open.
     */
    private void connect(final String url) throws IOException {
        if (this.connection != null) {
            this.connection.close();
        }
        // When a device network is present, its URL suffix is appended to every URL, redirect
        // targets included. The final true asks Connector to report timeouts as exceptions.
        this.connection = (HttpConnection)Connector.open(url + ((DeviceFactory.getNetwork() != null) ? DeviceFactory.getNetwork().getUrlSuffix() : ""), this.mode, true);
        this.connection.setRequestMethod(this.method);
        this.connection.setRequestProperty("Accept", HttpRequest.joinStrings(this.context.contentTypes));
    }
    
    public final InputStream openInputStream() throws IOException {
        int redirects = 0;
        do {
            final int responseCode = this.connection.getResponseCode();
            // collect the response headers as key/value pairs
            final Vector fields = new Vector();
            String key;
            // Header keys are read by index until getHeaderFieldKey returns null. responseHeaders
            // is rewritten for each response in the redirect chain, so it ends up holding the last
            // response's headers.
            for (int i = 0; (key = this.connection.getHeaderFieldKey(i)) != null; ++i) {
                fields.addElement(new String[] { key, this.connection.getHeaderField(i) });
            }
            this.context.responseHeaders = new String[fields.size()][];
            fields.copyInto(this.context.responseHeaders);
            switch (responseCode) {
                case 200: {
                    final String contentType = this.connection.getHeaderField("content-type");
                    if (this.context.contentTypes != null) {
                        boolean accepted = false;
                        if (contentType != null) {
                            for (int i = 0; i != this.context.contentTypes.length; ++i) {
                                if (contentType.startsWith(this.context.contentTypes[i])) {
                                    accepted = true;
                                    break;
                                }
                            }
                        }
                        if (!accepted) {
                            new StringBuffer().append("contentType ").append(contentType).append(" is not valid").toString();
                        }
                    }
                    this.connection.getHeaderField("cache-control");
                    this.context.contentType = contentType;
                    // Stays -1 when the response has no content-length header.
                    this.context.contentLength = this.connection.getHeaderFieldInt("content-length", -1);
                    return new BufferedInput(this.connection.openInputStream());
                }
                case 300:
                case 301:
                case 302:
                case 303:
                case 307: {
                    final String location = this.connection.getHeaderField("location");
                    this.connection.getHeaderField("Via");
                    // Only GET may follow a redirect; any other method fails with
                    // IllegalStateException before reconnecting.
                    if (!"GET".equals(this.method)) {
                        throw new IllegalStateException(this.method + " sent to redirecting URL");
                    }
                    this.connect(location);
                    ++redirects;
                    continue;
                }
                default: {
                    throw new HttpStatusException(responseCode);
                }
            }
        } while (redirects != 5);
        throw new IOException("Too many redirects");
    }
    
    public final DataInputStream openDataInputStream() {
        throw new RuntimeException("unsupported");
    }
    
    public final void close() throws IOException {
        this.connection.close();
    }
    
    public final OutputStream openOutputStream() throws IOException {
        return new BufferedOutput(this.connection.openOutputStream());
    }
    
    public final DataOutputStream openDataOutputStream() {
        throw new RuntimeException("unsupported");
    }
}
