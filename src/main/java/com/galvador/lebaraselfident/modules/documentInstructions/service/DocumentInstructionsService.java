/*
 * Sends a POST that links an activation id to a process id and passes the outcome to the data
 * manager's callback. Each call to linkActivationId builds a new NetworkManager and configures a
 * Retrofit client for LinkActivationIdService against a fixed base address. It then wraps both ids
 * in a request body and runs the call. The manager's three outcomes are folded onto the callback's
 * two methods: a success and two kinds of failure.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.service;

import com.galvador.lebaraselfident.modules.documentInstructions.datamanager.DocumentInstructionsDataManagerInterface;
import com.galvador.lebaraselfident.network.LinkActivationId;
import com.galvador.lebaraselfident.network.NetworkManager;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class DocumentInstructionsService implements DocumentInstructionsServiceInterface {

    @Override
    public void linkActivationId(String activationId, String processId, final DocumentInstructionsDataManagerInterface.OnLinkResponseCallback callback) {
        NetworkManager networkManager = new NetworkManager();
        // The three numeric arguments are passed through to NetworkManager unchanged; the POST
        // path declared on LinkActivationIdService is resolved against the base address given
        // here.
        LinkActivationIdService service = networkManager.configureClientHTTP("https://customer-api.example", LinkActivationIdService.class, 60, 60, 60);
        networkManager.executeRequest(service.linkActivationId(new LinkActivationId.DocumentInstructionsLinkActivationId(activationId, processId)),
                new NetworkManager.OnNetworkManagerFinish() {
                    @Override
                    public void onResponseSuccessful(Object response) {
                        callback.onLinkResponse(response);
                    }

                    @Override
                    public void onResponseFailed(String error, int code) {
                        // A response that arrived but was not successful keeps its message and
                        // status code for the caller.
                        callback.onLinkResponseFailed(error, code);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A thrown failure keeps neither its exception nor its message; the caller
                        // gets the same failure method with an empty message and code 0.
                        callback.onLinkResponseFailed("", 0);
                    }
                });
    }

    /**
     * Retrofit builds the implementation of this interface; the request object is sent as the body
     * and the reply is typed as LinkActivationId.
     */
    interface LinkActivationIdService {
        @POST("/registration/link")
        Call<LinkActivationId> linkActivationId(@Body LinkActivationId.DocumentInstructionsLinkActivationId request);
    }
}
