/*
 * Empty contract for results from interactor back to presenter, implemented by
 * LivenessInstructionsPresenter.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.interactor;

import com.renrolia.mca.interfaces.InteractorOutput;

public interface LivenessInstructionsInteractorOutput extends InteractorOutput {
}
