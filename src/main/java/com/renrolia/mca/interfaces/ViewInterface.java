package com.renrolia.mca.interfaces;

/**
 * Contract of a module's view. BaseActivity implements it; the presenter reaches the view through
 * it.
 */
public interface ViewInterface<P extends PresenterInterface> {

    P getPresenter();

    void setPresenter(P presenter);

    /**
     * Closes the view.
     */
    void destroy();

    void showProgress();

    void hideProgress();
}
