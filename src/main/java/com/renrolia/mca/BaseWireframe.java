package com.renrolia.mca;

import android.app.Activity;

import com.renrolia.mca.interfaces.WireframeCallback;

import java.util.Map;

/**
 * Navigation of a module. It passes the module's navigation to its router (the callback) and ties
 * the module's activity to its presenter.
 */
public abstract class BaseWireframe<C extends WireframeCallback> {

    private final C callback;
    private BasePresenter presenter;
    private Activity activity;

    /**
     * The callback is the router; a module whose callback type the router does not implement must
     * not call getCallback.
     */
    @SuppressWarnings("unchecked")
    public BaseWireframe(WireframeCallback callback) {
        this.callback = (C) callback;
    }

    public C getCallback() {
        return callback;
    }

    public void presentNextModule(Map<String, Object> parameterMap) {
        callback.presentNextModule(parameterMap);
    }

    public void presentNextModuleAsRoot(Map<String, Object> parameterMap) {
        callback.presentNextModuleAsRoot(parameterMap);
    }

    public void routerHasFinished(Map<String, Object> parameterMap) {
        callback.routerHasFinished(parameterMap);
    }

    public void backPressed() {
        callback.backPressed();
    }

    /**
     * Makes the activity the module's view: the activity gets the presenter and the presenter the
     * activity.
     */
    @SuppressWarnings("unchecked")
    public void configureCurrentActivity(BaseActivity activity) {
        this.activity = activity;
        activity.setPresenter(presenter);
        presenter.setUserInterface(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }
}
