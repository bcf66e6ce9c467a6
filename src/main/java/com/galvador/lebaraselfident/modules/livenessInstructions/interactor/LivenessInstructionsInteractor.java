/*
 * Interactor for the instructions module, with no behavior beyond its base class and its two empty
 * interfaces.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.interactor;

import com.renrolia.mca.BaseInteractor;

public class LivenessInstructionsInteractor extends BaseInteractor<LivenessInstructionsInteractorOutput>
        implements LivenessInstructionsInteractorInput {
}
