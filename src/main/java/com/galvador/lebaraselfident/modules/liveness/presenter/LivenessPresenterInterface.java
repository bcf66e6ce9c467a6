/*
 * Presenter contract binding the liveness view, interactor input and wireframe types together for
 * the framework.
 */
package com.galvador.lebaraselfident.modules.liveness.presenter;

import com.galvador.lebaraselfident.modules.liveness.interactor.LivenessInteractorInput;
import com.galvador.lebaraselfident.modules.liveness.view.LivenessViewInterface;
import com.galvador.lebaraselfident.modules.liveness.wireframe.LivenessWireframe;
import com.renrolia.mca.interfaces.PresenterInterface;

public interface LivenessPresenterInterface extends PresenterInterface<LivenessViewInterface, LivenessInteractorInput, LivenessWireframe> {
}
