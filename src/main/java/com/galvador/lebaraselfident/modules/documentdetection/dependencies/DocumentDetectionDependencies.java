/*
 * Tells the framework's BaseDependencies which presenter, wireframe, interactor and activity
 * classes make up the document detection module, by returning their Class objects.
 * configureInteractor keeps the interactor it is handed, cast to DocumentDetectionInteractor,
 * while configureContext adds nothing to the base behaviour.
 */
package com.galvador.lebaraselfident.modules.documentdetection.dependencies;

import android.content.Context;

import com.galvador.lebaraselfident.modules.documentdetection.interactor.DocumentDetectionInteractor;
import com.galvador.lebaraselfident.modules.documentdetection.presenter.DocumentDetectionPresenter;
import com.galvador.lebaraselfident.modules.documentdetection.view.DocumentDetectionActivity;
import com.galvador.lebaraselfident.modules.documentdetection.wireframe.DocumentDetectionWireframe;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mca.BaseInteractor;

public class DocumentDetectionDependencies extends BaseDependencies {

    private DocumentDetectionInteractor mInteractor;

    @Override
    public void configureContext(Context context) {
        super.configureContext(context);
    }

    @Override
    public Class getPresenterClass() {
        return DocumentDetectionPresenter.class;
    }

    @Override
    public Class getWireframeClass() {
        return DocumentDetectionWireframe.class;
    }

    @Override
    public Class getInteractorClass() {
        // Must agree with the cast in configureInteractor; if another interactor class were named
        // here, that cast would throw ClassCastException.
        return DocumentDetectionInteractor.class;
    }

    @Override
    public Class getActivityClass() {
        return DocumentDetectionActivity.class;
    }

    @Override
    public void configureInteractor(BaseInteractor interactor) {
        // The cast assumes the interactor passed in was built from getInteractorClass.
        mInteractor = (DocumentDetectionInteractor) interactor;
    }
}
