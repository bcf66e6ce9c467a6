/*
 * Declares how to link an activation id to a process id, with results going to the data manager's
 * OnLinkResponseCallback rather than the nested one declared here, which has the same success and
 * failure pair.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.service;

import com.galvador.lebaraselfident.modules.documentInstructions.datamanager.DocumentInstructionsDataManagerInterface;

public interface DocumentInstructionsServiceInterface {
    void linkActivationId(String activationId, String processId, final DocumentInstructionsDataManagerInterface.OnLinkResponseCallback callback);

    interface OnLinkResponseCallback {

        void onLinkResponse(Object response);

        void onLinkResponseFailed(String error, int code);
    }
}
