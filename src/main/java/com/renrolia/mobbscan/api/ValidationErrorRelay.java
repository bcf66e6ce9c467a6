/*
 * Runs on the API's handler after a validation request fails with an IOException: it reports the
 * validation as NOT_CHECKED with a TIMEOUT_ERROR, then deletes the request's image files.
 */
package com.renrolia.mobbscan.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class ValidationErrorRelay implements Runnable {
    final ValidationHttpHandler outer;
    final IOException exc;

    ValidationErrorRelay(ValidationHttpHandler outer, final IOException exception) {
        this.outer = outer;
        this.exc = exception;
    }

    @Override
    public void run() {
        Map<String, String> details = new HashMap<>();
        // Every I/O failure is reported as a timeout, whatever its cause; the exception message
        // goes under errorDetails.
        details.put("errorDetails", this.exc.getMessage());
        MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.TIMEOUT_ERROR, details);
        if (this.outer.api.validationListener != null) {
            this.outer.api.validationListener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, error);
        }

        // The files are deleted even when no listener is set.
        this.outer.deleteImageFiles(this.outer.imagePaths);
    }
}
