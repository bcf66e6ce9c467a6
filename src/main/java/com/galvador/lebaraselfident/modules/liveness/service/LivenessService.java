/*
 * Sends the liveness activation check to the validation server over Retrofit and maps the network
 * manager's three callbacks onto the two-outcome validation callback.
 */
package com.galvador.lebaraselfident.modules.liveness.service;

import com.galvador.lebaraselfident.modules.liveness.datamanager.LivenessDataManagerInterface;
import com.galvador.lebaraselfident.network.NetworkManager;
import com.galvador.lebaraselfident.network.Validate;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class LivenessService implements LivenessServiceInterface {

    private static final String TAG = "LivenessService";

    interface ValidateLivenessService {
        /**
         * Retrofit POST whose JSON body is the LivenessValidate built from the activation id,
         * ICCID, PUK and language.
         */
        @POST("/validation")
        Call<Validate> validateActivation(@Body Validate.LivenessValidate validate);
    }

    @Override
    public void validateActivation(String activationId, String iccid, String puk, LivenessDataManagerInterface.OnValidateActivationResponseCallback callback) {
        // A new network manager and HTTP client are created on every request; nothing is reused
        // across calls.
        NetworkManager networkManager = new NetworkManager();
        ValidateLivenessService validateService = networkManager.configureClientHTTP(
                "https://validation-service.example", ValidateLivenessService.class,60,60,60);
        // The language field is always sent as "EN".
        Call<Validate> call = validateService.validateActivation(new Validate.LivenessValidate(activationId, iccid, puk,"EN"));
        networkManager.executeRequest(call, new NetworkManager.OnNetworkManagerFinish() {
            @Override
            public void onResponseSuccessful(Object result) {
                callback.onValidationResponse(result);
            }

            @Override
            public void onResponseFailed(String message, int statusCode) {
                callback.onValidationResponseFailed(message, statusCode);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The throwable is dropped. Callers see an empty message and status 0, which they
                // can use to tell a transport failure from an HTTP error.
                callback.onValidationResponseFailed("", 0);
            }

        });
    }
}
