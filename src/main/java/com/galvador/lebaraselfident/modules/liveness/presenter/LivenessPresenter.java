/*
 * Presenter for the liveness screen. On creation it reads the scan id, ICCID and PUK from the
 * module's input map and starts validation. It shows a loading state when presented. It then
 * routes on the interactor's outcome, writing a success or error marker into the same map before
 * moving on, or going back to the instructions on a cancel.
 */
package com.galvador.lebaraselfident.modules.liveness.presenter;

import com.galvador.lebaraselfident.modules.liveness.interactor.LivenessInteractorInput;
import com.galvador.lebaraselfident.modules.liveness.interactor.LivenessInteractorOutput;
import com.galvador.lebaraselfident.modules.liveness.view.LivenessViewInterface;
import com.galvador.lebaraselfident.modules.liveness.wireframe.LivenessWireframe;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.BasePresenter;

public class LivenessPresenter
        extends BasePresenter<LivenessViewInterface, LivenessInteractorInput, LivenessWireframe>
        implements LivenessPresenterInterface, LivenessInteractorOutput {

    @Override
    public void viewIsCreated() {
        // The values come from the input map filled by the previous module. A missing key yields
        // null, and a non-String value fails the cast.
        String scanId = (String)getInputMap().get(MainRouter.INPUT_PARAMETER_SCAN_ID);
        String iccid = (String)getInputMap().get(MainRouter.INPUT_PARAMETER_ICCICD);
        String puk = (String)getInputMap().get(MainRouter.INPUT_PARAMETER_PUK);
        getInteractor().validateFace(scanId, iccid, puk);
    }

    @Override
    public void viewIsPresented() {
        // Every outcome path below hides this loading state again.
        getUserInterface().showLoading();
    }

    @Override
    public void faceDetectionCompleted() {
        // Success and failure both go to the same next module. Only this map entry tells them
        // apart.
        getInputMap().put(MainRouter.INPUT_PARAMETER_FACIAL_VALIDATION_RESULT,MainRouter.FACIAL_VALIDATION_OK);
        getWireframe().presentNextModule(getInputMap());
        getUserInterface().hideLoading();
    }

    @Override
    public void faceDetectionFailed(){
        getInputMap().put(MainRouter.INPUT_PARAMETER_FACIAL_VALIDATION_RESULT,MainRouter.FACIAL_VALIDATION_ERROR);
        getWireframe().presentNextModule(getInputMap());
        getUserInterface().hideLoading();
    }

    @Override
    public void goBack(){
        // Unlike the other outcomes, this one records no validation result in the map.
        getUserInterface().hideLoading();
        getWireframe().goToLivenessInstructions(getInputMap());
    }
}
