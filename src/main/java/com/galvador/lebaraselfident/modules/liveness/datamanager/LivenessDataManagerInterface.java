/*
 * Contract between the liveness interactor and its data layer for validating an activation, with
 * results delivered through a callback.
 */
package com.galvador.lebaraselfident.modules.liveness.datamanager;

public interface LivenessDataManagerInterface {
    void validateActivation(String activationId, String iccid, String puk, LivenessDataManagerInterface.OnValidateActivationResponseCallback callback);

    interface OnValidateActivationResponseCallback {
        /**
         * The result is an untyped Object, so the receiver must cast it to the type it expects.
         */
        void onValidationResponse(Object result);
        void onValidationResponseFailed(String message, int statusCode);
    }
}
