package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Tests only: a small HTTP/1.1 server on 127.0.0.1 that records each request and sends the queued answers in order. */
final class LoopbackHttpServer implements Runnable {
    private final ServerSocket server;
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
    private volatile boolean closed;

    LoopbackHttpServer() throws IOException {
        // Port 0 takes any free port, which port() reports. The socket is bound to the loopback
        // address only, with a backlog of 8.
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        // accept() times out every 20 s so that the loop in run() can see that the server was
        // closed.
        server.setSoTimeout(20000);
        Thread t = new Thread(this, "loopback-http");
        // Daemon threads let the test JVM exit even when a server is never closed.
        t.setDaemon(true);
        t.start();
    }

    /** No Display in these tests: UI-thread work runs on UiScheduler's own dispatcher thread until {@link #endUiThread()}. */
    static void startUiThread() throws Exception {
        setUseDisplay(false);
        UiScheduler.setDisplay(null);
    }

    static void endUiThread() throws Exception {
        UiScheduler.shutdown();
        setUseDisplay(true);
    }

    static void setUseDisplay(boolean use) throws Exception {
        // useDisplay is a private static field, so it is set through reflection.
        java.lang.reflect.Field useDisplay = UiScheduler.class.getDeclaredField("useDisplay");
        useDisplay.setAccessible(true);
        useDisplay.setBoolean(null, use);
    }

    int port() {
        return server.getLocalPort();
    }

    /** Queues an answer: the header lines (status line first, CRLF separated, no blank line) and the body. */
    void answer(String head, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The blank line that ends the headers is added here, so the head must not end with one.
        byte[] h = (head + "\r\n\r\n").getBytes();
        out.write(h, 0, h.length);
        out.write(body, 0, body.length);
        answers.add(out.toByteArray());
    }

    /** An XML answer with a Content-Length. */
    void answerXml(String xml) {
        byte[] body = xml.getBytes();
        answer("HTTP/1.1 200 OK\r\nContent-Type: application/xml; charset=utf-8\r\nContent-Length: " + body.length, body);
    }

    /** The next request seen, as "request line\nheaders\n\nbody", or null after 10 s. */
    String takeRequest() throws InterruptedException {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    void close() throws IOException {
        closed = true;
        server.close();
    }

    public void run() {
        while (!closed) {
            try {
                final Socket s = server.accept();
                // A client that stops sending mid-request frees its thread after 10 s.
                s.setSoTimeout(10000);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed or timed out
            }
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line;
            // Several requests are served on one kept-alive connection, and blank lines between
            // them are skipped.
            while ((line = readLine(in)) != null) {
                if (line.length() == 0) {
                    continue;
                }
                StringBuffer request = new StringBuffer(line).append('\n');
                int length = 0;
                String header;
                while ((header = readLine(in)) != null && header.length() > 0) {
                    request.append(header).append('\n');
                    // The header name is matched in any case, and 15 is the length of
                    // "content-length:".
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                // With no Content-Length header the body is empty.
                byte[] body = new byte[length];
                for (int n = 0, r; n < length; n += r) {
                    // If the stream ends before the whole body arrives, the request is not
                    // recorded and the connection is dropped.
                    if ((r = in.read(body, n, length - n)) < 0) {
                        return;
                    }
                }
                requests.add(request.append('\n').append(new String(body, "UTF-8")).toString());
                // Each request takes the next queued answer, in order. If none is queued within 10
                // s, the connection is closed.
                byte[] answer = answers.poll(10, TimeUnit.SECONDS);
                if (answer == null) {
                    return;
                }
                out.write(answer);
                out.flush();
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * A line ends at LF and every CR is dropped. At end of stream it returns what was read so far,
     * or null if nothing was read.
     */
    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
