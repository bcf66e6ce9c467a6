package com.renrolia.mobbscan.utils;

import android.app.Activity;
import android.content.Intent;

import com.renrolia.mobbscan.api.MobbScanDocumentType;

/**
 * Reads the PDF417 barcode of a document with the back camera, on its reading screen
 * (PDF417ReaderActivity) opened for a result on the calling screen. The calling screen's
 * onActivityResult gets the text read (extra "pdf417"), MobbScanPDF417CameraActivity.RESULT_TIMEOUT
 * when none was read within the detection step's time, or RESULT_CANCELED when the user left.
 */
public class PDF417Reader {

    /** Request code of the reading screen. */
    public static final int READ_PDF417_REQUEST = 417;

    private int timeoutInSeconds = 10;

    /**
     * @param seconds time the reading screen looks for the barcode
     */
    public void setTimeoutInSecondsForDetectionStep(int seconds) {
        this.timeoutInSeconds = seconds;
    }

    /**
     * Opens the reading screen for the barcode of a document type (null when not known).
     *
     * @param callback for a reader that reads without a screen; this one answers through the
     *                 screen's result and does not call it
     */
    public void detectAndReadPDF417(Activity activity, PDF417ReaderCallback callback, MobbScanDocumentType type) {
        activity.startActivityForResult(new Intent(activity, PDF417ReaderActivity.class)
                .putExtra(PDF417ReaderActivity.EXTRA_DOCUMENT_TYPE, type)
                .putExtra(PDF417ReaderActivity.EXTRA_TIMEOUT, timeoutInSeconds), READ_PDF417_REQUEST);
    }

    /** Told the text of the barcode read, or null when none was. */
    public interface PDF417ReaderCallback {
        void pdf417Readed(String content);
    }
}
