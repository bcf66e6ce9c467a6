package com.renrolia.android.cameraview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

/**
 * A camera preview: a surface that shows the camera, which the view opens on start and releases
 * on stop, and which hands each preview frame to its frame listener. It focuses where it is
 * touched and zooms with a pinch when asked to.
 */
public class CameraView extends FrameLayout {

    /**
     * Screen orientation that the preview and the frames follow: a fixed one, or the display's
     * (NONE). degrees is the display rotation it stands for.
     */
    public enum FixedMode {
        PORTRAIT(0), LANDSCAPE(90), NONE(-1);

        final int degrees;

        FixedMode(int degrees) {
            this.degrees = degrees;
        }
    }

    private final CameraViewImpl impl;

    private final ScaleGestureDetector scaleDetector;

    private boolean focusOnTouch;

    private boolean zoomEnabled;

    public CameraView(Context context) {
        super(context);
        SurfaceView preview = new SurfaceView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        impl = new CameraViewImpl(context, preview.getHolder());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                impl.zoom(detector.getScaleFactor());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (focusOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP && !scaleDetector.isInProgress()) {
            setFocusArea(event.getX(), event.getY());
            performClick();
        }
        return focusOnTouch || zoomEnabled;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void start() {
        impl.start();
    }

    public void stop() {
        impl.stop();
    }

    public boolean isCameraOpened() {
        return impl.isCameraOpened();
    }

    /**
     * @param facing 0 for the back camera, 1 for the front one
     */
    public void setFacing(int facing) {
        impl.setFacing(facing);
    }

    /**
     * @param flash 0 off, 1 on when taking pictures, 2 torch, 3 auto
     */
    public void setFlash(int flash) {
        impl.setFlash(flash);
    }

    public void setFocusOnTouch(boolean focusOnTouch) {
        this.focusOnTouch = focusOnTouch;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * @param closestIfMissing when no preview size has this ratio, take the closest ratio; otherwise
     *                         keep the camera's own size
     */
    public void setAspectRatio(AspectRatio ratio, boolean closestIfMissing) {
        impl.setAspectRatio(ratio, closestIfMissing);
    }

    public void setFixedMode(FixedMode fixedMode) {
        impl.setFixedMode(fixedMode);
    }

    /**
     * Focuses on a point of the view, then goes back to continuous focus.
     */
    public void setFocusArea(float x, float y) {
        setForceFocusArea(x, y, false);
    }

    /**
     * Focuses on a point of the view.
     *
     * @param forceManual keep the focus there instead of going back to continuous focus
     */
    public void setForceFocusArea(float x, float y, boolean forceManual) {
        float nx = getWidth() > 0 ? x / getWidth() : 0.5f;
        float ny = getHeight() > 0 ? y / getHeight() : 0.5f;
        impl.focusAt(nx, ny, forceManual);
    }

    /**
     * Records the camera to a file, for at most maxSec seconds.
     *
     * @param frameRateFactor recorded frames per second, as a fraction of 30
     */
    public void startVideoCapture(int maxSec, File file, float frameRateFactor) throws IOException {
        impl.startVideoCapture(maxSec, file, frameRateFactor);
    }

    public void endVideoCapture() {
        impl.endVideoCapture();
    }

    public void setOnFrameListener(CameraViewImpl.OnFrameListener listener) {
        impl.setOnFrameListener(listener);
    }

    public void setOnCameraErrorListener(CameraViewImpl.OnCameraErrorListener listener) {
        impl.setOnCameraErrorListener(listener);
    }

    public void setOnTurnCameraFailListener(CameraViewImpl.OnTurnCameraFailListener listener) {
        impl.setOnTurnCameraFailListener(listener);
    }
}
