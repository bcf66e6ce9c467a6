/*
 * Wires the document-instructions module together. It names the presenter, wireframe, interactor
 * and activity classes and keeps the interactor handed to configureInteractor. In configureContext
 * it injects into that interactor the shared data manager built over a new
 * DocumentInstructionsService.
 */
package com.galvador.lebaraselfident.modules.documentInstructions.dependencies;

import android.content.Context;

import com.galvador.lebaraselfident.modules.documentInstructions.datamanager.DocumentInstructionsDataManager;
import com.galvador.lebaraselfident.modules.documentInstructions.interactor.DocumentInstructionsInteractor;
import com.galvador.lebaraselfident.modules.documentInstructions.presenter.DocumentInstructionsPresenter;
import com.galvador.lebaraselfident.modules.documentInstructions.service.DocumentInstructionsService;
import com.galvador.lebaraselfident.modules.documentInstructions.view.DocumentInstructionsActivity;
import com.galvador.lebaraselfident.modules.documentInstructions.wireframe.DocumentInstructionsWireframe;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mca.BaseInteractor;

public class DocumentInstructionsDependencies extends BaseDependencies {

    /**
     * Interactor instance
     */
    private DocumentInstructionsInteractor mInteractor;

    @Override
    public void configureContext(Context contextLocal) {
        // mInteractor is only set by configureInteractor, so that must run before this method or
        // the injection below throws NullPointerException. Because the data manager is a
        // singleton, the service created here is used only if no instance exists yet.
        super.configureContext(contextLocal);
        // DataManager
        DocumentInstructionsDataManager documentInstructionsDataManager = DocumentInstructionsDataManager
                .getInstance(new DocumentInstructionsService());
        // Inject DataManager to Interactor
        mInteractor.setDataManager(documentInstructionsDataManager);
    }

    @Override
    public Class getPresenterClass() {
        return DocumentInstructionsPresenter.class;
    }

    @Override
    public Class getWireframeClass() {
        return DocumentInstructionsWireframe.class;
    }

    @Override
    public Class getInteractorClass() {
        return DocumentInstructionsInteractor.class;
    }

    @Override
    public Class getActivityClass() {

        return DocumentInstructionsActivity.class;
    }

    @Override
    public void configureInteractor(BaseInteractor interactor) {
        // The cast throws ClassCastException if any other interactor type is handed over.
        this.mInteractor = (DocumentInstructionsInteractor) interactor;
    }
}
