/*
 * Asks the server for stored scan images by posting the license, the scan and an optional image
 * type to getImages.json. The parsed JSON reply, or an error signal, goes to an ImagesListener.
 * requestImages keeps that listener in a field, so a second request made before the first reply
 * replaces it and both replies go to the newest listener.
 */
package com.renrolia.mobbscan.api.services;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.rest.ImagesListener;
import com.renrolia.mobbscan.api.rest.RestErrorParser;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.io.IOException;

import renrolia.http.renrolia.MobbRestClient;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

class ImagesRequester {

    private final Logger log = LoggerFactory.getLogger(ImagesRequester.class);
    private final String baseUrl;
    private ImagesListener callback;

    ImagesRequester(String serverUrl) {
        this.baseUrl = serverUrl;
    }

    void requestImages(String licenseId, String scanId, String imageType, ImagesListener callback) {
        this.callback = callback;

        HttpParams params = buildParams(licenseId, scanId, imageType);
        MobbRestClient.getInstance(30, 30, 30).post(baseUrl + "getImages.json", params, createResponseHandler());
    }

    /**
     * Results are handed over without posting to a Handler, on whichever thread the HTTP client
     * uses for its callbacks.
     */
    private HttpHandler createResponseHandler() {
        return new HttpHandler() {
            @Override
            public void onError(IOException e) {
                log.error("Error:" + e.getMessage());

                if (callback != null) {
                    callback.onGetImageError();
                }
            }

            @Override
            public void onSuccess(String result, int statusCode) {
                RestErrorParser restErrorParser = new RestErrorParser();
                // Transport failures, server errors found by parseError and non-JSON bodies all
                // end in onGetImageError. Only an error-free reply reaches onGetImagesFinished. A
                // null listener drops the result silently.
                try {
                    JSONObject jsonReply = new JSONObject(result);
                    MobbScanAPIError error = restErrorParser.parseError(jsonReply);
                    if (error == null) {
                        if (callback != null) {
                            callback.onGetImagesFinished(jsonReply);
                        }
                    } else {
                        log.warn("Error getting images = " + error);

                        if (callback != null) {
                            callback.onGetImageError();
                        }
                    }

                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onGetImageError();
                    }
                }
            }
        };
    }

    /**
     * imageType is added only when it is non-null, while licenseId and scanId are always added,
     * even when null.
     */
    private HttpParams buildParams(String licenseId, String scanId, String type) {

        HttpParams params = new HttpParams();
        params.put("licenseId", licenseId);
        params.put("scanId", scanId);
        if (type != null) {
            params.put("imageType", type);
        }
        return params;
    }
}
