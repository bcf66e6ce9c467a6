package com.renrolia.mobbscan.api.result;

/** Result of a face capture. */
public enum MobbScanFaceAcquisitorResult {

    /** A face was captured. */
    FACE_ACQUIRED,

    /** No face was captured. */
    ERROR
}
