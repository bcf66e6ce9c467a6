package com.renrolia.mca.interfaces;

import java.util.Map;

/**
 * What a wireframe asks of its router. Each module's own callback interface extends it; the
 * router implements them.
 */
public interface WireframeCallback {

    /**
     * Presents the module after the current one with the given parameters.
     */
    void presentNextModule(Map<String, Object> parameterMap);

    /**
     * Presents the module after the current one and closes every module before it.
     */
    void presentNextModuleAsRoot(Map<String, Object> parameterMap);

    /**
     * The flow of the router has come to its end.
     */
    void routerHasFinished(Map<String, Object> parameterMap);

    /**
     * The current module was left with the back key.
     */
    void backPressed();
}
