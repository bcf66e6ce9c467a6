package com.renrolia.mobbscan.api;

/** What a validation of the scanning server checks; its name is the file name of its result. */
public enum MobbScanValidationType {

    /** A face matched against the face of the document. */
    FACE,

    /** A liveness video matched against the face of the document. */
    VIDEO_LIVENESS,

    /** The kinegram of a Spanish ID card (v2). */
    ESPIDCardV2_KINEGRAM,

    /** The laser mark of a Spanish ID card (v2). */
    ESPIDCardV2_LASER_MARK;

    /**
     * Gets the validation type of a name, ignoring case.
     *
     * @return the type, or null when the value names none
     */
    public static MobbScanValidationType getMobbScanValidationType(String value) {
        for (MobbScanValidationType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
