/*
 * Guides the user with a camera overlay while the MRZ of an identity document is read, then hands
 * the final detection to a listener held by MobbScanAPI. onCreate reads the document type and
 * validation list from the intent, builds the DetectorViewMRZ overlay, creates a
 * MobbScanDocumentDetectionTrack bound to the camera container, starts an MRZ scan and registers
 * on the default EventBus. MRZ text read from frames arrives as DocumentScanResult events and is
 * drawn on the main thread. Image-quality hints arrive through the feedback listener and change
 * the overlay text and border colour. The detection listener forwards the result to the stored
 * camera-activity listener, clears that listener and the track from MobbScanAPI, and finishes; a
 * back press posts a cancelled result instead.
 */
package com.renrolia.mobbscan.api.ui;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.ScanOperation;
import com.renrolia.mobbscan.api.ScanOperationMRZ;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.pojo.result.DocumentScanResult;
import com.renrolia.mobbscan.api.detection.pojo.result.DocumentDetectionResult;
import com.renrolia.mobbscan.api.event.DocumentDetectedEvent;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionListener;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.document.iddocumentmrz.IDDocumentMRZ;
import com.renrolia.mobbscan.ux.DetectorViewMRZ;
import com.renrolia.mobbscan.ux.OnMarginsUpdates;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity to obtain MRZ data.
 *
 */
public class MobbScanMRZActivity extends Activity {

    /**
     * Intent extra key for a ScanOperationMRZ.SCAN_MRZ_MODE value, which startScan passes
     * unchanged to the scan builder.
     */
    public static final String EXTRA_MRZ_MODE = "EXTRA_MRZ_MODE";
    /**
     * Intent extra key for a string list of validation names; when it is absent, startScan falls
     * back to ONLY_MANDATORY_DATA_VALIDATION.
     */
    public static final String LIST_VALIDATIONS = "LIST_VALIDATIONS";

    /**
     * Created in setupDocumentTrack and also registered with MobbScanAPI; the lifecycle callbacks
     * forward to it only when it is non-null.
     */
    private MobbScanDocumentDetectionTrack documentDetectionTrack;
    /**
     * Process-wide default bus: onBackPressed posts the cancel result here, and onEvent receives
     * DocumentScanResult from it.
     */
    private final EventBus eventBus = EventBus.getDefault();

    private DetectorViewMRZ detectorView;
    private Handler mainHandler;
    private ViewGroup cameraContainer;

    private MobbScanDocumentType documentType;
    /**
     * Selects the passport overlay layout. onCreate sets it from the document type before
     * initDetectorView reads it, and onEvent overwrites it from the ICAO type of every MRZ that is
     * read.
     */
    private Boolean passportMode = false;

    /**
     * Countdown of frames without an MRZ before the drawn MRZ is cleared; it is reset to 5 each
     * time an MRZ is read.
     */
    private int remainingFrames = 5;

    /**
     * Validation names for the scan operation; a null value from the intent is replaced in
     * startScan.
     */
    private List<String> validations;

    private void showSearchingText() {
        detectorView.setText(
                getString(R.string.mobbscan_searching_borders)
        );
    }

    /**
     * Register event bus.
     */
    private void registerEventBus() {
        // The check means repeated calls register this activity on the bus only once.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Start scan mrz.
     */
    private void startScan() {

        // If the extra is missing, this is null and is still handed to the builder as is.
        ScanOperationMRZ.SCAN_MRZ_MODE mrz_mode =
                (ScanOperationMRZ.SCAN_MRZ_MODE) getIntent().getSerializableExtra(EXTRA_MRZ_MODE);

        showSearchingText();

        //If list validations is null, set validations only by mandatory data
        if(validations == null){
            validations = new ArrayList<>();
            validations.add(ScanOperationMRZ.ONLY_MANDATORY_DATA_VALIDATION);
        }

        ScanOperation scanOperationMRZ = new ScanOperationMRZ.Builder()
                                                   .scanMrzMode(mrz_mode)
                                                   .listValidation(validations)
                                                   .build();

        // The final result comes back through createDetectionListener, which is also what ends the
        // activity.
        MobbScanAPI.getInstance().scan(scanOperationMRZ, createDetectionListener());
    }

    /**
     * Unregister event bus.
     */
    private void unregisterEventBus() {
        eventBus.unregister(this);
    }

    // On
    // --
    @Override
    public void onBackPressed() {
        // Wraps a RESULT_CANCELED event in a DocumentDetectionResult so that bus subscribers learn
        // the user left; the track is detached from MobbScanAPI before finishing.
        DocumentDetectedEvent mobbScanEvent = new DocumentDetectedEvent();
        mobbScanEvent.setResult(RESULT_CANCELED);

        DocumentDetectionResult documentDetectionResult = new DocumentDetectionResult();
        documentDetectionResult.setEvent(mobbScanEvent);
        eventBus.post(documentDetectionResult);

        MobbScanAPI.getInstance().setDocumentDetectionTrack(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onEvent may be delivered on the posting thread, so this main-looper handler is how it
        // reaches the view on the UI thread.
        mainHandler = new Handler(getMainLooper());

        //Get intent extras
        documentType = (MobbScanDocumentType) getIntent().getSerializableExtra(
                "com.renrolia.mobbscan.extra.DOCUMENT_TYPE"
        );
        //Get list of validations
        validations  = getIntent().getStringArrayListExtra(LIST_VALIDATIONS);

        // Precondition: the DOCUMENT_TYPE extra must be present, or equals is called on null; any
        // of three enum constants counts as a passport.
        final boolean isPassport = documentType.equals(MobbScanDocumentType.PASSPORT_TD3)
                                   || documentType.equals(MobbScanDocumentType.Passport_TD3)
                                   || documentType.equals(MobbScanDocumentType.TD3Passport);

        passportMode = isPassport;

        // Order matters: the view is built first so that cameraContainer exists when the track is
        // constructed, the scan starts only after the track is registered, and the bus is
        // registered last.
        initDetectorView();
        setupDocumentTrack();

        startScan();

        registerEventBus();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stops delivery of DocumentScanResult events once the activity is gone, before the track
        // is torn down.
        unregisterEventBus();

        if (documentDetectionTrack != null) {
            documentDetectionTrack.onDestroy();
        }
    }

    @Subscribe
    public void onEvent(DocumentScanResult result) {
        // Only results whose document is an IDDocumentMRZ affect the overlay; all other results
        // are ignored.
        if (result.getDocument() instanceof IDDocumentMRZ) {
            final IDDocumentMRZ idDocument = (IDDocumentMRZ) result.getDocument();
            final String mrz = idDocument.getMrz();
            // The lock covers only posting the runnable; the drawing itself runs later on the main
            // thread.
            synchronized (this) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // With an MRZ drawn, five null frames take the count from 5 to 0, and the
                        // sixth sees 0, clears the overlay and goes to -1. Further null frames
                        // keep decrementing without clearing until an MRZ resets the count. A read
                        // MRZ switches to passport layout when the ICAO type is TD3 or TD2, so
                        // getIcaoDocumentType must be non-null here.
                        if (mrz != null) {
                            remainingFrames = 5;

                            //Check if document processed is passport
                            final boolean isPassport = idDocument.getIcaoDocumentType().equalsIgnoreCase("TD3")
                                                       || idDocument.getIcaoDocumentType().equalsIgnoreCase("TD2");

                            //Update passport mode
                            passportMode = isPassport;

                            detectorView.drawMRZ(mrz, passportMode);
                            detectorView.invalidate();
                        } else {
                            if(remainingFrames == 0) {
                                detectorView.clear();
                                detectorView.invalidate();
                            }
                            remainingFrames--;
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so that the track follows the activity lifecycle.
        if (documentDetectionTrack != null) {
            documentDetectionTrack.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (documentDetectionTrack != null) {
            documentDetectionTrack.onResume();
        }

    }
    // Init
    // ----
    private String getSearchingText() {
        String lookingFor;
        // Passport wording is shown only for the three TD3 passport types that onCreate takes as a
        // passport; every other type gets the generic searching text.
        if (documentType.equals(MobbScanDocumentType.TD3Passport) || documentType.equals(MobbScanDocumentType.Passport_TD3)
                || documentType.equals(MobbScanDocumentType.PASSPORT_TD3)) {
            lookingFor = getString(R.string.mobbscan_searching_borders_passport);
        } else {
            lookingFor = getString(R.string.mobbscan_searching_borders);
        }
        return lookingFor;
    }

    /**
     * Runs once the scan has a final result. If MobbScanAPI holds no camera-activity listener, the
     * result is dropped and the activity stays open. After delivery, the listener is cleared, so a
     * later call returns early and nothing is delivered twice.
     */
    private IDDocumentDetectionListener createDetectionListener() {
        return new IDDocumentDetectionListener() {
            @Override
            public void onIDDocumentDetected(
                    MobbScanDetectionResult detectionResult,
                    MobbScanDetectionResultData detectionResultData,
                    MobbScanAPIError error
            ) {
                boolean hasListener = (MobbScanAPI.getInstance().getCameraActivityIdDocumentDetectionListener() != null);
                if (!hasListener) {
                    return;
                }

                MobbScanAPI.getInstance().getCameraActivityIdDocumentDetectionListener()
                        .onIDDocumentDetected(detectionResult, detectionResultData, error);
                MobbScanAPI.getInstance().setCameraActivityIdDocumentDetectionListener(null);
                MobbScanAPI.getInstance().setDocumentDetectionTrack(null);
                finish();
            }
        };
    }

    /**
     * Registered in setupDocumentTrack: quality hints go to showFeedback and orientation changes
     * go to updateOrientation.
     */
    private IDDocumentDetectionFeedbackListener createFeedbackListener() {
        return new IDDocumentDetectionFeedbackListener() {

            @Override
            public void onIDDocumentDetection(MobbScanDetectionFeedbackResult result) {
                showFeedback(result);
            }

            @Override
            public void onNewOrientationDetected(int orientation) {
                updateOrientation(orientation);
            }

        };
    }


    private void initDetectorView() {
        // The layout must be inflated before findViewById returns the overlay and the camera
        // container.
        setContentView(R.layout.activity_mobb_scan_mrz);

        detectorView = findViewById(R.id.detector_view);

        detectorView.setText(getString(R.string.mobbscan_searching_borders));
        detectorView.setBackgroundColorHex("#95000000");
        detectorView.setDocumentRatio(MobbScanAPI.getInstance().getDocumentRatio());

        cameraContainer = findViewById(R.id.cameraViewContainer);
        // The overlay reports the MRZ clear zone and the document rectangle to the track through
        // these listeners; both calls dereference documentDetectionTrack.
        detectorView.setMarginsListener(new OnMarginsUpdates() {
            @Override
            public void onUpdate(float left, float top, float right, float bottom) {
                documentDetectionTrack.setMRZClearZone(left, top, right, bottom);
            }
        });
        detectorView.setDocumentMarginListener(new OnMarginsUpdates() {
            @Override
            public void onUpdate(float left, float top, float right, float bottom) {
                documentDetectionTrack.setDocumentBounds(new RectF(left, top, right, bottom));
            }
        });

        // The passport layout shows two placeholder lines of filler characters and no third line.
        if (passportMode) {
            detectorView.setPassportMode();
            detectorView.setTextMRZThirdLine(null);
            detectorView.setTextMRZFirstLine("P<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            detectorView.setTextMRZSecondLine("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        }

        // When MobbScanAPI fixes an orientation, its value is applied at start instead of waiting
        // for onNewOrientationDetected.
        if (MobbScanAPI.getInstance().getFixedMode() != MobbScanAPI.FixedMode.NONE) {
            updateOrientation(MobbScanAPI.getInstance().getFixedMode().value);
        }
    }

    private void setupDocumentTrack() {

        // The context is set on MobbScanAPI before the track is created.
        MobbScanAPI.getInstance().setContext(this);
        // Creation
        // --------

        documentDetectionTrack = new MobbScanDocumentDetectionTrack(cameraContainer);
        // The track is registered globally, and each exit path of this activity sets it back to
        // null.
        MobbScanAPI.getInstance().setDocumentDetectionTrack(documentDetectionTrack);

        // Extra
        // -----
        MobbScanAPI.getInstance().setIdDocumentDetectionFeedbackListener(createFeedbackListener());
    }

    private void updateOrientation(int documentOrientation) {
        detectorView.setOrientation(documentOrientation);
        detectorView.invalidate();
    }

    private void showFeedback(MobbScanDetectionFeedbackResult result) {

        String feedbackText;
        // Only DOCUMENT_DETECTED_HOLD_ON uses the detect border colour. Quality problems and
        // unknown results reset the border to the default colour, while the three PDF417 results
        // leave the colour as it was.
        if (result == MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_detect_color));

            feedbackText = getString(R.string.mobbscan_preparing_capture);
        } else if (result == MobbScanDetectionFeedbackResult.DARK_FRAME) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_dark_frame);
        } else if (result == MobbScanDetectionFeedbackResult.DOCUMENT_TOO_FAR) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_document_too_far);
        } else if (result == MobbScanDetectionFeedbackResult.SPARKLY_FRAME) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_sparkly_frame);
        } else if (result == MobbScanDetectionFeedbackResult.DOCUMENT_OUT_OF_OVERLAY_BOUNDS) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_out_of_overlay);
        } else if (result == MobbScanDetectionFeedbackResult.OVEREXPOSED_FRAME) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_overexposed_frame);
        } else if (result == MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD2) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_bad_td2);
        } else if (result == MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD1_FRONT) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_bad_front_td1);
        } else if (result == MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD1_BACK) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_bad_back_td1);
        } else if (result == MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD3) {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getString(R.string.mobbscan_bad_td3);
        } else if (result == MobbScanDetectionFeedbackResult.PDF417_DETECTED) {
            // Both a detected barcode and a PDF417 timeout return the text to the searching
            // message for the document type.
            feedbackText = getSearchingText();
        } else if (result == MobbScanDetectionFeedbackResult.PDF417_STILL_LOOKING) {
            feedbackText = getString(R.string.mobbscan_searching_pdf417);
        } else if (result == MobbScanDetectionFeedbackResult.PDF417_TIMEOUT) {
            feedbackText = getSearchingText();
        } else {
            detectorView.setColorRectangleBorder(getResources().getColor(R.color.rectangle_default_color));

            feedbackText = getSearchingText();
        }

        // The text chosen by the branches above is set once, then the overlay is redrawn.
        detectorView.setText(feedbackText);
        detectorView.invalidate();
    }

}
