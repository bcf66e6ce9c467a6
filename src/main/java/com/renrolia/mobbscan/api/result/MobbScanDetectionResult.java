package com.renrolia.mobbscan.api.result;

/** Result of detectDocument. */
public enum MobbScanDetectionResult {

    /** A document was detected: the result data holds its side and image. */
    OK,

    /** No document was detected. */
    ERROR
}
