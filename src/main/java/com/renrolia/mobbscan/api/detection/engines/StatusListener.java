package com.renrolia.mobbscan.api.detection.engines;

import com.renrolia.mobbscan.api.detection.pojo.BaseDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;

/** Receives what an engine sees and how it ends, on the main thread. */
public interface StatusListener {

    /**
     * @param feedbackData face data of a face event, null for a document event
     */
    void onFeedbackEvent(Event event, MobbScanFaceDetectionFeedbackData feedbackData);

    void onStatus(Status status, BaseDetectionResult result);
}
