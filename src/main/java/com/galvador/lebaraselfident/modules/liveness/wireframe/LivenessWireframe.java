/*
 * Navigation side of the liveness module. goToLivenessInstructions hands its parameter map to the
 * callback given at construction. The constructor accepts any WireframeCallback, but the call is
 * made on it as a LivenessWireframeCallback.
 */
package com.galvador.lebaraselfident.modules.liveness.wireframe;

import com.renrolia.mca.BaseWireframe;
import com.renrolia.mca.interfaces.WireframeCallback;

import java.util.Map;

public class LivenessWireframe extends BaseWireframe<LivenessWireframe.LivenessWireframeCallback> {
    public LivenessWireframe(WireframeCallback callback) {
        super(callback);
    }

    public void goToLivenessInstructions(Map<String, Object> map) {
        getCallback().goToLivenessInstructions(map);
    }

    public interface LivenessWireframeCallback extends WireframeCallback {
        /**
         * Receives the same map reference the caller passed in.
         */
        void goToLivenessInstructions(Map<String, Object> map);
    }

}
