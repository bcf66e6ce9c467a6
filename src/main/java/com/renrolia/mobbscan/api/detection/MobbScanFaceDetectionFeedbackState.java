package com.renrolia.mobbscan.api.detection;

/** States of a face detection. */
public enum MobbScanFaceDetectionFeedbackState {
    NOT_DETECTED,
    DETECTING_FACE,
    DETECTED,
    NOT_CENTERED,
    TOO_DARK,
    OVEREXPOSED,
    OUT_OF_OVERLAY_BOUNDS,
    TOO_FAR,
    MOUTH_OCCLUSION
}
