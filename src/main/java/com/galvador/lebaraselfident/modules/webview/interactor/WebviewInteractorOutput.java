package com.galvador.lebaraselfident.modules.webview.interactor;

import com.renrolia.mca.interfaces.InteractorOutput;

import java.util.Map;

/**
 * Interactor Output for this module
 */
public interface WebviewInteractorOutput extends InteractorOutput {

        /**
         * Loads the url of the webview
         */
        void openUrl(String url, Map<String, String> extraHeaders);
}
