/*
 * Empty request contract from presenter to interactor, with no calls declared.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.interactor;

import com.renrolia.mca.interfaces.InteractorInput;

public interface LivenessInstructionsInteractorInput extends InteractorInput {
}
