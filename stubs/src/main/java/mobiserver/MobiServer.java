package mobiserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * A stand-in for the Mobitalk server: answers the client's POSTed mobitalkRequest documents over HTTP/1.1
 * (keep-alive, pipelined requests, one thread per connection) from its data file, and keeps the sign-in,
 * subscription and opt-in state. Run: {@code java -cp target/program-1.0-stubs.jar mobiserver.MobiServer 8080
 * [bind address]}; in tests {@code MobiServer.start(0)}, {@code getPort()}, {@code stop()}.
 */
public final class MobiServer {
  /** Most connections served at once; more are closed at once. */
  static final int MAX_CONNECTIONS = 32;

  private final ServerSocket socket;
  private final Mobitalk protocol;
  private final Set<Socket> connections = new HashSet<Socket>();
  private boolean verbose;

  private int issued;
  private String authorizationStatus = "authorized";
  private final Map<String, String> sessions = new HashMap<String, String>();
  private final Map<String, Long> accounts = new HashMap<String, Long>();
  private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

  private MobiServer(int port, InetAddress bind) throws Exception {
    protocol = new Mobitalk(Catalog.load(), this);
    socket = new ServerSocket(port, 50, bind);
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    InetAddress bind = InetAddress.getByName(args.length > 1 ? args[1] : "localhost");
    MobiServer server = new MobiServer(port, bind);
    server.verbose = true;
    System.out.println("Mobitalk stand-in on http://" + bind.getHostName() + ":" + server.getPort()
        + "/mobitalk (any path answers)");
    server.acceptLoop();
  }

  /** Starts a server on "localhost" as the client resolves it (port 0 = any free port), accepting on a daemon thread. */
  public static MobiServer start(int port) throws Exception {
    final MobiServer server = new MobiServer(port, InetAddress.getByName("localhost"));
    Thread t = new Thread(new Runnable() {
      public void run() {
        server.acceptLoop();
      }
    }, "mobiserver-accept");
    t.setDaemon(true);
    t.start();
    return server;
  }

  public int getPort() {
    return socket.getLocalPort();
  }

  public void stop() {
    try {
      socket.close();
    } catch (IOException e) {
      // closing anyway
    }
    synchronized (connections) {
      for (Socket s : connections)
        close(s);
      connections.clear();
    }
  }

  /** Gives a user id or a session id a package (its id or name): the only way to a paid subscription. */
  public synchronized void subscribe(String userOrSession, String packageId) {
    Set<String> held = subscriptions.get(userOrSession);
    if (held == null)
      subscriptions.put(userOrSession, held = new HashSet<String>());
    held.add(packageId);
  }

  /** The status authorizationRequest answers: "authorized" unless a test sets another (e.g. "denied"). */
  public synchronized void setAuthorizationStatus(String status) {
    authorizationStatus = status;
  }

  synchronized String authorizationStatus() {
    return authorizationStatus;
  }

  private void acceptLoop() {
    while (!socket.isClosed()) {
      final Socket s;
      try {
        s = socket.accept();
      } catch (IOException e) {
        return;
      }
      synchronized (connections) {
        if (connections.size() >= MAX_CONNECTIONS) {
          close(s);
          continue;
        }
        connections.add(s);
      }
      Thread t = new Thread(new Runnable() {
        public void run() {
          try {
            serve(s);
          } finally {
            synchronized (connections) {
              connections.remove(s);
            }
            close(s);
          }
        }
      }, "mobiserver-" + s.getPort());
      t.setDaemon(true);
      t.start();
    }
  }

  private static void close(Socket s) {
    try {
      s.close();
    } catch (IOException e) {
      // already closed
    }
  }

  /** Reads requests from one connection in turn (keep-alive, pipelining) and answers each. */
  private void serve(Socket s) {
    try {
      s.setSoTimeout(120000);
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream out = s.getOutputStream();
      while (true) {
        String requestLine = line(in);
        while (requestLine != null && requestLine.length() == 0)
          requestLine = line(in);
        if (requestLine == null)
          return;
        String[] parts = requestLine.split(" ");
        if (parts.length < 3) {
          write(out, 400, "Bad Request", "text/plain", "bad request line\n".getBytes("UTF-8"), true);
          return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (String h = line(in); h != null && h.length() > 0; h = line(in)) {
          int colon = h.indexOf(':');
          if (colon > 0)
            headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        byte[] body = body(in, headers);
        String connection = headers.get("connection");
        boolean close = "close".equalsIgnoreCase(connection)
            || (parts[2].equals("HTTP/1.0") && !"keep-alive".equalsIgnoreCase(connection));
        String method = parts[0];
        String path = parts[1];
        if ("POST".equals(method)) {
          Mobitalk.Reply reply = protocol.answer(body, headers.get("host"));
          write(out, 200, "OK", reply.contentType, reply.body, close);
        } else if ("GET".equals(method) && path.contains("/buy")) {
          // billing stand-in: nothing can be paid here
          String page = "<html><body><p>Purchase not completed: payment is not available (unpaid).</p></body></html>\n";
          write(out, 200, "OK", "text/html", page.getBytes("UTF-8"), close);
        } else {
          write(out, 404, "Not Found", "text/plain", ("no " + path + "\n").getBytes("UTF-8"), close);
        }
        if (close)
          return;
      }
    } catch (SocketException e) {
      // the client went away
    } catch (IOException e) {
      if (verbose)
        System.out.println("connection: " + e);
    }
  }

  /** The body: Content-Length bytes, or a chunked body, or none. */
  private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
      for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
        copy(in, body, size);
      for (String trailer = line(in); trailer != null && trailer.length() > 0; trailer = line(in))
        ;
    } else if (headers.containsKey("content-length")) {
      copy(in, body, Integer.parseInt(headers.get("content-length")));
    }
    return body.toByteArray();
  }

  private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
    byte[] buf = new byte[8192];
    while (n > 0) {
      int r = in.read(buf, 0, Math.min(buf.length, n));
      if (r < 0)
        throw new IOException("body cut short");
      out.write(buf, 0, r);
      n -= r;
    }
  }

  private static String line(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    for (int c; (c = in.read()) != '\n'; ) {
      if (c < 0)
        return b.length() == 0 ? null : b.toString();
      if (c != '\r')
        b.append((char) c);
    }
    return b.toString();
  }

  /** A status line with its reason phrase, "Name: value" headers and a Content-Length body. */
  private static void write(OutputStream out, int status, String reason, String type, byte[] body, boolean close)
      throws IOException {
    String head = "HTTP/1.1 " + status + " " + reason + "\r\n" + "Content-Type: " + type + "\r\n" + "Content-Length: "
        + body.length + "\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n";
    out.write(head.getBytes("US-ASCII"));
    out.write(body);
    out.flush();
  }

  // ---- sign-in and account state, used by Mobitalk

  synchronized String newSession() {
    String id = "S" + (++issued) + "-" + Long.toHexString(System.nanoTime() & 0xFFFFFF);
    sessions.put(id, null);
    return id;
  }

  synchronized boolean isSession(String id) {
    return sessions.containsKey(id);
  }

  synchronized void endSession(String id) {
    sessions.remove(id);
  }

  synchronized String newAccount(String sessionId, long now) {
    String user = "U" + (++issued);
    accounts.put(user, now);
    if (sessionId != null)
      sessions.put(sessionId, user);
    return user;
  }

  /** When the user's account was made; now for a user this server has not seen. */
  synchronized long accountCreated(String user, long now) {
    Long created = user == null ? null : accounts.get(user);
    return created == null ? now : created;
  }

  synchronized boolean isSubscribed(String userOrSession, Element pkg) {
    Set<String> held = userOrSession == null ? null : subscriptions.get(userOrSession);
    if (held == null && userOrSession != null && sessions.get(userOrSession) != null)
      held = subscriptions.get(sessions.get(userOrSession));
    return held != null && (held.contains(pkg.getAttribute("id")) || held.contains(pkg.getAttribute("name")));
  }

  void log(String sessionId, List<Element> requests) {
    if (!verbose)
      return;
    List<String> names = new ArrayList<String>();
    for (Element r : requests)
      names.add(r == null ? "?" : r.getTagName());
    System.out.println("session " + sessionId + ": " + (names.isEmpty() ? "heartbeat" : names));
  }
}
