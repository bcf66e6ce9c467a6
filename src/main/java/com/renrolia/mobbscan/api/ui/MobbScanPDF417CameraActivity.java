/*
 * Reads a PDF417 barcode through the PDF417Reader held by MobbScanAPI and reports the outcome on
 * the default EventBus as a DocumentDetectedEvent flagged as carrying a special code. onCreate
 * reads the timeout, the perform-scan flag and the document type from the intent, then starts the
 * reader with a callback. Results come back either through that callback or through
 * onActivityResult; both paths detach the track from MobbScanAPI and finish. If MobbScanAPI has no
 * reader, nothing is started and the activity stays open.
 */
package com.renrolia.mobbscan.api.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.event.DocumentDetectedEvent;
import com.renrolia.mobbscan.api.event.PDF417DetectionFeedbackEvent;
import com.renrolia.mobbscan.api.result.MobbScanPDF417FeedbackResult;
import com.renrolia.mobbscan.utils.PDF417Reader;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity to obtain PDF417 data.
 *
 */
public class MobbScanPDF417CameraActivity extends Activity {
    public static final String EXTRA_DOCUMENT_TYPE = "com.renrolia.mobbscan.extra.DOCUMENT_TYPE";
    public static final String EXTRA_TIMEOUT = "com.renrolia.mobbscan.extra.TIMEOUT";
    public static final String EXTRA_PERFORM_SCAN = "com.renrolia.mobbscan.extra.PERFORM_SCAN";
    public static final String EXTRA_DOCUMENT_SIDE = "com.renrolia.mobbscan.extra.DOCUMENT_SIDE";
    /**
     * Result code that onActivityResult treats as a timeout.
     */
    public static final int RESULT_TIMEOUT = 1;
    public static final int PDF_FOUND = 5;

    /**
     * Read from the intent in onCreate and copied into every posted detection event.
     */
    private boolean performScan;

    private final EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DocumentDetectedEvent documentDetectedEvent = new DocumentDetectedEvent();
        PDF417DetectionFeedbackEvent pdf417DetectionFeedbackEvent = new PDF417DetectionFeedbackEvent();

        // The side comes from the intent here, whereas the reader callback always reports BACK.
        documentDetectedEvent.setSide(
                (MobbScanDocumentSide) getIntent().getSerializableExtra(
                        EXTRA_DOCUMENT_SIDE
                )
        );

        documentDetectedEvent.setDocumentWithSpecialCode(true);

        documentDetectedEvent.setPerformScan(performScan);
        // The result is RESULT_OK on every path, including timeout and cancel; only the feedback
        // event tells them apart. A timeout gives PDF417_TIMEOUT with empty data, non-null data
        // gives PDF417_DETECTED with the "pdf417" extra, and null data gives PDF417_CANCELLED.
        documentDetectedEvent.setResult(RESULT_OK);
        if (resultCode == RESULT_TIMEOUT) {
            pdf417DetectionFeedbackEvent.setResult(MobbScanPDF417FeedbackResult.PDF417_TIMEOUT);
            pdf417DetectionFeedbackEvent.setResultData("");

        } else {
            if (data != null) {
                documentDetectedEvent.setSpecialCodeContent(data.getStringExtra("pdf417"));

                pdf417DetectionFeedbackEvent.setResult(MobbScanPDF417FeedbackResult.PDF417_DETECTED);
                pdf417DetectionFeedbackEvent.setResultData(data.getStringExtra("pdf417"));

            } else {
                pdf417DetectionFeedbackEvent.setResult(MobbScanPDF417FeedbackResult.PDF417_CANCELLED);
                pdf417DetectionFeedbackEvent.setResultData("");
            }
        }
        // The detection event is posted before the feedback event.
        eventBus.post(documentDetectedEvent);
        eventBus.post(pdf417DetectionFeedbackEvent);

        MobbScanAPI.getInstance().setDocumentDetectionTrack(null);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The timeout defaults to 10 when the extra is absent and is passed to the reader as
        // seconds.
        int timeout = getIntent().getIntExtra(EXTRA_TIMEOUT, 10);
        performScan = getIntent().getBooleanExtra(EXTRA_PERFORM_SCAN, false);

        MobbScanDocumentType documentType = (MobbScanDocumentType) getIntent().getSerializableExtra(
                EXTRA_DOCUMENT_TYPE
        );

        if (MobbScanAPI.getInstance().getPdf417Reader() != null) {
            MobbScanAPI.getInstance().getPdf417Reader().setTimeoutInSecondsForDetectionStep(timeout);
            MobbScanAPI.getInstance().getPdf417Reader().detectAndReadPDF417(this, createReaderCallback(), documentType);
        }
    }

    private PDF417Reader.PDF417ReaderCallback createReaderCallback() {
        return new PDF417Reader.PDF417ReaderCallback() {
            @Override
            public void pdf417Readed(String content) {
                // This path posts no feedback event. Null content leaves the special code content
                // unset, and the side is always BACK.
                DocumentDetectedEvent documentDetectedEvent = new DocumentDetectedEvent();
                documentDetectedEvent.setSide(MobbScanDocumentSide.BACK);
                documentDetectedEvent.setResult(RESULT_OK);
                documentDetectedEvent.setDocumentWithSpecialCode(true);
                documentDetectedEvent.setPerformScan(performScan);


                if (content != null) {
                    documentDetectedEvent.setSpecialCodeContent(content);

                }

                eventBus.post(documentDetectedEvent);

                MobbScanAPI.getInstance().setDocumentDetectionTrack(null);
                finish();
            }
        };
    }
}
