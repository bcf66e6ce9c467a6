/*
 * Does the webview module's work: building the page address, setting up the MobbScan library and
 * opening outside links. getURL sends the instructions path with an empty header map back through
 * the output, which the presenter passes on to the view. The other two methods use the static
 * WebviewActivity.context, so they rely on that activity having already run onCreate.
 */
package com.galvador.lebaraselfident.modules.webview.interactor;

import android.content.Intent;
import android.net.Uri;

import com.galvador.lebaraselfident.modules.webview.view.WebviewActivity;
import com.galvador.lebaraselfident.network.EndpointsHelper;
import com.renrolia.mca.BaseInteractor;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanConfiguration;
import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.api.listener.LicenseStatusListener;
import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Controls the logic of this MVP module
 */
public class WebviewInteractor extends BaseInteractor<WebviewInteractorOutput> implements WebviewInteractorInput
{
    //Business logic here

    private LicenseStatusListener licenseStatusListener = new LicenseStatusListener() {
        @Override
        public void onLicenseStatusChecked(MobbScanLicenseResult result, Date licenseExpirationDate) {
        }
    };
    @Override
    public void getURL() {
        // Empty, so the page is loaded with no extra request headers.
        Map<String, String> extraHeaders = new HashMap<>();
        String url =  EndpointsHelper.getInstructionsPath();
        getOutput().openUrl(url, extraHeaders);
    }

    @Override
    public void initMobbScanApi(){
        MobbScanConfiguration configuration = new MobbScanConfiguration();
        MobbScanAPI.getInstance().setBaseUrl("https://id-check-api.example/mobbscan-agent");
        // Both image types added here become the set of images the scan is configured to collect.
        List<MobbScanImageType> imagesRequired = new ArrayList<>();
        imagesRequired.add(MobbScanImageType.FACE_DOCUMENT);
        imagesRequired.add(MobbScanImageType.FACE_NOW);
        configuration.setImages(imagesRequired);
        MobbScanAPI.getInstance().initAPI("YOUR_MOBBSCAN_LICENSE_ID", WebviewActivity.context, licenseStatusListener,configuration);
        MobbScanAPI.getInstance().setBaseUrl("https://id-check-api.example/mobbscan-agent");
    }

    @Override
    public void openTermsUrl(String url) {
        // Hands the link to whatever app handles ACTION_VIEW for it, outside this webview.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        WebviewActivity.context.startActivity(browserIntent);
    }


}
