/*
 * Display contract for the liveness screen, bound to LivenessPresenter, and implemented by
 * LivenessActivity through its fragment's dialog.
 */
package com.galvador.lebaraselfident.modules.liveness.view;

import com.galvador.lebaraselfident.modules.liveness.presenter.LivenessPresenter;
import com.renrolia.mca.interfaces.ViewInterface;

public interface LivenessViewInterface extends ViewInterface<LivenessPresenter> {
    void showLoading();
    void  hideLoading();
}
