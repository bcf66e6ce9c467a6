package com.renrolia.mobbscan.api.detection.engines.face;

import android.os.Handler;
import android.os.Looper;

import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.face.VideoFeedback;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.io.File;
import java.io.IOException;

/**
 * Records the liveness video with the camera of a face track, once the face is in place: it tells
 * the screen to get the user ready, waits PREPARING_MILLIS, records RECORDING_SECONDS while the
 * user turns the head, then ends with FINISH_SUCCESS (the video is in its file) or FINISH_FAILED
 * when the recording could not start.
 */
public class FaceVideoEngine extends FaceApiEngine {

    static final long PREPARING_MILLIS = 4000;

    static final int RECORDING_SECONDS = 5;

    private static final Logger LOG = LoggerFactory.getLogger(FaceVideoEngine.class);

    private final MobbScanFaceDetectionTrack track;

    private final File videoFile;

    private final VideoFeedback videoFeedback;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable startRecording = this::startRecording;

    private final Runnable stopRecording = this::stopRecording;

    private boolean recording;

    public FaceVideoEngine(MobbScanFaceDetectionTrack track, File videoFile, VideoFeedback videoFeedback) {
        this.track = track;
        this.videoFile = videoFile;
        this.videoFeedback = videoFeedback;
    }

    @Override
    public void initialize() {
        if (videoFile.exists() && !videoFile.delete()) {
            LOG.warn("Previous video not deleted: " + videoFile);
        }
    }

    @Override
    protected void onStart() {
        videoFeedback.preparingVideo();
        handler.postDelayed(startRecording, PREPARING_MILLIS);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(startRecording);
        handler.removeCallbacks(stopRecording);
        if (recording) {
            recording = false;
            track.getCamera().stopVideoCapture();
        }
    }

    /**
     * Ends the recording now with the video it has, or fails when it has not started yet.
     */
    @Override
    public void finishEngine() {
        if (recording) {
            stopRecording();
        } else if (isRunning() && statusListener != null) {
            statusListener.onStatus(Status.FINISH_FAILED, null);
        }
    }

    private void startRecording() {
        if (!isRunning()) {
            return;
        }
        try {
            track.getCamera().startVideoCapture(RECORDING_SECONDS, videoFile);
        } catch (IOException e) {
            LOG.error("Video not started: " + e.getMessage());
            statusListener.onStatus(Status.FINISH_FAILED, null);
            return;
        }
        recording = true;
        videoFeedback.onVideoStarted();
        handler.postDelayed(stopRecording, RECORDING_SECONDS * 1000L);
    }

    private void stopRecording() {
        handler.removeCallbacks(stopRecording);
        recording = false;
        track.getCamera().stopVideoCapture();
        videoFeedback.onVideoFinished();
        if (statusListener != null) {
            statusListener.onStatus(Status.FINISH_SUCCESS, null);
        }
    }
}
