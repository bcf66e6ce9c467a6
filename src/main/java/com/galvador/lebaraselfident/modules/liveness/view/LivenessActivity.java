/*
 * Hosts the liveness screen: it adds a LivenessFragment into frame_content and publishes itself
 * through the static context field, which that fragment reads to build its progress dialog.
 * Loading requests that arrive through LivenessViewInterface are passed straight to the fragment.
 */
package com.galvador.lebaraselfident.modules.liveness.view;

import android.content.Context;
import android.os.Bundle;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.liveness.presenter.LivenessPresenter;
import com.renrolia.mca.BaseActivity;

public class LivenessActivity extends BaseActivity<LivenessPresenter> implements LivenessViewInterface, LivenessFragment.Listener {
    private LivenessFragment mLivenessFragment;
    /**
     * Read by LivenessFragment to build and fill its dialog, and set in onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLivenessFragment = new LivenessFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, mLivenessFragment).commit();
        // commit() only schedules the add, so the fragment is not yet attached when this
        // assignment runs.
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed activity is not kept by the static field; a newer one keeps its own.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void showLoading() {
        // Needs the fragment's initViews to have run, because that is where its dialog is created.
        mLivenessFragment.showLoading();
    }

    @Override
    public void hideLoading() {
        mLivenessFragment.hideLoading();
    }

}
