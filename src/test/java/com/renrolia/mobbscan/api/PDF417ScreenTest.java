/*
 * Drives the PDF417 flow end to end under Robolectric. MobbScanPDF417CameraActivity is started
 * with a document type and a timeout, and the PDF417ReaderActivity it asks for is built from its
 * intent. One NV21 camera frame goes to the reader's preview callback, and the reader's result is
 * handed back to the first screen. The outcome is read from the single
 * PDF417DetectionFeedbackEvent posted on the default EventBus, which this test receives while it
 * is registered during read. Frames carry the barcode of TEXT in their lower part, or no barcode,
 * to check detection, timeout and the read region of each type.
 */
package com.renrolia.mobbscan.api;

import static com.renrolia.mobbscan.api.SdkTests.initBehindLicence;
import static com.renrolia.mobbscan.api.SdkTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.renrolia.mobbscan.api.event.PDF417DetectionFeedbackEvent;
import com.renrolia.mobbscan.api.result.MobbScanPDF417FeedbackResult;
import com.renrolia.mobbscan.api.ui.MobbScanPDF417CameraActivity;
import com.renrolia.mobbscan.utils.PDF417ReaderActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** S8: the PDF417 screen as an integrating app starts it, its reading screen fed with camera frames. */
@RunWith(RobolectricTestRunner.class)
public class PDF417ScreenTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;
    private static final String TEXT = "PUBLIC*ID 112233445*ROJAS*ANA*19900131";

    private final List<PDF417DetectionFeedbackEvent> feedback = new ArrayList<>();

    @Subscribe
    public void onFeedback(PDF417DetectionFeedbackEvent event) {
        feedback.add(event);
    }

    /** A 640x480 NV21 frame filled by a document's back, with the barcode of the text (if any) in its lower part. */
    private static byte[] document(String text) throws Exception {
        // NV21 holds a full-size luma plane plus chroma at quarter resolution, two bytes per 2x2
        // block, so 640x480 takes 640*480*3/2 = 460800 bytes. Chroma 128 keeps the frame grey, and
        // the luma plane is set to a light 190.
        byte[] data = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(data, (byte) 128);
        Arrays.fill(data, 0, WIDTH * HEIGHT, (byte) 190);
        if (text != null) {
            // The barcode is asked for at 560x120 with no margin. At that size it covers columns
            // 40 to 599 and rows 330 to 449 of the luma plane, inside the lower part of the frame.
            BitMatrix code = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, 560, 120,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Dark modules become 40 and light ones the background's 190; only luma bytes
                    // are written.
                    data[(330 + y) * WIDTH + 40 + x] = (byte) (code.get(x, y) ? 40 : 190);
                }
            }
        }
        return data;
    }

    /** Starts the PDF417 screen for a type, shows the frame to its reading screen and hands the reading's result back. */
    private PDF417DetectionFeedbackEvent read(MobbScanDocumentType type, byte[] frame) {
        // A back-facing camera is registered at id 0 so the reader has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        initBehindLicence(app);
        // The test is registered only for the time of the read and unregistered in finally, so a
        // failed assertion does not leave this instance subscribed.
        EventBus.getDefault().register(this);
        try {
            Intent intent = new Intent(app, MobbScanPDF417CameraActivity.class)
                    .putExtra(MobbScanPDF417CameraActivity.EXTRA_DOCUMENT_TYPE, type)
                    .putExtra(MobbScanPDF417CameraActivity.EXTRA_TIMEOUT, 5);
            MobbScanPDF417CameraActivity screen = Robolectric.buildActivity(MobbScanPDF417CameraActivity.class, intent)
                    .setup().get();
            // The screen asks for the reader by startActivityForResult. Robolectric records that
            // intent, and the test builds the reader from it.
            ShadowActivity.IntentForResult reading = shadowOf(screen).getNextStartedActivityForResult();
            ActivityController<PDF417ReaderActivity> reading417 = Robolectric.buildActivity(PDF417ReaderActivity.class,
                    reading.intent).setup();
            PDF417ReaderActivity reader = reading417.get();
            ViewGroup container = (ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
            // Reflection reaches the reader's camera through the first child of its content
            // container and that view's impl field, and reaches the worker's busy flag the same
            // way.
            Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(container.getChildAt(0), "impl"), "camera");
            AtomicBoolean busy = ReflectionHelpers.getField(ReflectionHelpers.getField(reader, "worker"), "busy");
            shadowOf(camera).invokePreviewCallback(frame);
            // The frame is decoded off the main thread. Once busy clears, idling the looper
            // delivers what the worker posted.
            waitFor(() -> !busy.get());
            shadowOf(Looper.getMainLooper()).idle();
            // Without a detection the reader is still open, so the looper clock moves five seconds
            // to reach the timeout.
            if (!reader.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            assertTrue(reader.isFinishing());
            reading417.destroy();
            // The reader's result code and intent are passed back by hand. After that the screen
            // is finishing and exactly one feedback event has been posted.
            shadowOf(screen).receiveResult(reading.intent, shadowOf(reader).getResultCode(),
                    shadowOf(reader).getResultIntent());
            assertTrue(screen.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(1, feedback.size());
        return feedback.get(0);
    }

    @Test
    public void barcodeOfTheDocumentIsReadAndPostedWithItsText() throws Exception {
        PDF417DetectionFeedbackEvent event = read(MobbScanDocumentType.CRIIDCard, document(TEXT));
        assertEquals(MobbScanPDF417FeedbackResult.PDF417_DETECTED, event.getResult());
        assertEquals(TEXT, event.getResultData());
    }

    @Test
    public void withoutBarcodeTheTimeoutEndsTheReading() throws Exception {
        PDF417DetectionFeedbackEvent event = read(MobbScanDocumentType.CRIIDCard, document(null));
        assertEquals(MobbScanPDF417FeedbackResult.PDF417_TIMEOUT, event.getResult());
        // A timeout carries an empty string as its data.
        assertEquals("", event.getResultData());
    }

    /** Colombian cards carry their barcode in the upper part: one below is not read. */
    @Test
    public void onlyTheRegionOfTheDocumentTypeIsRead() throws Exception {
        // The frame is the same one the detection test uses, but for COLIDCard the lower barcode
        // lies outside the region that is read, so the reading times out.
        assertEquals(MobbScanPDF417FeedbackResult.PDF417_TIMEOUT,
                read(MobbScanDocumentType.COLIDCard, document(TEXT)).getResult());
    }
}
