/*
 * Presenter for the document-instructions screen. The continue button triggers
 * startDocumentDetection, which reads the document type and process id from the input map and
 * hands them to the interactor. The interactor's answer either forwards to the next module with
 * the scan id, or restores the button and shows an error.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.presenter;

import com.galvador.lebaraselfident.modules.documentInstructions.interactor.DocumentInstructionsInteractorInput;
import com.galvador.lebaraselfident.modules.documentInstructions.interactor.DocumentInstructionsInteractorOutput;
import com.galvador.lebaraselfident.modules.documentInstructions.view.DocumentInstructionsViewInterface;
import com.galvador.lebaraselfident.modules.documentInstructions.wireframe.DocumentInstructionsWireframe;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.BasePresenter;

/**
 * Concrete implementation for {@link BasePresenter} class.
 * Contains reference to {@link DocumentInstructionsViewInterface} interface for
 * communication between them, {@link DocumentInstructionsInteractorInput} interface
 * for the communication between them and {@link DocumentInstructionsWireframe} class for navigation
 * actions.
 * Implements {@link DocumentInstructionsPresenterInterface} interface.
 */
public class DocumentInstructionsPresenter extends BasePresenter<DocumentInstructionsViewInterface, DocumentInstructionsInteractorInput, DocumentInstructionsWireframe>
        implements DocumentInstructionsPresenterInterface, DocumentInstructionsInteractorOutput {

    /**
     * Constructor
     */
    public DocumentInstructionsPresenter() {

    }

    @Override
    public void viewIsCreated() {
        super.viewIsCreated();
        getUserInterface().enableContinueButton();
    }

    @Override
    public void startDocumentDetection() {
        getUserInterface().showLoading();
        // The button stays disabled while a request runs, so a second tap cannot start another
        // scan; showStartError re-enables it.
        getUserInterface().disableContinueButton();
        // Each value is cast to String, so a value of another type under these keys throws
        // ClassCastException.
        String documentType = (String) getInputMap().get(MainRouter.INPUT_PARAMETER_DOCUMENT_TYPE);
        String processId = (String) getInputMap().get(MainRouter.INPUT_PARAMETER_PROCESS_ID);
        getInteractor().startDocumentDetection(documentType, processId);
    }

    @Override
    public void goToDocumentDetection(String scanId) {
        // The scan id is added to the same input map, so the next module receives it along with
        // the document type and process id.
        getInputMap().put(MainRouter.INPUT_PARAMETER_SCAN_ID, scanId);
        getWireframe().presentNextModule(getInputMap());

        getUserInterface().dimissDialog();
    }

    @Override
    public void showStartError() {
        getUserInterface().dimissDialog();
        getUserInterface().enableContinueButton();
        getUserInterface().showStartError();
    }
}
