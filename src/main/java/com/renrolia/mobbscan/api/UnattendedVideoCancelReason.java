package com.renrolia.mobbscan.api;

/** Why an unattended video is cancelled, as the scanning server's agent is told (cancelVideo). */
public enum UnattendedVideoCancelReason {
    TIMEOUT_ERROR,
    DOCUMENT_NOT_VALID_ERROR,
    IDENTITY_VERIFICATION_NOT_VALID_ERROR,
    USER_CANCELLED_ERROR,
    DOCUMENT_NOT_CLASSIFIED_ERROR
}
