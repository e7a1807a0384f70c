package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start-up login sequence (AsyncCallState): a proxy failure asks for a new proxy and tries again. */
public class AsyncCallStateTest {

    private LoopbackHttpServer server;
    private RequestQueue queue;
    private String appUid;

    @BeforeClass
    public static void uiThread() throws Exception {
        // Started once for all tests in the class and ended after the last.
        LoopbackHttpServer.startUiThread();
    }

    @AfterClass
    public static void endUiThread() throws Exception {
        LoopbackHttpServer.endUiThread();
    }

    @Before
    public void start() throws IOException {
        server = new LoopbackHttpServer();
        queue = new RequestQueue(new HttpConnector("127.0.0.1", server.port(), "/mobitalk"));
        queue.start();
        // AppConfig.appUid is global, so it is saved here and restored in stop.
        appUid = AppConfig.appUid;
    }

    @After
    public void stop() throws IOException {
        AppConfig.appUid = appUid;
        queue.stop();
        server.close();
    }

    private String takeRequest() throws InterruptedException {
        String request = server.takeRequest();
        assertNotNull("no request reached the server", request);
        // Whitespace between tags is dropped so that the indexOf checks match whatever the layout.
        return request.replaceAll(">\\s+<", "><");
    }

    @Test
    public void proxyFailureAsksForANewProxyAndTriesAgain() throws Exception {
        SplashController splash = new SplashController(null, null, null);
        splash.dispatcher = queue;
        AsyncCallState login = new AsyncCallState(null, queue, splash);
        AppConfig.appUid = "U-1";
        login.flags |= 2; // the user id is known: no newAccountRequest
        login.start(true);
        String request = takeRequest();
        assertTrue(request, request.indexOf("<mobitalkRequest version=\"1.7\" userId=\"U-1\">") > 0);
        assertTrue(request, request.indexOf("<authorizationRequest ") > 0 && request.indexOf("newAccountRequest") < 0);
        // One answer for the whole batch: a session, a proxyFailure, then an empty
        // proxyConfigResponse.
        server.answerXml("<mobitalkResponse><response><startSessionResponse sessionId=\"S-1\"/></response>"
                + "<response><authorizationResponse status=\"proxyFailure\"/></response>"
                + "<response><proxyConfigResponse/></response></mobitalkResponse>");

        request = takeRequest();
        // The retry carries the new session and sends no startSessionRequest. Its proxy request
        // comes after authorization, with failures=1.
        assertTrue(request, request.indexOf("<mobitalkRequest sessionId=\"S-1\" version=\"1.7\" userId=\"U-1\">") > 0);
        int authorization = request.indexOf("<request><authorizationRequest ");
        int proxy = request.indexOf("<request><proxyConfigRequest failedProxyHost=\"" + AppConfig.proxyHost
                + "\" failedProxyAuthorization=\"" + AppConfig.proxyAuth + "\" failures=\"1\"/></request>");
        assertTrue(request, authorization > 0 && proxy > authorization && request.indexOf("startSessionRequest") < 0);
        // Neither done nor cancelled: the sequence still waits for the answer to the retry.
        assertFalse(login.done || login.cancelled);
    }
}
