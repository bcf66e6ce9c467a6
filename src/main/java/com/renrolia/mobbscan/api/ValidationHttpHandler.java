/*
 * Receives the outcome of one validation HTTP request and posts it to the API's handler, where
 * ValidationErrorRelay or ValidationResponseRelay tells the validation listener. It keeps the
 * request's data (validation type, image paths, scan id, token and face image path), which the
 * relays read back through their outer field.
 */
package com.renrolia.mobbscan.api;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import renrolia.http.renrolia.http.HttpHandler;

class ValidationHttpHandler implements HttpHandler {
    final MobbScanAPI api;
    final MobbScanValidationType validationType;
    /**
     * This is a raw list of image file paths; deleteImageFiles reads it as strings once the
     * request has ended.
     */
    final List imagePaths;
    final String scanId;
    final String token;
    final String faceImagePath;

    ValidationHttpHandler(MobbScanAPI api, final MobbScanValidationType validationType, final List imagePaths, final String scanId, final
    String token, final String faceImagePath) {
        this.api = api;
        this.validationType = validationType;
        this.imagePaths = imagePaths;
        this.scanId = scanId;
        this.token = token;
        this.faceImagePath = faceImagePath;
    }

    @Override
    public void onError(final IOException e) {
        Log.e(MobbScanAPI.TAG, "Error: " + e.getMessage());
        // Posting moves the listener call and the file deletion onto the handler's thread.
        this.api.handler.post(new ValidationErrorRelay(this, e));
    }

    @Override
    public void onSuccess(final String response, final int statusCode) {
        this.api.handler.post(new ValidationResponseRelay(this, response, statusCode));
    }

    /**
     * Only files that exist are deleted; a failed delete is just logged and the loop goes on to
     * the next path.
     */
    final void deleteImageFiles(final List<String> paths) {
        Iterator<String> iterator = paths.iterator();

        while (iterator.hasNext()) {
            String path = iterator.next();
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    Log.i("Validation", "Delete image validation file successfully, path = " + path);
                } else {
                    Log.i("Validation", "Error deleting image validation file, path = " + path);
                }
            }
        }

    }
}
