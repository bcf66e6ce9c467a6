package com.renrolia.mobbscan.api.detection;

/** Receives the states of a document detection, on the main thread. */
public interface DocumentDetectionFeedback extends DetectionFeedback {

    void onNewDetectionState(MobbScanDocumentDetectionFeedbackState state);
}
