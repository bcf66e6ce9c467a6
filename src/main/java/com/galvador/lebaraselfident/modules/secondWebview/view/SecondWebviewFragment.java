/*
 * Shows the module's web page in a WebView and bridges it to native code. initViews configures the
 * WebView and registers a JavaScript object named "android" whose finishFlow and cancelFlow the
 * page calls. After the first page load it injects the device language and the activation id into
 * the page. finishFlow goes straight to the listener, while cancelFlow opens a confirmation dialog
 * from the CancelProcessHandler base, and only onCancelProcess reports the cancellation.
 * setActivationId must be called before the first page finishes loading.
 */
package com.galvador.lebaraselfident.modules.secondWebview.view;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.commons.CancelProcessHandler;

import java.util.Locale;
import java.util.Map;

public class SecondWebviewFragment extends CancelProcessHandler<SecondWebviewFragment.Listener> {

    public interface Listener {
        void onFinishFlow(String result);
        void onCancelFlow();
    }

    @BindView(R.id.secondWebView)
    WebView webView;

    @BindView(R.id.tvWaitMessage)
    TextView tvWaitMessage;

    @BindView(R.id.spinnerLayout)
    View mProgressView;

    /**
     * Name under which WebAppInterface is reachable from page scripts as window.android.
     */
    private String JS_INTERFACE = "android";
    /**
     * Empty until setActivationId is called; if it is still empty at the first page finish, an
     * empty id is sent to the page.
     */
    private String scanId = "";
    /**
     * Turns true after the first onPageFinished, so language and activation id are sent once per
     * fragment and not on later navigations.
     */
    private boolean isRedirected = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_second_webview;
    }

    @Override
    protected void initViews(View view) {
        setMyWebViewSettings(webView.getSettings());
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every navigation inside this same WebView and returns true, so links are
                // never handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pass language and activation id to the page once
                if(!isRedirected) {
                    tvWaitMessage.setVisibility(View.GONE);
                    // A javascript: URL runs in the loaded page and expects globalThis.webView
                    // with setLanguage; for example, a device set to English yields
                    // setLanguage('en').
                    String webViewFunction = "javascript:globalThis.webView.setLanguage('" + Locale.getDefault().getLanguage() + "')";
                    webView.loadUrl(webViewFunction);
                    webViewFunction = "javascript:globalThis.webView.setActivationId('" + scanId + "')";
                    webView.loadUrl(webViewFunction);
                }
                // Set outside the if, so the first finished page flips it whether or not injection
                // ran.
                isRedirected = true;
            }
        });
        configureAlert(view);
    }

    public void openUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url,headers);
        // Progress is hidden as soon as the load is requested, not when the page finishes.
        hideProgress();
    }

    private void setMyWebViewSettings(WebSettings webSettings) {
        // The page needs JavaScript and DOM storage; file access is off, and the cache settings
        // make each load fetch from the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void finishFlow(String url) {
            listener.onFinishFlow(url);
        }

        @JavascriptInterface
        public void cancelFlow(String type) {
            showCancelDialog();
        }
    }

    public void showProgress(){
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress(){
        mProgressView.setVisibility(View.GONE);
    }

    public void setActivationId(String scanId){
        this.scanId = scanId;
    }

    @Override
    public void showCancelDialog() {
        // Posts to the UI thread because this is reached from the JavaScript bridge thread, and
        // dialogs must be built on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createDialog(SecondWebviewActivity.context);
            }
        });
    }

    @Override
    public void onCancelProcess() {
        // Reached through the base class once cancellation is confirmed; the activity forwards it
        // to the presenter's cancelFlow.
        listener.onCancelFlow();
    }
}
