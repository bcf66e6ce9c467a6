/*
 * Callback through which the interactor returns the chosen URL and its request headers to the
 * presenter.
 */
package com.galvador.lebaraselfident.modules.secondWebview.interactor;

import com.renrolia.mca.interfaces.InteractorOutput;

import java.util.Map;

public interface SecondWebviewInteractorOutput extends InteractorOutput {

    void openUrl(String url, Map<String, String> headers);
}
