/*
 * Drives MobbScanAPI through two stages for each document side: camera detection, then a scan
 * upload under the scan id once detectedDocumentConfirmed is called. startDetection resets the
 * per-session state and builds a detection track on the camera view. It then asks for the front
 * side, or for the back once a two-sided document already has its front image. A successful
 * detection stores that side's image and pauses the track; confirm or discard then continues, and
 * goToNextStep either restarts detection or hands over to the output. All listeners read and clear
 * the side images and confirmed flags.
 */
package com.galvador.lebaraselfident.modules.documentdetection.interactor;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.galvador.lebaraselfident.modules.documentdetection.view.DocumentDetectionActivity;
import com.renrolia.mca.BaseInteractor;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionListener;
import com.renrolia.mobbscan.api.listener.IDDocumentScanListener;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;

public class DocumentDetectionInteractor extends BaseInteractor<DocumentDetectionInteractorOutput> implements DocumentDetectionInteractorInput   {

    /**
     * Created in startDetection; setClearZone and the pause and resume calls need it, so
     * startDetection must come first.
     */
    private MobbScanDocumentDetectionTrack detectionTrack;

    private String scanId;

    private ViewGroup cameraView;
    private MobbScanDocumentType documentType;

    /**
     * Boxed and null until startDetection sets them to false.
     */
    private Boolean frontSideConfirmed;
    private Boolean backSideConfirmed;
    private Bitmap frontSideImage;
    private Bitmap backSideImage;

    public DocumentDetectionInteractor() {
        super();
    }

    @Override
    public void startDetection(String scanId, ViewGroup view, MobbScanDocumentType documentType) {
        this.scanId = scanId;
        this.cameraView = view;
        this.documentType = documentType;

        this.frontSideImage = null;
        this.backSideImage = null;
        this.frontSideConfirmed = false;
        this.backSideConfirmed = false;

        // Depends on DocumentDetectionActivity's static context having been set.
        MobbScanAPI.getInstance().setContext(DocumentDetectionActivity.context);

        detectionTrack = new MobbScanDocumentDetectionTrack(cameraView);

        startDetection();
    }

    @Override
    public void setClearZone(float left, float top, float right, float bottom) {
        detectionTrack.setClearZone(left, top, right, bottom);
    }

    private void startDetection() {
        // The feedback listener is installed once per session; restarts after a discard or a
        // failed check only reinstall the track and the detect call.
        MobbScanAPI.getInstance().setIdDocumentDetectionFeedbackListener(getIdDocumentDetectionFeedbackListener());

        startDocumentDetection();
    }

    private void startDocumentDetection() {
        MobbScanAPI.getInstance().setDocumentDetectionTrack(detectionTrack);

        MobbScanAPI.getInstance().setFixedMode(MobbScanAPI.FixedMode.PORTRAIT);
        // Side choice: for a two-sided document with a front image stored, it detects BACK; a
        // one-sided document, or a front image that was discarded (set to null), gives FRONT.
        if (!isOneSideDocument() && this.frontSideImage != null) {
            MobbScanAPI.getInstance().detectDocument(MobbScanDocumentSide.BACK, getDetectionListener());
        } else {
            MobbScanAPI.getInstance().detectDocument(MobbScanDocumentSide.FRONT, getDetectionListener());
        }

        // Resets the feedback to not-detecting before the track resumes for the new attempt.
        getOutput().paintNoDetectingDocumentFeedback();
        detectionTrack.onResume();
    }

    private void stopDetection() {
        detectionTrack.onPause();
    }

    private Boolean isOneSideDocument() {
        return MobbScanAPI.getInstance().isOneSideDocument(documentType);
    }

    @Override
    public void detectedDocumentConfirmed() {
        //Scan the front side once it has been detected and not yet confirmed
        if (frontSideImage != null && !frontSideConfirmed) {
            frontSideConfirmed = true;
            MobbScanAPI.getInstance().scanDocument(MobbScanDocumentSide.FRONT, scanId, frontSideImage, getScanListener(MobbScanDocumentSide.FRONT));

            // The output hears which side was taken, using the one-sided variant when the document
            // type has a single side.
            if (isOneSideDocument()) {
                getOutput().setOneSideRemaining(frontSideImage);
            } else {
                getOutput().setFrontSideRemaining(frontSideImage);
            }
        }

        //Scan the back side once it has been detected and not yet confirmed
        if (backSideImage != null && !backSideConfirmed) {
            backSideConfirmed = true;
            MobbScanAPI.getInstance().scanDocument(MobbScanDocumentSide.BACK, scanId, backSideImage, getScanListener(MobbScanDocumentSide.BACK));

            if (!isOneSideDocument()) {
                getOutput().setBackSideRemaining(backSideImage);
            } else {
                // For a one-sided document a back image ends the flow at once through
                // goToNextStep.
                goToNextStep();
            }
        }
    }

    /**
     * Discarding drops the back image if one is held, otherwise the front. Example: with the front
     * stored and the back just detected, discarding clears only the back, and the restart detects
     * BACK again because the front is still set.
     */
    @Override
    public void detectedDocumentDiscarted() {

        //If the back side image is set, this means that is the back side the one rejected
        if (backSideImage != null) {

            backSideImage = null;

        } else {

        //If not, means that the front side images is the one rejected
            frontSideImage = null;

        }

        startDocumentDetection();
    }

    private IDDocumentDetectionListener getDetectionListener() {
        return new IDDocumentDetectionListener() {
            @Override
            public void onIDDocumentDetected(MobbScanDetectionResult mobbScanDetectionResult, MobbScanDetectionResultData mobbScanDetectionResultData, MobbScanAPIError error) {
                // Only an OK result without an error stores an image; anything else leaves the
                // state untouched and the track running.
                if (error == null && mobbScanDetectionResult == MobbScanDetectionResult.OK) {
                    // Pausing stops further detections until confirm, discard or goToNextStep
                    // resumes the track through startDocumentDetection.
                    detectionTrack.onPause();
                    getOutput().paintDetectedSide(mobbScanDetectionResultData.getImage());

                    //The front side or back side, based on what is the side detected
                    if (mobbScanDetectionResultData.getDocumentSide() == MobbScanDocumentSide.FRONT) {
                        frontSideImage = mobbScanDetectionResultData.getImage();
                    } else {
                        backSideImage = mobbScanDetectionResultData.getImage();
                    }
                }
            }
        };
    }

    private IDDocumentDetectionFeedbackListener getIdDocumentDetectionFeedbackListener() {
        return new IDDocumentDetectionFeedbackListener() {
            @Override
            public void onIDDocumentDetection(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult) {
                // Each SDK feedback event is passed unchanged to the output, which decides how to
                // paint it.
                DocumentDetectionInteractor.this.getOutput().processDetectionEvent(mobbScanDetectionFeedbackResult);
            }

            @Override
            public void onNewOrientationDetected(int degrees) {
            }
        };
    }

    /**
     * The side is captured so that a failed scan resets only the side that was sent; a successful
     * scan changes nothing here.
     */
    private IDDocumentScanListener getScanListener(MobbScanDocumentSide side) {
        return new IDDocumentScanListener() {
            @Override
            public void onIDDocumentScanned(MobbScanScanResult mobbScanScanResult, MobbScanScanResultData mobbScanScanResultData, MobbScanAPIError error) {
                // A side the server did not take is dropped, so the next step detects it again.
                if (error != null || mobbScanScanResult == MobbScanScanResult.ERROR) {
                    if (side == MobbScanDocumentSide.FRONT) {
                        frontSideImage = null;
                        frontSideConfirmed = false;
                    } else {
                        backSideImage = null;
                        backSideConfirmed = false;
                    }
                }
            }
        };
    }

    private void processDetectionEvent(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult) {
        if (mobbScanDetectionFeedbackResult == MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON) {

            getOutput().paintDetectingDocumentFeedback();

        } else {

            getOutput().paintNoDetectingDocumentFeedback();

        }
    }

    private MobbScanDocumentSide getCurrentDocumentSide() {
        if (frontSideImage != null && backSideConfirmed) {
            return MobbScanDocumentSide.BACK;
        }
        return MobbScanDocumentSide.FRONT;
    }

    @Override
    public void goToNextStep() {
        // A two-sided document missing a side image, or a one-sided one with none, restarts
        // detection. Otherwise the output moves on and the track is paused.
        if (isOneSideDocument() ? frontSideImage == null && backSideImage == null : frontSideImage == null || backSideImage == null) {
            startDocumentDetection();
        } else {
            // The output is told to move on before the track is paused.
            getOutput().goNextStep();
            stopDetection();
        }
    }
}
