/*
 * Shows the module's web page and bridges it to native code. Page JavaScript reaches the Listener
 * through an object registered under the name "android". Links and permission requests are checked
 * against the origin of the page last passed to openUrl: same-origin navigation and grants stay in
 * the webview, other links go to the listener. When a page finishes loading, the webview is shown
 * and the page is told the device language and a version string.
 */
package com.galvador.lebaraselfident.modules.webview.view;

import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.commons.CancelProcessHandler;

import java.util.Locale;
import java.util.Map;

public class WebviewFragment extends CancelProcessHandler<WebviewFragment.Listener> {
    @BindView(R.id.spinnerLayout)
    View mProgressView;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.tvWaitMessage)
    TextView tvWaitMessage;
    private String JS_INTERFACE = "android";
    /**
     * Recorded by openUrl and used by isPageOrigin; while it is null every origin check fails.
     */
    private Uri mPageUri;

    public interface Listener {
        void onContinueFlow(String data);
        void onCancelFlow();
        void openTermsUrl(String url);
    }
    @Override
    protected int getLayoutResourceId(){
        return R.layout.fragment_webview;
    }

    @Override
    protected void initViews(View parentView){
            setMyWebViewSettings(webView.getSettings());
            webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onPermissionRequest(PermissionRequest request) {
                            // All requested resources are granted only when the asking origin
                            // matches the loaded page; any other origin is refused.
                            if (isPageOrigin(request.getOrigin())) {
                                    request.grant(request.getResources());
                            } else {
                                    request.deny();
                            }
                    }
            });
            webView.addJavascriptInterface(new WebAppInterface(), JS_INTERFACE);
            webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            // This overload fires for failed subresources as well as the main
                            // page, so any failed request hides the webview behind the error
                            // dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(WebviewActivity.context);
                            builder.setMessage(R.string.unreachable_page);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            webView.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (isPageOrigin(Uri.parse(url))) {
                                    return false;
                            }
                            // Returning true stops the webview from loading the link itself; the
                            // listener gets it instead.
                            listener.openTermsUrl(url);
                            return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                            webView.setVisibility(View.VISIBLE);
                            tvWaitMessage.setVisibility(View.GONE);
                        String currentLanguage = Locale.getDefault().getLanguage();
                        // Example: on a device set to Spanish the page receives setLanguage('es'),
                        // the two-letter language code of the default locale.
                        webView.loadUrl("javascript:globalThis.webView.setLanguage('" + currentLanguage + "')");
                        webView.loadUrl("javascript:globalThis.webView.setVersion('" + "1.2.0" + "')");

                    }
            });
        configureAlert(parentView);

    }

    public void openUrl(String url,  Map<String, String> extraHeaders) {
        // Stored before the load starts so callbacks for this load compare against the new page.
        mPageUri = url != null ? Uri.parse(url) : null;
        webView.loadUrl(url, extraHeaders);
        // loadUrl returns before the page loads, so the spinner goes as soon as loading starts;
        // the wait message stays until onPageFinished.
        hideProgress();
    }

    private boolean isPageOrigin(Uri uri) {
        if (mPageUri == null || uri == null || uri.getHost() == null || uri.getScheme() == null) {
            return false;
        }
        // Scheme and host ignore case but the port must match exactly, and getPort is -1 when none
        // is written, so an address without a port and one naming 443 explicitly count as
        // different origins.
        return uri.getScheme().equalsIgnoreCase(mPageUri.getScheme())
                && uri.getHost().equalsIgnoreCase(mPageUri.getHost())
                && uri.getPort() == mPageUri.getPort();
    }

    public class WebAppInterface {
        @JavascriptInterface
        public void continueFlow(String payload) {
            listener.onContinueFlow(payload);
        }
        @JavascriptInterface
        public void cancelFlow(String error) {
           // The error argument is not used; showCancelDialog posts the dialog to the UI thread.
           showCancelDialog();
        }

        @JavascriptInterface
        public void openUrl(String termsUrl) {
            listener.openTermsUrl(termsUrl);
        }
    }


    private void setMyWebViewSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setDomStorageEnabled(true);
        // Lets page media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    }

    public void showProgress() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public void showCancelDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createDialog(WebviewActivity.context);
            }
        });
    }

    @Override
    public void onCancelProcess() {
        listener.onCancelFlow();
    }


}
