/*
 * Tells the BaseDependencies superclass which presenter, wireframe, interactor and activity
 * classes make up the second-webview module, and keeps the interactor instance it is handed. The
 * four class getters and configureInteractor must name the same interactor type, or the cast below
 * fails.
 */
package com.galvador.lebaraselfident.modules.secondWebview.dependencies;

import android.content.Context;

import com.galvador.lebaraselfident.modules.secondWebview.interactor.SecondWebviewInteractor;
import com.galvador.lebaraselfident.modules.secondWebview.presenter.SecondWebviewPresenter;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewActivity;
import com.galvador.lebaraselfident.modules.secondWebview.wireframe.SecondWebviewWireframe;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mca.BaseInteractor;

public class SecondWebviewDependencies extends BaseDependencies {

    /**
     * Holds the interactor given to configureInteractor; this class assigns it but never reads it.
     */
    private SecondWebviewInteractor mInteractor;

    @Override
    public void configureContext(Context newContext) {
        super.configureContext(newContext);
    }

    @Override
    public Class getPresenterClass() {
        return SecondWebviewPresenter.class;
    }

    @Override
    public Class getWireframeClass() {
        return SecondWebviewWireframe.class;
    }

    @Override
    public Class getInteractorClass() {
        return SecondWebviewInteractor.class;
    }

    @Override
    public Class getActivityClass() {
        return SecondWebviewActivity.class;
    }

    @Override
    public void configureInteractor(BaseInteractor newInteractor) {
        // The cast throws ClassCastException if anything other than a SecondWebviewInteractor is
        // passed, so it must stay in step with getInteractorClass.
        mInteractor = ((SecondWebviewInteractor)newInteractor);
    }
}
