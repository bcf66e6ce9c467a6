/*
 * Presenter contract for the instructions module, typed to its view interface, interactor input
 * and wireframe.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.presenter;

import com.galvador.lebaraselfident.modules.livenessInstructions.interactor.LivenessInstructionsInteractorInput;
import com.galvador.lebaraselfident.modules.livenessInstructions.view.LivenessInstructionsViewInterface;
import com.galvador.lebaraselfident.modules.livenessInstructions.wireframe.LivenessInstructionsWireframe;
import com.renrolia.mca.interfaces.PresenterInterface;

public interface LivenessInstructionsPresenterInterface extends PresenterInterface<LivenessInstructionsViewInterface, LivenessInstructionsInteractorInput, LivenessInstructionsWireframe> {
    /**
     * The single action the view can request, reached when the user taps continue on the
     * instructions fragment.
     */
    void goNextStep();
}
