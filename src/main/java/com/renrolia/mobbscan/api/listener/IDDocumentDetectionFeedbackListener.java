package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;

/** Receives the live feedback of the document detection, on the main thread. */
public interface IDDocumentDetectionFeedbackListener {

    /**
     * @param result what the detection sees in the current frames
     */
    void onIDDocumentDetection(MobbScanDetectionFeedbackResult result);

    /**
     * @param degrees orientation of the document on the screen, when it is not fixed
     */
    void onNewOrientationDetected(int degrees);
}
