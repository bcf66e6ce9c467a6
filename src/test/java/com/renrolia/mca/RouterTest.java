/*
 * Drives MainRouter and AppRouter through real module activities under Robolectric. Each started
 * Intent is read to check the target activity and its wireframe_class and inputMap extras. Both
 * routers are singletons, so newProcess clears their INSTANCE fields before each test, and a test
 * can call it again to simulate a new process. The state AppRouter reports is MainRouter's class
 * name, followed by "#" and the current dependency class name while a module is shown; the tests
 * hand that string back as routerState.
 */
package com.renrolia.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.liveness.dependencies.LivenessDependencies;
import com.galvador.lebaraselfident.modules.liveness.view.LivenessActivity;
import com.galvador.lebaraselfident.modules.livenessInstructions.dependencies.LivenessInstructionsDependencies;
import com.galvador.lebaraselfident.modules.livenessInstructions.view.LivenessInstructionsActivity;
import com.galvador.lebaraselfident.modules.livenessInstructions.wireframe.LivenessInstructionsWireframe;
import com.galvador.lebaraselfident.modules.secondWebview.dependencies.SecondWebviewDependencies;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewActivity;
import com.galvador.lebaraselfident.modules.webview.dependencies.WebviewDependencies;
import com.galvador.lebaraselfident.modules.webview.view.WebviewActivity;
import com.galvador.lebaraselfident.routers.MainRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's rules, run with the app's MainRouter: the next module, "as root", the restart
 * after the last module, back, and the router state BaseActivity saves and replays.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * Extras passed to every presented module; each started Intent is expected to carry an equal
     * map.
     */
    private final Map<String, Object> input = new HashMap<>();

    @Before
    public void newProcess() throws Exception {
        // AppRouter's INSTANCE is nulled with plain reflection and MainRouter's with
        // ReflectionHelpers, so no router state from an earlier test or call is visible.
        java.lang.reflect.Field appRouter = AppRouter.class.getDeclaredField("INSTANCE");
        appRouter.setAccessible(true);
        appRouter.set(null, null);
        ReflectionHelpers.setStaticField(MainRouter.class, "INSTANCE", null);
        // When newProcess runs mid-test these puts overwrite the same two keys with the same
        // values, so the input map is unchanged.
        input.put("INPUT_PARAMETER_SCAN_ID", "scan-1");
        input.put("INPUT_PARAMETER_FACIAL_VALIDATION_RESULT", "FACIAL_VALIDATION_OK");
    }

    @Test
    public void presentsNextAsRootAndRestartsAfterTheFlow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.getInstance().configureRouter(host);
        MainRouter.getInstance().presentModuleByDependency(LivenessInstructionsDependencies.class, input);

        Intent intent = nextStarted();
        assertEquals(LivenessInstructionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LivenessInstructionsWireframe.class, intent.getSerializableExtra("wireframe_class"));
        assertEquals(input, intent.getSerializableExtra("inputMap"));
        // The Intent is built into the activity as Android would, so the module gets its wireframe
        // and input from the extras.
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, intent).setup().get();

        // goToFaceDetection presents LivenessActivity as root. That is expected to finish the
        // instructions screen and move the state to the liveness dependency.
        click(instructions.findViewById(R.id.goToFaceDetection));
        intent = nextStarted();
        assertEquals(LivenessActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(input, intent.getSerializableExtra("inputMap"));
        assertTrue("as root closes the modules before", instructions.isFinishing());
        assertEquals(MainRouter.class.getName() + "#" + LivenessDependencies.class.getName(), AppRouter.getInstance().getCurrentState());

        // Presenting SecondWebviewDependencies and then asking its wireframe for the next module
        // reaches the end of the flow. The router is expected to start again at WebviewActivity
        // with the same input.
        MainRouter.getInstance().presentModuleByDependency(SecondWebviewDependencies.class, input);
        SecondWebviewActivity result = Robolectric.buildActivity(SecondWebviewActivity.class, nextStarted()).setup().get();
        result.getPresenter().getWireframe().presentNextModule(input);
        intent = nextStarted();
        assertEquals("after the last module the router has finished: the flow starts again",
                WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(input, intent.getSerializableExtra("inputMap"));
        assertTrue(result.isFinishing());
        assertEquals(MainRouter.class.getName() + "#" + WebviewDependencies.class.getName(), AppRouter.getInstance().getCurrentState());
    }

    @Test
    public void replaysTheSavedRouterStateAfterTheProcessIsGone() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.getInstance().configureRouter(host);
        MainRouter.getInstance().presentModuleByDependency(LivenessInstructionsDependencies.class, input);
        Intent intent = nextStarted();
        // Captured before newProcess wipes both routers, because only this string survives to
        // rebuild them.
        String state = AppRouter.getInstance().getCurrentState();
        assertEquals(MainRouter.class.getName() + "#" + LivenessInstructionsDependencies.class.getName(), state);

        newProcess();
        Bundle saved = new Bundle();
        saved.putString("routerState", state);
        // Built step by step rather than with setup so the saved Bundle reaches both onCreate and
        // onPostCreate, as when Android restores an activity after its process is gone.
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, intent)
                .create(saved).start().postCreate(saved).resume().visible().get();
        // The replayed state is expected to equal the saved one exactly, and the next click proves
        // the rebuilt router can still move on.
        assertEquals(state, AppRouter.getInstance().getCurrentState());

        click(instructions.findViewById(R.id.goToFaceDetection));
        assertEquals(LivenessActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void recreatesAModuleShownWhileNoRouterWasConfigured() {
        // No router is configured here; only the module's dependencies get a context. recreate
        // then runs the save-and-restore path with no state to replay, which should leave the
        // state null and still yield a presenter.
        new LivenessInstructionsDependencies().configureContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessInstructionsActivity.class)
                .putExtra("wireframe_class", LivenessInstructionsWireframe.class).putExtra("inputMap", new HashMap<>(input));
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, intent)
                .setup().recreate().get();
        assertNull(AppRouter.getInstance().getCurrentState());
        assertNotNull(instructions.getPresenter());
    }

    @Test
    public void backClosesTheCurrentModule() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainRouter.getInstance().configureRouter(host);
        MainRouter.getInstance().presentModuleByDependency(LivenessInstructionsDependencies.class, input);
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, nextStarted()).setup().get();

        // Back is expected to finish the module and drop the dependency part of the state, leaving
        // only MainRouter's name.
        instructions.onBackPressed();
        assertTrue(instructions.isFinishing());
        assertEquals(MainRouter.class.getName(), AppRouter.getInstance().getCurrentState());
    }

    /** A tap, and the frame after it (ButterKnife's debounce lets the next tap through then). */
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last activity started. */
    private static Intent nextStarted() {
        // getNextStartedActivity consumes a started Intent, so repeated calls do not return the
        // same one twice; it returns null when none remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
