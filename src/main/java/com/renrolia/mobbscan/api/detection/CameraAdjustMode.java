package com.renrolia.mobbscan.api.detection;

/**
 * Which corner of the face's crop area the detector is given, once the area is turned with the
 * frame: the top left one (CENTERED), the bottom left one or the bottom right one.
 */
public enum CameraAdjustMode {
    CENTERED(0),
    CENTERED_BOTTOM_LEFT(1),
    CENTERED_BOTTOM_RIGHT(2);

    private final int value;

    CameraAdjustMode(int value) {
        this.value = value;
    }

    /**
     * @return the value of the mode that the native detector takes
     */
    public static int getValue(CameraAdjustMode mode) {
        return mode.value;
    }
}
