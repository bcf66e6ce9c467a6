package com.renrolia.mobbscan.api.detection.engines.document;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanOperationMode;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.ScanOperationMRZ;
import com.renrolia.mobbscan.api.camera.CameraController;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.FrameWorker;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.pojo.PreviewFrame;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentResultData;
import com.renrolia.mobbscan.api.detection.pojo.result.DocumentScanResult;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.document.iddocumentmrz.IDDocumentMRZ;
import com.renrolia.mobbscan.offline.MobbScanOfflineAPI;

import org.greenrobot.eventbus.EventBus;
import org.opencv.core.Mat;

import java.util.UUID;

/**
 * Reads the MRZ of a document's back in the frames of a document track, on the device: the part of
 * each frame in the track's MRZ zone (the whole frame while it has none) is scanned by the offline
 * scanner, and the document read (an IDDocumentMRZ, without MRZ when none was read) is posted on
 * the EventBus as a DocumentScanResult. The first document of the operation's format whose check
 * digits pass its validations ends the engine with FINISH_SUCCESS. Frames are worked on one at a
 * time on a background thread.
 */
public class MRZScanEngine extends DocumentApiEngine implements CameraController.FrameListener {

    private final MobbScanDocumentDetectionTrack track;

    private final ScanOperationMRZ operation;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final FrameWorker worker = new FrameWorker();

    /** Scan ids of the frames: the offline scanner scans an id once. */
    private final String scanId = UUID.randomUUID().toString();

    private int frames;

    private MobbScanOfflineAPI scanner;

    public MRZScanEngine(MobbScanDocumentDetectionTrack track, ScanOperationMRZ operation) {
        this.track = track;
        this.operation = operation;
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
     * Ends with FINISH_FAILED: no document was taken.
     */
    @Override
    public void finishEngine() {
        if (isRunning() && statusListener != null) {
            statusListener.onStatus(Status.FINISH_FAILED,
                    new DocumentDetectionResult(new DocumentResultData(documentSide, null, null)));
        }
    }

    @Override
    public void onFrameCaptured(byte[] data, int width, int height, int orientation) {
        if (isRunning()) {
            PreviewFrame frame = new PreviewFrame(data, width, height, orientation);
            RectF zone = track.getMRZClearZone();
            worker.submit(() -> process(frame, zone == null ? new RectF(0, 0, 1, 1) : zone));
        }
    }

    private void process(PreviewFrame frame, RectF zone) {
        Mat rgba = DocumentDetectionEngine.toUprightRgba(frame);
        Bitmap image = DocumentDetectionEngine.crop(rgba, zone);
        rgba.release();
        if (scanner == null) {
            scanner = new MobbScanOfflineAPI(MobbScanAPI.getInstance().getContext());
        }
        IDDocument read = scanner.scanDocument(scanId + "-" + frames++, image, MobbScanDocumentType.IDDocumentMRZ,
                MobbScanDocumentSide.BACK, MobbScanOperationMode.SCAN_ONLY_BACK);
        IDDocumentMRZ document = read instanceof IDDocumentMRZ ? (IDDocumentMRZ) read : new IDDocumentMRZ();
        worker.ready();
        mainHandler.post(() -> {
            if (!isRunning() || statusListener == null) {
                return;
            }
            EventBus.getDefault().post(new DocumentScanResult(document));
            statusListener.onFeedbackEvent(document.getMrz() != null ? DocumentEvent.DOCUMENT_DETECTED
                    : DocumentEvent.DOCUMENT_NOT_DETECTED, null);
            if (taken(document)) {
                statusListener.onStatus(Status.FINISH_SUCCESS,
                        new DocumentDetectionResult(new DocumentResultData(documentSide, document, image)));
            }
        });
    }

    private boolean taken(IDDocumentMRZ document) {
        ScanOperationMRZ.SCAN_MRZ_MODE mode = operation.getScanMrzMode();
        if (document.getMrz() == null
                || mode != ScanOperationMRZ.SCAN_MRZ_MODE.ANY && !mode.name().equals(document.getIcaoDocumentType())) {
            return false;
        }
        if (operation.getValidations() != null
                && operation.getValidations().contains(ScanOperationMRZ.ONLY_MANDATORY_DATA_VALIDATION)) {
            return document.getValidationMRZCheckDocumentNumber() == MobbScanValidationState.VALID
                    && document.getValidationMRZCheckDateOfBirth() == MobbScanValidationState.VALID
                    && document.getValidationMRZCheckDateOfExpiry() == MobbScanValidationState.VALID;
        }
        return document.getValidationMRZ() == MobbScanValidationState.VALID;
    }
}
