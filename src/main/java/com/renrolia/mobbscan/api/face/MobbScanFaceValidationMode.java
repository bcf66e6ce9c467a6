package com.renrolia.mobbscan.api.face;

/** How the face of the user is captured for its validation. */
public enum MobbScanFaceValidationMode {

    /** A still capture of the face. */
    DEFAULT,

    /** A video of the user turning the head, checked for liveness by the scanning server. */
    LIVENESS_VIDEO_HEAD_MOVEMENT;

    /**
     * Gets the mode of a name (e.g. an intent extra), ignoring case.
     *
     * @return the mode, or DEFAULT when the value names none
     */
    public static MobbScanFaceValidationMode getMobbScanFaceValidationMode(String value) {
        for (MobbScanFaceValidationMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
