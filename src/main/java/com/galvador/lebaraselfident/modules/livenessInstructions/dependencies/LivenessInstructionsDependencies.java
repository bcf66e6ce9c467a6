/*
 * Wires the liveness-instructions module for BaseDependencies. It names the presenter, wireframe,
 * interactor and activity classes to use, and keeps the interactor instance it is handed in
 * configureInteractor. The getters return Class objects, not instances.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.dependencies;

import android.content.Context;

import com.galvador.lebaraselfident.modules.livenessInstructions.interactor.LivenessInstructionsInteractor;
import com.galvador.lebaraselfident.modules.livenessInstructions.presenter.LivenessInstructionsPresenter;
import com.galvador.lebaraselfident.modules.livenessInstructions.view.LivenessInstructionsActivity;
import com.galvador.lebaraselfident.modules.livenessInstructions.wireframe.LivenessInstructionsWireframe;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mca.BaseInteractor;

public class LivenessInstructionsDependencies  extends BaseDependencies {

    /**
     * Null until configureInteractor is called, and set nowhere else here.
     */
    private LivenessInstructionsInteractor mInteractor;

    @Override
    public void configureContext(Context context) {
        super.configureContext(context);
    }

    @Override
    public Class getPresenterClass() {
        return LivenessInstructionsPresenter.class;
    }

    @Override
    public Class getWireframeClass() {
        return LivenessInstructionsWireframe.class;
    }

    @Override
    public Class getInteractorClass() {
        return LivenessInstructionsInteractor.class;
    }

    @Override
    public Class getActivityClass() {
        return LivenessInstructionsActivity.class;
    }

    @Override
    public void configureInteractor(BaseInteractor interactor) {
        // The cast throws ClassCastException for an interactor of any other type, so
        // getInteractorClass and this cast must name the same class.
        mInteractor = (LivenessInstructionsInteractor) interactor;
    }
}
