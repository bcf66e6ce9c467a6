/*
 * Presenter for the instructions screen. Its one action, goNextStep, asks the wireframe to present
 * the next module as root, passing it the map from getInputMap.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.presenter;

import com.galvador.lebaraselfident.modules.livenessInstructions.interactor.LivenessInstructionsInteractorInput;
import com.galvador.lebaraselfident.modules.livenessInstructions.interactor.LivenessInstructionsInteractorOutput;
import com.galvador.lebaraselfident.modules.livenessInstructions.view.LivenessInstructionsViewInterface;
import com.galvador.lebaraselfident.modules.livenessInstructions.wireframe.LivenessInstructionsWireframe;
import com.renrolia.mca.BasePresenter;

public class LivenessInstructionsPresenter
        extends BasePresenter<LivenessInstructionsViewInterface, LivenessInstructionsInteractorInput, LivenessInstructionsWireframe>
        implements LivenessInstructionsPresenterInterface, LivenessInstructionsInteractorOutput {

    @Override
    public void goNextStep() {
        // LivenessInstructionsWireframe declares no navigation methods, so this call is inherited
        // from BaseWireframe.
        getWireframe().presentNextModuleAsRoot(getInputMap());
    }

}
