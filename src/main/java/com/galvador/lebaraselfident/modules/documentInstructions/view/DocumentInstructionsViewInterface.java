/*
 * Lists what the presenter can ask of the instructions screen: show and dismiss a loading dialog,
 * show a start error, and enable or disable continue. The activity implements each of these by
 * passing it to its fragment.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.view;

import com.galvador.lebaraselfident.modules.documentInstructions.presenter.DocumentInstructionsPresenter;
import com.renrolia.mca.interfaces.ViewInterface;

public interface DocumentInstructionsViewInterface extends ViewInterface<DocumentInstructionsPresenter> {

    void showLoading();

    void dimissDialog();

    void showStartError();

    void disableContinueButton();

    void enableContinueButton();
}
