package com.renrolia.mca.interfaces;

/**
 * Base of every module's interactor input: the calls a presenter makes on its interactor.
 */
public interface InteractorInput {
}
