/*
 * Hosts the webview fragment and relays calls between it and the presenter. View calls from the
 * presenter (open a URL, show or hide progress, set the activation id) go to the fragment, and the
 * fragment's finish and cancel callbacks go to the presenter. The activity also publishes itself
 * in a static context that the interactor and the fragment's cancel dialog read. It swallows the
 * back button, so the flow ends only through the page.
 */
package com.galvador.lebaraselfident.modules.secondWebview.view;

import android.content.Context;
import android.os.Bundle;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.secondWebview.presenter.SecondWebviewPresenter;
import com.renrolia.mca.BaseActivity;

import java.util.Map;

/**
 * Render Module View. <br/>
 * Implements the view interface {@link SecondWebviewViewInterface}
 */
public class SecondWebviewActivity extends BaseActivity<SecondWebviewPresenter>
        implements SecondWebviewViewInterface, SecondWebviewFragment.Listener {

    /**
     * Set in onCreate and read by SecondWebviewInteractor.openFinalUrl and
     * SecondWebviewFragment.showCancelDialog; it is null when no live activity has set it.
     */
    static public Context context;
    // triggers onfinishflow/oncancelflow
    private SecondWebviewFragment mSecondWebViewFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because every view method below calls the fragment directly, so it has
        // to exist before the presenter uses them.
        mSecondWebViewFragment = new SecondWebviewFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, mSecondWebViewFragment).commit();
        //Configure activity
        this.context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed activity is not kept by the static field; a newer one keeps its own.
        if (context == this) {
            context = null;
        }
    }

    @Override//hook to SecondWebviewFragment
    public void openUrl(String url, Map<String, String> headers) {
        // Forwards the URL and headers unchanged; the fragment loads them and hides progress.
        mSecondWebViewFragment.openUrl(url, headers);
    }

    @Override
    public void showProgress() {
        mSecondWebViewFragment.showProgress();
    }

    @Override
    public void hideProgress() {
        mSecondWebViewFragment.hideProgress();
    }

    @Override
    public void onFinishFlow(String url) {
        getPresenter().finishFlow(url);
    }

    @Override
    public void setActivationId(String activationId) {
        mSecondWebViewFragment.setActivationId(activationId);
    }


    @Override
    public void onCancelFlow() {
        getPresenter().cancelFlow();
    }

    /**
     * Not calling super keeps the activity from finishing on back, so the page's finish or cancel
     * action is the only way out.
     */
    @Override
    public void onBackPressed() {
        //Disabling back button pressed
    }
}
