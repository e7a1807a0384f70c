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
import javax.microedition.io.OutputConnection;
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

    private void connect(final String s) throws IOException {
        if (this.connection != null) {
            this.connection.close();
        }
        this.connection = (HttpConnection)Connector.open(s + ((DeviceFactory.getNetwork() != null) ? DeviceFactory.getNetwork().getUrlSuffix() : ""), this.mode, true);
        this.connection.setRequestMethod(this.method);
        this.connection.setRequestProperty("Accept", HttpRequest.joinStrings(this.context.headers));
    }
    
    public final InputStream openInputStream() throws IOException {
        int n = 0;
        do {
            final int responseCode = this.connection.getResponseCode();
            // collect the response headers as key/value pairs
            final Vector fields = new Vector();
            String headerFieldKey;
            for (int i = 0; (headerFieldKey = this.connection.getHeaderFieldKey(i)) != null; ++i) {
                fields.addElement(new String[] { headerFieldKey, this.connection.getHeaderField(i) });
            }
            this.context.responseHeaders = new String[fields.size()][];
            fields.copyInto(this.context.responseHeaders);
            switch (responseCode) {
                case 200: {
                    final String headerField = this.connection.getHeaderField("content-type");
                    if (this.context.headers != null) {
                        boolean b = false;
                        if (headerField != null) {
                            for (int i = 0; i != this.context.headers.length; ++i) {
                                if (headerField.startsWith(this.context.headers[i])) {
                                    b = true;
                                    break;
                                }
                            }
                        }
                        if (!b) {
                            new StringBuffer().append("contentType ").append(headerField).append(" is not valid").toString();
                        }
                    }
                    this.connection.getHeaderField("cache-control");
                    this.context.message = headerField;
                    this.context.status = this.connection.getHeaderFieldInt("content-length", -1);
                    return new BufferedInput(((InputConnection)this.connection).openInputStream());
                }
                case 300:
                case 301:
                case 302:
                case 303:
                case 307: {
                    final String headerField2 = this.connection.getHeaderField("location");
                    this.connection.getHeaderField("Via");
                    if (!"GET".equals(this.method)) {
                        throw new IllegalStateException(this.method + " sent to redirecting URL");
                    }
                    this.connect(headerField2);
                    ++n;
                    continue;
                }
                default: {
                    throw new HttpStatusException(responseCode);
                }
            }
        } while (n != 5);
        throw new IOException("Too many redirects");
    }
    
    public final DataInputStream openDataInputStream() {
        throw new RuntimeException("unsupported");
    }
    
    public final void close() throws IOException {
        this.connection.close();
    }
    
    public final OutputStream openOutputStream() throws IOException {
        return new BufferedOutput(((OutputConnection)this.connection).openOutputStream());
    }
    
    public final DataOutputStream openDataOutputStream() {
        throw new RuntimeException("unsupported");
    }
}
