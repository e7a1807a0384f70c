package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.InputConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Mobitalk batches through RequestQueue, MobitalkTransaction and the two HTTP paths against a loopback server. */
public class MobitalkTransactionTest {

    private static final String ENUM_SUBSCRIPTIONS = "<response><enumSubscriptionsResponse>"
            + "<subscription packageName=\"gold\" purpose=\"tv\"/></enumSubscriptionsResponse></response>";

    private LoopbackHttpServer server;
    private RequestQueue queue;
    /**
     * The listeners add every answer and failure here; next() takes them in arrival order.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(10);

    /** Answers of enumSubscriptions (kind 24) and packageDetails (kind 29) land in results. */
    private final SubscriptionsListener subscriptions = new SubscriptionsListener() {
        public void onSuccess(ItemList list) {
            results.add(list);
        }

        public void onFailure(Exception e) {
            results.add(e);
        }
    };
    /**
     * A failed package-details request shows up here as the marker "flush".
     */
    private final ScreenListener packages = new ScreenListener() {
        public void onPackageDetails(PackageDetailsResponse details) {
            results.add(details);
        }

        public void onPackageDetailsFailed() {
            results.add("flush");
        }
    };

    @BeforeClass
    public static void uiThread() throws Exception {
        LoopbackHttpServer.startUiThread();
    }

    @AfterClass
    public static void endUiThread() throws Exception {
        LoopbackHttpServer.endUiThread();
    }

    @Before
    public void startServer() throws IOException {
        server = new LoopbackHttpServer();
        // Earlier tests leave events in the log. Draining it keeps them out of the clientlog these
        // tests check.
        while (Log.drain(15).length > 0) {
            // start with an empty client log
        }
    }

    @After
    public void stop() throws IOException {
        // The log-drain test never builds a queue.
        if (queue != null) {
            queue.stop();
        }
        server.close();
    }

    private RequestQueue socketQueue() {
        // This queue goes through the socket HttpConnector;
        // exceptionAnswerOverMidpHttpReachesTheListener uses HttpRequest instead.
        queue = new RequestQueue(new HttpConnector("127.0.0.1", server.port(), "/mobitalk"));
        queue.setUserId("user-7");
        return queue;
    }

    /** The next request the server saw, without the writer's indentation between tags. */
    private String takeRequest() throws InterruptedException {
        String request = server.takeRequest();
        assertNotNull("no request reached the server", request);
        // Removing whitespace between tags lets the indexOf checks match exact tag sequences.
        return request.replaceAll(">\\s+<", "><");
    }

    private Object next() throws InterruptedException {
        // The 10 s wait makes a lost answer fail the test instead of hanging it.
        Object o = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer reached the listener", o);
        return o;
    }

    @Test
    public void batchOfTwoIsAnsweredByPosition() throws Exception {
        socketQueue().sendPackageDetailsRequest(packages, null);
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        // The answer is queued before start(), so the first POST finds it waiting.
        server.answerXml("<mobitalkResponse><sessionData>sd-1</sessionData>"
                + "<response><packageDetailsResponse><channelPackageMap packageName=\"basic\" idList=\"1,2\"/>"
                + "</packageDetailsResponse></response>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        queue.start();

        String request = takeRequest();
        assertTrue(request, request.startsWith("POST /mobitalk HTTP/1.1\n"));
        assertTrue(request, request.indexOf("Accept: application/xml, multipart/related\n") > 0);
        // Both requests travel in one POST in the order sent, and each answer goes to the listener
        // at the same position.
        int first = request.indexOf("<request><packageDetailsRequest userId=\"user-7\"/></request>");
        int second = request.indexOf("<request><enumSubscriptionsRequest userId=\"user-7\"/></request>");
        assertTrue(request, first > 0 && second > first);

        PackageDetailsResponse details = (PackageDetailsResponse) next();
        assertEquals(1, details.packages.length);
        ItemList list = (ItemList) next();
        assertEquals("gold", list.items[0].label);

        // the session data comes back in the next request
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        server.answerXml("<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        assertTrue(takeRequest().indexOf("<sessionData>sd-1</sessionData>") > 0);
        assertTrue(next() instanceof ItemList);
    }

    @Test
    public void chunkedResponseIsRead() throws Exception {
        socketQueue().sendEnumSubscriptionsRequest(subscriptions, null);
        String xml = "<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>";
        // The body is sent as a chunk of 10 followed by the rest. The second size line carries an
        // extension "; x=y" that must be ignored, and a 0 chunk ends the body.
        String chunked = Integer.toHexString(10) + "\r\n" + xml.substring(0, 10) + "\r\n"
                + Integer.toHexString(xml.length() - 10) + "; x=y\r\n" + xml.substring(10) + "\r\n0\r\n\r\n";
        server.answer("HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\nTransfer-Encoding: chunked", chunked.getBytes());
        queue.start();
        takeRequest();
        assertEquals("gold", ((ItemList) next()).items[0].label);

        // the body ended at the last chunk: the kept-alive socket carries the next exchange
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        server.answerXml("<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        takeRequest();
        assertTrue(next() instanceof ItemList);
    }

    @Test
    public void headersWithoutSpaceOrValueAreRead() throws Exception {
        socketQueue().sendEnumSubscriptionsRequest(subscriptions, null);
        String xml = "<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>";
        // There is no space after any colon, and X-Note has an empty value.
        server.answer("HTTP/1.1 200 OK\r\nContent-Type:application/xml\r\nX-Note:\r\nContent-Length:" + xml.length(), xml.getBytes());
        queue.start();
        takeRequest();
        assertEquals("gold", ((ItemList) next()).items[0].label);
    }

    @Test
    public void getToAnotherHostGoesToThatHost() throws Exception {
        LoopbackHttpServer other = new LoopbackHttpServer();
        // A connector with no host, port or path, used for absolute URLs.
        HttpConnector connector = new HttpConnector(null, 0, null);
        server.answer("HTTP/1.1 200 OK\r\nContent-Length: 1", "a".getBytes());
        // Only a GET wrongly sent over the first socket would get "x", and then the check for "b"
        // would fail.
        server.answer("HTTP/1.1 200 OK\r\nContent-Length: 1", "x".getBytes());
        other.answer("HTTP/1.1 200 OK\r\nContent-Length: 1", "b".getBytes());
        assertEquals("a", read(connector.openConnection("http://127.0.0.1:" + server.port() + "/a").openInputStream()));
        // the first socket is kept alive, but the next GET is for another host, at its root path with a query
        assertEquals("b", read(connector.openConnection("http://127.0.0.1:" + other.port() + "/?b=1").openInputStream()));
        assertTrue(other.takeRequest().startsWith("GET /?b=1 HTTP/1.1\n"));
        connector.shutdown();
        other.close();
    }

    @Test
    public void multipartRelatedRootAndCidParts() throws Exception {
        // The root XML part and an audio part with Content-ID <seg1>. The start parameter below
        // names the root.
        String body = "--B\r\nContent-Type: application/xml\r\nContent-ID: <root>\r\n\r\n<mobitalkResponse>"
                + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>\r\n--B\r\nContent-Type: audio/amr\r\nContent-ID: <seg1>\r\n\r\n"
                + "#!AMR\n0123456789\r\n--B--\r\n";
        String type = "Content-Type: multipart/related; boundary=B; start=\"<root>\"";
        // The whole multipart body is sent as one chunk.
        String chunked = Integer.toHexString(body.length()) + "\r\n" + body + "\r\n0\r\n\r\n";
        socketQueue().sendEnumSubscriptionsRequest(subscriptions, null);
        server.answer("HTTP/1.1 200 OK\r\n" + type + "\r\nTransfer-Encoding: chunked", chunked.getBytes());
        queue.start();
        takeRequest();
        assertEquals("gold", ((ItemList) next()).items[0].label);

        // a media element fetched by GET: the "cid:" part is found by its Content-ID
        HttpConnector connector = new HttpConnector(null, 0, null);
        server.answer("HTTP/1.1 200 OK\r\n" + type + "\r\nContent-Length: " + body.length(), body.getBytes());
        InputConnection get = connector.openConnection("http://127.0.0.1:" + server.port() + "/media/1");
        // The whole body is read first, and the content type of the last response is then taken
        // from the connector.
        StreamLoader loader = new StreamLoader(new RateLimitedStream(get.openInputStream(), System.currentTimeMillis()), null);
        loader.fill();
        MimeMultipart multipart = new MimeMultipart(loader.next(), connector.getContentType());
        assertTrue(takeRequest().startsWith("GET /media/1 HTTP/1.1\n"));
        assertEquals("#!AMR\n0123456789", read(multipart.getPart("<seg1>")));
        // multipart.start holds the Content-ID of the root part.
        assertTrue(read(multipart.getPart(multipart.start)).startsWith("<mobitalkResponse><response>"));
        connector.shutdown();
    }

    @Test
    public void logEventsGoInTheNextRequest() throws Exception {
        socketQueue().enableClientLog(); // client log upload on
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        server.answerXml("<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        queue.start();
        // The first request has no clientlog: the log was emptied in setup, and the success event
        // is logged only once the answer arrives.
        assertTrue(takeRequest().indexOf("<clientlog>") < 0);
        next();

        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        server.answerXml("<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        String request = takeRequest();
        int log = request.indexOf("<clientlog><event time=\"");
        assertTrue(request, log > 0 && log < request.indexOf("<request>"));
        // The previous exchange's success event is uploaded ahead of the first request, with a
        // value starting "n=1,".
        assertTrue(request, request.indexOf("level=\"reporting\" class=\"Mobitalk\" location=\"mobitalk\" "
                + "name=\"mobitalk.success\" value=\"n=1,") > log);
        next();
    }

    @Test
    public void theLogIsDrainedAtMostTheCountAsked() {
        for (int i = 0; i < 3; i++) {
            Log.log("Test", "drain", "status", String.valueOf(i));
        }
        // Three events are logged, but no more than the two asked for come back.
        assertEquals(2, Log.drain(2).length);
    }

    @Test
    public void badStatusReachesTheListener() throws Exception {
        socketQueue().sendEnumSubscriptionsRequest(subscriptions, null);
        // the request is tried twice (an I/O failure is retried once for this kind)
        server.answer("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0", new byte[0]);
        // Both tries get a 500, so the listener receives a RemoteException with the status in its
        // message.
        server.answer("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0", new byte[0]);
        queue.start();
        Object error = next();
        assertTrue(String.valueOf(error), error instanceof RemoteException);
        assertEquals("bad status code 500", ((Exception) error).getMessage());
    }

    @Test
    public void exceptionAnswerOverMidpHttpReachesTheListener() throws Exception {
        queue = new RequestQueue(new HttpRequest("127.0.0.1", server.port(), "/mobitalk"));
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        // An exception inside a response reaches that request's listener as a ServerException with
        // its code.
        server.answerXml("<mobitalkResponse><response><exception errorCode=\"4001\" errorDetail=\"denied\"/>"
                + "</response></mobitalkResponse>");
        queue.start();
        assertTrue(takeRequest().startsWith("POST /mobitalk HTTP/1.1\n"));
        Object error = next();
        assertTrue(String.valueOf(error), error instanceof ServerException);
        assertEquals(4001, ((ServerException) error).errorCode);
    }

    @Test
    public void topLevelExceptionFailsEveryRequestOfTheBatch() throws Exception {
        socketQueue().sendEnumSubscriptionsRequest(subscriptions, null);
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        // One top-level exception fails both requests of the batch with the same code.
        server.answerXml("<mobitalkResponse><exception errorCode=\"3002\" errorDetail=\"expired\"/></mobitalkResponse>");
        queue.start();
        takeRequest();
        assertEquals(3002, ((ServerException) next()).errorCode);
        assertEquals(3002, ((ServerException) next()).errorCode);
    }

    @Test
    public void fewerResponsesThanRequestsIsAnError() throws Exception {
        socketQueue().sendEnumSubscriptionsRequest(subscriptions, null);
        queue.sendEnumSubscriptionsRequest(subscriptions, null);
        // answered with one response for two requests, twice (the I/O error is retried once)
        server.answerXml("<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        // After the retry also fails, the first listener receives "unmatched responses".
        server.answerXml("<mobitalkResponse>" + ENUM_SUBSCRIPTIONS + "</mobitalkResponse>");
        queue.start();
        Object error = next();
        assertTrue(String.valueOf(error), error instanceof RemoteException);
        assertEquals("unmatched responses", ((Exception) error).getMessage());
    }

    /**
     * Reads to the end of the stream.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0; ) {
            out.write(c);
        }
        return out.toString();
    }
}
