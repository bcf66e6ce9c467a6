package com.galvador.lebaraselfident;

import android.app.Activity;
import android.os.Bundle;

import com.galvador.lebaraselfident.modules.webview.dependencies.WebviewDependencies;
import com.galvador.lebaraselfident.routers.MainRouter;

import java.util.HashMap;

/**
 * Starts the app: configures MainRouter on this activity and presents its first module, the
 * onboarding web page.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainRouter.getInstance().configureRouter(this);
        MainRouter.getInstance().presentModuleByDependency(WebviewDependencies.class, new HashMap<>());
        finish();
    }
}
