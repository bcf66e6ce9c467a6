/*
 * Contract the activity uses to report the web page's outcome to the presenter. finishFlow carries
 * the final URL to open, and cancelFlow is sent only after the user confirms cancellation in the
 * fragment's dialog. Both end the module through the wireframe.
 */
package com.galvador.lebaraselfident.modules.secondWebview.presenter;

import com.galvador.lebaraselfident.modules.secondWebview.interactor.SecondWebviewInteractorInput;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewViewInterface;
import com.galvador.lebaraselfident.modules.secondWebview.wireframe.SecondWebviewWireframe;
import com.renrolia.mca.interfaces.PresenterInterface;

public interface SecondWebviewPresenterInterface extends PresenterInterface<SecondWebviewViewInterface,
        SecondWebviewInteractorInput, SecondWebviewWireframe> {

    void finishFlow(String url);
    void cancelFlow();
}
