/*
 * Drives the module. When the view is created it shows progress, asks the interactor for the start
 * URL matching the facial validation result, and gives the scan id to the view as the activation
 * id. The interactor answers through openUrl, which is forwarded to the view. finishFlow and
 * cancelFlow both end the router with an empty result map: finish then opens the final URL, while
 * cancel first cancels the process.
 */
package com.galvador.lebaraselfident.modules.secondWebview.presenter;

import com.galvador.lebaraselfident.modules.secondWebview.interactor.SecondWebviewInteractorInput;
import com.galvador.lebaraselfident.modules.secondWebview.interactor.SecondWebviewInteractorOutput;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewViewInterface;
import com.galvador.lebaraselfident.modules.secondWebview.wireframe.SecondWebviewWireframe;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.BasePresenter;

import java.util.HashMap;
import java.util.Map;

public class SecondWebviewPresenter extends BasePresenter<SecondWebviewViewInterface,
        SecondWebviewInteractorInput, SecondWebviewWireframe>
        implements SecondWebviewPresenterInterface, SecondWebviewInteractorOutput {

    @Override
    public void viewIsCreated() {
        super.viewIsCreated();
        //Configure view
        getUserInterface().showProgress();
        // Read the facial validation result input parameter
        String parameter = (String) getInputMap().get(MainRouter.INPUT_PARAMETER_FACIAL_VALIDATION_RESULT);
        // The input map value is cast to String; a missing key yields null, which getURL does not
        // accept.
        getInteractor().getURL(parameter);
        String scanId = (String) getInputMap().get(MainRouter.INPUT_PARAMETER_SCAN_ID);
        // The page load has already been requested, but onPageFinished fires later and injects the
        // id only once, so it must be set here before that first page finishes.
        getUserInterface().setActivationId(scanId);
    }

    @Override
    public void openUrl(String url, Map<String, String> headers) {
        getUserInterface().openUrl(url, headers);
    }

    @Override
    public void finishFlow(String url) {
        HashMap<String, Object> resultMap = new HashMap<>();
        // The wireframe is told the module has finished before the final URL is handed to the
        // outside app.
        getWireframe().routerHasFinished(resultMap);
        getInteractor().openFinalUrl(url);
    }

    @Override
    public void cancelFlow() {
        String activationId = (String) getInputMap().get(MainRouter.INPUT_PARAMETER_SCAN_ID);
        // Reads the same scan id that viewIsCreated gave to the view, so the cancelled process
        // matches the page's activation id.
        getInteractor().cancelProcess(activationId);
        HashMap<String, Object> resultMap = new HashMap<>();
        getWireframe().routerHasFinished(resultMap);
    }
}
