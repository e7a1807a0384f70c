/*
 * Holds a host, port and path plus metadata from the last response, and opens HttpStreamConnection
 * objects that are each handed this instance. openConnection(String) issues a GET to the given
 * URL, passing 1; openConnection() builds the URL from the stored host, port and path and issues a
 * POST, passing 3. contentLength and contentType are read back through their getters.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class HttpRequest implements ConnectionFactory {

    private String host;
    private int port;
    private String path;

    String[] contentTypes = null;

    /** Content length of the last response, or -1 */
    int contentLength = 0;

    /** Content type of the last response */
    String contentType;

    String[][] responseHeaders = new String[0][0];

    public HttpRequest() {
    }

    public HttpRequest(String host, int port, String path) {
        this.host = host;
        this.port = port;
        this.path = path;
    }

    public final int getContentLength() {
        return contentLength;
    }

    public final String getContentType() {
        return contentType;
    }

    public final InputConnection openConnection(String url) throws IOException {
        return new HttpStreamConnection(this, url, 1, "GET");
    }

    public final void setContentTypes(String[] contentTypes) {
        this.contentTypes = contentTypes;
    }

    public final void shutdown() {
    }

    public final StreamConnection openConnection() throws IOException {
        if (host == null) {
            throw new IllegalStateException("no 'host'");
        }
        String url = path;
        url = new StringBuffer().append("http://")
                .append(host).append(":").append(port).append(url).toString();
        return new HttpStreamConnection(this, url, 3, "POST");
    }

    /**
     * Puts ", " between items; a null or empty array gives an empty string. Example: {"a", "b"}
     * gives "a, b".
     */
    static String joinStrings(String[] values) {
        StringBuffer buffer = new StringBuffer();
        if (values != null && values.length != 0) {
            buffer.append(values[0]);
            for (int i = 1; i != values.length; i++) {
                buffer.append(", ");
                buffer.append(values[i]);
            }
        }
        return buffer.toString();
    }
}
