package com.renrolia.mobbscan.api.services;

import com.renrolia.mobbscan.api.rest.ImagesListener;

/**
 * Public entry to the images request of a scan process, which {@link ImagesRequester} sends.
 */
public final class ImagesService {

    private ImagesService() {
    }

    /**
     * Asks the scanning server for every image of a scan process.
     *
     * @param serverUrl base URL of the scanning server, ending in "/"
     */
    public static void requestImages(String serverUrl, String licenseId, String scanId, ImagesListener listener) {
        new ImagesRequester(serverUrl).requestImages(licenseId, scanId, null, listener);
    }
}
