/*
 * Wireframe for the instructions module that only hands its callback to BaseWireframe; its
 * callback interface adds nothing to WireframeCallback and serves as the type argument.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.wireframe;

import com.renrolia.mca.BaseWireframe;
import com.renrolia.mca.interfaces.WireframeCallback;

public class DocumentInstructionsWireframe extends BaseWireframe<DocumentInstructionsWireframe.DocumentInstructionsWireframeCallback> {

    public DocumentInstructionsWireframe(WireframeCallback callback) {
        super(callback);
    }

    public interface DocumentInstructionsWireframeCallback extends WireframeCallback {
    }
}
