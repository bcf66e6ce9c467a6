/*
 * Wraps a CameraView that is built on demand inside a caller-supplied container. startBackCamera
 * and startFrontCamera build the view only when none exists yet, put it in place of the
 * container's children, and route its preview frames to the FrameListener. start and stop then
 * open and close the camera. Errors from the view, including a failed camera switch, go to a
 * CameraErrorListener held through a weak reference. The size, video, focus and fixed-mode methods
 * read the view directly, so a start*Camera call must come before them.
 */
package com.renrolia.mobbscan.api.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.renrolia.android.cameraview.AspectRatio;
import com.renrolia.android.cameraview.CameraView;
import com.renrolia.android.cameraview.CameraViewConfig;
import com.renrolia.android.cameraview.CameraViewImpl;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.tools.Size;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class CameraController2 implements CameraController {

    private final Context context;
    private final ViewGroup container;
    /**
     * The weak reference does not keep the callback alive; if it has been collected by the time a
     * view is built, that view's errors are dropped.
     */
    private final WeakReference<CameraErrorListener> errorListener;

    private CameraView cameraView;

    public CameraController2(Context context,
                             ViewGroup container,
                             CameraErrorListener callback) {
        this.context = context;
        this.container = container;
        this.errorListener = new WeakReference<>(callback);
    }

    private void forceCamera1() {
        // This is a static field of the view library, so setting it affects every CameraView built
        // afterwards in the process, not just this controller's.
        CameraViewConfig.isForceCamera1 = true;
    }

    private void setupBackCamera() {
        forceCamera1();
        cameraView = createCameraView(context);
        cameraView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cameraView.setFlash(0);
        cameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraView.setFocusOnTouch(true);
        cameraView.setKeepScreenOn(true);

        // Clearing the container first leaves the new camera view as its only child.
        container.removeAllViews();
        container.addView(cameraView);
    }

    private void setupFrontCamera() {
        forceCamera1();
        cameraView = createCameraView(context);
        cameraView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cameraView.setFlash(0);
        cameraView.setFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
        cameraView.setFocusOnTouch(true);
        cameraView.setKeepScreenOn(true);

        container.removeAllViews();
        container.addView(cameraView);
    }

    @Override
    public void startBackCamera(FrameListener listener) {
        // Once a view exists, later calls do nothing, including one for the other facing, and the
        // new listener is not attached.
        if (cameraView == null) {
            setupBackCamera();
            attachFrameListener(listener);
        }
    }

    @Override
    public Size getMeasuredSize() {
        Size cameraSize = new Size();
        // Measured sizes come from the last measure pass and may differ from the laid-out size
        // that getSize reports; both are 0 before the view is measured.
        cameraSize.setWidth(cameraView.getMeasuredWidth());
        cameraSize.setHeight(cameraView.getMeasuredHeight());
        return cameraSize;
    }

    @Override
    public void stop() {
        // Stopping is skipped when no view exists or the camera is not open, so repeated calls are
        // harmless.
        if (cameraView != null && cameraView.isCameraOpened()) {
            cameraView.stop();
        }
    }

    @Override
    public Size getSize() {
        Size cameraSize = new Size();
        cameraSize.setWidth(cameraView.getWidth());
        cameraSize.setHeight(cameraView.getHeight());
        return cameraSize;
    }

    @Override
    public void startFrontCamera(FrameListener listener) {
        if (cameraView == null) {
            setupFrontCamera();
            attachFrameListener(listener);
        }
    }

    private void attachFrameListener(FrameListener listener) {
        cameraView.setOnFrameListener(new CameraViewImpl.OnFrameListener() {
            @Override
            public void onFrame(byte[] data, int width, int height, int orientation) {
                listener.onFrameCaptured(data, width, height, orientation);
            }
        });
    }

    @Override
    public void stopVideoCapture() {
        cameraView.endVideoCapture();
    }

    @Override
    public void start() {
        // Only opens the camera if a view exists and it is not already open; before a start*Camera
        // call this does nothing.
        if (cameraView != null && !cameraView.isCameraOpened()) {
            cameraView.start();
        }
    }

    @Override
    public void startVideoCapture(int maxSec, File file) throws IOException {
        float frameRateFactor = 0.6666667f;
        // The factor is passed unchanged as the third argument to the view's video capture.
        cameraView.startVideoCapture(maxSec, file, frameRateFactor);
    }

    @Override
    public void setFixedMode(MobbScanAPI.FixedMode mode) {
        // The mode is mapped by constant name, so both enums must share names; a name missing from
        // CameraView.FixedMode makes valueOf throw IllegalArgumentException.
        cameraView.setFixedMode(CameraView.FixedMode.valueOf(mode.toString()));
    }

    @Override
    public void setFocusArea(float x, float y) {
        cameraView.setFocusArea(x, y);
    }

    @Override
    public void setForceFocusArea(float x, float y, boolean forceManual) {
        cameraView.setForceFocusArea(x, y, forceManual);
    }

    private CameraView createCameraView(Context context) {
        CameraView cameraView = new CameraView(context);
        // The view is fixed at a 16:9 aspect ratio with zoom turned off.
        cameraView.setAspectRatio(AspectRatio.of(16, 9), true);
        cameraView.setZoomEnabled(false);
        setErrorListeners(cameraView);
        return cameraView;
    }

    private void setErrorListeners(CameraView cameraView) {
        // The callback is read once when the view is built. The strong local reference then keeps
        // it alive for as long as the view holds these handlers.
        final CameraErrorListener listener = errorListener.get();

        cameraView.setOnCameraErrorListener(new CameraViewImpl.OnCameraErrorListener() {
            @Override
            public void onCameraError(Exception e) {
                notifyCameraError(listener, e);
            }
        });
        cameraView.setOnTurnCameraFailListener(new CameraViewImpl.OnTurnCameraFailListener() {
            @Override
            public void onTurnCameraFail(Exception e) {
                notifyCameraError(listener, e);
            }
        });
    }

    private void notifyCameraError(CameraErrorListener listener, Exception e) {
        // A null listener means no callback was given or it was collected before the view was
        // built.
        if (listener == null) return;
        listener.onCameraError(e);
    }
}
