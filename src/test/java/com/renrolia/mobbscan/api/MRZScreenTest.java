/*
 * Runs the MRZ screen as an app would start it, with a TD1 card's document type and MRZ mode. It
 * feeds the screen back-camera frames on which the TD1 lines from OfflineEngineTest are printed
 * inside the screen's own MRZ clear zone. The first test checks the lines drawn on the detector
 * view and the document given to the detection listener. The second holds the offline engine's
 * read of a frame until a second screen has opened and stopped that engine, then checks the late
 * result is not drawn on the new screen.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.managers.EnginesManager;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.api.ui.MobbScanMRZActivity;
import com.renrolia.mobbscan.api.ui.R;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.offline.MobbScanOfflineAPI;
import com.renrolia.mobbscan.offline.OfflineEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** S7: the MRZ screen as an integrating app starts it, fed with camera frames of a card's MRZ. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h480dp")
public class MRZScreenTest {

    /**
     * Size of each synthetic preview; the zone's fractions are scaled by these.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /** A 640x480 NV21 frame, light grey, with the MRZ printed in the zone (fractions of the frame). */
    private static byte[] frame(RectF zone, String... lines) {
        // Zone fractions become pixels: a zone from 0.1 to 0.4 of the height gives step = 0.3 *
        // 480 / 3 = 48, a third of the zone for each MRZ line. The position passed to print is 8
        // pixels in from the zone's left edge and step - 8 below its top.
        int left = (int) (zone.left * WIDTH);
        int step = (int) (zone.height() * HEIGHT / 3);
        Mat image = OfflineEngineTest.print(OfflineEngineTest.white(WIDTH, HEIGHT), left + 8,
                (int) (zone.top * HEIGHT) + step - 8, step, 0.85, lines);
        byte[] luminance = new byte[WIDTH * HEIGHT];
        // The printed image's single-byte pixels are copied out as the luminance plane.
        image.get(0, 0, luminance);
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 128);
        for (int i = 0; i < luminance.length; i++) {
            // Byte -1 is pixel value 255, white, and is toned down to 210 for a light grey
            // background; every other value, the printed text, is kept. Chroma stays 128, meaning
            // no colour.
            data[i] = luminance[i] == -1 ? (byte) 210 : luminance[i];
        }
        return data;
    }

    private Activity app;

    private MobbScanAPI api;

    @Before
    public void setUp() {
        // A back camera is registered as camera 0 before the host activity and any screen are
        // built.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        api = initBehindLicence(app);
    }

    private static MobbScanMRZActivity open(Activity app) {
        // The extras set the document type to TD1IDCard and the MRZ mode to TD1, matching the
        // three TD1 lines printed on the frames.
        Intent intent = new Intent(app, MobbScanMRZActivity.class)
                .putExtra("com.renrolia.mobbscan.extra.DOCUMENT_TYPE", MobbScanDocumentType.TD1IDCard)
                .putExtra(MobbScanMRZActivity.EXTRA_MRZ_MODE, ScanOperationMRZ.SCAN_MRZ_MODE.TD1);
        return Robolectric.buildActivity(MobbScanMRZActivity.class, intent).setup().get();
    }

    private static Camera camera(MobbScanMRZActivity screen) {
        ViewGroup container = screen.findViewById(R.id.cameraViewContainer);
        // The camera view is the container's first child; its impl holds the Camera the preview
        // callback is invoked on.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(container.getChildAt(0), "impl"), "camera");
    }

    private static byte[] frame(MobbScanMRZActivity screen) {
        // The screen's own detection track gives the MRZ clear zone, so the lines are printed
        // where this screen looks for them.
        MobbScanDocumentDetectionTrack track = ReflectionHelpers.getField(screen, "documentDetectionTrack");
        return frame(track.getMRZClearZone(), OfflineEngineTest.TD1);
    }

    @Test
    public void mrzScreenDrawsTheLinesReadAndReportsTheDocument() {
        List<Object[]> reported = new ArrayList<>();
        api.setCameraActivityIdDocumentDetectionListener((result, data, error) -> reported.add(new Object[]{result, data}));
        MobbScanMRZActivity screen = open(app);
        Camera camera = camera(screen);
        byte[] frame = frame(screen);
        // A frame is delivered on each poll until the listener has reported once.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return !reported.isEmpty();
        });

        // The detector view keeps the lines it drew, and they must equal the printed TD1 lines.
        assertArrayEquals(OfflineEngineTest.TD1, ReflectionHelpers.getField(screen.findViewById(R.id.detector_view), "mrzLines"));
        assertEquals(MobbScanDetectionResult.OK, reported.get(0)[0]);
        IDDocument document = ((MobbScanDetectionResultData) reported.get(0)[1]).getIdDocument();
        assertEquals("D23145890", document.getDocumentNumber());
        assertEquals("ERIKSSON", document.getSurname());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFrameReadAfterItsEngineStoppedIsNotDrawnOnTheNextScreen() throws Exception {
        MobbScanMRZActivity first = open(app);
        // The document engine is taken from the EnginesManager singleton; the next screen is
        // expected to stop this instance.
        Object engine = ReflectionHelpers.getField(EnginesManager.getInstance(), "documentEngine");
        // The frame's read ends only once the next screen, which stops this engine, is open.
        CountDownLatch nextOpen = new CountDownLatch(1);
        // The scanner is swapped for one whose scanDocument waits on the latch, so the first
        // screen's read cannot finish until the next screen is open.
        ReflectionHelpers.setField(engine, "scanner", new MobbScanOfflineAPI(app) {
            @Override
            public IDDocument scanDocument(String scanId, Bitmap image, MobbScanDocumentType type,
                                           MobbScanDocumentSide side, MobbScanOperationMode mode) {
                try {
                    nextOpen.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.scanDocument(scanId, image, type, side, mode);
            }
        });
        // Exactly one frame is delivered to the first screen, and its read then blocks in the
        // worker.
        shadowOf(camera(first)).invokePreviewCallback(frame(first));
        MobbScanMRZActivity next = open(app);
        // Releasing the latch lets the held read finish after its engine has been stopped.
        nextOpen.countDown();
        ExecutorService worker = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "worker"), "executor");
        // awaitTermination returns true only once the executor has been shut down and its tasks
        // have ended, so the held read has finished within 20 seconds.
        assertTrue(worker.awaitTermination(20, TimeUnit.SECONDS));
        // Idling runs anything the finished read posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the one frame was counted, and the next screen's detector view has no MRZ lines
        // from it.
        assertEquals(1, (int) ReflectionHelpers.getField(engine, "frames"));
        assertNull(ReflectionHelpers.getField(next.findViewById(R.id.detector_view), "mrzLines"));
    }
}
