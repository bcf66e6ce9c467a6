package com.renrolia.mca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renrolia.mca.interfaces.WireframeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base router: it holds the modules of a flow in their order and presents them. A module is
 * presented by building it and starting its activity with the extras "wireframe_class" and
 * "inputMap" that BaseActivity reads. The modules in execution are the ones presented and not yet
 * closed; the last of them is the current module.
 */
public abstract class BaseRouter implements WireframeCallback {

    private static final String WIREFRAME_CLASS = "wireframe_class";
    private static final String INPUT_MAP = "inputMap";

    /**
     * The modules of the flow, in the order they are presented. The subclass fills it in
     * configureRouter.
     */
    protected List<BaseDependencies> modules = new ArrayList<>();

    private final List<BaseDependencies> modulesInExecution = new ArrayList<>();
    private Activity activity;

    /**
     * Starts the router afresh on the activity: modules of an earlier run still open are closed and
     * the module list is emptied, for the subclass to fill again.
     */
    public void configureRouter(Activity activity) {
        closeModulesInExecution();
        this.activity = activity;
        modules.clear();
        AppRouter.getInstance().addRouter(this);
    }

    /**
     * @return the activity of the current module once it exists, else the one the router was
     * configured with
     */
    public Activity getActivity() {
        BaseDependencies current = getCurrentModule();
        if (current != null && current.getWireframe().getActivity() != null) {
            return current.getWireframe().getActivity();
        }
        return activity;
    }

    /**
     * Presents the module of this class, after the modules in execution.
     */
    public void presentModuleByDependency(Class<? extends BaseDependencies> dependenciesClass,
                                          Map<String, Object> parameterMap) {
        present(findModule(dependenciesClass.getName()), parameterMap, false);
    }

    /**
     * Builds the module of this class name and counts it in execution, without starting its
     * activity: BaseActivity calls it to rebuild the modules of a saved state.
     *
     * @throws IllegalArgumentException when the router has no such module
     */
    public void addModuleInExecution(String module) {
        execute(findModule(module), getActivity());
    }

    /**
     * After the last module the router has finished.
     */
    @Override
    public void presentNextModule(Map<String, Object> parameterMap) {
        BaseDependencies next = getNextModule();
        if (next == null) {
            routerHasFinished(parameterMap);
        } else {
            present(next, parameterMap, false);
        }
    }

    @Override
    public void presentNextModuleAsRoot(Map<String, Object> parameterMap) {
        BaseDependencies next = getNextModule();
        if (next == null) {
            routerHasFinished(parameterMap);
        } else {
            present(next, parameterMap, true);
        }
    }

    /**
     * The current module's activity has closed itself.
     */
    @Override
    public void backPressed() {
        if (!modulesInExecution.isEmpty()) {
            modulesInExecution.remove(modulesInExecution.size() - 1);
        }
    }

    /**
     * @return this router's class name and the class names of its modules in execution, joined
     * with "#"
     */
    String getState() {
        StringBuilder state = new StringBuilder(getClass().getName());
        for (BaseDependencies module : modulesInExecution) {
            state.append('#').append(module.getClass().getName());
        }
        return state.toString();
    }

    private void present(BaseDependencies module, Map<String, Object> parameterMap, boolean asRoot) {
        Activity from = getActivity();
        if (asRoot) {
            closeModulesInExecution();
        }
        execute(module, from);
        Intent intent = new Intent(from, module.getActivityClass());
        intent.putExtra(WIREFRAME_CLASS, module.getWireframeClass());
        if (parameterMap != null) {
            intent.putExtra(INPUT_MAP, new HashMap<>(parameterMap));
        }
        from.startActivity(intent);
    }

    private void execute(BaseDependencies module, Context context) {
        module.configureContext(context);
        modulesInExecution.add(module);
    }

    private void closeModulesInExecution() {
        for (BaseDependencies module : modulesInExecution) {
            Activity moduleActivity = module.getWireframe().getActivity();
            if (moduleActivity != null) {
                moduleActivity.finish();
            }
        }
        modulesInExecution.clear();
    }

    private BaseDependencies getCurrentModule() {
        return modulesInExecution.isEmpty() ? null : modulesInExecution.get(modulesInExecution.size() - 1);
    }

    /**
     * @return the module after the current one, the first when none is in execution, or null
     * after the last
     */
    private BaseDependencies getNextModule() {
        int next = modules.indexOf(getCurrentModule()) + 1;
        return next < modules.size() ? modules.get(next) : null;
    }

    private BaseDependencies findModule(String module) {
        for (BaseDependencies dependencies : modules) {
            if (dependencies.getClass().getName().equals(module)) {
                return dependencies;
            }
        }
        throw new IllegalArgumentException("No module " + module + " in " + getClass().getName());
    }
}
