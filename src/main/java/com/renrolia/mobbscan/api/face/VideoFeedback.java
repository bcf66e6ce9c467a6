package com.renrolia.mobbscan.api.face;

/** Told the steps of a liveness video, on the main thread. */
public interface VideoFeedback {

    /** The face is found: the recording starts after a short delay, for the user to get ready. */
    void preparingVideo();

    /** The recording started: the user turns the head. */
    void onVideoStarted();

    /** The recording ended; the video goes to the scanning server. */
    void onVideoFinished();
}
