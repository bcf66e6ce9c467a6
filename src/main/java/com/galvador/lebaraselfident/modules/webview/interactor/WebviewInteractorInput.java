package com.galvador.lebaraselfident.modules.webview.interactor;

import com.renrolia.mca.interfaces.InteractorInput;

/**
 * Interactor for this module
 */
public interface WebviewInteractorInput extends InteractorInput {
             /**
     * This method gets the url for the webview
     */

            void getURL();
            /**
             * Prepares the scanning SDK. WebviewActivity.context must already be set.
             */
            void initMobbScanApi();
            /**
             * Opens a link outside the webview.
             */
            void openTermsUrl(String url);
}
