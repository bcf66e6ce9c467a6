/*
 * Lists the calls the detection interactor accepts. startDetection must come first, because it
 * creates the track that setClearZone and later restarts use. Confirm, discard and goToNextStep
 * then move the flow from side to side.
 */
package com.galvador.lebaraselfident.modules.documentdetection.interactor;

import android.view.ViewGroup;

import com.renrolia.mca.interfaces.InteractorInput;
import com.renrolia.mobbscan.api.MobbScanDocumentType;

public interface DocumentDetectionInteractorInput extends InteractorInput {
    void startDetection(String scanId, ViewGroup view, MobbScanDocumentType documentType);

    void setClearZone(float left, float top, float right, float bottom);

    void detectedDocumentConfirmed();

    void detectedDocumentDiscarted();

    void goToNextStep();
}
