/*
 * Network-side contract for validating an activation. It reports through the data manager's
 * callback type, so results can be forwarded without conversion.
 */
package com.galvador.lebaraselfident.modules.liveness.service;

import com.galvador.lebaraselfident.modules.liveness.datamanager.LivenessDataManagerInterface;

public interface LivenessServiceInterface {
    void validateActivation(String activationId, String iccid, String puk, LivenessDataManagerInterface.OnValidateActivationResponseCallback callback);

    interface OnValidateActivationResponseCallback {
        void onValidationResponse(Object result);
        void onValidationResponseFailed(String message, int statusCode);
    }
}
