/*
 * Process-wide holder of one data manager that forwards activation-link requests to the injected
 * service and relays the outcome to the caller's callback. getInstance creates it on the first
 * call and keeps it until destroyInstance clears it.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.datamanager;

import com.galvador.lebaraselfident.modules.documentInstructions.service.DocumentInstructionsServiceInterface;

public class DocumentInstructionsDataManager implements DocumentInstructionsDataManagerInterface {

    /**
     * Late-initialize instance
     */
    private static DocumentInstructionsDataManager INSTANCE = null;

    /**
     * Service instance
     */
    private final DocumentInstructionsServiceInterface mDocumentInstructionsService;

    /**
     * Returns the singleton instance, creating it on first use
     */
    public static DocumentInstructionsDataManager getInstance(
            DocumentInstructionsServiceInterface documentInstructionsService) {
        // Once created, later calls return the same instance and ignore the service argument; call
        // destroyInstance first to switch services.
        if (INSTANCE == null) {
            INSTANCE = new DocumentInstructionsDataManager(documentInstructionsService);
        }
        return INSTANCE;
    }

    /**
     * Destroy the Singleton instance
     */
    public static void destroyInstance() {
        // The next getInstance call then builds a fresh instance around the service it is given.
        INSTANCE = null;
    }

    /**
     * Constructor
     */
    private DocumentInstructionsDataManager(DocumentInstructionsServiceInterface documentInstructionsService) {
        mDocumentInstructionsService = documentInstructionsService;
    }

    @Override
    public void linkActivationId(String activationId, String processId, OnLinkResponseCallback callback) {
        // Wraps the caller's callback and passes each success response, and each error string and
        // code, through unchanged.
        mDocumentInstructionsService.linkActivationId(activationId, processId, new OnLinkResponseCallback() {

            @Override
            public void onLinkResponse(Object response) {
                callback.onLinkResponse(response);
            }

            @Override
            public void onLinkResponseFailed(String errorResponse, int iErrorCode) {
                callback.onLinkResponseFailed(errorResponse, iErrorCode);
            }

        });
    }
}
