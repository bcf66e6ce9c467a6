/*
 * Actions the view forwards to the presenter: finish the web flow with the page's JSON payload,
 * cancel it, or open a link outside the webview.
 */
package com.galvador.lebaraselfident.modules.webview.presenter;

import com.galvador.lebaraselfident.modules.webview.interactor.WebviewInteractorInput;
import com.galvador.lebaraselfident.modules.webview.view.WebviewViewInterface;
import com.galvador.lebaraselfident.modules.webview.wireframe.WebviewWireframe;
import com.renrolia.mca.interfaces.PresenterInterface;

/**
 * Presenter interface
 */
public interface WebviewPresenterInterface extends PresenterInterface<WebviewViewInterface, WebviewInteractorInput, WebviewWireframe> {
    void continueFlow(String payload);
    void cancelFlow();
    void openTermsUrl(String url);
}
