/*
 * Tests validateFace with in-memory face bitmaps against a local server, then the relays and
 * parsers that turn server answers and capture errors into listener calls. Each validate call
 * notes the answer count, starts the validation and waits for a new answer, so answers holds every
 * listener call of a test in order. The server is started and the API's base URL set before each
 * test. The first test also starts a scan through a licence-passed API so that its id can be
 * validated.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.rest.RestErrorParser;
import com.renrolia.mobbscan.api.rest.ValidationResponseParser;
import com.renrolia.mobbscan.api.rest.ValidationVideoResultParser;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;
import com.renrolia.mobbscan.api.result.MobbScanValidationVideoResultData;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** S4: validateFace with face images, then the rules of the face results and validation answers. */
@RunWith(RobolectricTestRunner.class)
public class FaceValidationTest {

    private static final String BASE_URL = "https://id-check-api.example/mobbscan-agent";

    /**
     * Application context; its cache directory is where imagesLeft looks for face files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private StandInServer server;

    /** What a listener was told: state or result, data, error. */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; its base URL goes into services.base.url before the API's own
        // base URL is set.
        server = StandInServer.start(0);
        System.setProperty("services.base.url", server.baseUrl());
        MobbScanAPI.getInstance().setBaseUrl(BASE_URL);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Bitmap face(int width) {
        // Portrait bitmap whose height is width * 4 / 3 with integer division: 90 gives 90x120, 60
        // gives 60x80 and 30 gives 30x40.
        Bitmap face = Bitmap.createBitmap(width, width * 4 / 3, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFC8A080);
        return face;
    }

    private Object[] validate(String scanId, List<Bitmap> faces) {
        // The answer count before the call marks where this call's answer will land. An earlier
        // answer cannot end the wait, and the returned entry is this call's.
        int before = answers.size();
        MobbScanAPI.getInstance().validateFace(scanId, faces, (state, data, error) -> answers.add(new Object[]{state, data, error}));
        waitFor(() -> answers.size() > before);
        return answers.get(before);
    }

    private static MobbScanAPIErrorCode code(Object[] answer) {
        // Assumes the third element is a MobbScanAPIError; a null error would throw here.
        return ((MobbScanAPIError) answer[2]).getErrorCode();
    }

    private boolean imagesLeft() {
        // Looks for face*.jpg files in the cache directory; list returns null when the directory
        // cannot be read, and that counts as none left.
        String[] left = context.getCacheDir().list((dir, name) -> name.startsWith("face") && name.endsWith(".jpg"));
        return left != null && left.length > 0;
    }

    @Test
    public void faceImagesAreValidatedAgainstTheScanAndTheirFilesDeleted() {
        MobbScanAPI api = initBehindLicence(context);
        List<String> scanIds = new ArrayList<>();
        api.startScan(MobbScanDocumentType.ESPIDCardV4, MobbScanOperationMode.SCAN_BOTH_SIDES,
                (result, scanId, error) -> scanIds.add(scanId));
        waitFor(() -> !scanIds.isEmpty());

        // Two faces are sent; the result's face is the first one, 90 pixels wide, and the score is
        // 1.0.
        Object[] answer = validate(scanIds.get(0), Arrays.asList(face(90), face(60)));
        assertEquals(MobbScanValidationState.VALID, answer[0]);
        assertNull(answer[2]);
        MobbScanValidationResultData data = (MobbScanValidationResultData) answer[1];
        assertEquals(1.0, data.getScore(), 0);
        assertEquals(90, data.getFaceBitmap().getWidth());
        // No face JPEG may remain in the cache after a validation.
        assertTrue(!imagesLeft());

        // A scan the server does not have: its error, not checked.
        answer = validate("no-such-scan", Collections.singletonList(face(30)));
        assertEquals(MobbScanValidationState.NOT_CHECKED, answer[0]);
        assertEquals(MobbScanAPIErrorCode.ERROR_SCAN_PROCESS_IS_NOT_VALID, code(answer));

        // No server: not checked, with the transport's error.
        api.setBaseUrl("http://127.0.0.1:1/mobbscan-agent");
        answer = validate(scanIds.get(0), Collections.singletonList(face(30)));
        assertEquals(MobbScanValidationState.NOT_CHECKED, answer[0]);
        assertEquals(MobbScanAPIErrorCode.TIMEOUT_ERROR, code(answer));
        assertTrue(answer[2].toString().contains("errorDetails"));
        // The face files are removed on the failed path as well.
        assertTrue(!imagesLeft());
    }

    /** FaceAcquisitorRelay: an anti-spoofing error with a captured face counts as captured, without one it is a capture error. */
    @Test
    public void antiSpoofingErrorIsACaptureOnlyWithAFace() {
        MobbScanAPI api = MobbScanAPI.getInstance();
        // The listener field is set directly and the relay from getMobbScanFaceAcquisitorListener
        // is fed by hand, so no screen is involved.
        api.faceAcquisitorListener = (result, data, error) -> answers.add(new Object[]{result, data, error});
        MobbScanFaceAcquisitorData captured = new MobbScanFaceAcquisitorData(face(30));
        // With a captured face, ANTISPOOFING_ERROR becomes FACE_ACQUIRED with the same data and no
        // error.
        api.getMobbScanFaceAcquisitorListener().onFaceAcquired(MobbScanFaceAcquisitorResult.ERROR, captured,
                new MobbScanAPIError(MobbScanAPIErrorCode.ANTISPOOFING_ERROR));
        // With no face, the same error becomes an ERROR result carrying CAPTURE_FACE_ERROR.
        api.getMobbScanFaceAcquisitorListener().onFaceAcquired(MobbScanFaceAcquisitorResult.ERROR, null,
                new MobbScanAPIError(MobbScanAPIErrorCode.ANTISPOOFING_ERROR));
        waitFor(() -> answers.size() == 2);

        assertEquals(MobbScanFaceAcquisitorResult.FACE_ACQUIRED, answers.get(0)[0]);
        assertEquals(captured, answers.get(0)[1]);
        assertNull(answers.get(0)[2]);
        assertEquals(MobbScanFaceAcquisitorResult.ERROR, answers.get(1)[0]);
        assertEquals(MobbScanAPIErrorCode.CAPTURE_FACE_ERROR, code(answers.get(1)));
        assertTrue(answers.get(1)[2].toString().contains("Could not complete the capture process"));
    }

    @Test
    public void validationAnswersThatDoNotFitAreNotTakenAsVerdicts() throws JSONException {
        // A verification error the SDK does not know is a failed liveness check; a known one is kept.
        RestErrorParser errors = new RestErrorParser();
        // The unknown errorCode FACE_TOO_OLD maps to VIDEO_LIVENESS_LIVENESS_ERROR, a known code
        // maps to itself, and a code of OK yields null.
        assertEquals(MobbScanAPIErrorCode.VIDEO_LIVENESS_LIVENESS_ERROR, errors.parseVerificationError(
                new JSONObject("{\"code\":\"ERROR\",\"errorCode\":\"FACE_TOO_OLD\"}")).getErrorCode());
        assertEquals(MobbScanAPIErrorCode.VIDEO_LIVENESS_WRONG_SCANID, errors.parseVerificationError(
                new JSONObject("{\"code\":\"ERROR\",\"errorCode\":\"VIDEO_LIVENESS_WRONG_SCANID\"}")).getErrorCode());
        assertNull(errors.parseVerificationError(new JSONObject("{\"code\":\"OK\"}")));

        // An image validation's answer must be about the same validation, scan and type.
        MobbScanValidationResultData data = ValidationResponseParser.parseValidationResult(
                MobbScanValidationType.FACE, Collections.singletonList("face.jpg"), "scan-1", "v-1");
        // The template is filled with a validationId; its scanId and type already match data.
        String answer = "{\"code\":\"OK\",\"validation\":{\"validationId\":\"%s\",\"scanId\":\"scan-1\","
                + "\"type\":\"FACE\",\"state\":\"NOT_VALID\",\"score\":0.5}}";
        // v-2 differs from the data's v-1, so the state is NOT_CHECKED. With v-1 the answer's
        // NOT_VALID is taken and its score of 0.5 is stored on data.
        assertEquals(MobbScanValidationState.NOT_CHECKED,
                ValidationResponseParser.parseValidationState(data, new JSONObject(String.format(answer, "v-2"))));
        assertEquals(MobbScanValidationState.NOT_VALID,
                ValidationResponseParser.parseValidationState(data, new JSONObject(String.format(answer, "v-1"))));
        assertEquals(0.5, data.getScore(), 0);
        // With no face files, no result data is built at all.
        assertNull(ValidationResponseParser.parseValidationResult(MobbScanValidationType.FACE,
                Collections.emptyList(), "scan-1", "v-1"));
        try {
            // An OK answer without a validation object throws JSONException rather than returning
            // a state.
            ValidationResponseParser.parseValidationState(data, new JSONObject("{\"code\":\"OK\"}"));
            throw new AssertionError("An answer without validation was read");
        } catch (JSONException expected) {
            // ValidationResponseRelay reports it NOT_CHECKED with the answer's error.
        }

        // A video verification with an unknown face matching, and no face image.
        MobbScanValidationVideoResultData video = ValidationVideoResultParser.parse(new JSONObject(
                "{\"code\":\"OK\",\"faceMatchingValidation\":\"MAYBE\"}"));
        // MAYBE is not a known face-matching value, so it reads as NOT_CHECKED, and an answer with
        // no face image gives a null bitmap.
        assertEquals(MobbScanValidationState.NOT_CHECKED, video.getFaceMatchingValidation());
        assertNull(video.getImageFaceNow());
    }
}
