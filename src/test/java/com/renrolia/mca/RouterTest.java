package com.renrolia.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.galvador.lebaraselfident.R;
import com.galvador.lebaraselfident.modules.livenessInstructions.dependencies.LivenessInstructionsDependencies;
import com.galvador.lebaraselfident.modules.livenessInstructions.view.LivenessInstructionsActivity;
import com.galvador.lebaraselfident.modules.livenessInstructions.wireframe.LivenessInstructionsWireframe;
import com.galvador.lebaraselfident.modules.secondWebview.dependencies.SecondWebviewDependencies;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewActivity;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewFragment;
import com.galvador.lebaraselfident.modules.secondWebview.wireframe.SecondWebviewWireframe;
import com.galvador.lebaraselfident.network.EndpointsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The framework's rules, run with two of the app's modules: the next module, "as root", the
 * restart after the last module, back, and the router state BaseActivity saves and replays.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /** A router like MainRouter over the app's modules that build without the scanning SDK. */
    public static class FlowRouter extends BaseRouter implements
            LivenessInstructionsWireframe.LivenessInstructionsWireframeCallback,
            SecondWebviewWireframe.SecondWebviewWireframeCallback {
        static FlowRouter instance;

        public static FlowRouter getInstance() {
            if (instance == null) {
                instance = new FlowRouter();
            }
            return instance;
        }

        @Override
        public void configureRouter(Activity activity) {
            super.configureRouter(activity);
            for (BaseDependencies module : new BaseDependencies[]{new LivenessInstructionsDependencies(), new SecondWebviewDependencies()}) {
                module.configureCallback(this);
                modules.add(module);
            }
        }

        @Override
        public void routerHasFinished(Map<String, Object> parameterMap) {
            configureRouter(getActivity());
            presentModuleByDependency(LivenessInstructionsDependencies.class, parameterMap);
        }
    }

    private final Map<String, Object> input = new HashMap<>();

    @Before
    public void newProcess() throws Exception {
        java.lang.reflect.Field appRouter = AppRouter.class.getDeclaredField("INSTANCE");
        appRouter.setAccessible(true);
        appRouter.set(null, null);
        FlowRouter.instance = null;
        input.put("INPUT_PARAMETER_SCAN_ID", "scan-1");
        input.put("INPUT_PARAMETER_FACIAL_VALIDATION_RESULT", "FACIAL_VALIDATION_OK");
    }

    @Test
    public void presentsNextAsRootAndRestartsAfterTheFlow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlowRouter.getInstance().configureRouter(host);
        FlowRouter.getInstance().presentModuleByDependency(LivenessInstructionsDependencies.class, input);

        Intent intent = nextStarted();
        assertEquals(LivenessInstructionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LivenessInstructionsWireframe.class, intent.getSerializableExtra("wireframe_class"));
        assertEquals(input, intent.getSerializableExtra("inputMap"));
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, intent).setup().get();
        assertEquals(2131886085, R.raw.hand_video_face);
        assertTrue(shadowOf((android.widget.VideoView) instructions.findViewById(R.id.handVideoFace)).getVideoURIString().endsWith("/2131886085"));

        click(instructions.findViewById(R.id.goToFaceDetection));
        intent = nextStarted();
        assertEquals(SecondWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(input, intent.getSerializableExtra("inputMap"));
        assertTrue("as root closes the modules before", instructions.isFinishing());
        assertEquals(FlowRouter.class.getName() + "#" + SecondWebviewDependencies.class.getName(), AppRouter.getInstance().getCurrentState());

        SecondWebviewActivity result = Robolectric.buildActivity(SecondWebviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = result.findViewById(R.id.secondWebView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(EndpointsHelper.getPersonalDataPath(), page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(webView, EndpointsHelper.getPersonalDataPath());
        assertEquals("javascript:globalThis.webView.setActivationId('scan-1')", page.getLastLoadedUrl());
        assertTrue("a followed link loads once", page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://onboarding-service.example/next"));

        // The result page ends the flow: the router starts again at its first module, then the
        // page's URL opens.
        ((SecondWebviewFragment.WebAppInterface) page.getJavascriptInterface("android")).finishFlow("https://partner.example/done");
        assertEquals("https://partner.example/done", nextStarted().getDataString());
        intent = nextStarted();
        assertEquals(LivenessInstructionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new HashMap<>(), intent.getSerializableExtra("inputMap"));
        assertTrue(result.isFinishing());

        BaseWireframe wireframe = result.getPresenter().getWireframe();
        wireframe.presentNextModule(input);
        assertEquals(SecondWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        wireframe.presentNextModule(input);
        assertEquals("after the last module the router has finished",
                LivenessInstructionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void replaysTheSavedRouterStateAfterTheProcessIsGone() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlowRouter.getInstance().configureRouter(host);
        FlowRouter.getInstance().presentModuleByDependency(LivenessInstructionsDependencies.class, input);
        Intent intent = nextStarted();
        String state = AppRouter.getInstance().getCurrentState();
        assertEquals(FlowRouter.class.getName() + "#" + LivenessInstructionsDependencies.class.getName(), state);

        newProcess();
        Bundle saved = new Bundle();
        saved.putString("routerState", state);
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, intent)
                .create(saved).start().postCreate(saved).resume().visible().get();
        assertEquals(state, AppRouter.getInstance().getCurrentState());

        click(instructions.findViewById(R.id.goToFaceDetection));
        assertEquals(SecondWebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backClosesTheCurrentModule() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FlowRouter.getInstance().configureRouter(host);
        FlowRouter.getInstance().presentModuleByDependency(LivenessInstructionsDependencies.class, input);
        LivenessInstructionsActivity instructions = Robolectric.buildActivity(LivenessInstructionsActivity.class, nextStarted()).setup().get();

        instructions.onBackPressed();
        assertTrue(instructions.isFinishing());
        assertEquals(FlowRouter.class.getName(), AppRouter.getInstance().getCurrentState());
    }

    /** A tap, and the frame after it (ButterKnife's debounce lets the next tap through then). */
    private static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last activity started. */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
