/*
 * Runs the unattended video screen, UnattendedActivity, under Robolectric against a StandInServer.
 * setUp registers a back and a front camera, initialises the API behind a VALID licence and
 * subscribes to MobbScanVideoDetectionResultEvent. The sessions feed NV21 frames to whichever
 * camera the screen holds and advance the main looper's clock past its countdowns. They then check
 * the posted results and the room state, which room reads by asking the server to start the video
 * again. Other tests call the agent methods of MobbScanAPI and AgentService directly and check
 * their results and error codes, including a cancel by back press and by timeout.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrolia.mobbscan.api.managers.EnginesManager;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;
import com.renrolia.mobbscan.api.result.MobbScanVideoDetectionResultData;
import com.renrolia.mobbscan.api.result.MobbScanVideoDetectionResultEvent;
import com.renrolia.mobbscan.api.result.VideoUnattendedResult;
import com.renrolia.mobbscan.api.services.AgentService;
import com.renrolia.mobbscan.api.ui.R;
import com.renrolia.mobbscan.api.ui.UnattendedActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** S9: the unattended video screen, started as an integrating app starts it, and its agent calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTurnedBitmap.class)
public class UnattendedScreenTest {

    private StandInServer server;
    private Activity app;
    private MobbScanAPI api;
    /**
     * Every posted result event is kept in order, because tests assert how many arrive and not
     * just the first.
     */
    private final List<MobbScanVideoDetectionResultEvent> results = new ArrayList<>();

    @Subscribe
    public void onResult(MobbScanVideoDetectionResultEvent event) {
        results.add(event);
    }

    @Before
    public void setUp() throws IOException {
        server = StandInServer.start(0);
        System.setProperty("services.base.url", server.baseUrl());
        Camera.CameraInfo back = new Camera.CameraInfo();
        // The back camera gets id 0 with orientation 90 and the front camera id 1 with 270.
        // ShadowTurnedBitmap, set in @Config, gives turned frames their pixels.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        api = initBehindLicence(app);
        api.setBaseUrl("https://id-check-api.example/mobbscan-agent");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        // The property is cleared after each test so the liveness setting of one test does not
        // reach the next.
        System.clearProperty("standin.video.liveness");
    }

    private String startScan() {
        return startScan(MobbScanOperationMode.SCAN_BOTH_SIDES);
    }

    private String startScan(MobbScanOperationMode mode) {
        List<String> scanIds = new ArrayList<>();
        // Any result other than OK fails the test inside the callback.
        api.startScan(MobbScanDocumentType.ESPIDCardV4, mode, (result, scanId, error) -> {
            assertEquals(MobbScanStartScanResult.OK, result);
            scanIds.add(scanId);
        });
        waitFor(() -> !scanIds.isEmpty());
        return scanIds.get(0);
    }

    /** Starts the screen with the extras an integrating app gives, and waits for its video room. */
    private UnattendedActivity open(String scanId, int timeoutSeconds) {
        // Type and mode go in as strings and the timeout as an int in seconds. The timeout test
        // shows the unit: a TIMEOUT of 5 runs out after five seconds of looper time.
        Intent intent = new Intent(app, UnattendedActivity.class)
                .putExtra(UnattendedActivity.DOCUMENT_TYPE, "ESPIDCardV4")
                .putExtra(UnattendedActivity.OPERATION_MODE, "SCAN_BOTH_SIDES")
                .putExtra(UnattendedActivity.TIMEOUT, timeoutSeconds)
                .putExtra(UnattendedActivity.SCAN_ID, scanId);
        UnattendedActivity screen = Robolectric.buildActivity(UnattendedActivity.class, intent).setup().get();
        // Waiting for the progress view to hide is how the test waits for the video room.
        waitFor(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
        return screen;
    }

    /** How the scan's video room stands on the stand-in: asking to start it again tells. */
    private String room(String scanId) throws IOException {
        // The body is read both on success and on an error status, because a refused start reports
        // the room's state in its error body.
        HttpURLConnection call = (HttpURLConnection) new URL(server.baseUrl()
                + "/mobbscan-agent/startVideo/YOUR_MOBBSCAN_LICENSE_KEY/" + scanId + "/Android-client.json").openConnection();
        return new String((call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream()).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    private static ShadowCamera camera(Activity screen) {
        ViewGroup container = screen.findViewById(R.id.cameraViewContainer);
        return shadowOf((Camera) ReflectionHelpers.getField(ReflectionHelpers.getField(container.getChildAt(0), "impl"), "camera"));
    }

    /**
     * Each waitFor pass pushes one more frame and then tests the condition, so frames keep coming
     * while the looper runs between them.
     */
    private static void feedUntil(ShadowCamera camera, byte[] frame, BooleanSupplier done) {
        waitFor(() -> {
            camera.invokePreviewCallback(frame);
            return done.getAsBoolean();
        });
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Shows the front, then the back of a card until the camera turns to the front for the OTP. */
    private static void captureBothSides(UnattendedActivity screen) {
        View countDown = screen.findViewById(R.id.countDown);
        // The three idles add 4000 + 4000 + 1000 ms of looper time, the 9 s that
        // aSecondSessionTimesItsOtpFromItsOwnStart expects for the OTP. Feeding frames between
        // them runs pending tasks but moves no time.
        idleFor(4000);
        // Cards on a background of brightness 72, the front larger than the back.
        feedUntil(camera(screen), DocumentDetectionTest.frame(72, 200, 50, 440, 430), () -> countDown.getVisibility() == View.VISIBLE);
        idleFor(4000);
        ViewGroup container = screen.findViewById(R.id.cameraViewContainer);
        // The camera view is kept before the back side is fed. Feeding stops when the front
        // camera's view replaces it in the container.
        View backCamera = container.getChildAt(0);
        feedUntil(camera(screen), DocumentDetectionTest.frame(72, 210, 70, 430, 410), () -> container.getChildAt(0) != backCamera);
        idleFor(1000);
    }

    /** Shows a face (its light and detail) to the front camera until the screen says the message. */
    private static void showFaceUntil(UnattendedActivity screen, int message) {
        byte[] face = new byte[640 * 480 * 3 / 2];
        Arrays.fill(face, (byte) 128);
        // Luma alternates between 110 and 170 every four rows (i / 640 gives the row, then / 4 %
        // 2), so rows 0 to 3 are 110 and rows 4 to 7 are 170. Chroma stays at 128.
        for (int i = 0; i < 640 * 480; i++) {
            face[i] = (byte) (i / 640 / 4 % 2 == 0 ? 110 : 170);
        }
        TextView label = screen.findViewById(R.id.feedback_label);
        // contentEquals compares the expected string with the label's CharSequence.
        feedUntil(camera(screen), face, () -> screen.getString(message).contentEquals(label.getText()));
    }

    /**
     * Polls the server's answer until it contains the given state text; an IOException fails the
     * test.
     */
    private void waitForRoom(String scanId, String state) {
        waitFor(() -> {
            try {
                return room(scanId).contains(state);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void sessionCapturesBothSidesAndTheFaceValidatesAndSavesTheVideo() throws IOException {
        String scanId = startScan();
        UnattendedActivity screen = open(scanId, 80);
        captureBothSides(screen);

        // The camera turned to the front; the user reads the room's OTP aloud, then goes on.
        View otpButton = screen.findViewById(R.id.buttonOTP);
        assertEquals(View.VISIBLE, otpButton.getVisibility());
        // The OTP has six digits, and its last digit is the one shown in numberOPT6.
        String otp = EnginesManager.getInstance().getOTPNumber();
        assertEquals(6, otp.length());
        assertEquals(otp.substring(5), ((TextView) screen.findViewById(R.id.numberOPT6)).getText().toString());
        otpButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        showFaceUntil(screen, R.string.mobbscan_face_video_success);
        idleFor(3000);
        waitFor(() -> !results.isEmpty());

        assertNull(results.get(0).getError());
        MobbScanVideoDetectionResultData data = results.get(0).getResultData();
        // The front comes back wider than the back, since the front card in its frame is larger.
        assertTrue(data.getImage(MobbScanImageType.FRONT).getWidth() > data.getImage(MobbScanImageType.BACK).getWidth());
        assertNotNull(data.getImage(MobbScanImageType.FACE_NOW));
        assertNotNull(data.getIdDocument());
        assertEquals(1.0, data.getScore(), 0);
        assertTrue(screen.isFinishing());
        // The room then reports the saved video together with its startOTP.
        waitForRoom(scanId, "The video is saved (startOTP=");
    }

    @Test
    public void livenessRoomTakesTheFaceFromTheHeadMovementVideoAndSavesItsStart() throws IOException {
        // Set before both sessions and cleared in tearDown.
        System.setProperty("standin.video.liveness", "true");
        MobbScanConfiguration configuration = new MobbScanConfiguration();
        // A configuration asking only for FACE_NOW, given through a second initBehindLicence on
        // the same singleton.
        configuration.setImages(Arrays.asList(MobbScanImageType.FACE_NOW));
        initBehindLicence(app, configuration);
        // A user who tries again: each session gets its own answer alone.
        livenessSession();
        // Clearing between the sessions lets the second one check that exactly one result, its
        // own, is posted.
        results.clear();
        livenessSession();
    }

    private void livenessSession() throws IOException {
        String scanId = startScan();
        UnattendedActivity screen = open(scanId, 80);
        captureBothSides(screen);
        screen.findViewById(R.id.buttonOTP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        showFaceUntil(screen, R.string.mobbscan_default_face_acquired);

        // After the pause for the user the front camera records: the test writes a motion-JPEG frame as the device would.
        idleFor(4000);
        ViewGroup container = screen.findViewById(R.id.cameraViewContainer);
        // The JPEG is written to the recorder's output path, found by reflection through the
        // camera view's impl field.
        File video = new File(shadowOf((MediaRecorder) ReflectionHelpers.getField(
                ReflectionHelpers.getField(container.getChildAt(0), "impl"), "recorder")).getOutputPath());
        Bitmap frame = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(video)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        idleFor(5000);
        // The identity verification answers with the video's face, which is then validated.
        waitFor(() -> !video.exists());
        assertEquals(120, ReflectionHelpers.<List<Bitmap>>getField(screen, "videoFaceImages").get(0).getWidth());
        idleFor(2000);
        waitFor(() -> !results.isEmpty());
        // The saved room lists the liveness start and the OTP start and end times that the screen
        // keeps in its static fields.
        waitForRoom(scanId, "The video is saved (startLivenessSecond=" + UnattendedActivity.timeLiveness
                + "&startOTP=" + UnattendedActivity.startTimeOTP + "&endOTP=" + UnattendedActivity.endTimeOTP + ")");
        idleFor(1000);

        // Checked after another second, so a late second result would be counted.
        assertEquals(1, results.size());
        assertNull(results.get(0).getError());
        assertNotNull(results.get(0).getResultData().getImage(MobbScanImageType.FACE_NOW));
        assertEquals(1.0, results.get(0).getResultData().getScore(), 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSecondSessionTimesItsOtpFromItsOwnStart() throws IOException {
        idleFor(5000);
        // A first session is opened and left with back, then 20 s pass on the looper before the
        // second opens.
        open(startScan(), 80).onBackPressed();
        idleFor(20_000);
        // This session's startTimeOTP is 9.0, counted from its own opening and not from the first
        // session's.
        UnattendedActivity screen = open(startScan(), 80);
        captureBothSides(screen);
        // The OTP shows after the two countdowns and the turn of the camera: 9 s after this screen opened.
        assertEquals(9.0, UnattendedActivity.startTimeOTP, 0);
    }

    @Test
    public void aRefusedScanCancelsTheRoomAndPostsOneResult() throws IOException {
        // The one-side scan refuses the back that the two-side screen sends after the front.
        String scanId = startScan(MobbScanOperationMode.SCAN_ONLY_FRONT);
        UnattendedActivity screen = open(scanId, 80);
        captureBothSides(screen);
        waitForRoom(scanId, "The video is cancelled");
        // Half a second of real time lets a second result arrive if one were posted, before
        // exactly one is asserted.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, results.size());
        assertEquals(MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR, results.get(0).getError().getErrorCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFaceFeedbackWithoutAResultLeavesTheMessage() throws IOException {
        UnattendedActivity screen = open(startScan(), 80);
        TextView label = screen.findViewById(R.id.feedback_label);
        String shown = label.getText().toString();
        // A face detection call with null arguments must leave the label as it was.
        screen.onFaceDetection(null, null);
        idleFor(0);
        assertEquals(shown, label.getText().toString());
    }

    @Test
    public void agentCallsReportTheirRefusals() {
        List<Object[]> answers = new ArrayList<>();
        FrameLayout view = new FrameLayout(app);
        // An unknown scan id makes starting the video fail with STARTING_VIDEO_ERROR.
        api.startUnattendedVideoDetectingForView(view, "no-such-scan", (result, error) -> answers.add(new Object[]{result, error}));
        waitFor(() -> answers.size() == 1);
        assertEquals(VideoUnattendedResult.ERROR, answers.get(0)[0]);
        assertEquals(MobbScanAPIErrorCode.STARTING_VIDEO_ERROR, ((MobbScanAPIError) answers.get(0)[1]).getErrorCode());

        api.startUnattendedVideoDetectingForView(view, startScan(), (result, error) -> answers.add(new Object[]{result, error}));
        waitFor(() -> answers.size() == 2);
        assertEquals(VideoUnattendedResult.OK, answers.get(1)[0]);
        // A started room sets the engine flow to UNATTENDED_VIDEO and registers the
        // UNATTENDED_VIDEO_OTP engine.
        assertEquals(EnginesManager.Flow.UNATTENDED_VIDEO, EnginesManager.getInstance().getEngineFlow());
        assertTrue(EnginesManager.getInstance().getEngines().containsKey(EnginesManager.EngineType.UNATTENDED_VIDEO_OTP));
        // A cancel without a reason is sent; a closed room can be neither saved nor cancelled.
        api.cancelUnattendedVideo(true, null, (result, error) -> answers.add(new Object[]{result, error}));
        waitFor(() -> answers.size() == 3);
        assertEquals(VideoUnattendedResult.OK, answers.get(2)[0]);
        api.stopUnattendedVideo((result, error) -> answers.add(new Object[]{result, error}));
        waitFor(() -> answers.size() == 4);
        assertEquals(MobbScanAPIErrorCode.CONNECTION_ERROR, ((MobbScanAPIError) answers.get(3)[1]).getErrorCode());
        api.cancelUnattendedVideo(true, null, (result, error) -> answers.add(new Object[]{result, error}));
        waitFor(() -> answers.size() == 5);
        assertEquals(VideoUnattendedResult.ERROR, answers.get(4)[0]);
        assertEquals(MobbScanAPIErrorCode.UNATTENDED_VIDEO_CANCEL_ERROR, ((MobbScanAPIError) answers.get(4)[1]).getErrorCode());
        // A cancel answered with a body that is not JSON reports the cancel error too.
        new AgentService("https://id-check-api.example/elsewhere/").cancelVideo(true, null,
                (result, error) -> answers.add(new Object[]{result, error}));
        waitFor(() -> answers.size() == 6);
        assertEquals(MobbScanAPIErrorCode.UNATTENDED_VIDEO_CANCEL_ERROR, ((MobbScanAPIError) answers.get(5)[1]).getErrorCode());
    }

    @Test
    public void backAndTimeoutCancelTheRoomWithTheirReasons() throws IOException {
        String scanId = startScan();
        // A back press posts USER_CANCELLED_ERROR, and the room reports the cancel with that
        // reason and its recording deleted.
        open(scanId, 80).onBackPressed();
        waitFor(() -> results.size() == 1);
        assertEquals(MobbScanAPIErrorCode.USER_CANCELLED_ERROR, results.get(0).getError().getErrorCode());
        assertTrue(room(scanId).contains("The video is cancelled (USER_CANCELLED_ERROR), its recording deleted"));

        String timedOut = startScan();
        // With a five-second timeout, five seconds of looper time end the session with
        // TIMEOUT_ERROR and a cancel giving that reason.
        UnattendedActivity screen = open(timedOut, 5);
        idleFor(5000);
        waitFor(() -> results.size() == 2);
        assertEquals(MobbScanAPIErrorCode.TIMEOUT_ERROR, results.get(1).getError().getErrorCode());
        assertTrue(screen.isFinishing());
        assertTrue(room(timedOut).contains("The video is cancelled (TIMEOUT_ERROR)"));
    }
}
