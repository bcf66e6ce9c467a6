/*
 * Wireframe for the document-detection module; it only passes its callback to the base wireframe.
 */
package com.galvador.lebaraselfident.modules.documentdetection.wireframe;

import com.renrolia.mca.BaseWireframe;
import com.renrolia.mca.interfaces.WireframeCallback;

public class DocumentDetectionWireframe extends BaseWireframe<DocumentDetectionWireframe.DocumentDetectionWireframeCallback> {


    public DocumentDetectionWireframe(WireframeCallback wireframeCallback) {

        super(wireframeCallback);
    }

    /**
     * Empty for now, so callers get only what WireframeCallback already declares.
     */
    public interface DocumentDetectionWireframeCallback extends WireframeCallback{

        // Interface for external callbacks from the WireFrame


    }

}
