package com.renrolia.android.cameraview;

/**
 * Process-wide settings of the camera views.
 */
public final class CameraViewConfig {

    /**
     * Asks the views to run on android.hardware.Camera. It is the only implementation of this
     * library ({@link CameraViewImpl}), so every view runs on it, whatever the flag says.
     */
    public static boolean isForceCamera1;

    private CameraViewConfig() {
    }
}
