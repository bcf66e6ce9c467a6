package com.galvador.lebaraselfident.modules.documentInstructions.interactor;

import com.renrolia.mca.interfaces.InteractorOutput;

/**
 * Interactor Output contract for {@link DocumentInstructionsInteractor} class.
 * <p>
 * Must be implemented by {@link DocumentInstructionsPresenter} class.
 */
public interface DocumentInstructionsInteractorOutput extends InteractorOutput {
    /**
     * Called once the scan has started and its id is linked to the process.
     */
    void goToDocumentDetection(String scanId);

    /**
     * Called when the scan fails to start or the link fails.
     */
    void showStartError();
}
