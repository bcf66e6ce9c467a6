/*
 * Wireframe for a second webview module; its constructor only hands the callback to the base
 * class, and its nested callback interface adds nothing.
 */
package com.galvador.lebaraselfident.modules.secondWebview.wireframe;

import com.renrolia.mca.BaseWireframe;
import com.renrolia.mca.interfaces.WireframeCallback;

public class SecondWebviewWireframe  extends BaseWireframe<SecondWebviewWireframe.SecondWebviewWireframeCallback> {

    public SecondWebviewWireframe(WireframeCallback callback) {
        super(callback);
    }

    public interface SecondWebviewWireframeCallback extends WireframeCallback {

    }
}
