/*
 * Sends a cancel request for a registration process. cancelProcess builds a Retrofit client for
 * CancelProcessService through NetworkManager and executes a PUT whose path carries the process
 * id.
 */
package com.galvador.lebaraselfident.commons;

import com.google.gson.annotations.SerializedName;
import com.galvador.lebaraselfident.network.NetworkManager;

import retrofit2.Call;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class CancelProcessServiceHandler {

    public static void cancelProcess (String processId) {
        NetworkManager networkManager = new NetworkManager();
        // The three 60 values go to configureClientHTTP as they are, and the call is created with
        // processId substituted into the {processId} path segment.
        networkManager.executeRequest(
                networkManager.configureClientHTTP("https://service.example", CancelProcessService.class, 60, 60, 60).cancelProcess(processId),
                new NetworkManager.OnNetworkManagerFinish() {
                    @Override
                    public void onResponseSuccessful(Object response) {

                    }

                    @Override
                    public void onResponseFailed(String errorResponse, int iErrorCode) {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
    }

    public static class CancelProcess {
        /**
         * Gson reads and writes this field under the JSON key processId.
         */
        @SerializedName("processId")
        private String processId;

        public CancelProcess(String processId) {
            this.processId = processId;
        }

        public String getProcessId() {
            return processId;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }


    }

    /**
     * Any JSON response body maps onto this empty type, and its fields are discarded.
     */
    public static class CancelResponse {}
    interface CancelProcessService {

        @PUT("/registration/{processId}/cancel")
        Call<CancelResponse> cancelProcess(@Path("processId") String processId);
    }
}
