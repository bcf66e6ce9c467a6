/*
 * Tells the module framework which presenter, wireframe, interactor and activity classes make up
 * the webview module, and keeps the interactor instance it is handed afterwards.
 */
package com.galvador.lebaraselfident.modules.webview.dependencies;

import android.content.Context;

import com.galvador.lebaraselfident.modules.webview.interactor.WebviewInteractor;
import com.galvador.lebaraselfident.modules.webview.presenter.WebviewPresenter;
import com.galvador.lebaraselfident.modules.webview.view.WebviewActivity;
import com.galvador.lebaraselfident.modules.webview.wireframe.WebviewWireframe;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mca.BaseInteractor;

/**
 * This class is in charge of the instantiation
 * of the objects that compose the VIPER modules
 */
public class WebviewDependencies extends BaseDependencies {

    //Pieces of this module

    private WebviewInteractor mInteractor;
    //Initialization
    @Override
    public void configureContext(Context context) {
        // Only the base behaviour runs; no module-specific context setup is done here.
        super.configureContext(context);

    }

    @Override
    public Class getPresenterClass() {
        return WebviewPresenter.class;
    }

    @Override
    public Class getWireframeClass() {
        return WebviewWireframe.class;
    }

    @Override
    public Class getInteractorClass() {
        return WebviewInteractor.class;
    }

    @Override
    public Class getActivityClass() {
        return WebviewActivity.class;
    }

    @Override
    public void configureInteractor(BaseInteractor baseInteractor) {
        // The cast throws ClassCastException for anything other than a WebviewInteractor, so it
        // must agree with the class returned by getInteractorClass.
        this.mInteractor = (WebviewInteractor)baseInteractor;
    }
}
