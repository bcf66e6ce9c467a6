/*
 * Events a document engine reports through the status listener's onFeedbackEvent, with null face
 * data; the detection engine sends one for each frame it works on.
 */
package com.renrolia.mobbscan.api.detection.engines.document;

import com.renrolia.mobbscan.api.detection.engines.Event;

/** What a document engine sees in a frame. */
public enum DocumentEvent implements Event {
    BLURRY_FRAMES,
    DARK_FRAME,
    SPARKLY_FRAME,
    OVEREXPOSED_FRAME,
    PDF417_STILL_LOOKING,
    SEARCHING_DOCUMENT,
    /**
     * Sent for each frame with the document in place; from the third such frame in a row, the
     * document is also cropped and reported.
     */
    DOCUMENT_DETECTED,
    DOCUMENT_NOT_DETECTED,
    DOCUMENT_TOO_FAR,
    DOCUMENT_OUT_OF_OVERLAY_BOUNDS,
    BAD_DOCUMENT_TD2,
    BAD_DOCUMENT_TD1_FRONT,
    BAD_DOCUMENT_TD1_BACK,
    BAD_DOCUMENT_TD3
}
