package com.renrolia.mobbscan.api.result;

/** Live feedback of a detection, shown to the user while the camera runs. */
public enum MobbScanDetectionFeedbackResult {

    /** No document in the frame. */
    DOCUMENT_NOT_DETECTED,

    /** The document type is still being looked for. */
    SEARCHING_DOCUMENT,

    /** A document is in place: the user holds still until it is captured. */
    DOCUMENT_DETECTED_HOLD_ON,

    /** The document is too small in the frame. */
    DOCUMENT_TOO_FAR,

    /** The document is not inside the overlay's frame. */
    DOCUMENT_OUT_OF_OVERLAY_BOUNDS,

    /** The frame is too dark. */
    DARK_FRAME,

    /** The frame is too bright. */
    OVEREXPOSED_FRAME,

    /** The document has glare spots. */
    SPARKLY_FRAME,

    /** The frames are out of focus. */
    BLURRY_FRAME,

    /** The document is not the expected TD2, TD1 front, TD1 back or TD3 document. */
    BAD_DOCUMENT_TD2,
    BAD_DOCUMENT_TD1_FRONT,
    BAD_DOCUMENT_TD1_BACK,
    BAD_DOCUMENT_TD3,

    /** PDF417 barcode: still looking, found, or not found in time. */
    PDF417_STILL_LOOKING,
    PDF417_DETECTED,
    PDF417_TIMEOUT,

    /** Face detection feedback. */
    FACE_NOT_DETECTED,
    DETECTING_FACE,
    FACE_DETECTED_HOLD_ON,
    FACE_TOO_FAR,
    FACE_OUT_OF_OVERLAY_BOUNDS,
    MOUTH_OCCLUSION
}
