/*
 * Declares what the document-detection screen must offer its presenter. It covers toolbar titles,
 * capture feedback given as a colour string with an optional message resource, previews of the
 * captured sides, and the readability prompt. It also hands out the detector and camera views.
 */
package com.galvador.lebaraselfident.modules.documentdetection.view;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.galvador.lebaraselfident.modules.documentdetection.presenter.DocumentDetectionPresenterInterface;
import com.renrolia.mca.interfaces.ViewInterface;
import com.renrolia.mobbscan.ux.DetectorView;

public interface DocumentDetectionViewInterface extends ViewInterface<DocumentDetectionPresenterInterface>{

    void setDocumentToolbarTitle();

    void setPassportToolbarTitle();

    void showDetectedDocumentView();

    void paintDetectedDocumentImage(Bitmap image);

    void paintDetectingDocumentFeedback(String color);

    void paintNoDetectingDocumentFeedback(String color);

    void paintFeedbackMessage(String color, int feedbackMessageResId);

    void setOneSideRemaining(Bitmap image);

    void showRemaining();

    void setFrontSideRemaining(Bitmap image);

    void setBackSideRemaining(Bitmap image);

    void hideIsDocumentReadable();

    void showIsDocumentReadableView();

    /**
     * Gives the presenter the view's own detector and camera containers, so camera work can run
     * inside the screen's layout.
     */
    DetectorView getDetectorView();

    ViewGroup getCameraView();

}
