/*
 * Base activity for screens that a wireframe configures. On creation it first rebuilds router
 * state saved in the bundle, then has the router's wireframe configure this activity, hands the
 * intent's input map to the presenter and installs the base layout. configureInputMap dereferences
 * the presenter, so it must run after configureWireframe. On resume the activity is attached to
 * its wireframe, and the presenter hears viewIsCreated once per instance and viewIsPresented on
 * every resume. The saved router state is one string: routers separated by "@", each being a class
 * name followed by "#"-separated module names.
 */
package com.renrolia.mca;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.renrolia.mca.interfaces.PresenterInterface;
import com.renrolia.mca.interfaces.ViewInterface;
import com.renrolia.mca.utils.Logger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public abstract class BaseActivity<P extends PresenterInterface> extends AppCompatActivity
        implements ViewInterface<P> {

    /**
     * Bundle key for the router state string, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String ROUTER_STATE_KEY = "routerState";
    protected P presenter;
    /**
     * Reset in onCreate and set on the first onResume, so a recreated activity, being a new
     * instance, reports viewIsCreated again.
     */
    protected boolean creationInformed;
    /**
     * Looked up by R.id.frame_content in the layout from getBaseLayout; stays null if that layout
     * lacks the id.
     */
    protected FrameLayout frameLayout;
    /**
     * Not assigned in this class; showProgress and hideProgress do nothing while it is null.
     */
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the wireframe lookup, so restored routers are configured with this activity
        // before AppRouter is asked for the wireframe.
        if (savedInstanceState != null) {
            restoreRouterState(savedInstanceState);
        }
        configureWireframe();
        configureInputMap();
        configureView(savedInstanceState);

        /*
         * The presenter is informed that the view was created in the onResume method
         */
        creationInformed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* Save the router state */
        outState.putString(ROUTER_STATE_KEY, AppRouter.getInstance().getCurrentState());
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Attach this activity to the wireframe */
        if (getWireframe() != null) {
            // Repeated on every resume, so the wireframe always refers to the activity most
            // recently brought to the foreground.
            getWireframe().setActivity(this);
        }

        /* Inform the presenter that the view was created, only once */
        if (!creationInformed) {
            if (getPresenter() != null) {
                getPresenter().viewIsCreated();
            }
            creationInformed = true;
        }

        /* Inform the presenter that the view is going to be shown */
        if (getPresenter() != null) {
            getPresenter().viewIsPresented();
        }
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public BaseWireframe getWireframe() {
        // Delegates to the presenter, so the presenter must already be set.
        return presenter.getWireframe();
    }

    /**
     * Returns the layout that will contain fragments
     * By default it is R.layout.activity_base
     *
     * @return The layout that will contain fragments
     */
    public int getBaseLayout() {
        // Subclasses override this to supply another layout; configureView inflates whatever it
        // returns.
        return R.layout.activity_base;
    }

    @Override
    public void destroy() {
        /* Finish this activity unless it is already finishing */
        if (!isFinishing()) {
            // The guard makes a second destroy call while the activity is already finishing do
            // nothing.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, and the wireframe is told afterwards.
        super.onBackPressed();

        /* Inform the wireframe that the back button was pressed */
        getWireframe().backPressed();
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds routers only when the router holds no current state and the bundle saved one.
     * In-memory state always takes precedence over the saved bundle.
     */
    private void restoreRouterState(Bundle savedInstanceState) {
        if (isEmptyState() && savedInstanceState.getString(ROUTER_STATE_KEY) != null) {
            // Any reflection failure is logged and ends the loop: routers earlier in the list stay
            // restored, and later ones are skipped.
            try {
                String[] routers = parseRouters(savedInstanceState);
                for (String info : routers) {
                    String[] routerInfo = parseRouterInfo(info);
                    String routerClassName = routerInfo[0];
                    invokeRouterInitialization(routerInfo, routerClassName);
                }
            } catch (ClassNotFoundException exception) {
                Logger.e("Error trying to restore router state", exception);
            } catch (NoSuchMethodException exception) {
                Logger.e("Error trying to restore router state", exception);
            } catch (IllegalAccessException exception) {
                Logger.e("Error trying to restore router state", exception);
            } catch (InvocationTargetException exception) {
                Logger.e("Error trying to restore router state", exception);
            }
        }
    }

    private Bundle configureWireframe() {
        // The intent must carry the wireframe class as a Serializable under "wireframe_class"; the
        // router maps it to a wireframe instance.
        Bundle extras = getIntent().getExtras();
        Class<BaseWireframe> wireframeClass = (Class<BaseWireframe>) extras.
                getSerializable("wireframe_class");

        AppRouter.getInstance().getWireframe(wireframeClass).
                configureCurrentActivity(this);
        return extras;
    }

    private void configureInputMap() {
        Map<String, Object> inputMap = getInputMap();
        getPresenter().setInputMap(inputMap);
    }

    private void configureView(Bundle savedInstanceState) {
        setContentView(getBaseLayout());

        frameLayout = findViewById(R.id.frame_content);

        // Only on recreation is the container emptied of child views after the layout is set.
        if (savedInstanceState != null && frameLayout != null) {
            frameLayout.removeAllViews();
        }
    }

    private Map<String, Object> getInputMap() {
        Map<String, Object> inputMap = null;
        if (getIntent().getExtras() != null) {
            // The result is null when there are no extras, no "inputMap" entry or a value that is
            // not a Map, and the presenter then receives null.
            Serializable object = (Serializable) getIntent().getExtras().get("inputMap");
            if (object != null && object instanceof Map) {
                inputMap = (Map) object;
            }
        }
        return inputMap;
    }

    private boolean isEmptyState() {
        // An empty state means AppRouter holds no current state string; only then is the bundle
        // used.
        return AppRouter.getInstance().getCurrentState() == null;
    }

    private String[] parseRouters(Bundle savedInstanceState) {
        return savedInstanceState.getString(ROUTER_STATE_KEY).split("@");

    }

    private String[] parseRouterInfo(String routerInfo) {
        return routerInfo.split("#");
    }

    /**
     * Each router class must expose a static no-arg getInstance(), configureRouter(Activity) and
     * addModuleInExecution(String). Here routerClassName is routerInfo[0].
     */
    private void invokeRouterInitialization(String[] routerInfo, String routerClassName) throws
            ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        Class<?> routerClass = Class.forName(routerClassName);
        // getInstance is static, so it is invoked with a null target.
        Object router = routerClass.getMethod("getInstance").invoke(null);
        routerClass.getMethod("configureRouter", Activity.class).invoke(router, this);
        // Index 0 is the class name, so modules start at 1; with "a.R1#m1#m2",
        // addModuleInExecution is called with "m1" and then "m2", while "b.R2" is only configured.
        if (routerInfo.length > 1) {
            for (int i = 1; i < routerInfo.length; i++) {
                String module = routerInfo[i];
                routerClass.getMethod("addModuleInExecution", String.class).invoke(router, module);
            }
        }
    }
}
