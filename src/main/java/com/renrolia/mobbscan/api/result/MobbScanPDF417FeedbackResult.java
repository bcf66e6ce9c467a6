package com.renrolia.mobbscan.api.result;

/** Outcome of the PDF417 screen, told in its PDF417DetectionFeedbackEvent. */
public enum MobbScanPDF417FeedbackResult {

    /** No barcode was read in time. */
    PDF417_TIMEOUT,

    /** The barcode was read; the event carries its text. */
    PDF417_DETECTED,

    /** The user left the reading. */
    PDF417_CANCELLED
}
