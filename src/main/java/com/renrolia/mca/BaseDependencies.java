package com.renrolia.mca;

import android.content.Context;

import com.renrolia.mca.interfaces.InteractorInput;
import com.renrolia.mca.interfaces.InteractorOutput;
import com.renrolia.mca.interfaces.WireframeCallback;

/**
 * Builds a module from its four classes: presenter, interactor and wireframe are created and wired
 * in configureContext, and the activity is the one the router starts to show the module.
 */
public abstract class BaseDependencies {

    private WireframeCallback callback;
    private BaseWireframe wireframe;

    /**
     * The router that the module's wireframe reports to.
     */
    public void configureCallback(WireframeCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the module afresh: a new presenter, interactor and wireframe, wired to each other and
     * to the router, the wireframe registered in AppRouter. The interactor is handed to
     * configureInteractor before this returns, so a subclass can use it once super has run.
     *
     * @throws IllegalStateException when one of the classes cannot be built
     */
    @SuppressWarnings("unchecked")
    public void configureContext(Context context) {
        BasePresenter presenter;
        BaseInteractor interactor;
        try {
            presenter = (BasePresenter) getPresenterClass().getConstructor().newInstance();
            interactor = (BaseInteractor) getInteractorClass().getConstructor().newInstance();
            wireframe = (BaseWireframe) getWireframeClass().getConstructor(WireframeCallback.class).newInstance(callback);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot build the module " + getClass().getName(), exception);
        }
        presenter.setInteractor((InteractorInput) interactor);
        presenter.setWireframe(wireframe);
        interactor.setOutput((InteractorOutput) presenter);
        wireframe.setPresenter(presenter);
        AppRouter.getInstance().addWireframe(wireframe);
        configureInteractor(interactor);
    }

    public abstract Class getPresenterClass();

    public abstract Class getWireframeClass();

    public abstract Class getInteractorClass();

    public abstract Class getActivityClass();

    /**
     * Receives the interactor that configureContext built.
     */
    public abstract void configureInteractor(BaseInteractor interactor);

    BaseWireframe getWireframe() {
        return wireframe;
    }
}
