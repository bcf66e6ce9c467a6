package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;

/** Receives the document found by detectDocument, on the main thread. */
public interface IDDocumentDetectionListener {

    /**
     * @param result     OK with the side and the image of the document, or ERROR with the error
     */
    void onIDDocumentDetected(MobbScanDetectionResult result, MobbScanDetectionResultData resultData, MobbScanAPIError error);
}
