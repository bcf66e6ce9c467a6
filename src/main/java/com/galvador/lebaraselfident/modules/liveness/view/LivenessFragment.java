/*
 * Fragment whose only behavior is a modal progress dialog. initViews builds the dialog from
 * LivenessActivity's static context, and showLoading and hideLoading open and close it for that
 * activity.
 */
package com.galvador.lebaraselfident.modules.liveness.view;

import android.app.ProgressDialog;
import android.view.View;

import com.galvador.lebaraselfident.R;
import com.renrolia.mca.BaseFragment;

public class LivenessFragment extends BaseFragment<LivenessFragment.Listener> {

    private ProgressDialog progress;

    @Override
    protected void initViews(View fragmentView) {
        // showLoading and hideLoading both use this dialog, so neither can run before initViews.
        progress = new ProgressDialog(LivenessActivity.context);
    }

    public void showLoading() {
        progress.setTitle("");
        progress.setMessage(LivenessActivity.context.getResources().getString(R.string.please_wait));
        // With cancel turned off, back or an outside touch cannot close it, so only hideLoading
        // does.
        progress.setCancelable(false);
        progress.show();
    }

    public void hideLoading() {
        progress.dismiss();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_liveness;
    }

    public interface Listener {

    }

}
