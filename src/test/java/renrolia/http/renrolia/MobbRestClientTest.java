/*
 * Tests MobbRestClient against a local JDK HTTP server whose address is published through the
 * services.base.url system property. The server records each request's method, URI and body in a
 * shared holder. It answers with a JSON echo of the path, or 404 for paths under /missing.
 * Synchronous calls are checked on their Response, and asynchronous ones through Heard, which
 * pumps Robolectric's main looper until a callback arrives. The test expects the client to send
 * each request to the base URL with the given path and query, whatever host the URL names.
 */
package renrolia.http.renrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import renrolia.http.Response;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

@RunWith(RobolectricTestRunner.class)
public class MobbRestClientTest {

    private HttpServer server;

    /**
     * The handler writes this on a server thread and the test reads it on its own thread, so it is
     * held in an AtomicReference.
     */
    private final AtomicReference<String> received = new AtomicReference<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Recorded as "METHOD URI", a newline, then the body. The sync test compares the whole
            // string against this layout.
            received.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + new String(body, StandardCharsets.UTF_8));
            int status = exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200;
            // The echo carries only the path, so the expected body for ".../report?x=1" is
            // {"path":"/mobbscan-agent/report"}, without the query.
            byte[] answer = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set only after start(), because the port is not known before. stopServer clears it
        // again.
        System.setProperty("services.base.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("services.base.url");
    }

    /**
     * Collects the asynchronous callback. The body or the error stays null until one arrives.
     */
    private static final class Heard implements HttpHandler {
        String body;
        int status;
        IOException error;

        @Override public void onSuccess(String result, int statusCode) { body = result; status = statusCode; }
        @Override public void onError(IOException e) { error = e; }

        /**
         * Polls at most 500 times, about 5 seconds, idling the main looper each time so that
         * callbacks posted to it run. It returns even when neither callback came, leaving both
         * fields null.
         */
        Heard await() throws InterruptedException {
            for (int i = 0; i < 500 && body == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void synchronousCallsReachTheBaseUrlAndAnswerStatusAndBody() throws IOException {
        MobbRestClient client = MobbRestClient.getInstance(5, 5, 5, true);

        Response ok = client.post("https://id-check-api.example/mobbscan-agent/report?x=1", "[1]");
        assertTrue(ok.isSuccessful());
        assertEquals("{\"path\":\"/mobbscan-agent/report\"}", ok.body().string());
        assertEquals("POST /mobbscan-agent/report?x=1\n[1]", received.get());

        Response missing = client.get("https://id-check-api.example/missing");
        assertFalse(missing.isSuccessful());
        assertEquals(404, missing.code());
    }

    @Test
    public void asynchronousPostSendsTextAndFilePartsAndAnswersOnTheMainThread() throws Exception {
        File video = File.createTempFile("video", ".mp4");
        Files.write(video.toPath(), "frames".getBytes(StandardCharsets.UTF_8));
        HttpParams params = new HttpParams();
        params.put("scanId", "scan-1");
        // The boolean, int and File values become text and file parts. The assertions look for
        // their name= and filename= headers in the raw multipart body.
        params.put("returnFaceImages", true);
        params.put("livenessMethod", 0);
        params.put("video", video);

        Heard heard = new Heard();
        MobbRestClient.getInstance(5, 5, 5).post("https://id-check-api.example/identityVerification.json", params, heard);
        heard.await();

        assertEquals(200, heard.status);
        String request = received.get();
        assertTrue(request, request.contains("name=\"scanId\"") && request.contains("scan-1"));
        assertTrue(request, request.contains("name=\"returnFaceImages\"") && request.contains("true"));
        assertTrue(request, request.contains("filename=\"" + video.getName() + "\"") && request.contains("frames"));
    }

    @Test
    public void transportFailuresAndBadUrlsAreIOExceptions() throws Exception {
        try {
            MobbRestClient.getInstance(5, 5, 5).get("aHR0cHM6Ly9leGFtcGxl/mobb-license/rsa/publickey");
            fail("an unparseable URL must fail");
        } catch (IOException expected) {
            assertNotNull(expected.getMessage());
        }
        // The port is read before stopping, so the async GET below targets a port nothing listens
        // on, and Heard should receive onError.
        int closedPort = server.getAddress().getPort();
        server.stop(0);
        Heard heard = new Heard();
        MobbRestClient.getInstance(5, 5, 5).get("http://127.0.0.1:" + closedPort + "/status", heard);
        assertNotNull(heard.await().error);
        try {
            // A missing file is expected to fail at put time with FileNotFoundException, before
            // any request is made.
            new HttpParams().put("video", new File("/nonexistent/video.mp4"));
            fail("a missing file must not become a part");
        } catch (java.io.FileNotFoundException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
