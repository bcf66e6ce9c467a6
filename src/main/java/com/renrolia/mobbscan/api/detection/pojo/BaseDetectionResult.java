package com.renrolia.mobbscan.api.detection.pojo;

import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;

/**
 * Result of a detection engine, posted on the EventBus when the chain ends with it. It carries the
 * data of the detection (a document's for a document engine) and, for a face engine, the face.
 */
public class BaseDetectionResult {

    private Object resultData;

    private MobbScanFaceDetectionFeedbackData faceData;

    protected Object getResultData() {
        return resultData;
    }

    public void setResultData(Object resultData) {
        this.resultData = resultData;
    }

    public MobbScanFaceDetectionFeedbackData getFaceData() {
        return faceData;
    }

    public void setFaceData(MobbScanFaceDetectionFeedbackData faceData) {
        this.faceData = faceData;
    }
}
