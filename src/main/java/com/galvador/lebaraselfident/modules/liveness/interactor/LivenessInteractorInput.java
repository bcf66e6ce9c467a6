/*
 * Presenter-facing entry point that starts face validation for a scan, given its ICCID and PUK.
 */
package com.galvador.lebaraselfident.modules.liveness.interactor;

import com.renrolia.mca.interfaces.InteractorInput;

public interface LivenessInteractorInput extends InteractorInput {
    void validateFace(String scanId, String iccid, String puk);
}
