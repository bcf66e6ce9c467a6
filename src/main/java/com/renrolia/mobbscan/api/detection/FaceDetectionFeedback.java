package com.renrolia.mobbscan.api.detection;

import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;

/** Receives the states of a face detection with their data, on the main thread. */
public interface FaceDetectionFeedback extends DetectionFeedback {

    void onNewDetectionState(MobbScanFaceDetectionFeedbackState state, MobbScanFaceDetectionFeedbackData data);
}
