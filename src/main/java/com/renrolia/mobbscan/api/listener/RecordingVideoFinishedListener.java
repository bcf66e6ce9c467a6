package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.result.VideoUnattendedResult;

/** Told how an unattended video ended (stopped, saved or cancelled), on the main thread. */
public interface RecordingVideoFinishedListener {

    void onVideoFinished(VideoUnattendedResult result, MobbScanAPIError error);
}
