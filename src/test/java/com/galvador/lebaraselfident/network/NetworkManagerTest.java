/*
 * Exercises DocumentInstructionsService and LivenessService against a StandInServer started on a
 * free port for each test, with services.base.url pointing at it. Each helper starts one
 * asynchronous call and registers a callback that checks it runs on the main looper and stores its
 * value in an AtomicReference. await then pumps that looper until a value shows up or ten seconds
 * pass. The tests cover a link, three validation codes, a cancellation, an error status and a
 * stopped server.
 */
package com.galvador.lebaraselfident.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvador.lebaraselfident.commons.CancelProcessServiceHandler;
import com.galvador.lebaraselfident.modules.documentInstructions.datamanager.DocumentInstructionsDataManagerInterface;
import com.galvador.lebaraselfident.modules.documentInstructions.service.DocumentInstructionsService;
import com.galvador.lebaraselfident.modules.liveness.datamanager.LivenessDataManagerInterface;
import com.galvador.lebaraselfident.modules.liveness.service.LivenessService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

/**
 * NetworkManager through the app's own services, against the partner services' stand-in: the
 * answer's body on success, the status and body of an error, code 0 when nothing answers; always
 * on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private StandInServer server;

    /**
     * Port 0 lets the server pick any free port, and the property is set before any service is
     * created in the test.
     */
    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("services.base.url", server.baseUrl());
    }

    /**
     * Clearing the property keeps later tests in the same JVM from reaching a server that is
     * already stopped.
     */
    @After
    public void stop() {
        server.stop();
        System.clearProperty("services.base.url");
    }

    @Test
    public void linksValidatesAndCancelsAnActivation() throws Exception {
        assertTrue(link("scan-1", "process-1") instanceof LinkActivationId);
        assertEquals("OK", validate("scan-1", "8934071234567890123", "12345678"));
        assertEquals("no PUK", "ERROR", validate("scan-1", "8934071234567890123", ""));
        assertEquals("not linked", "ERROR", validate("scan-2", "8934071234567890123", "12345678"));

        // Cancellation is polled rather than asserted once. Validation is retried every 50 ms for
        // up to ten seconds until it reports ERROR, so a cancel that takes effect a little later
        // still passes, and code keeps the last answer for the assertion.
        CancelProcessServiceHandler.cancelProcess("scan-1");
        long end = System.currentTimeMillis() + 10_000;
        String code;
        while (!"ERROR".equals(code = validate("scan-1", "8934071234567890123", "12345678")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("a cancelled activation is no longer valid", "ERROR", code);
    }

    @Test
    public void reportsAnErrorStatusAndAMissingServer() throws Exception {
        // A null processId is expected back as a 400 whose body names processId, delivered through
        // onLinkResponseFailed as "status body".
        Object rejected = link("scan-1", null);
        assertTrue(String.valueOf(rejected), rejected.toString().startsWith("400 ") && rejected.toString().contains("processId"));

        // With the server stopped nothing answers, so the failure callback is expected with code 0
        // and an empty body, which gives "0 ".
        server.stop();
        assertEquals("0 ", link("scan-1", "process-1"));
        assertEquals("failed", validate("scan-1", "8934071234567890123", "12345678"));
    }

    /** @return the response, or "status body" when the link failed */
    private static Object link(String activationId, String processId) throws InterruptedException {
        // Holds whichever of the two callbacks fires; null means nothing has arrived yet, which is
        // how await tells a pending call from a finished one.
        AtomicReference<Object> result = new AtomicReference<>();
        new DocumentInstructionsService().linkActivationId(activationId, processId,
                new DocumentInstructionsDataManagerInterface.OnLinkResponseCallback() {
                    @Override
                    public void onLinkResponse(Object response) {
                        result.set(onMain(response));
                    }

                    @Override
                    public void onLinkResponseFailed(String errorResponse, int iErrorCode) {
                        result.set(onMain(iErrorCode + " " + errorResponse));
                    }
                });
        return await(result);
    }

    /** @return the validation code, or "failed" */
    private static String validate(String activationId, String iccid, String puk) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        new LivenessService().validateActivation(activationId, iccid, puk,
                new LivenessDataManagerInterface.OnValidateActivationResponseCallback() {
                    @Override
                    public void onValidationResponse(Object response) {
                        // Only the Validate response's code is kept, such as "OK" or "ERROR"; any
                        // failure collapses to "failed" whatever its status.
                        result.set(onMain(((Validate) response).getCode()));
                    }

                    @Override
                    public void onValidationResponseFailed(String message, int statusCode) {
                        result.set(onMain("failed"));
                    }
                });
        return (String) await(result);
    }

    /**
     * Called inside each callback to check that it runs on the main looper; the value passes
     * through unchanged.
     */
    private static Object onMain(Object value) {
        assertTrue("answered on the main thread", Looper.myLooper() == Looper.getMainLooper());
        return value;
    }

    /**
     * Callbacks posted to the main looper run only when it is idled, so the loop idles it and
     * sleeps 10 ms between checks. After ten seconds it returns null, which the callers'
     * assertions then reject.
     */
    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }
}
