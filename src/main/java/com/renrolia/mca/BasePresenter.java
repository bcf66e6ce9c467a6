package com.renrolia.mca;

import com.renrolia.mca.interfaces.InteractorInput;
import com.renrolia.mca.interfaces.PresenterInterface;
import com.renrolia.mca.interfaces.ViewInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Base presenter of a module. BaseDependencies gives it its interactor and wireframe, and the
 * wireframe gives it its view once the module's activity exists.
 */
public abstract class BasePresenter<V extends ViewInterface, I extends InteractorInput, W extends BaseWireframe>
        implements PresenterInterface<V, I, W> {

    private V userInterface;
    private I interactor;
    private W wireframe;
    private Map<String, Object> inputMap = new HashMap<>();

    /**
     * Nothing to do here; a module overrides it to start its work when its view is first shown.
     */
    @Override
    public void viewIsCreated() {
    }

    /**
     * Nothing to do here; a module overrides it to act each time its view is shown.
     */
    @Override
    public void viewIsPresented() {
    }

    public V getUserInterface() {
        return userInterface;
    }

    void setUserInterface(V userInterface) {
        this.userInterface = userInterface;
    }

    public I getInteractor() {
        return interactor;
    }

    void setInteractor(I interactor) {
        this.interactor = interactor;
    }

    @Override
    public W getWireframe() {
        return wireframe;
    }

    void setWireframe(W wireframe) {
        this.wireframe = wireframe;
    }

    /**
     * The module's parameters. Modules add their results to it and pass it on, so it is always a
     * map of its own that can be changed, empty when the module got none.
     */
    public Map<String, Object> getInputMap() {
        return inputMap;
    }

    @Override
    public void setInputMap(Map<String, Object> inputMap) {
        this.inputMap = inputMap == null ? new HashMap<>() : new HashMap<>(inputMap);
    }
}
