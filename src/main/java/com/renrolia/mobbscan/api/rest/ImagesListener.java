package com.renrolia.mobbscan.api.rest;

import org.json.JSONObject;

/** Receives the answer of a getImages request. */
public interface ImagesListener {

    /**
     * @param images the server's answer, with the images base64-encoded under "images"
     */
    void onGetImagesFinished(JSONObject images);

    void onGetImageError();
}
