package com.renrolia.mobbscan.api.result;

import com.renrolia.mobbscan.api.MobbScanAPIError;

/**
 * End of an unattended video session, posted on the EventBus: the error that ended it (null on
 * success) and what the session collected.
 */
public class MobbScanVideoDetectionResultEvent {

    private final MobbScanAPIError error;

    private final MobbScanVideoDetectionResultData resultData;

    public MobbScanVideoDetectionResultEvent(MobbScanAPIError error, MobbScanVideoDetectionResultData resultData) {
        this.error = error;
        this.resultData = resultData;
    }

    public MobbScanAPIError getError() {
        return error;
    }

    public MobbScanVideoDetectionResultData getResultData() {
        return resultData;
    }
}
