/*
 * Contract for linking an activation id to a process id, reporting a response or an error message
 * and code.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.datamanager;

public interface DocumentInstructionsDataManagerInterface {

    void linkActivationId(String activationId, String processId, OnLinkResponseCallback callback);

    interface OnLinkResponseCallback {
        void onLinkResponse(Object response);

        void onLinkResponseFailed(String errorResponse, int iErrorCode);
    }

}
