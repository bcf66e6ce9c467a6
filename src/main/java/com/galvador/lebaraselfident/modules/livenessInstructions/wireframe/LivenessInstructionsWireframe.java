/*
 * Navigation object for the instructions module. It declares no routes of its own, so
 * LivenessInstructionsPresenter uses inherited BaseWireframe methods such as
 * presentNextModuleAsRoot.
 */
package com.galvador.lebaraselfident.modules.livenessInstructions.wireframe;

import com.renrolia.mca.BaseWireframe;
import com.renrolia.mca.interfaces.WireframeCallback;

public class LivenessInstructionsWireframe extends BaseWireframe<LivenessInstructionsWireframe.LivenessInstructionsWireframeCallback> {

    public LivenessInstructionsWireframe(WireframeCallback callback) {
        super(callback);
    }

    public interface LivenessInstructionsWireframeCallback extends WireframeCallback {
    }

}
