package com.renrolia.mobbscan.api.detection.engines.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.camera.CameraController;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.Event;
import com.renrolia.mobbscan.api.detection.engines.FrameWorker;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.pojo.PreviewFrame;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentResultData;
import com.renrolia.mobbscan.api.segmentation.DocumentSegmenter;
import com.renrolia.mobbscan.api.segmentation.SegmentationModel;
import com.renrolia.mobbscan.api.ui.R;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscandetector.MobbScanDetector;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Detects a side of a document in the frames of a document track. Each frame is checked for light
 * (dark, overexposed, glare) and focus, then the document's corners are found with the
 * segmentation model; a document that fills enough of the frame inside the track's clear zone for
 * a few frames in a row is cropped from the frame and reported with FINISH_SUCCESS. Frames are
 * worked on one at a time on a background thread (frames that come meanwhile are dropped), and
 * the events go to the status listener on the main thread.
 */
public class DocumentDetectionEngine extends DocumentApiEngine implements CameraController.FrameListener {

    static {
        Loader.load(opencv_java.class);
    }

    /** Mean luminance (0-255) below which a frame is dark, and above which it is overexposed. */
    static final double DARK_LUMINANCE = 50;
    static final double OVEREXPOSED_LUMINANCE = 215;

    /** Share of saturated pixels (luminance 250 or more) from which a frame has glare spots. */
    static final double SPARKLY_SHARE = 0.05;

    /** Focus level (variance of the Laplacian) below which a frame is blurry. */
    static final double MIN_FOCUS = 20;

    /** Segmentation score from which the corners are a document. */
    static final float MIN_SCORE = 0.8f;

    /** Share of the frame that the document must cover at least. */
    static final double MIN_DOCUMENT_SHARE = 0.2;

    /** How far, as a share of the frame, the document may stray out of the clear zone. */
    static final float CLEAR_ZONE_TOLERANCE = 0.05f;

    /** Frames in a row with the document in place before it is captured. */
    static final int STABLE_FRAMES = 3;

    private static final int MODEL_INPUT_SIZE = 224;

    private final MobbScanDocumentDetectionTrack track;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final MobbScanDetector detector = new MobbScanDetector();

    private final FrameWorker worker = new FrameWorker();

    private DocumentSegmenter segmenter;

    private int stableFrames;

    public DocumentDetectionEngine(MobbScanDocumentDetectionTrack track) {
        this.track = track;
    }

    @Override
    protected void onStart() {
        stableFrames = 0;
        worker.start();
        track.setFrameListener(this);
    }

    @Override
    protected void onStop() {
        track.removeFrameListener(this);
        worker.stop();
    }

    /**
     * Ends with FINISH_FAILED: no document was captured. An engine that is not running has ended
     * already and reports nothing.
     */
    @Override
    public void finishEngine() {
        if (isRunning() && statusListener != null) {
            statusListener.onStatus(Status.FINISH_FAILED,
                    new DocumentDetectionResult(new DocumentResultData(documentSide, document(), null)));
        }
    }

    @Override
    public void onFrameCaptured(byte[] data, int width, int height, int orientation) {
        if (!isRunning()) {
            return;
        }
        PreviewFrame frame = new PreviewFrame(data, width, height, orientation);
        RectF clearZone = track.getClearZone();
        worker.submit(() -> process(frame, clearZone));
    }

    private void process(PreviewFrame frame, RectF clearZone) {
        Bitmap image = null;
        Event event = checkLight(frame);
        if (event == null && detector.getFocusLevelByteArray(frame.getData(), false, frame.getWidth(),
                frame.getHeight()) < MIN_FOCUS) {
            event = DocumentEvent.BLURRY_FRAMES;
        }
        if (event == null) {
            Mat rgba = toUprightRgba(frame);
            com.renrolia.mobbscan.api.segmentation.DocumentDetectionResult found = segmenter().segment(rgba);
            RectF bounds = bounds(found.getCorners());
            if (found.getScore() < MIN_SCORE) {
                event = DocumentEvent.DOCUMENT_NOT_DETECTED;
            } else if (bounds.width() * bounds.height() < MIN_DOCUMENT_SHARE) {
                event = DocumentEvent.DOCUMENT_TOO_FAR;
            } else if (clearZone != null && !inside(bounds, clearZone)) {
                event = DocumentEvent.DOCUMENT_OUT_OF_OVERLAY_BOUNDS;
            } else {
                event = DocumentEvent.DOCUMENT_DETECTED;
                if (++stableFrames >= STABLE_FRAMES) {
                    image = crop(rgba, bounds);
                }
            }
            rgba.release();
        }
        if (event != DocumentEvent.DOCUMENT_DETECTED) {
            stableFrames = 0;
        }
        // Ready for the next frame before this one's events are seen.
        worker.ready();
        report(event, image);
    }

    private void report(Event event, Bitmap image) {
        mainHandler.post(() -> {
            if (!isRunning() || statusListener == null) {
                return;
            }
            statusListener.onFeedbackEvent(event, null);
            if (image != null) {
                statusListener.onStatus(Status.FINISH_SUCCESS,
                        new DocumentDetectionResult(new DocumentResultData(documentSide, document(), image)));
            }
        });
    }

    /**
     * Light of the frame from its luminance (the Y plane of NV21), or null when it is fine.
     */
    private static Event checkLight(PreviewFrame frame) {
        byte[] data = frame.getData();
        int pixels = frame.getWidth() * frame.getHeight();
        long sum = 0;
        int saturated = 0;
        for (int i = 0; i < pixels; i++) {
            int luminance = data[i] & 0xFF;
            sum += luminance;
            saturated += luminance >= 250 ? 1 : 0;
        }
        double mean = (double) sum / pixels;
        if (mean < DARK_LUMINANCE) {
            return DocumentEvent.DARK_FRAME;
        } else if (mean > OVEREXPOSED_LUMINANCE) {
            return DocumentEvent.OVEREXPOSED_FRAME;
        } else if ((double) saturated / pixels > SPARKLY_SHARE) {
            return DocumentEvent.SPARKLY_FRAME;
        }
        return null;
    }

    static Mat toUprightRgba(PreviewFrame frame) {
        return toUpright(frame, Imgproc.COLOR_YUV2RGBA_NV21);
    }

    /**
     * @param conversion the Imgproc colour conversion of the NV21 preview data (to RGBA, BGR, ...)
     * @return the frame in colour, turned upright by its orientation
     */
    public static Mat toUpright(PreviewFrame frame, int conversion) {
        Mat yuv = new Mat(frame.getHeight() * 3 / 2, frame.getWidth(), CvType.CV_8UC1);
        yuv.put(0, 0, frame.getData());
        Mat colour = new Mat();
        Imgproc.cvtColor(yuv, colour, conversion);
        yuv.release();
        int rotation = frame.getOrientation() == 90 ? Core.ROTATE_90_CLOCKWISE
                : frame.getOrientation() == 180 ? Core.ROTATE_180
                : frame.getOrientation() == 270 ? Core.ROTATE_90_COUNTERCLOCKWISE : -1;
        if (rotation < 0) {
            return colour;
        }
        Mat upright = new Mat();
        Core.rotate(colour, upright, rotation);
        colour.release();
        return upright;
    }

    /**
     * Bounding box of the corners (x, y pairs as fractions of the image).
     */
    private static RectF bounds(List<Float> corners) {
        RectF bounds = new RectF(1, 1, 0, 0);
        for (int i = 0; i + 1 < corners.size(); i += 2) {
            bounds.union(corners.get(i), corners.get(i + 1));
        }
        bounds.sort();
        return bounds;
    }

    private static boolean inside(RectF bounds, RectF zone) {
        return bounds.left >= zone.left - CLEAR_ZONE_TOLERANCE && bounds.top >= zone.top - CLEAR_ZONE_TOLERANCE
                && bounds.right <= zone.right + CLEAR_ZONE_TOLERANCE
                && bounds.bottom <= zone.bottom + CLEAR_ZONE_TOLERANCE;
    }

    static Bitmap crop(Mat rgba, RectF bounds) {
        int left = Math.max(0, Math.round(bounds.left * rgba.cols()));
        int top = Math.max(0, Math.round(bounds.top * rgba.rows()));
        int right = Math.min(rgba.cols(), Math.round(bounds.right * rgba.cols()));
        int bottom = Math.min(rgba.rows(), Math.round(bounds.bottom * rgba.rows()));
        Mat document = rgba.submat(new Rect(left, top, right - left, bottom - top));
        Bitmap image = Bitmap.createBitmap(document.cols(), document.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(document, image);
        document.release();
        return image;
    }

    private IDDocument document() {
        IDDocument document = new IDDocument();
        document.setDocumentType(documentType);
        return document;
    }

    /**
     * The segmentation model of the document type (the passport model for passports), loaded once
     * from the SDK's model files, which are copied to the user data directory first.
     */
    private DocumentSegmenter segmenter() {
        if (segmenter == null) {
            MobbScanDocumentType type = documentType == null ? MobbScanDocumentType.UNKNOWN : documentType;
            String directory = MobbScanAPI.getInstance().getUserDataDirectoryPath("models");
            copyModel(R.raw.mobbscan_document_segmentator_v4, new File(directory, "document_segmentator_v4.tflite"));
            copyModel(R.raw.mobbscan_passport_segmentator_v2, new File(directory, "passport_segmentator_v2.tflite"));
            segmenter = SegmentationModel.create(directory, MODEL_INPUT_SIZE, type);
        }
        return segmenter;
    }

    private static void copyModel(int resource, File target) {
        if (target.isFile()) {
            return;
        }
        Context context = MobbScanAPI.getInstance().getContext();
        try (InputStream in = context.getResources().openRawResource(resource);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            target.delete();
            throw new IllegalStateException("Model " + target.getName() + " not copied", e);
        }
    }
}
