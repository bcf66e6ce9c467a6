package com.renrolia.mobbscan.api.detection.detectionTrack;

import android.view.ViewGroup;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.camera.CameraController;
import com.renrolia.mobbscan.api.camera.CameraController2;

/**
 * The camera of a detection, shown in a container view: the track runs the camera with the
 * screen's lifecycle (onResume, onPause, onDestroy) and hands its frames to the engine that
 * detects on them.
 */
public abstract class MobbScanDetectionTrack implements CameraController.FrameListener,
        CameraController.CameraErrorListener {

    protected final ViewGroup container;

    private final CameraController camera;

    private final boolean frontCamera;

    private CameraController.FrameListener frameListener;

    private CameraController.CameraErrorListener cameraErrorListener;

    protected MobbScanDetectionTrack(ViewGroup container, boolean frontCamera) {
        this.container = container;
        this.frontCamera = frontCamera;
        // The controller holds this track weakly as its error listener; the caller keeps the track.
        this.camera = new CameraController2(container.getContext(), container, this);
    }

    /**
     * Opens the camera in the container, in the API's fixed mode.
     */
    public void onResume() {
        if (frontCamera) {
            camera.startFrontCamera(this);
        } else {
            camera.startBackCamera(this);
        }
        camera.setFixedMode(MobbScanAPI.getInstance().getFixedMode());
        camera.start();
    }

    /**
     * Releases the camera; frames stop until onResume.
     */
    public void onPause() {
        camera.stop();
    }

    /**
     * Releases the camera and lets the engine and error listener go.
     */
    public void onDestroy() {
        camera.stop();
        frameListener = null;
        cameraErrorListener = null;
    }

    public CameraController getCamera() {
        return camera;
    }

    /**
     * @param frameListener receives the frames from now on, in place of the previous one
     */
    public void setFrameListener(CameraController.FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Stops the frames to a listener, if it still receives them.
     */
    public void removeFrameListener(CameraController.FrameListener listener) {
        if (frameListener == listener) {
            frameListener = null;
        }
    }

    public void setCameraErrorListener(CameraController.CameraErrorListener cameraErrorListener) {
        this.cameraErrorListener = cameraErrorListener;
    }

    @Override
    public void onFrameCaptured(byte[] data, int width, int height, int orientation) {
        CameraController.FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrameCaptured(data, width, height, orientation);
        }
    }

    @Override
    public void onCameraError(Exception e) {
        if (cameraErrorListener != null) {
            cameraErrorListener.onCameraError(e);
        }
    }
}
