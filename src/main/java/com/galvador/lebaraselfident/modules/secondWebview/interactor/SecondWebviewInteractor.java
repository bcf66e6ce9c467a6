/*
 * Supplies the module's URLs and side effects. getURL picks the personal-data or the rejection
 * endpoint from the facial validation result and hands it back to the presenter through openUrl.
 * cancelProcess delegates to the shared cancel handler, and openFinalUrl passes a URL to an
 * outside app that can browse it.
 */
package com.galvador.lebaraselfident.modules.secondWebview.interactor;

import android.content.Intent;
import android.net.Uri;

import com.galvador.lebaraselfident.commons.CancelProcessServiceHandler;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewActivity;
import com.galvador.lebaraselfident.network.EndpointsHelper;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.BaseInteractor;

import java.util.HashMap;

public class SecondWebviewInteractor extends BaseInteractor<SecondWebviewInteractorOutput>
        implements SecondWebviewInteractorInput {

    @Override
    public void getURL(String validationType) {
        // The map stays empty, so the view loads the page with no extra request headers.
        HashMap<String, String> headers = new HashMap<>();
        // Request Main URL
        if (validationType.equals(MainRouter.FACIAL_VALIDATION_OK)){
            getOutput().openUrl(EndpointsHelper.getPersonalDataPath(), headers);
        } else {
            getOutput().openUrl(EndpointsHelper.getRejectionPath(), headers);
        }

    }

    @Override
    public void cancelProcess(String activationId) {
        CancelProcessServiceHandler.cancelProcess(activationId);
    }

    @Override
    public void openFinalUrl(String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // BROWSABLE plus a null component and a null selector leave the intent to be resolved only
        // by its action, data and category, so the system picks an app able to open the link.
        webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        webIntent.setComponent(null);
        webIntent.setSelector(null);
        // Needs the static context set in SecondWebviewActivity.onCreate; onDestroy clears it, so
        // this must run while that activity is alive.
        SecondWebviewActivity.context.startActivity(webIntent);
    }
}
