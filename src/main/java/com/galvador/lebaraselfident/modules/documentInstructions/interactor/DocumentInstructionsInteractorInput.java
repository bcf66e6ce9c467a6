package com.galvador.lebaraselfident.modules.documentInstructions.interactor;

import com.renrolia.mca.interfaces.InteractorInput;

/**
 * Interactor Input contract for {@link DocumentInstructionsInteractor} class.
 * <p>
 * Must be implemented by {@link DocumentInstructionsInteractor} class.
 */
public interface DocumentInstructionsInteractorInput extends InteractorInput {
    /**
     * documentType is mapped to a MobbScan document type. The resulting scan is linked to
     * processId.
     */
    void startDocumentDetection(String documentType, String processId);
}
