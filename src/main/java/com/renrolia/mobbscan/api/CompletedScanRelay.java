/*
 * Runs on the API handler for CompletedScanImagesListener: it saves the fetched images to the
 * API's image directory, then reports the kept scan result and data with no error.
 */
package com.renrolia.mobbscan.api;

import com.renrolia.mobbscan.api.rest.ImageSaver;

import org.json.JSONObject;

class CompletedScanRelay implements Runnable {
    final CompletedScanImagesListener outer;
    final JSONObject object;

    CompletedScanRelay(CompletedScanImagesListener outer, JSONObject object) {
        this.outer = outer;
        this.object = object;
    }

    @Override
    public void run() {
        // Saving is called first, so it has returned before the listener is told of the scan.
        ImageSaver.saveImages(this.outer.api.imageDirectory, object);
        this.outer.api.idDocumentScanListener.onIDDocumentScanned(this.outer.scanResult,
                this.outer.scanResultData, null);
    }
}
