package com.renrolia.mobbscan.api.managers;

import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.detection.DocumentDetectionFeedback;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentApiEngine;
import com.renrolia.mobbscan.api.detection.engines.document.DocumentDetectionEngine;

/**
 * Builds the detection chains that the {@link Coordinator} runs. Singleton.
 */
public class EnginesManager {

    private static EnginesManager instance;

    private DocumentApiEngine documentEngine;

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
        if (documentEngine != null) {
            documentEngine.stopEngine();
        }
        documentEngine = new DocumentDetectionEngine(track);
        Coordinator.configure(feedback, track.getCamera());
        Coordinator.startWith(documentEngine)
                .withParams(new Coordinator.EngineParams(documentSide, documentType, scanId))
                .finish(callback);
    }
}
