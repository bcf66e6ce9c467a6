package com.galvador.lebaraselfident.modules.webview.presenter;

import android.util.Log;

import com.galvador.lebaraselfident.modules.webview.interactor.WebviewInteractorInput;
import com.galvador.lebaraselfident.modules.webview.interactor.WebviewInteractorOutput;
import com.galvador.lebaraselfident.modules.webview.view.WebviewViewInterface;
import com.galvador.lebaraselfident.modules.webview.wireframe.WebviewWireframe;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter for this MVP module
 *
 * Business logic (in interactor) can be called from this class using 'getInteractor().exampleMethod()'
 *
 * Can contact with view using 'getUserInterface().exampleMethod()'
 *
 * Can do any navigation calling 'getWireframe().showAnothermodule()'
 */
public class WebviewPresenter extends BasePresenter<WebviewViewInterface, WebviewInteractorInput, WebviewWireframe> implements WebviewPresenterInterface, WebviewInteractorOutput {

    /**
     * JSON keys in the payload the page passes to continueFlow. All four must be present.
     */
    private static String kDataDocumentType = "documentType";
    private static String kDataIccid = "iccid";
    private static String kDataPuk = "puk";
    private static String kProcessId = "processId";
    @Override
    public void viewIsCreated()
    {
        super.viewIsCreated();
        // Progress stays visible until the fragment starts loading the URL and hides it.
        getUserInterface().showProgress();
        getInteractor().getURL();
    }

    @Override
    public void viewIsPresented() {
        getInteractor().initMobbScanApi();
    }

    @Override
    public void openUrl(String url, Map<String, String> extraHeaders) {
        getUserInterface().openUrl(url, extraHeaders);
    }

    @Override
    public void continueFlow(String jsonString) {
        try {
            // getString throws if a key is absent or the text is not a JSON object. In that case
            // nothing is forwarded, the failure is logged and the flow stays on this screen.
            JSONObject jsonObj = new JSONObject(jsonString);
            String documentType = jsonObj.getString(kDataDocumentType);
            String iccid = jsonObj.getString(kDataIccid);
            String puk = jsonObj.getString(kDataPuk);
            String processId = jsonObj.getString(kProcessId);
            Map<String, Object> flowResult = new HashMap<>();
            // Keys the next module reads. Each one must be spelled exactly as its reader expects.
            flowResult.put(MainRouter.INPUT_PARAMETER_DOCUMENT_TYPE, documentType);
            flowResult.put(MainRouter.INPUT_PARAMETER_ICCICD, iccid);
            flowResult.put(MainRouter.INPUT_PARAMETER_PUK, puk);
            flowResult.put(MainRouter.INPUT_PARAMETER_PROCESS_ID, processId);
            getWireframe().presentNextModule(flowResult);

        } catch (Exception e) {
            Log.e("WEBVIEW", "The page's continueFlow payload was not read", e);
        }

    }

    @Override
    public void cancelFlow() {
        HashMap<String, Object> flowResult = new HashMap<>();
        // Finishing with an empty map ends the module without any result data.
        getWireframe().routerHasFinished(flowResult);
    }

    @Override
    public void openTermsUrl(String url) {
        getInteractor().openTermsUrl(url);
    }
}
