package com.renrolia.mobbscan.api;

/** Sides of the document that a scan process takes. */
public enum MobbScanOperationMode {

    /** Front and back: the scan is complete with both. */
    SCAN_BOTH_SIDES,

    /** Only the front. */
    SCAN_ONLY_FRONT,

    /** Only the back (the data page of a passport). */
    SCAN_ONLY_BACK
}
