package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;

/** Receives the result of startScan, on the main thread. */
public interface ScanStartListener {

    /**
     * @param result OK with the scan id of the new scan process, or ERROR with the error
     */
    void onScanStarted(MobbScanStartScanResult result, String scanId, MobbScanAPIError error);
}
