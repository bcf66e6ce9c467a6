/*
 * View contract for the instructions screen, declaring nothing beyond ViewInterface typed to
 * LivenessInstructionsPresenter.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.view;

import com.galvador.lebaraselfident.modules.livenessInstructions.presenter.LivenessInstructionsPresenter;
import com.renrolia.mca.interfaces.ViewInterface;

public interface LivenessInstructionsViewInterface extends ViewInterface<LivenessInstructionsPresenter> {
}
