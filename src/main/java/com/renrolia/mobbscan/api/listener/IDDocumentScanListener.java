package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;

/** Receives the result of scanDocument, on the main thread. */
public interface IDDocumentScanListener {

    /**
     * @param result COMPLETED once every side is in (the images are then saved), PENDING_OTHER_SIDE
     *               after a side that leaves another to scan, or ERROR with the error
     */
    void onIDDocumentScanned(MobbScanScanResult result, MobbScanScanResultData resultData, MobbScanAPIError error);
}
