package com.renrolia.mca.interfaces;

/**
 * Base of every module's interactor output: the answers an interactor gives its presenter.
 */
public interface InteractorOutput {
}
