package com.renrolia.mobbscan.api.detection;

import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;

/** States of a face detection, each with the feedback result shown for it to the user. */
public enum MobbScanFaceDetectionFeedbackState {
    NOT_DETECTED(MobbScanDetectionFeedbackResult.FACE_NOT_DETECTED),
    DETECTING_FACE(MobbScanDetectionFeedbackResult.DETECTING_FACE),
    DETECTED(MobbScanDetectionFeedbackResult.FACE_DETECTED_HOLD_ON),
    NOT_CENTERED(MobbScanDetectionFeedbackResult.FACE_OUT_OF_OVERLAY_BOUNDS),
    TOO_DARK(MobbScanDetectionFeedbackResult.DARK_FRAME),
    OVEREXPOSED(MobbScanDetectionFeedbackResult.OVEREXPOSED_FRAME),
    OUT_OF_OVERLAY_BOUNDS(MobbScanDetectionFeedbackResult.FACE_OUT_OF_OVERLAY_BOUNDS),
    TOO_FAR(MobbScanDetectionFeedbackResult.FACE_TOO_FAR),
    MOUTH_OCCLUSION(MobbScanDetectionFeedbackResult.MOUTH_OCCLUSION);

    private final MobbScanDetectionFeedbackResult feedbackResult;

    MobbScanFaceDetectionFeedbackState(MobbScanDetectionFeedbackResult feedbackResult) {
        this.feedbackResult = feedbackResult;
    }

    /**
     * @return the feedback result shown for this state
     */
    public MobbScanDetectionFeedbackResult getFeedbackResult() {
        return feedbackResult;
    }
}
