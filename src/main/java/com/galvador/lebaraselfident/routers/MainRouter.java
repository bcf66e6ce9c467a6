/*
 * Routes between the app's screen modules through one router reached by getInstance.
 * configureRouter builds a dependencies object for each of six modules, points each one's callback
 * at this router, and registers them in the inherited modules collection. The wireframe callbacks
 * then pick the next module by its dependencies class. Finishing the router rebuilds the set and
 * presents the webview module, while goToLivenessInstructions presents the liveness instructions
 * module. Both forward the caller's parameter map unchanged. configureRouter must run before
 * either callback, because the dependency fields stay null until then.
 */
package com.galvador.lebaraselfident.routers;

import android.app.Activity;

import com.galvador.lebaraselfident.modules.documentInstructions.dependencies.DocumentInstructionsDependencies;
import com.galvador.lebaraselfident.modules.documentInstructions.wireframe.DocumentInstructionsWireframe;
import com.galvador.lebaraselfident.modules.documentdetection.dependencies.DocumentDetectionDependencies;
import com.galvador.lebaraselfident.modules.documentdetection.wireframe.DocumentDetectionWireframe;
import com.galvador.lebaraselfident.modules.liveness.dependencies.LivenessDependencies;
import com.galvador.lebaraselfident.modules.liveness.wireframe.LivenessWireframe;
import com.galvador.lebaraselfident.modules.livenessInstructions.dependencies.LivenessInstructionsDependencies;
import com.galvador.lebaraselfident.modules.livenessInstructions.wireframe.LivenessInstructionsWireframe;
import com.galvador.lebaraselfident.modules.secondWebview.dependencies.SecondWebviewDependencies;
import com.galvador.lebaraselfident.modules.webview.dependencies.WebviewDependencies;
import com.galvador.lebaraselfident.modules.webview.wireframe.WebviewWireframe;
import com.renrolia.mca.BaseRouter;

import java.util.Map;

public class MainRouter extends BaseRouter implements
        WebviewWireframe.WebviewWireframeCallback,
        DocumentInstructionsWireframe.DocumentInstructionsWireframeCallback,
        DocumentDetectionWireframe.DocumentDetectionWireframeCallback,
        LivenessInstructionsWireframe.LivenessInstructionsWireframeCallback,
        LivenessWireframe.LivenessWireframeCallback{

    /**
     * Public key strings, each equal to its own constant name, so a key read from a map matches
     * the field that defines it.
     */
    public static final String INPUT_PARAMETER_PROCESS_ID = "INPUT_PARAMETER_PROCESS_ID";
    public static final String INPUT_PARAMETER_DOCUMENT_TYPE = "INPUT_PARAMETER_DOCUMENT_TYPE";
    public static final String INPUT_PARAMETER_SCAN_ID = "INPUT_PARAMETER_SCAN_ID";
    public static final String INPUT_PARAMETER_ICCICD = "INPUT_PARAMETER_ICCICD";
    public static final String INPUT_PARAMETER_PUK = "INPUT_PARAMETER_PUK";

    public static final String INPUT_PARAMETER_FACIAL_VALIDATION_RESULT = "INPUT_PARAMETER_FACIAL_VALIDATION_RESULT";

    /**
     * Two distinct string values, again equal to their names; nothing in this class reads or
     * writes them.
     */
    public static final String FACIAL_VALIDATION_OK = "FACIAL_VALIDATION_OK";
    public static final String FACIAL_VALIDATION_ERROR = "FACIAL_VALIDATION_ERROR";

    /* Singleton */
    private static MainRouter INSTANCE;

    /**
     * Creates the instance on the first call and returns that same object afterwards; synchronized
     * so two threads calling at once cannot each build one.
     */
    public static synchronized MainRouter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MainRouter();
        }
        return INSTANCE;
    }

    /**
     * Null until configureRouter runs; the callbacks below call getClass() on these, which throws
     * NullPointerException if they are still null.
     */
    private WebviewDependencies webviewDependencies;
    private DocumentInstructionsDependencies documentInstructionsDependencies;
    private DocumentDetectionDependencies documentDetectionDependencies;
    private LivenessInstructionsDependencies livenessInstructionsDependencies;
    private LivenessDependencies livenessDependencies;
    private SecondWebviewDependencies secondWebviewDependencies;

    @Override
    public void configureRouter(Activity activity) {
        // The base setup runs first, before any of the six modules is created or added.
        super.configureRouter(activity);

        webviewDependencies = new WebviewDependencies();
        webviewDependencies.configureCallback(this);

        documentInstructionsDependencies = new DocumentInstructionsDependencies();
        documentInstructionsDependencies.configureCallback(this);

        documentDetectionDependencies = new DocumentDetectionDependencies();
        documentDetectionDependencies.configureCallback(this);

        livenessInstructionsDependencies = new LivenessInstructionsDependencies();
        livenessInstructionsDependencies.configureCallback(this);

        livenessDependencies = new LivenessDependencies();
        livenessDependencies.configureCallback(this);

        secondWebviewDependencies = new SecondWebviewDependencies();
        secondWebviewDependencies.configureCallback(this);

        // Modules are added in this order, webview first, and each configureCallback above has
        // already pointed its module back at this router.
        modules.add(webviewDependencies);
        modules.add(documentInstructionsDependencies);
        modules.add(documentDetectionDependencies);
        modules.add(livenessInstructionsDependencies);
        modules.add(livenessDependencies);
        modules.add(secondWebviewDependencies);
    }

    @Override
    public void routerHasFinished(Map<String, Object> parameterMap) {
        // Rebuilds every dependency object with the activity the router already holds, so the flow
        // restarts with new module instances before the webview module is shown.
        configureRouter(this.getActivity());
        this.presentModuleByDependency(webviewDependencies.getClass(), parameterMap);
    }

    @Override
    public void goToLivenessInstructions(Map<String, Object> parameterMap) {
        // Selects the module by the dependency object's class, not the instance, and passes the
        // parameter map through as received.
        this.presentModuleByDependency(livenessInstructionsDependencies.getClass(), parameterMap);
    }

}
