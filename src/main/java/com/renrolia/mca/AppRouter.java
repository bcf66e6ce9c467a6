package com.renrolia.mca;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the app's routers and of the wireframes of the modules they built. Its state names
 * each router with its modules in execution, "Router#module#module@Router2#...", which
 * BaseActivity saves and replays after the process is gone.
 */
public class AppRouter {

    private static AppRouter INSTANCE;

    private final List<BaseRouter> routers = new ArrayList<>();
    private final Map<Class, BaseWireframe> wireframes = new HashMap<>();

    public static synchronized AppRouter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppRouter();
        }
        return INSTANCE;
    }

    void addRouter(BaseRouter router) {
        if (!routers.contains(router)) {
            routers.add(router);
        }
    }

    /**
     * Keeps the wireframe as the one of its class, in place of an earlier one.
     */
    void addWireframe(BaseWireframe wireframe) {
        wireframes.put(wireframe.getClass(), wireframe);
    }

    /**
     * @return the last wireframe built of this class, or null when none was
     */
    public BaseWireframe getWireframe(Class<? extends BaseWireframe> wireframeClass) {
        return wireframes.get(wireframeClass);
    }

    /**
     * @return the state of every router, or null when no router has been configured
     */
    public String getCurrentState() {
        if (routers.isEmpty()) {
            return null;
        }
        StringBuilder state = new StringBuilder();
        for (BaseRouter router : routers) {
            if (state.length() > 0) {
                state.append('@');
            }
            state.append(router.getState());
        }
        return state.toString();
    }
}
