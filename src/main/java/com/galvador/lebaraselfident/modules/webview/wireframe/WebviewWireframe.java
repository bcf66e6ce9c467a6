/*
 * Declares the webview module's wireframe, typed by an empty callback interface of its own, whose
 * constructor hands any base WireframeCallback on to BaseWireframe.
 */
package com.galvador.lebaraselfident.modules.webview.wireframe;

import com.renrolia.mca.BaseWireframe;
import com.renrolia.mca.interfaces.WireframeCallback;

public class WebviewWireframe extends BaseWireframe<WebviewWireframe.WebviewWireframeCallback> {

    public interface WebviewWireframeCallback extends WireframeCallback {
    }

    public WebviewWireframe(WireframeCallback wireframeCallback) {
        super(wireframeCallback);
    }

}
