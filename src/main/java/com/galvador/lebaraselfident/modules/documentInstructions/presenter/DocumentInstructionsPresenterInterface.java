/*
 * Contract the view calls on this module's presenter. It adds startDocumentDetection to the base
 * presenter contract, typed to this module's view, interactor input and wireframe.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.presenter;

import com.galvador.lebaraselfident.modules.documentInstructions.interactor.DocumentInstructionsInteractorInput;
import com.galvador.lebaraselfident.modules.documentInstructions.view.DocumentInstructionsViewInterface;
import com.galvador.lebaraselfident.modules.documentInstructions.wireframe.DocumentInstructionsWireframe;
import com.renrolia.mca.interfaces.PresenterInterface;

/**
 * Presenter Interface contract for {@link DocumentInstructionsPresenter} class.
 * <p>
 * Must be implemented by {@link DocumentInstructionsPresenter} class.
 */
public interface DocumentInstructionsPresenterInterface extends PresenterInterface<DocumentInstructionsViewInterface, DocumentInstructionsInteractorInput, DocumentInstructionsWireframe> {

    /**
     * Begins the scan-and-link flow for the document type and process id held in the presenter's
     * input map.
     */
    void startDocumentDetection();

}
