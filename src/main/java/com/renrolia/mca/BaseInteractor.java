package com.renrolia.mca;

import com.renrolia.mca.interfaces.InteractorOutput;

/**
 * Base interactor of a module. Its output is the module's presenter, set by BaseDependencies.
 */
public abstract class BaseInteractor<O extends InteractorOutput> {

    private O output;

    public O getOutput() {
        return output;
    }

    void setOutput(O output) {
        this.output = output;
    }
}
