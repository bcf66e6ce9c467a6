/*
 * Reports a finished scan to the API's ID document scan listener once the scan's images have been
 * fetched, posting every answer through the API handler.
 */
package com.renrolia.mobbscan.api;

import com.renrolia.mobbscan.api.rest.ImagesListener;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;

import org.json.JSONObject;

class CompletedScanImagesListener implements ImagesListener {
    final MobbScanAPI api;
    final MobbScanScanResult scanResult;
    final MobbScanScanResultData scanResultData;

    CompletedScanImagesListener(MobbScanAPI api, final MobbScanScanResult scanResult, final MobbScanScanResultData scanResultData) {
        this.api = api;
        this.scanResult = scanResult;
        this.scanResultData = scanResultData;
    }

    @Override
    public void onGetImagesFinished(final JSONObject object) {
        // The relay saves the images and then reports the kept scan result and data, both from the
        // handler.
        api.handler.post(new CompletedScanRelay(this, object));
    }

    @Override
    public void onGetImageError() {
        // On failure the kept result and data are dropped: the listener gets ERROR, no data and an
        // unexpected-error code.
        api.handler.post(() -> api.idDocumentScanListener.onIDDocumentScanned(MobbScanScanResult.ERROR, null,
                new MobbScanAPIError(MobbScanAPIErrorCode.UNEXPECTED_ERROR)));
    }
}
