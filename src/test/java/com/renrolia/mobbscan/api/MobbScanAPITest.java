/*
 * Exercises the MobbScanAPI singleton under Robolectric: licence refusal, the two-side and
 * one-side scan flows, calls refused before a VALID licence, HTTP failures and the image type
 * lookup. Each test starts a StandInServer and puts its address in the services.base.url property,
 * then points the SDK at BASE_URL; the scan answers asserted below come from that server. Listener
 * callbacks append their three arguments to answers. next(n) runs the main looper until the n-th
 * answer has arrived, so indices count every answer of a test in arrival order.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MobbScanAPITest {

    private static final String BASE_URL = "https://id-check-api.example/mobbscan-agent";

    private final Context context = RuntimeEnvironment.getApplication();

    private StandInServer server;

    /** What a listener was told: result, scan id or data, error. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("services.base.url", server.baseUrl());
        MobbScanAPI.getInstance().setBaseUrl(BASE_URL);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Each startScan answer is stored as {result, scanId, error}. Slot 1 holds the scan id that is
     * later passed to scan.
     */
    private void startScan(MobbScanDocumentType type, MobbScanOperationMode mode) {
        MobbScanAPI.getInstance().startScan(type, mode, (result, scanId, error) -> answers.add(new Object[]{result, scanId, error}));
    }

    /**
     * Scan answers use the same three-slot layout, with the result data in the middle: {result,
     * data, error}.
     */
    private void scan(MobbScanDocumentSide side, String scanId, Bitmap image) {
        MobbScanAPI.getInstance().scanDocument(side, scanId, image,
                (result, data, error) -> answers.add(new Object[]{result, data, error}));
    }

    /**
     * count is 1-based and cumulative over the whole test: next(3) waits until three answers of
     * any kind have come and returns the third. Asking again for an index already reached returns
     * the same answer without waiting.
     */
    private Object[] next(int count) {
        waitFor(() -> answers.size() >= count);
        return answers.get(count - 1);
    }

    /**
     * Only for answers whose third slot holds a MobbScanAPIError; a null error there would throw
     * on the cast call.
     */
    private static MobbScanAPIErrorCode code(Object[] answer) {
        return ((MobbScanAPIError) answer[2]).getErrorCode();
    }

    /**
     * The bitmap is filled with a solid colour so it has pixel data to send. Tests tell the
     * returned images apart only by width, for example front 60 wide and back 50 wide in the
     * two-side test.
     */
    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 180, 150));
        return bitmap;
    }

    /** A4, SDK side: the licence check answers NOT_VALID, so nothing behind it runs. */
    @Test
    public void initApiWithConfigurationReportsNotValidAndStartScanIsRefused() {
        MobbScanAPI api = MobbScanAPI.getInstance();
        MobbScanConfiguration configuration = new MobbScanConfiguration();
        configuration.setImages(Arrays.asList(MobbScanImageType.FACE_DOCUMENT, MobbScanImageType.FACE_NOW));
        AtomicReference<MobbScanLicenseResult> checked = new AtomicReference<>();
        // The licence result comes through the callback on the main looper, so waitFor runs the
        // looper until it is set.
        api.initAPI("YOUR_MOBBSCAN_LICENSE_ID", context, (result, date) -> checked.set(result), configuration);
        waitFor(() -> checked.get() != null);

        assertEquals(MobbScanLicenseResult.NOT_VALID, checked.get());
        // NOT_VALID leaves the API uninitialised, which is why the following startScan answers
        // ERROR with API_NOT_INITIALIZED_ERROR.
        assertFalse(api.isApiInitializationDone());
        startScan(MobbScanDocumentType.TD1IDCard, MobbScanOperationMode.SCAN_BOTH_SIDES);
        assertEquals(MobbScanStartScanResult.ERROR, next(1)[0]);
        assertEquals(MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR, code(next(1)));
    }

    /** S2: start a scan, send front then back; the images land where getImage reads them. */
    @Test
    public void scanProcessCompletesWithBothSidesAndSavesTheirImages() {
        // initBehindLicence ends with a VALID licence step, so scanning is allowed.
        MobbScanAPI api = initBehindLicence(context);
        startScan(MobbScanDocumentType.ESPIDCardV4, MobbScanOperationMode.SCAN_BOTH_SIDES);
        assertEquals(MobbScanStartScanResult.OK, next(1)[0]);
        // The id in the start answer is also what getScanId returns afterwards.
        String scanId = (String) next(1)[1];
        assertEquals(scanId, api.getScanId());

        scan(MobbScanDocumentSide.FRONT, scanId, image(60, 40));
        // After only the front of a two-side card, the scan waits for the back.
        assertEquals(MobbScanScanResult.PENDING_OTHER_SIDE, next(2)[0]);
        scan(MobbScanDocumentSide.BACK, scanId, image(50, 30));
        assertEquals(MobbScanScanResult.COMPLETED, next(3)[0]);

        MobbScanScanResultData data = (MobbScanScanResultData) next(3)[1];
        assertEquals(MobbScanDocumentType.ESPIDCardV4, data.getIdDocument().getDocumentType());
        // The front image is written to scannedData/front.jpg under the app's files directory, and
        // getImage returns images of the widths that were sent.
        assertTrue(new File(context.getFilesDir(), "scannedData/front.jpg").isFile());
        assertEquals(60, data.getImage(scanId, MobbScanImageType.FRONT).getWidth());
        assertEquals(50, data.getImage(scanId, MobbScanImageType.BACK).getWidth());
        assertTrue(api.isOneSideDocument(MobbScanDocumentType.TD3Passport));
        assertFalse(api.isOneSideDocument(MobbScanDocumentType.ESPIDCardV4));
    }

    /** A one-side scan process (passport) completes with its single side, both sides sent at once too. */
    @Test
    public void oneSideScanCompletesWithItsSideAndBothSidesGoInOneCall() {
        MobbScanAPI api = initBehindLicence(context);
        // The passport flow completes after a single FRONT image even though the mode is
        // SCAN_ONLY_BACK, and it writes no back.jpg.
        startScan(MobbScanDocumentType.TD3Passport, MobbScanOperationMode.SCAN_ONLY_BACK);
        scan(MobbScanDocumentSide.FRONT, (String) next(1)[1], image(70, 50));
        assertEquals(MobbScanScanResult.COMPLETED, next(2)[0]);
        assertFalse(new File(context.getFilesDir(), "scannedData/back.jpg").exists());

        startScan(MobbScanDocumentType.TD1IDCard, MobbScanOperationMode.SCAN_BOTH_SIDES);
        // This overload takes the front and back images together. The scan id comes from the third
        // answer, which is the start of this second scan.
        api.scanDocument((String) next(3)[1], image(30, 20), image(20, 10),
                (result, data, error) -> answers.add(new Object[]{result, data, error}));
        assertEquals(MobbScanScanResult.COMPLETED, next(4)[0]);
        // getImage gets a null scan id here and still returns the back image, 20 wide.
        assertEquals(20, ((MobbScanScanResultData) next(4)[1]).getImage(null, MobbScanImageType.BACK).getWidth());
    }

    /** The calls that need the licence answer API_NOT_INITIALIZED_ERROR until it is VALID. */
    @Test
    public void callsBeforeValidLicenceAreRefused() {
        MobbScanAPI api = MobbScanAPI.getInstance();
        api.setContext(context);
        // A VALID step followed by NOT_VALID leaves the API uninitialised: the later licence
        // result wins.
        api.onLicenseChecked(MobbScanLicenseResult.VALID, null, null);
        api.onLicenseChecked(MobbScanLicenseResult.NOT_VALID, null, null);
        assertFalse(api.isApiInitializationDone());

        // Both calls are made before the looper runs. The scan's answer is the first to arrive and
        // detectDocument's the second, and both are refused.
        scan(MobbScanDocumentSide.FRONT, "any", image(10, 10));
        api.detectDocument(MobbScanDocumentSide.FRONT, (result, data, error) -> answers.add(new Object[]{result, data, error}));
        assertEquals(MobbScanScanResult.ERROR, next(1)[0]);
        assertEquals(MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR, code(next(1)));
        assertEquals(MobbScanDetectionResult.ERROR, next(2)[0]);
        assertEquals(MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR, code(next(2)));
    }

    /** Errors of the HTTP calls: no connection, an answer that is not JSON, a server error. */
    @Test
    public void httpFailuresReportTheirErrors() {
        MobbScanAPI api = initBehindLicence(context);
        // Nothing listens on port 1 of loopback, so the connection fails and startScan reports
        // CONNECTION_ERROR.
        api.setBaseUrl("http://127.0.0.1:1/mobbscan-agent");
        startScan(MobbScanDocumentType.TD1IDCard, MobbScanOperationMode.SCAN_BOTH_SIDES);
        assertEquals(MobbScanAPIErrorCode.CONNECTION_ERROR, code(next(1)));

        // This path gets an answer that is not JSON, which is reported as UNEXPECTED_ERROR with no
        // scan id.
        api.setBaseUrl("https://id-check-api.example/elsewhere/");
        startScan(MobbScanDocumentType.TD1IDCard, MobbScanOperationMode.SCAN_BOTH_SIDES);
        assertEquals(MobbScanStartScanResult.ERROR, next(2)[0]);
        assertEquals(MobbScanAPIErrorCode.UNEXPECTED_ERROR, code(next(2)));
        assertNull(next(2)[1]);

        api.setBaseUrl(BASE_URL);
        // A scan id the server does not know gives ERROR_SCAN_PROCESS_IS_NOT_VALID, and the
        // context set by initBehindLicence is kept.
        scan(MobbScanDocumentSide.FRONT, "no-such-scan", image(10, 10));
        assertEquals(MobbScanScanResult.ERROR, next(3)[0]);
        assertEquals(MobbScanAPIErrorCode.ERROR_SCAN_PROCESS_IS_NOT_VALID, code(next(3)));
        assertNotNull(api.getContext());

        // The connection is lost once the last side is sent, so the images cannot be fetched.
        startScan(MobbScanDocumentType.TD3Passport, MobbScanOperationMode.SCAN_ONLY_BACK);
        scan(MobbScanDocumentSide.FRONT, (String) next(4)[1], image(10, 10));
        // The base URL is switched after the scan call but before next(5) runs the looper. The
        // requests that follow for that scan therefore go to the unreachable address.
        api.setBaseUrl("http://127.0.0.1:1/mobbscan-agent");
        assertEquals(MobbScanScanResult.ERROR, next(5)[0]);
        assertEquals(MobbScanAPIErrorCode.UNEXPECTED_ERROR, code(next(5)));
    }

    /** The saved images are named by type; each type, the PDF file's too, is found from its name. */
    @Test
    public void everyImageTypeIsFoundByItsValue() {
        for (MobbScanImageType type : MobbScanImageType.values()) {
            // Round trip: each constant's string form maps back to the same constant, the PDF type
            // included.
            assertEquals(type, MobbScanImageType.getMobbScanImageType(type.toString()));
        }
    }
}
