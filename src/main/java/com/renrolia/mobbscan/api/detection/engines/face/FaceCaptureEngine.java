package com.renrolia.mobbscan.api.detection.engines.face;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renrolia.mobbscan.api.camera.CameraController;
import com.renrolia.mobbscan.api.detection.CameraAdjustMode;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.Event;
import com.renrolia.mobbscan.api.detection.engines.FrameWorker;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.engines.face.detector.FaceDetectionResult;
import com.renrolia.mobbscan.api.detection.engines.face.detector.FaceEngine;
import com.renrolia.mobbscan.api.detection.engines.face.detector.MobbScanFaceDetector;
import com.renrolia.mobbscan.api.detection.pojo.face.FaceCaptureResult;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.tools.Size;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;


/**
 * Captures the face of the user in the frames of a face track. Each frame is given to the face
 * detector with the track's face bounds as its crop area; a face found there for a few frames in a
 * row is captured and reported with FINISH_SUCCESS. Frames are worked on one at a time on a
 * background thread (frames that come meanwhile are dropped), and the events go to the status
 * listener on the main thread.
 */
public class FaceCaptureEngine extends FaceDetectionEngine implements CameraController.FrameListener {

    static {
        Loader.load(opencv_java.class);
    }

    /** Frames in a row with the face in place before it is captured. */
    static final int STABLE_FRAMES = 3;

    /** Result codes of the face detector. */
    static final int FACE_FOUND = 0;
    static final int NO_FACE = -6;
    static final int TOO_DARK = -17;
    static final int OVEREXPOSED = -18;
    static final int OUT_OF_BOUNDS = -19;
    static final int TOO_FAR = -21;
    static final int NOT_CENTERED = -22;
    static final int MOUTH_OCCLUDED = -27;

    private final MobbScanFaceDetectionTrack track;

    private final FaceEngine detector = new MobbScanFaceDetector();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final FrameWorker worker = new FrameWorker();

    private int stableFrames;

    public FaceCaptureEngine(MobbScanFaceDetectionTrack track) {
        this.track = track;
    }

    @Override
    public void initialize() {
        stableFrames = 0;
    }

    @Override
    protected void onStart() {
        worker.start();
        track.setFrameListener(this);
    }

    @Override
    protected void onStop() {
        track.removeFrameListener(this);
        worker.stop();
    }

    /**
     * Ends with FINISH_FAILED: no face was captured. An engine that is not running has ended
     * already and reports nothing.
     */
    @Override
    public void finishEngine() {
        if (isRunning() && statusListener != null) {
            statusListener.onStatus(Status.FINISH_FAILED, new FaceCaptureResult(new MobbScanFaceDetectionFeedbackData(null, 0)));
        }
    }

    @Override
    public void onFrameCaptured(byte[] data, int width, int height, int orientation) {
        android.graphics.Rect area = track.getFaceArea();
        if (!isRunning() || area == null) {
            return;
        }
        Size view = track.getViewSize();
        worker.submit(() -> process(data, width, height, orientation,
                new Rect(area.left, area.top, area.width(), area.height()), view));
    }

    private void process(byte[] data, int width, int height, int orientation, Rect area, Size view) {
        FaceDetectionResult found = detector.detectFaceFromBitmap(toBitmap(data, width, height), orientation, area,
                view.getWidth(), view.getHeight(), false, false, false, false, false, CameraAdjustMode.CENTERED);
        Event event = event(found.getResultCode());
        MobbScanFaceDetectionFeedbackData feedbackData = null;
        if (event == FaceEvent.FACE_DETECTED) {
            stableFrames++;
            feedbackData = new MobbScanFaceDetectionFeedbackData(found.getFaceBitmap(),
                    100 * Math.min(stableFrames, STABLE_FRAMES) / STABLE_FRAMES);
            if (stableFrames < STABLE_FRAMES) {
                event = FaceEvent.DETECTING_FACE;
            }
        } else {
            stableFrames = 0;
        }
        // Ready for the next frame before this one's events are seen.
        worker.ready();
        report(event, feedbackData, stableFrames >= STABLE_FRAMES);
    }

    private void report(Event event, MobbScanFaceDetectionFeedbackData feedbackData, boolean captured) {
        mainHandler.post(() -> {
            if (!isRunning() || statusListener == null) {
                return;
            }
            statusListener.onFeedbackEvent(event, feedbackData);
            if (captured) {
                statusListener.onStatus(Status.FINISH_SUCCESS, new FaceCaptureResult(feedbackData));
            }
        });
    }

    private static Event event(int resultCode) {
        switch (resultCode) {
            case FACE_FOUND:
                return FaceEvent.FACE_DETECTED;
            case TOO_DARK:
                return FaceEvent.TOO_DARK;
            case OVEREXPOSED:
                return FaceEvent.OVEREXPOSED_IMAGE;
            case OUT_OF_BOUNDS:
                return FaceEvent.OUT_OF_OVERLAY_BOUNDS;
            case TOO_FAR:
                return FaceEvent.TOO_FAR;
            case NOT_CENTERED:
                return FaceEvent.FACE_NOT_CENTERED;
            case MOUTH_OCCLUDED:
                return FaceEvent.MOUTH_OCCLUSION;
            case NO_FACE:
            default:
                return FaceEvent.FACE_NOT_DETECTED;
        }
    }

    /**
     * The NV21 frame as it comes from the sensor, in a bitmap (the detector turns it upright).
     */
    private static Bitmap toBitmap(byte[] data, int width, int height) {
        Mat yuv = new Mat(height * 3 / 2, width, CvType.CV_8UC1);
        yuv.put(0, 0, data);
        Mat rgba = new Mat();
        Imgproc.cvtColor(yuv, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
        yuv.release();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, bitmap);
        rgba.release();
        return bitmap;
    }
}
