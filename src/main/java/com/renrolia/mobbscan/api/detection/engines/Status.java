package com.renrolia.mobbscan.api.detection.engines;

/** How an engine ended. */
public enum Status {

    /** The engine found what it looks for. */
    FINISH_SUCCESS,

    /** The engine ended without finding it. */
    FINISH_FAILED,

    /** The engine found the document's type only; the next engine goes on with it. */
    SEARCHING_DOCUMENT,

    /** No PDF417 barcode was found in time. */
    PDF417_TIMEOUT,

    /** A PDF417 barcode was found. */
    PDF417_DETECTED
}
