package com.renrolia.mobbscan.api.result;

/** Result of scanDocument. */
public enum MobbScanScanResult {

    /** Every side of the scan process is in and its images are saved. */
    COMPLETED,

    /** The side is in; the scan process waits for the other side. */
    PENDING_OTHER_SIDE,

    /** The side was not taken. */
    ERROR
}
