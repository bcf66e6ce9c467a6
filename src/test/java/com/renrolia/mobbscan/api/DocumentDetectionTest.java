/*
 * Builds a screen the way the app's document detection does: a container for the camera, a
 * DetectorView overlay and a MobbScanDocumentDetectionTrack, with the API set up through
 * SdkTests.initBehindLicence. Synthetic NV21 frames are fed through the shadow camera's preview
 * callback. Each feed waits for one more feedback result, so the feedback list holds one entry per
 * frame judged. The frames go from dark, to blurry, to text without a card, to a small card, to a
 * card out of bounds, and then to a well-placed card repeated until the detection callback
 * delivers the front side with its cropped image.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.renrolia.android.cameraview.CameraView;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionFeedbackListener;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.ux.DetectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** S3: the document detection of an app screen, fed with preview frames as the camera gives them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDetectionTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private final List<MobbScanDetectionFeedbackResult> feedback = new ArrayList<>();
    private final List<Object[]> detected = new ArrayList<>();

    /** A 640x480 NV21 frame: a background, and a card with lines of text in the given box (sensor pixels). */
    public static byte[] frame(int background, int left, int top, int right, int bottom) {
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane: 640 *
        // 480 * 3 / 2 = 460800 bytes. Filling with 128 makes the chroma neutral, so only luma
        // varies.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                boolean inCard = x >= left && x < right && y >= top && y < bottom;
                // Inside the card, rows follow a 12-row cycle: rows 0-3 are 150 and rows 4-11 are
                // 200, which gives text-like lines. Outside the card each pixel takes the
                // background value.
                data[y * WIDTH + x] = (byte) (inCard ? (y / 4 % 3 == 0 ? 150 : 200) : background);
            }
        }
        return data;
    }

    private void feed(ShadowCamera camera, byte[] frame) {
        // The count is taken before the callback so the wait catches the next result even when it
        // equals the previous one.
        int before = feedback.size();
        camera.invokePreviewCallback(frame);
        waitFor(() -> feedback.size() > before);
    }

    @Test
    public void darkFrameThenDocumentIsDetectedWithItsSideAndImage() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back camera mounted at 90 degrees is registered before the track opens a camera, so
        // frames are turned for portrait.
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        DetectorView overlay = new DetectorView(activity);
        screen.addView(container);
        screen.addView(overlay);
        activity.setContentView(screen);
        MobbScanAPI api = initBehindLicence(activity);

        // As the app's document detection screen does.
        MobbScanDocumentDetectionTrack track = new MobbScanDocumentDetectionTrack(container);
        // The overlay's margins are passed to the track as its clear zone.
        overlay.setMarginsListener(track::setClearZone);
        api.setIdDocumentDetectionFeedbackListener(new IDDocumentDetectionFeedbackListener() {
            @Override
            public void onIDDocumentDetection(MobbScanDetectionFeedbackResult result) {
                feedback.add(result);
            }

            @Override
            public void onNewOrientationDetected(int degrees) {
            }
        });
        api.setDocumentDetectionTrack(track);
        api.setFixedMode(MobbScanAPI.FixedMode.PORTRAIT);
        api.detectDocument(MobbScanDocumentSide.FRONT, (result, data, error) -> detected.add(new Object[]{result, data, error}));
        track.onResume();

        // The Camera is read from the CameraView's impl field, because shadowOf needs that real
        // instance to invoke its preview callback.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(container.getChildAt(0), "impl"), "camera");
        assertTrue(container.getChildAt(0) instanceof CameraView);
        ShadowCamera shadowCamera = shadowOf(camera);
        // An empty box (0, 0, 0, 0) draws no card, so background 20 gives a uniformly dark frame.
        feed(shadowCamera, frame(20, 0, 0, 0, 0));
        assertEquals(MobbScanDetectionFeedbackResult.DARK_FRAME, feedback.get(0));
        // A frame without detail is blurry: the camera is asked to focus, the user sees nothing new.
        shadowCamera.invokePreviewCallback(frame(60, 0, 0, 0, 0));
        waitFor(shadowCamera::hasRequestedAutoFocus);
        assertEquals(1, feedback.size());
        // Text all over the frame, no card edges.
        feed(shadowCamera, frame(60, 0, 0, WIDTH, HEIGHT));
        assertEquals(MobbScanDetectionFeedbackResult.DOCUMENT_NOT_DETECTED, feedback.get(1));
        // The card is 80 by 120 sensor pixels (360 - 280, 300 - 180) in the middle: too small to
        // be a document.
        feed(shadowCamera, frame(60, 280, 180, 360, 300));
        assertEquals(MobbScanDetectionFeedbackResult.DOCUMENT_TOO_FAR, feedback.get(2));
        // The sensor is turned 90 degrees: its left side is the top of the screen, above the overlay's frame.
        feed(shadowCamera, frame(60, 10, 50, 250, 430));
        assertEquals(MobbScanDetectionFeedbackResult.DOCUMENT_OUT_OF_OVERLAY_BOUNDS, feedback.get(3));

        // Three identical well-placed frames are fed, each waiting for its feedback, before the
        // test waits for the detection result.
        for (int i = 0; i < 3; i++) {
            feed(shadowCamera, frame(60, 200, 50, 440, 430));
        }
        waitFor(() -> !detected.isEmpty());
        assertEquals(MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON, feedback.get(feedback.size() - 1));
        assertEquals(MobbScanDetectionResult.OK, detected.get(0)[0]);
        assertNull(detected.get(0)[2]);
        MobbScanDetectionResultData data = (MobbScanDetectionResultData) detected.get(0)[1];
        assertEquals(MobbScanDocumentSide.FRONT, data.getDocumentSide());
        // The frame turned upright (portrait): the card is 380 wide and 240 high, cropped from it.
        Bitmap image = data.getImage();
        // Ranges leave about 30 pixels either way around 380 by 240 for the edges of the crop.
        assertTrue(image.getWidth() > 350 && image.getWidth() < 410);
        assertTrue(image.getHeight() > 210 && image.getHeight() < 270);
    }
}
