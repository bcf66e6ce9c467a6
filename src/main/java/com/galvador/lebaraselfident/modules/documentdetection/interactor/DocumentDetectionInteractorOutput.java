/*
 * Lists the callbacks the detection interactor makes: painting feedback while searching, passing
 * on SDK detection events, painting a detected side image, reporting which side image was taken
 * (one-sided, front or back), and goNextStep once the needed sides are present.
 */
package com.galvador.lebaraselfident.modules.documentdetection.interactor;

import android.graphics.Bitmap;

import com.renrolia.mca.interfaces.InteractorOutput;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;

public interface DocumentDetectionInteractorOutput extends InteractorOutput {

    void paintDetectingDocumentFeedback();

    void paintNoDetectingDocumentFeedback();

    void processDetectionEvent(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult);

    void paintDetectedSide(Bitmap image);

    void setOneSideRemaining(Bitmap image);

    void setFrontSideRemaining(Bitmap image);

    void setBackSideRemaining(Bitmap image);

    void goNextStep();
}
