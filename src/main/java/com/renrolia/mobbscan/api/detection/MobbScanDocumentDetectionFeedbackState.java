package com.renrolia.mobbscan.api.detection;

import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;

/** States of a document detection, each with the feedback result shown for it to the user. */
public enum MobbScanDocumentDetectionFeedbackState {

    NOT_DETECTED(MobbScanDetectionFeedbackResult.DOCUMENT_NOT_DETECTED),
    DETECTED(MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON),
    SEARCHING_DOCUMENT(MobbScanDetectionFeedbackResult.SEARCHING_DOCUMENT),
    DOCUMENT_TOO_FAR(MobbScanDetectionFeedbackResult.DOCUMENT_TOO_FAR),
    DOCUMENT_OUT_OF_OVERLAY_BOUNDS(MobbScanDetectionFeedbackResult.DOCUMENT_OUT_OF_OVERLAY_BOUNDS),
    DARK_FRAME(MobbScanDetectionFeedbackResult.DARK_FRAME),
    SPARKLY_FRAME(MobbScanDetectionFeedbackResult.SPARKLY_FRAME),
    OVEREXPOSED_FRAME(MobbScanDetectionFeedbackResult.OVEREXPOSED_FRAME),
    PDF417_STILL_LOOKING(MobbScanDetectionFeedbackResult.PDF417_STILL_LOOKING),
    BAD_DOCUMENT_TD2(MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD2),
    BAD_DOCUMENT_TD1_FRONT(MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD1_FRONT),
    BAD_DOCUMENT_TD1_BACK(MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD1_BACK),
    BAD_DOCUMENT_TD3(MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD3),
    /** The parallel video engine started recording: nothing to show. */
    VIDEO_STARTED(null);

    private final MobbScanDetectionFeedbackResult feedbackResult;

    MobbScanDocumentDetectionFeedbackState(MobbScanDetectionFeedbackResult feedbackResult) {
        this.feedbackResult = feedbackResult;
    }

    /**
     * @return the feedback result shown for this state, or null when there is none to show
     */
    public MobbScanDetectionFeedbackResult getFeedbackResult() {
        return feedbackResult;
    }
}
