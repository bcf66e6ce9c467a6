/*
 * Forwards activation-validation requests from the liveness interactor to a liveness service and
 * relays both outcomes back to the caller's callback. A single static instance is shared across
 * the process until destroyInstance clears it.
 */
package com.galvador.lebaraselfident.modules.liveness.datamanager;

import com.galvador.lebaraselfident.modules.liveness.service.LivenessServiceInterface;

public class LivenessDataManager implements LivenessDataManagerInterface {

    private final  LivenessServiceInterface mLivenessService;
    /**
     * Only the first getInstance call creates the instance, so only the first service passed in is
     * kept. Later calls ignore their argument until destroyInstance resets this to null.
     */
    private static LivenessDataManager INSTANCE = null;

    public static LivenessDataManager getInstance(LivenessServiceInterface livenessService) {
        if(INSTANCE == null) {
            INSTANCE = new LivenessDataManager(livenessService);
        }

        return INSTANCE;
    }

    /**
     * Needed before a different service can take effect, since getInstance otherwise keeps
     * returning the old instance.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    private LivenessDataManager(LivenessServiceInterface livenessService) { mLivenessService = livenessService; }

    @Override
    public void validateActivation(String activationId, String iccid, String puk, OnValidateActivationResponseCallback callback) {
        // Wraps the caller's callback so success and failure pass through unchanged, message and
        // status code included.
        mLivenessService.validateActivation(activationId, iccid, puk,
                new OnValidateActivationResponseCallback() {
                    @Override
                    public void onValidationResponse(Object result) {
                        callback.onValidationResponse(result);
                    }

                    @Override
                    public void onValidationResponseFailed(String message, int statusCode) {
                        callback.onValidationResponseFailed(message, statusCode);
                    }
                });
    }
}
