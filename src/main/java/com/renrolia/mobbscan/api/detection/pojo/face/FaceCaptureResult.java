package com.renrolia.mobbscan.api.detection.pojo.face;

import com.renrolia.mobbscan.api.detection.pojo.BaseDetectionResult;

/**
 * Result of a face capture engine: the face it captured, in its face data (no face when the
 * capture failed).
 */
public class FaceCaptureResult extends BaseDetectionResult {

    public FaceCaptureResult(MobbScanFaceDetectionFeedbackData faceData) {
        setFaceData(faceData);
    }
}
