package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.result.VideoUnattendedResult;

/** Told whether an unattended video started (its room is open on the scanning server), on the main thread. */
public interface RecordingVideoStartedListener {

    void onVideoStarted(VideoUnattendedResult result, MobbScanAPIError error);
}
