/*
 * Handles a validation response on the API's handler. It parses the body as JSON, checks it for an
 * error, and then builds the result and its state through ValidationResponseParser before telling
 * the validation listener. Every path ends by deleting the image files. A body that is not JSON
 * falls back to reading the error from the raw text and the status code.
 */
package com.renrolia.mobbscan.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renrolia.mobbscan.api.rest.RestErrorParser;
import com.renrolia.mobbscan.api.rest.ValidationResponseParser;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;

import org.json.JSONException;
import org.json.JSONObject;

class ValidationResponseRelay implements Runnable {
    final ValidationHttpHandler outer;
    final String response;
    final int statusCode;

    ValidationResponseRelay(ValidationHttpHandler outer, final String response, final int statusCode) {
        this.outer = outer;
        this.response = response;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        RestErrorParser errorParser = new RestErrorParser();

        try {
            JSONObject json = new JSONObject(this.response);
            // A null error means the body describes a result rather than a failure.
            MobbScanAPIError error = errorParser.parseError(json);
            if (error == null) {
                // Without a listener nothing is parsed, but the files are still deleted below.
                if (this.outer.api.validationListener != null) {
                    // The result data is built from the request's own type, paths, scan id and
                    // token; the JSON body is passed only to parseValidationState.
                    MobbScanValidationResultData resultData = ValidationResponseParser.parseValidationResult(this.outer
                            .validationType, this.outer.imagePaths, this.outer.scanId, this.outer.token);
                    if (resultData != null) {
                        MobbScanValidationState state = ValidationResponseParser.parseValidationState(resultData, json);
                        if (this.outer.faceImagePath != null) {
                            // The face is decoded here, before the image files are deleted below;
                            // decodeFile gives null when the file cannot be decoded.
                            Bitmap faceBitmap = BitmapFactory.decodeFile(this.outer.faceImagePath);
                            resultData.setFaceBitmap(faceBitmap);
                        }

                        this.outer.api.validationListener.onValidationChecked(state, resultData, null);
                    } else {
                        // Missing result data is reported as an unexpected error with state
                        // NOT_CHECKED.
                        this.outer.api.validationListener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null,
                                new MobbScanAPIError(MobbScanAPIErrorCode.UNEXPECTED_ERROR));
                    }
                }
            } else {
                Log.d("validate", "onError receive = " + error);
                if (this.outer.api.validationListener != null) {
                    this.outer.api.validationListener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, error);
                }
            }

            // This is reached on every path through the JSON branch, whether or not a listener is
            // set.
            this.outer.deleteImageFiles(this.outer.imagePaths);
        } catch (JSONException e) {
            Log.e(MobbScanAPI.TAG, "Error: " + e.getMessage());
            // A body that is not JSON, such as a plain-text error page, is turned into an error
            // from the raw text and the HTTP status.
            MobbScanAPIError error = errorParser.parseError(this.response, this.statusCode);
            if (this.outer.api.validationListener != null) {
                this.outer.api.validationListener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, error);
            }

            this.outer.deleteImageFiles(this.outer.imagePaths);
        }

    }
}
