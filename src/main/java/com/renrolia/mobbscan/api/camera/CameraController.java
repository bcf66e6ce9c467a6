/*
 * Declares the camera operations the scanner drives: starting a front or back preview that sends
 * raw frames to a FrameListener, opening and closing the camera, focus control, timed video
 * capture to a file, and reading the preview view's sizes.
 */
package com.renrolia.mobbscan.api.camera;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.tools.Size;

import java.io.File;
import java.io.IOException;

public interface CameraController {
    void start();

    void setFocusArea(float x, float y);

    void setForceFocusArea(float x, float y, boolean forceManual);

    void startVideoCapture(int maxSec, File file) throws IOException;

    void setFixedMode(MobbScanAPI.FixedMode mode);

    void startFrontCamera(FrameListener listener);

    void stopVideoCapture();

    void startBackCamera(FrameListener listener);

    Size getMeasuredSize();

    void stop();

    Size getSize();

    interface CameraErrorListener {
        void onCameraError(Exception e);
    }

    interface FrameListener {
        /**
         * Receives each preview frame as raw bytes, with the frame's width, height and
         * orientation.
         */
        void onFrameCaptured(
                byte[] data,
                int width,
                int height,
                int orientation
        );
    }
}
