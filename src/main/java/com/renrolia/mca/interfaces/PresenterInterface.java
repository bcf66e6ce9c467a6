package com.renrolia.mca.interfaces;

import com.renrolia.mca.BaseWireframe;

import java.util.Map;

/**
 * Contract of a module's presenter, as its view sees it.
 */
public interface PresenterInterface<V extends ViewInterface, I extends InteractorInput, W extends BaseWireframe> {

    /**
     * Called once, on the first time the view is shown.
     */
    void viewIsCreated();

    /**
     * Called every time the view is shown.
     */
    void viewIsPresented();

    W getWireframe();

    /**
     * The parameters the module was presented with.
     */
    void setInputMap(Map<String, Object> inputMap);
}
