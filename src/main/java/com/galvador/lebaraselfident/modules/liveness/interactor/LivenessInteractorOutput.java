/*
 * Outcomes the liveness interactor reports to its presenter: user cancel, success or failure.
 */
package com.galvador.lebaraselfident.modules.liveness.interactor;

import com.renrolia.mca.interfaces.InteractorOutput;

public interface LivenessInteractorOutput extends InteractorOutput {
    void goBack();
    void faceDetectionCompleted();
    void faceDetectionFailed();
}
