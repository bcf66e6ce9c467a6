package com.renrolia.mobbscan.api.managers;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.ScanOperationMRZ;
import com.renrolia.mobbscan.api.detection.DocumentDetectionFeedback;
import com.renrolia.mobbscan.api.detection.FaceDetectionFeedback;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentApiEngine;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentDetectionEngine;
import com.renrolia.mobbscan.api.detection.engines.document.MRZScanEngine;
import com.renrolia.mobbscan.api.detection.engines.face.FaceApiEngine;
import com.renrolia.mobbscan.api.detection.engines.face.FaceCaptureEngine;
import com.renrolia.mobbscan.api.detection.engines.face.FaceVideoEngine;
import com.renrolia.mobbscan.api.detection.pojo.ResultVideo;
import com.renrolia.mobbscan.api.face.VideoFeedback;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Builds the detection chains that the {@link Coordinator} runs, and keeps the flow of the last
 * video with the engines and OTP number of an unattended video session. Singleton.
 */
public class EnginesManager {

    /** The video flows: a face liveness video, or an unattended video session. */
    public enum Flow {
        FACE_LIVENESS_VIDEO_HEAD, UNATTENDED_VIDEO
    }

    /** The engines that the agent of an unattended video session may load for it. */
    public enum EngineType {
        FACE_LIVENESS_VIDEO_HEAD, UNATTENDED_VIDEO_OTP
    }

    private static EnginesManager instance;

    private Flow engineFlow;

    private final Map<EngineType, Boolean> engines = new EnumMap<>(EngineType.class);

    private String otpNumber;

    private DocumentApiEngine documentEngine;

    private FaceApiEngine faceEngine;

    private FaceApiEngine videoEngine;

    private EnginesManager() {
    }

    public static EnginesManager getInstance() {
        if (instance == null) {
            instance = new EnginesManager();
        }
        return instance;
    }

    /**
     * Detects a side of a document on the track's frames. A document detection still running is
     * stopped first. The chain's result is posted on the EventBus as a DocumentDetectionResult.
     *
     * @param documentType type of the document, or null when it is not known
     * @param callback     told how the chain ended
     */
    public void startDocumentDetection(MobbScanDocumentDetectionTrack track, DocumentDetectionFeedback feedback,
                                       MobbScanDocumentSide documentSide, MobbScanDocumentType documentType,
                                       String scanId, Coordinator.FinishCallback callback) {
        startDocumentEngine(new DocumentDetectionEngine(track), track, feedback,
                new Coordinator.EngineParams(documentSide, documentType, scanId), callback);
    }

    /**
     * Reads the MRZ of a document's back on the track's frames. A document detection still running
     * is stopped first. The document taken is posted on the EventBus as a DocumentDetectionResult.
     *
     * @param callback told how the chain ended
     */
    public void startMRZScan(MobbScanDocumentDetectionTrack track, DocumentDetectionFeedback feedback,
                             ScanOperationMRZ operation, Coordinator.FinishCallback callback) {
        startDocumentEngine(new MRZScanEngine(track, operation), track, feedback,
                new Coordinator.EngineParams(MobbScanDocumentSide.BACK, MobbScanDocumentType.IDDocumentMRZ, null),
                callback);
    }

    /**
     * Runs the engine on the track's frames in place of the document engine running before.
     */
    private void startDocumentEngine(DocumentApiEngine engine, MobbScanDocumentDetectionTrack track,
                                     DocumentDetectionFeedback feedback, Coordinator.EngineParams params,
                                     Coordinator.FinishCallback callback) {
        if (documentEngine != null) {
            documentEngine.stopEngine();
        }
        documentEngine = engine;
        Coordinator.configure(feedback, track.getCamera());
        Coordinator.startWith(documentEngine).withParams(params).finish(callback);
    }

    /**
     * Captures a face on the track's frames. A face detection still running is stopped first. The
     * chain's result is posted on the EventBus as a FaceCaptureResult.
     *
     * @param callback told how the chain ended
     */
    public void startFaceDetection(MobbScanFaceDetectionTrack track, FaceDetectionFeedback feedback, String scanId,
                                   Coordinator.FinishCallback callback) {
        stopFaceDetection();
        faceEngine = new FaceCaptureEngine(track);
        Coordinator.configure(feedback, track.getCamera());
        Coordinator.startWith(faceEngine)
                .withParams(new Coordinator.EngineParams(null, null, scanId))
                .finish(callback);
    }

    /**
     * Captures a face on the track's frames, then records the liveness video into the file with the
     * video track's camera. A face detection still running is stopped first. The face's
     * FaceCaptureResult is posted on the EventBus; the callback is told FINISH_SUCCESS once the video
     * is recorded, or how the chain failed.
     */
    public void startFaceVideoLiveness(MobbScanFaceDetectionTrack track, MobbScanFaceDetectionTrack videoTrack,
                                       FaceDetectionFeedback feedback, VideoFeedback videoFeedback, String scanId,
                                       File videoFile, Coordinator.FinishCallback callback) {
        stopFaceDetection();
        engineFlow = Flow.FACE_LIVENESS_VIDEO_HEAD;
        faceEngine = new FaceCaptureEngine(track);
        videoEngine = new FaceVideoEngine(videoTrack, videoFile, videoFeedback);
        Coordinator.configure(feedback, track.getCamera());
        Coordinator.startWith(faceEngine)
                .continueWith(videoEngine)
                .withParams(new Coordinator.EngineParams(null, null, scanId))
                .whenIf(Status.FINISH_SUCCESS)
                .finish(callback);
    }

    /**
     * Stops the face capture and the liveness video, if they run; their chain reports nothing more.
     */
    public void stopFaceDetection() {
        if (faceEngine != null) {
            faceEngine.stopEngine();
        }
        if (videoEngine != null) {
            videoEngine.stopEngine();
        }
    }

    /**
     * Enters the unattended video flow with the engines and OTP number that the agent's room gives
     * (liveness video when enabled, OTP when it has a code): none while its reply is awaited (null).
     */
    public void startUnattendedVideo(ResultVideo room) {
        engineFlow = Flow.UNATTENDED_VIDEO;
        engines.clear();
        otpNumber = room == null ? null : room.getOtpCode();
        if (room != null && Boolean.TRUE.equals(room.getLivenessEnabled())) {
            engines.put(EngineType.FACE_LIVENESS_VIDEO_HEAD, true);
        }
        if (otpNumber != null) {
            engines.put(EngineType.UNATTENDED_VIDEO_OTP, true);
        }
    }

    /**
     * @return the flow of the last video started, or null before any
     */
    public Flow getEngineFlow() {
        return engineFlow;
    }

    /**
     * @return the engines loaded for the unattended video session
     */
    public Map<EngineType, Boolean> getEngines() {
        return engines;
    }

    /**
     * @return the one-time code (6 digits) the user reads aloud in the unattended video, or null
     */
    public String getOTPNumber() {
        return otpNumber;
    }
}
