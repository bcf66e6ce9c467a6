/*
 * Drives one hardware camera for a CameraView. start finds the camera with the wanted facing,
 * opens it, sets its preview size, focus, flash and orientation, and starts the preview only if
 * the surface already exists. The surface callbacks then start or stop the preview as the surface
 * comes and goes. Setters called while the camera is open reconfigure it at once; otherwise the
 * value is stored for the next start. Errors go to the turn-fail listener while the facing is
 * being switched and to the error listener otherwise. Video recording borrows the unlocked camera
 * and gives it back through reconnect.
 */
package com.renrolia.android.cameraview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The camera of a {@link CameraView}, on android.hardware.Camera. The camera is opened by start
 * and released by stop; the preview runs on the view's surface once it exists, and every preview
 * frame (NV21) goes to the frame listener with the rotation that turns it upright on the screen.
 */
public class CameraViewImpl implements SurfaceHolder.Callback {

    public interface OnFrameListener {
        void onFrame(byte[] data, int width, int height, int orientation);
    }

    public interface OnCameraErrorListener {
        void onCameraError(Exception e);
    }

    public interface OnTurnCameraFailListener {
        void onTurnCameraFail(Exception e);
    }

    /**
     * Indexed by the flash setting 0..3; applyFlash clamps the index, so values below 0 pick off
     * and values above 3 pick auto.
     */
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_AUTO};

    /** Half the side of a focus area, in the camera's -1000..1000 coordinates. */
    private static final int FOCUS_AREA_HALF_SIDE = 100;

    /**
     * Sizes with more pixels than this are skipped when choosing a preview size, so 1920x1080
     * qualifies and 2560x1440 does not.
     */
    private static final int MAX_PREVIEW_AREA = 1920 * 1080;

    private final Context context;

    private final SurfaceHolder holder;

    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    private Camera camera;

    private Camera.Size previewSize;

    private boolean surfaceReady;

    /**
     * True only while setFacing restarts the camera, so that notifyError routes failures to the
     * turn-fail listener.
     */
    private boolean turning;

    /**
     * Compared with CameraInfo.facing; it starts at 0, the back-facing value.
     */
    private int facing;

    private int flash;

    private AspectRatio aspectRatio = AspectRatio.of(4, 3);

    private boolean closestIfMissing = true;

    private CameraView.FixedMode fixedMode = CameraView.FixedMode.NONE;

    /**
     * Clockwise rotation in degrees that turns a frame upright; it is sent with each frame and
     * used as the recording's orientation hint.
     */
    private int frameOrientation;

    /**
     * Value passed to setDisplayOrientation; focusAt also uses it to map view points back to
     * sensor points.
     */
    private int displayOrientation;

    private MediaRecorder recorder;

    private OnFrameListener frameListener;

    private OnCameraErrorListener errorListener;

    private OnTurnCameraFailListener turnFailListener;

    CameraViewImpl(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
        // Registering here lets surfaceCreated start the preview for a camera that was opened
        // before the surface existed.
        holder.addCallback(this);
    }

    void start() {
        int cameraId = findCamera(facing);
        // With no camera of this facing, nothing is opened and the problem is reported to a
        // listener instead of thrown.
        if (cameraId < 0) {
            notifyError(new IllegalStateException("No camera facing "
                    + (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")));
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, cameraInfo);
            configure();
        } catch (RuntimeException e) {
            // Open, the info lookup or configure can each throw; releaseCamera undoes a partial
            // open, so isCameraOpened stays false.
            releaseCamera();
            notifyError(e);
            return;
        }
        // The callback reads previewSize and frameOrientation on every frame, so a later
        // setAspectRatio or orientation change applies from the next frame.
        camera.setPreviewCallback((data, c) -> {
            if (frameListener != null) {
                frameListener.onFrame(data, previewSize.width, previewSize.height, frameOrientation);
            }
        });
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    void stop() {
        // Ending the recording first stops and releases the recorder that holds this camera before
        // the camera itself is released.
        endVideoCapture();
        releaseCamera();
    }

    boolean isCameraOpened() {
        return camera != null;
    }

    void setFacing(int facing) {
        // The same facing causes no restart, even if the camera is closed.
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (camera != null) {
            // The flag spans the whole restart so that a failure inside start reaches the
            // turn-fail listener; if start fails, the camera stays closed.
            turning = true;
            stop();
            start();
            turning = false;
        }
    }

    void setFlash(int flash) {
        this.flash = flash;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            applyFlash(parameters);
            camera.setParameters(parameters);
        }
    }

    void setAspectRatio(AspectRatio aspectRatio, boolean closestIfMissing) {
        this.aspectRatio = aspectRatio;
        this.closestIfMissing = closestIfMissing;
        if (camera != null) {
            // The preview is stopped so configure can change the preview size to match the new
            // ratio.
            camera.stopPreview();
            configure();
            if (surfaceReady) {
                startPreview();
            }
        }
    }

    void setFixedMode(CameraView.FixedMode fixedMode) {
        this.fixedMode = fixedMode;
        if (camera != null) {
            applyOrientation();
        }
    }

    /**
     * Focuses on a point given as fractions of the view's width and height.
     */
    void focusAt(float x, float y, boolean forceManual) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Devices without focus-area support still get an autofocus run, just not aimed at the
        // touched point.
        if (parameters.getMaxNumFocusAreas() > 0) {
            // View point to sensor point: undo the rotation of the preview on the screen.
            float sx = x;
            float sy = y;
            // With displayOrientation 90, a touch at view fraction (0.25, 0.5) maps to sensor
            // fraction (0.5, 0.75).
            switch (displayOrientation) {
                case 90: sx = y; sy = 1 - x; break;
                case 180: sx = 1 - x; sy = 1 - y; break;
                case 270: sx = 1 - y; sy = x; break;
                default: break;
            }
            // Fractions 0..1 become camera coordinates -1000..1000; for example, 0.75 gives 500.
            int cx = clamp(Math.round(sx * 2000 - 1000));
            int cy = clamp(Math.round(sy * 2000 - 1000));
            // A square 200 units per side around the point, clipped at the edges; at cx 950 it
            // spans 850..1000.
            Rect area = new Rect(clamp(cx - FOCUS_AREA_HALF_SIDE), clamp(cy - FOCUS_AREA_HALF_SIDE),
                    clamp(cx + FOCUS_AREA_HALF_SIDE), clamp(cy + FOCUS_AREA_HALF_SIDE));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // When focusing ends, whether it succeeded or not, continuous focus is restored unless
        // forceManual; the null check covers a camera released in the meantime.
        camera.autoFocus((success, c) -> {
            if (!forceManual && camera != null) {
                Camera.Parameters restored = camera.getParameters();
                applyContinuousFocus(restored);
                camera.setParameters(restored);
            }
        });
    }

    /**
     * Zooms by a pinch's scale factor, when the camera can zoom.
     */
    void zoom(float scaleFactor) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            int max = parameters.getMaxZoom();
            // The pinch factor scales the full zoom range: with max 60 and zoom 10, factor 1.1
            // gives 16, which is then clamped to 0..max.
            int zoom = Math.round(parameters.getZoom() + (scaleFactor - 1) * max);
            parameters.setZoom(Math.max(0, Math.min(max, zoom)));
            camera.setParameters(parameters);
        }
    }

    void startVideoCapture(int maxSec, File file, float frameRateFactor) throws IOException {
        if (camera == null) {
            throw new IOException("The camera is not opened");
        }
        // MediaRecorder can use the camera only after it is unlocked; releaseRecorder reconnects
        // it afterwards.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(previewSize.width, previewSize.height);
        // A frameRateFactor of 0.5 gives 15 fps; any result below 1 is raised to 1.
        recorder.setVideoFrameRate(Math.max(1, Math.round(30 * frameRateFactor)));
        recorder.setOrientationHint(frameOrientation);
        // MediaRecorder treats a duration of zero or less as no limit, so a maxSec of 0 records
        // until endVideoCapture.
        recorder.setMaxDuration(maxSec * 1000);
        recorder.setOnInfoListener((mr, what, extra) -> {
            // Reaching the limit stops and releases the recorder, which hands the camera back.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                endVideoCapture();
            }
        });
        recorder.setOutputFile(file.getPath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // If starting fails, the recorder is released and the camera reconnected before
            // rethrowing, so recorder is null again.
            releaseRecorder();
            throw new IOException("Video capture not started", e);
        }
    }

    void endVideoCapture() {
        // With no recording there is nothing to do, which lets stop call this unconditionally.
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was recorded: the file holds no video.
            notifyError(e);
        }
        // The release runs even when stop failed, so the camera is reconnected either way.
        releaseRecorder();
    }

    void setOnFrameListener(OnFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    void setOnCameraErrorListener(OnCameraErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    void setOnTurnCameraFailListener(OnTurnCameraFailListener turnFailListener) {
        this.turnFailListener = turnFailListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The flag lets a later start begin the preview by itself.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The display may have turned with the surface.
        if (camera != null) {
            applyOrientation();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview stops but the camera stays open; the next surfaceCreated restarts the
        // preview.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera id with a matching facing wins; -1 is returned when none matches.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    private void configure() {
        // All settings are committed in one setParameters call, on a freshly opened camera or a
        // stopped preview, before the display orientation is set.
        Camera.Parameters parameters = camera.getParameters();
        previewSize = choosePreviewSize(parameters);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        applyContinuousFocus(parameters);
        applyFlash(parameters);
        camera.setParameters(parameters);
        applyOrientation();
    }

    /**
     * The largest size (up to 1920x1080) with the aspect ratio; else, if asked, the largest with
     * the closest ratio; else the camera's current size.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        float wanted = aspectRatio.toFloat();
        Camera.Size best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width * size.height > MAX_PREVIEW_AREA) {
                continue;
            }
            float distance = Math.abs((float) Math.max(size.width, size.height)
                    / Math.min(size.width, size.height) - wanted);
            // A size replaces the best one when its ratio is more than 0.01 closer, or within 0.01
            // and larger in area.
            boolean closer = distance < bestDistance - 0.01f;
            boolean asClose = Math.abs(distance - bestDistance) <= 0.01f;
            // For the first eligible size, bestDistance is MAX_VALUE, so closer holds and best is
            // never read while null.
            if (closer || (asClose && size.width * size.height > best.width * best.height)) {
                best = size;
                // min keeps the tighter distance when an equally close but larger size wins.
                bestDistance = Math.min(distance, bestDistance);
            }
        }
        // With 4:3 wanted and only 16:9 sizes, the distance is about 0.44, so the camera's current
        // size is kept unless closestIfMissing is set.
        if (best == null || (bestDistance > 0.01f && !closestIfMissing)) {
            return parameters.getPreviewSize();
        }
        return best;
    }

    private void applyContinuousFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        // Continuous picture focus is preferred and auto is the fallback; with neither, the mode
        // is left as it is.
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    private void applyFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        // An unsupported mode leaves the camera's current flash mode unchanged.
        String mode = FLASH_MODES[Math.max(0, Math.min(FLASH_MODES.length - 1, flash))];
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * Turns the preview upright on the screen and works out the rotation of the frames.
     */
    private void applyOrientation() {
        // A fixed mode's degrees replace the display rotation: PORTRAIT gives 0, LANDSCAPE gives
        // 90.
        int display = fixedMode == CameraView.FixedMode.NONE ? displayRotation() : fixedMode.degrees;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For the front camera, the preview is turned opposite to the frames because it is
            // mirrored; sensor 270 with display 0 gives frames 270 and display 90.
            frameOrientation = (cameraInfo.orientation + display) % 360;
            displayOrientation = (360 - frameOrientation) % 360;
        } else {
            // For the back camera, sensor 90 with display 270 gives (90 - 270 + 360) % 360 = 180
            // for both values.
            frameOrientation = (cameraInfo.orientation - display + 360) % 360;
            displayOrientation = frameOrientation;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The Surface rotation constants 0..3 times 90 give the rotation in degrees.
        return windowManager.getDefaultDisplay().getRotation() * 90;
    }

    private void startPreview() {
        try {
            // The surface must be attached before startPreview; failures are reported, not thrown.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            notifyError(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The frame callback is cleared before release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        recorder.reset();
        recorder.release();
        recorder = null;
        if (camera != null) {
            try {
                // The camera unlocked for recording is reconnected so this process can drive it
                // again.
                camera.reconnect();
            } catch (IOException e) {
                notifyError(e);
            }
        }
    }

    private void notifyError(Exception e) {
        // Errors raised during a facing switch go only to the turn-fail listener when one is set;
        // otherwise they go to the error listener, if any.
        if (turning && turnFailListener != null) {
            turnFailListener.onTurnCameraFail(e);
        } else if (errorListener != null) {
            errorListener.onCameraError(e);
        }
    }

    private static int clamp(int value) {
        // Keeps a value within the camera's -1000..1000 coordinate range.
        return Math.max(-1000, Math.min(1000, value));
    }
}
