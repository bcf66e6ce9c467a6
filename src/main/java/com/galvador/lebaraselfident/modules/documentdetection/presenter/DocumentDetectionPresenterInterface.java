/*
 * Presenter contract for the document-detection screen, adding the three button actions that the
 * activity forwards from the fragment's listener: confirm, reject and next step.
 */
package com.galvador.lebaraselfident.modules.documentdetection.presenter;

import com.galvador.lebaraselfident.modules.documentdetection.interactor.DocumentDetectionInteractorInput;
import com.galvador.lebaraselfident.modules.documentdetection.view.DocumentDetectionViewInterface;
import com.galvador.lebaraselfident.modules.documentdetection.wireframe.DocumentDetectionWireframe;
import com.renrolia.mca.interfaces.PresenterInterface;

public interface DocumentDetectionPresenterInterface extends PresenterInterface<DocumentDetectionViewInterface, DocumentDetectionInteractorInput, DocumentDetectionWireframe> {
   void yesButtonClicked();
   void noButtonClicked();
   void nextStepClicked();
}
