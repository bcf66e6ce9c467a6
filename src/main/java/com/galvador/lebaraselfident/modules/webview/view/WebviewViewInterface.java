package com.galvador.lebaraselfident.modules.webview.view;

import com.galvador.lebaraselfident.modules.webview.presenter.WebviewPresenter;
import com.renrolia.mca.interfaces.ViewInterface;

import java.util.Map;

/**
 * Contract which ensures that the view complies the same interface
 *
 */
public interface WebviewViewInterface extends ViewInterface<WebviewPresenter> {
    void openUrl(String url, Map<String, String> extraHeaders);

}
