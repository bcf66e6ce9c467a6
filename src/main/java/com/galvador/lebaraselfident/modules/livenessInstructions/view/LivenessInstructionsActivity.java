/*
 * Hosts the instructions screen: it adds a LivenessInstructionsFragment into frame_content. As
 * that fragment's Listener, it turns the continue tap into a presenter call that moves on to the
 * next module.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.view;

import android.os.Bundle;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.livenessInstructions.presenter.LivenessInstructionsPresenter;
import com.renrolia.mca.BaseActivity;

public class LivenessInstructionsActivity extends BaseActivity<LivenessInstructionsPresenter> implements LivenessInstructionsViewInterface, LivenessInstructionsFragment.Listener {

    private LivenessInstructionsFragment mLivenessInstructionsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLivenessInstructionsFragment = new LivenessInstructionsFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.frame_content, mLivenessInstructionsFragment).commit();

    }

    @Override
    public void goToFaceDetection() {
        // getPresenter comes from BaseActivity and is typed as LivenessInstructionsPresenter by
        // this class's generic argument.
        getPresenter().goNextStep();
    }
}
