package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;

/** Receives the live feedback of the face detection, on the main thread. */
public interface FaceDetectionFeedbackListener {

    /**
     * @param result what the detection sees in the current frames
     * @param data   the face found and the progress of its capture, or null
     */
    void onFaceDetection(MobbScanDetectionFeedbackResult result, MobbScanFaceDetectionFeedbackData data);

    /**
     * @param degrees orientation of the face on the screen, when it is not fixed
     */
    void onNewOrientationDetected(int degrees);
}
