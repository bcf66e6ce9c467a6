/*
 * Calls the presenter makes on its view beyond the base ViewInterface: load a URL with request
 * headers, and pass the scan id that the web page receives as its activation id.
 */
package com.galvador.lebaraselfident.modules.secondWebview.view;

import com.galvador.lebaraselfident.modules.secondWebview.presenter.SecondWebviewPresenter;
import com.renrolia.mca.interfaces.ViewInterface;

import java.util.Map;

public interface SecondWebviewViewInterface extends ViewInterface<SecondWebviewPresenter> {

    void openUrl(String url, Map<String, String> headers);
    void setActivationId(String scanId);
}
