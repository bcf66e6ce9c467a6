/*
 * Drives the face screens end to end under Robolectric. The API is initialised against a local
 * server with a registered front camera, and a test call such as validateFace or detectFace makes
 * the API start a screen from a plain host activity. open then builds that screen from the started
 * intent. Synthetic NV21 frames are pushed through the screen's shadowed camera while the main
 * looper is idled or advanced in time. The listeners' calls are collected in the faces and
 * validations lists, which each test reads; setUp must run first so a camera and a licence-passed
 * API exist before any screen opens.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrolia.face.ux.MFUXView;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;
import com.renrolia.mobbscan.api.result.MobbScanValidationVideoResultData;
import com.renrolia.mobbscan.api.ui.MobbScanFaceVideoDetectorActivity;
import com.renrolia.mobbscan.api.ui.MobbScanVerificationFaceActivity;
import com.renrolia.mobbscan.api.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** S4 and S6: the face screens run from MobbScanAPI, fed with front camera frames. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTurnedBitmap.class)
public class FaceScreensTest {

    /**
     * Size of each synthetic preview frame; frame allocates WIDTH * HEIGHT * 3 / 2 bytes from
     * these.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** A frame with the light and detail of a face. */
    private static final byte[] FACE = frame(0);

    private StandInServer server;
    /**
     * Host activity the API starts its screens from; open reads the intents it launched from its
     * shadow.
     */
    private Activity app;
    private MobbScanAPI api;

    /** What the listeners were told: result or state, data, error. */
    private final List<Object[]> faces = new ArrayList<>();
    /**
     * Filled by validateWithVideo's second listener with state, data and error, in call order.
     */
    private final List<Object[]> validations = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server take a free port; its base URL is published in the
        // services.base.url property before the API is initialised.
        server = StandInServer.start(0);
        System.setProperty("services.base.url", server.baseUrl());
        // The front camera, mounted at 270 degrees, is registered as camera 0 before the host
        // activity and any face screen are built.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        MobbScanConfiguration configuration = new MobbScanConfiguration();
        // The configuration asks for both face images, the document's face and the one taken now.
        configuration.setImages(Arrays.asList(MobbScanImageType.FACE_DOCUMENT, MobbScanImageType.FACE_NOW));
        api = initBehindLicence(app, configuration);
        api.setBaseUrl("https://id-check-api.example/mobbscan-agent");
        api.setFaceDetectionTrack(null);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp can start a fresh one.
        server.stop();
    }

    /** An NV21 frame of one luminance, or striped (light and detail of a face) when 0. */
    private static byte[] frame(int luminance) {
        // An NV21 frame is a full-size luminance plane followed by a half-height interleaved
        // chroma plane: 640 * 480 = 307200 luminance bytes plus 153600 chroma bytes, 460800 in
        // all. A chroma value of 128 means no colour.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            // For luminance 0, the row i / WIDTH picks the band, so rows 0-3 get 110, rows 4-7 get
            // 170 and so on; for example, i = 3200 is row 5, and 5 / 4 = 1 is odd, so it gets 170.
            // A positive value such as 20 or 240 fills the whole plane evenly, and 240 is stored
            // as its byte pattern.
            data[i] = (byte) (luminance > 0 ? luminance : i / WIDTH / 4 % 2 == 0 ? 110 : 170);
        }
        return data;
    }

    /**
     * Delivers one preview frame each time waitFor calls the supplier and only then checks done,
     * so frames keep arriving until the screen reaches the awaited state.
     */
    private static void feedUntil(ShadowCamera camera, byte[] frame, BooleanSupplier done) {
        waitFor(() -> {
            camera.invokePreviewCallback(frame);
            return done.getAsBoolean();
        });
    }

    /** Opens the screen that the API started from the app's screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // Takes the intent the API started from the host activity and checks it targets the
        // expected screen. It builds the screen from that intent so the extras reach onCreate,
        // then idles to run work the screen posted while starting.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Follows a chain of private fields by reflection, each name read from the previous result;
     * for example, field(view, "impl", "camera") returns the camera held by the view's impl.
     */
    private static Object field(Object owner, String... path) {
        for (String name : path) {
            owner = ReflectionHelpers.getField(owner, name);
        }
        return owner;
    }

    private static ShadowCamera camera(Activity screen) {
        // The camera view is the container's first child; its impl's camera is wrapped in a shadow
        // so the test can invoke the preview callback.
        ViewGroup container = screen.findViewById(R.id.camera_view);
        return shadowOf((Camera) field(container.getChildAt(0), "impl", "camera"));
    }

    private static String label(Activity screen) {
        // Idles the main looper first so label text posted by frame handling is applied before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.feedback_label)).getText().toString();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time, running tasks delayed up to then
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String startScan() {
        // The id arrives through the callback, so it is collected in a list and the test waits
        // until one is there. The assertion inside the callback checks that the scan started OK.
        List<String> scanIds = new ArrayList<>();
        api.startScan(MobbScanDocumentType.ESPIDCardV4, MobbScanOperationMode.SCAN_BOTH_SIDES, (result, scanId, error) -> {
            assertEquals(MobbScanStartScanResult.OK, result);
            scanIds.add(scanId);
        });
        waitFor(() -> !scanIds.isEmpty());
        return scanIds.get(0);
    }

    private void validateWithVideo(String scanId) {
        // Head-movement liveness validation: face acquisition results go to faces, and the later
        // validation answer goes to validations.
        api.validateFace(scanId, MobbScanFaceValidationMode.LIVENESS_VIDEO_HEAD_MOVEMENT,
                (result, data, error) -> faces.add(new Object[]{result, data, error}),
                (state, data, error) -> validations.add(new Object[]{state, data, error}));
    }

    @Test
    public void headMovementVideoIsRecordedAndItsVerificationReachesTheListeners() throws IOException {
        List<String> screenEvents = new ArrayList<>();
        // Records presentation and dismissal so the end of the test can check each happened once,
        // in that order.
        api.setViewPresentedListener(() -> screenEvents.add("presented"));
        api.setViewDismissedListener(() -> screenEvents.add("dismissed"));
        String scanId = startScan();
        validateWithVideo(scanId);
        MobbScanFaceVideoDetectorActivity screen = open(MobbScanFaceVideoDetectorActivity.class);
        // The validation mode reaches the screen as the enum constant's name in an intent extra.
        assertEquals("LIVENESS_VIDEO_HEAD_MOVEMENT",
                screen.getIntent().getStringExtra(MobbScanFaceVideoDetectorActivity.VALIDATION_MODE_EXTRA));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.overlay_view).getVisibility());
        // The message shadow is offset by the dimension (1dp), not by its resource id.
        assertEquals(new Point(1, 1), ((MFUXView) screen.findViewById(R.id.feedback_view)).getTextShadowOffset());
        assertEquals(screen.getString(R.string.mobbscan_default_searching_face), label(screen));

        ShadowCamera camera = camera(screen);
        TextView message = screen.findViewById(R.id.errorMessage);
        String dark = screen.getString(R.string.mobbscan_default_face_dark_image);
        // Dark frames of luminance 20 are fed until the error message shows the dark-image text,
        // and the feedback label must then show it too.
        feedUntil(camera, frame(20), () -> dark.contentEquals(message.getText()));
        assertEquals(dark, label(screen));
        // Frames come until the face is captured (those that come while one is worked on are dropped).
        String acquired = screen.getString(R.string.mobbscan_default_face_acquired);
        feedUntil(camera, FACE, () -> acquired.contentEquals(message.getText()));

        // After the pause for the user, the turn-head prompt and the recording start together.
        idleFor(4000);
        assertEquals(screen.getString(R.string.mobbscan_face_video_turn_head), label(screen));
        ViewGroup container = screen.findViewById(R.id.camera_view);
        // The recorder inside the camera view's impl is read to learn the path the video is
        // written to.
        MediaRecorder recorder = (MediaRecorder) field(container.getChildAt(0), "impl", "recorder");
        String output = shadowOf(recorder).getOutputPath();
        // Robolectric's recorder writes nothing: the test writes what a motion-JPEG recording holds.
        Bitmap face = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xFFC8A080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The 120x160 JPEG is written twice after a short header; it is what the later checks
        // expect back as the face image.
        try (FileOutputStream video = new FileOutputStream(output)) {
            video.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            video.write(jpeg.toByteArray());
            video.write(jpeg.toByteArray());
        }
        // Advancing 5000 ms lets the recording end, after which the error message shows the
        // success text.
        idleFor(5000);
        assertEquals(screen.getString(R.string.mobbscan_face_video_success), message.getText().toString());

        // Both listeners must have answered before their contents are checked.
        waitFor(() -> !validations.isEmpty() && !faces.isEmpty());
        assertEquals(MobbScanValidationState.VALID, validations.get(0)[0]);
        assertNull(validations.get(0)[2]);
        MobbScanValidationVideoResultData data = (MobbScanValidationVideoResultData) validations.get(0)[1];
        assertEquals(scanId, data.getScanId());
        // A width of 120 shows the face image comes from the JPEG written into the recording.
        assertEquals(120, data.getImageFaceNow().getWidth());
        assertEquals(MobbScanFaceAcquisitorResult.FACE_ACQUIRED, faces.get(0)[0]);
        // The face listener receives the same bitmap the validation data holds.
        assertEquals(data.getImageFaceNow(), ((MobbScanFaceAcquisitorData) faces.get(0)[1]).getFaces().get(0));
        // The recording file is gone once it has been used.
        assertFalse(new File(output).exists());

        // 2000 ms more lets the screen close; the dismissed event must follow presented exactly
        // once.
        idleFor(2000);
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("presented", "dismissed"), screenEvents);
    }

    @Test
    public void backOnTheVideoScreenCancelsTheValidation() {
        validateWithVideo(startScan());
        MobbScanFaceVideoDetectorActivity screen = open(MobbScanFaceVideoDetectorActivity.class);
        // Back is pressed after a frame has already been delivered to the screen.
        camera(screen).invokePreviewCallback(FACE);
        screen.onBackPressed();
        waitFor(() -> !faces.isEmpty());

        assertTrue(screen.isFinishing());
        assertEquals(MobbScanFaceAcquisitorResult.ERROR, faces.get(0)[0]);
        assertEquals(MobbScanAPIErrorCode.USER_CANCELLED_ERROR, ((MobbScanAPIError) faces.get(0)[2]).getErrorCode());
        // Ten seconds of looper time give any delayed step a chance to run; none may add a second
        // face answer or any validation answer.
        idleFor(10_000);
        assertEquals(1, faces.size());
        assertTrue(validations.isEmpty());
    }

    /** detectFace without a screen of the caller's: the verification screen (S6's capture) takes the face. */
    @Test
    public void detectFaceOpensTheVerificationScreenAndReturnsTheFaceOrTheCancel() {
        api.detectFace(MobbScanFaceValidationMode.DEFAULT, (result, data, error) -> faces.add(new Object[]{result, data, error}));
        MobbScanVerificationFaceActivity screen = open(MobbScanVerificationFaceActivity.class);
        assertEquals(new Point(1, 1), ((MFUXView) screen.findViewById(R.id.feedback_view)).getTextShadowOffset());
        ShadowCamera camera = camera(screen);
        String bright = screen.getString(R.string.mobbscan_default_face_overexposed_image);
        // Overexposed frames of luminance 240 are fed until the label shows the overexposed text,
        // then face frames until the listener is told.
        feedUntil(camera, frame(240), () -> bright.equals(label(screen)));
        feedUntil(camera, FACE, () -> !faces.isEmpty());
        // When the face answer arrives, the label shows the preparing-capture text.
        assertEquals(screen.getString(R.string.mobbscan_default_face_preparing_capture), label(screen));

        assertEquals(MobbScanFaceAcquisitorResult.FACE_ACQUIRED, faces.get(0)[0]);
        assertNull(faces.get(0)[2]);
        Bitmap face = ((MobbScanFaceAcquisitorData) faces.get(0)[1]).getFaces().get(0);
        // The returned face is portrait: its height exceeds its positive width.
        assertTrue(face.getWidth() > 0 && face.getHeight() > face.getWidth());
        assertTrue(screen.isFinishing());

        // A second detectFace opens a new screen. Back on it must give a single cancel error, with
        // no further answer after a second of looper time.
        api.detectFace(MobbScanFaceValidationMode.DEFAULT, (result, data, error) -> faces.add(new Object[]{result, data, error}));
        MobbScanVerificationFaceActivity second = open(MobbScanVerificationFaceActivity.class);
        second.onBackPressed();
        waitFor(() -> faces.size() > 1);
        idleFor(1000);
        assertEquals(2, faces.size());
        assertEquals(MobbScanAPIErrorCode.USER_CANCELLED_ERROR, ((MobbScanAPIError) faces.get(1)[2]).getErrorCode());
        assertTrue(second.isFinishing());
    }

    /** A feedback without a result leaves each face screen's message, and the video screen's one message to come. */
    @Test
    public void aFeedbackWithoutAResultLeavesTheMessage() {
        api.detectFace(MobbScanFaceValidationMode.DEFAULT, (result, data, error) -> faces.add(new Object[]{result, data, error}));
        MobbScanVerificationFaceActivity capture = open(MobbScanVerificationFaceActivity.class);
        // A detection callback with neither result nor data must not change the searching text the
        // screen opened with.
        capture.onFaceDetection(null, null);
        assertEquals(capture.getString(R.string.mobbscan_default_searching_face), label(capture));
        // Back closes the capture screen before the video flow starts.
        capture.onBackPressed();

        validateWithVideo(startScan());
        MobbScanFaceVideoDetectorActivity video = open(MobbScanFaceVideoDetectorActivity.class);
        video.onFaceDetection(null, null);
        // A null result is followed by DARK_FRAME, and the dark text must show, so the null did
        // not use up the screen's next message.
        video.onFaceDetection(MobbScanDetectionFeedbackResult.DARK_FRAME, null);
        assertEquals(video.getString(R.string.mobbscan_default_face_dark_image), label(video));
        video.onBackPressed();
    }
}
