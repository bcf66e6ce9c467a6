/*
 * Tells the framework which presenter, wireframe, interactor and activity classes make up the
 * liveness module. It also injects the shared data manager into the interactor.
 * configureInteractor must run before configureContext, since configureContext dereferences the
 * interactor it stored.
 */
package com.galvador.lebaraselfident.modules.liveness.dependencies;

import android.content.Context;

import com.galvador.lebaraselfident.modules.liveness.datamanager.LivenessDataManager;
import com.galvador.lebaraselfident.modules.liveness.interactor.LivenessInteractor;
import com.galvador.lebaraselfident.modules.liveness.presenter.LivenessPresenter;
import com.galvador.lebaraselfident.modules.liveness.service.LivenessService;
import com.galvador.lebaraselfident.modules.liveness.view.LivenessActivity;
import com.galvador.lebaraselfident.modules.liveness.wireframe.LivenessWireframe;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mca.BaseInteractor;

public class LivenessDependencies extends BaseDependencies {

    /**
     * Null until configureInteractor runs; configureContext relies on it being set.
     */
    private LivenessInteractor mInteractor;

    @Override
    public Class getPresenterClass() {
        return LivenessPresenter.class;
    }

    @Override
    public Class getWireframeClass() {
        return LivenessWireframe.class;
    }

    @Override
    public Class getInteractorClass() {
        return LivenessInteractor.class;
    }

    @Override
    public Class getActivityClass() {
        return LivenessActivity.class;
    }

    @Override
    public void configureInteractor(BaseInteractor interactor) {
        // The cast fails if the framework hands in any interactor other than LivenessInteractor.
        mInteractor = (LivenessInteractor) interactor;
    }

    @Override
    public void configureContext(Context context) {
        super.configureContext(context);

        LivenessDataManager livenessDataManager =
                LivenessDataManager.getInstance(new LivenessService());

        mInteractor.setDataManager(livenessDataManager);
    }
}
