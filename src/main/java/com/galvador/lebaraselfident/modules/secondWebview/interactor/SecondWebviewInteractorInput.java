/*
 * Requests the presenter makes to the interactor: choose the start URL, cancel the process by
 * activation id, and open the final URL outside the app.
 */
package com.galvador.lebaraselfident.modules.secondWebview.interactor;

import com.renrolia.mca.interfaces.InteractorInput;

public interface SecondWebviewInteractorInput extends InteractorInput {

    void getURL(String validationType);

    void cancelProcess(String activationId);

    void openFinalUrl(String url);
}
