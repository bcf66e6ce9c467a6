/*
 * Drives the app end to end under Robolectric, from the launcher through the instructions page,
 * document instructions, document detection and liveness to the result page, checking which
 * activity each step starts and with what inputMap. A local StandInServer answers the network:
 * start() points services.base.url at it, so MobbRestClient sends each request for a host ending
 * in .example there. The test plays the pages through their JavaScript interfaces and the camera
 * by feeding preview frames, and counts the SDK's licence answers through a log handler. The
 * waiting helpers run the main looper between checks, so callbacks posted back from other threads
 * arrive before the assertions.
 */
package com.galvador.lebaraselfident;

import static com.renrolia.mobbscan.api.DocumentDetectionTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.galvador.lebaraselfident.modules.documentInstructions.datamanager.DocumentInstructionsDataManagerInterface;
import com.galvador.lebaraselfident.modules.documentInstructions.dependencies.DocumentInstructionsDependencies;
import com.galvador.lebaraselfident.modules.documentInstructions.service.DocumentInstructionsService;
import com.galvador.lebaraselfident.modules.documentInstructions.view.DocumentInstructionsActivity;
import com.galvador.lebaraselfident.modules.documentdetection.dependencies.DocumentDetectionDependencies;
import com.galvador.lebaraselfident.modules.documentdetection.presenter.DocumentDetectionPresenter;
import com.galvador.lebaraselfident.modules.documentdetection.view.DocumentDetectionActivity;
import com.galvador.lebaraselfident.modules.liveness.datamanager.LivenessDataManagerInterface;
import com.galvador.lebaraselfident.modules.liveness.service.LivenessService;
import com.galvador.lebaraselfident.modules.liveness.view.LivenessActivity;
import com.galvador.lebaraselfident.modules.livenessInstructions.view.LivenessInstructionsActivity;
import com.galvador.lebaraselfident.modules.secondWebview.dependencies.SecondWebviewDependencies;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewActivity;
import com.galvador.lebaraselfident.modules.secondWebview.view.SecondWebviewFragment;
import com.galvador.lebaraselfident.modules.webview.dependencies.WebviewDependencies;
import com.galvador.lebaraselfident.modules.webview.view.WebviewActivity;
import com.galvador.lebaraselfident.modules.webview.view.WebviewFragment;
import com.galvador.lebaraselfident.network.EndpointsHelper;
import com.galvador.lebaraselfident.network.Validate;
import com.galvador.lebaraselfident.routers.MainRouter;
import com.renrolia.mca.AppRouter;
import com.renrolia.mca.BaseDependencies;
import com.renrolia.mobbscan.api.LicenceStep;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanConfiguration;
import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.api.ShadowTurnedBitmap;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.ui.MobbScanFaceVideoDetectorActivity;
import com.renrolia.mobbscan.ux.DetectorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import standin.StandInServer;

/**
 * The app's jobs, run from its launcher as its user runs it: the test plays the web pages' part
 * through their JavaScript interface and the camera's part by feeding preview frames; the servers
 * are the stand-ins on 127.0.0.1. Then the detection screen's feedback for each result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppFlowTest.PageShadow.class, ShadowTurnedBitmap.class})
public class AppFlowTest {

    /** Robolectric's web view, keeping every URL it is given: the app tells a page things in a row. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Every URL passed to loadUrl on this web view, in call order; the shadow's last loaded
         * URL keeps only the final one, but a1 and a9 check a sequence of javascript: calls.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, so the base shadow still reports the URL as the last one
            // loaded.
            loads.add(url);
            super.loadUrl(url);
        }
    }

    // Sent in every payload() and again by validate(), which checks an activation against these
    // values.
    private static final String ICCID = "8934071234567890123";
    private static final String PUK = "12345678";

    // Size of the preview frames record() builds: 640 * 480 luma bytes plus half as many again,
    // 460800 bytes in all, the size of a 4:2:0 YUV frame.
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    // Replaced in a5 by a server on a new port; stop() stops whichever one is current.
    private StandInServer server;

    /** The SDK's licence answers, from its log. */
    private final List<String> licence = new CopyOnWriteArrayList<>();
    // The logger named after the SDK's API class; start() adds the handler to it and stop()
    // removes it, so this test's list fills only while the test runs.
    private final Logger sdkLog = Logger.getLogger(MobbScanAPI.class.getName());
    private final Handler licenceLog = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Keeps the text after the prefix, so a record "License checked: NOT_VALID" adds
            // "NOT_VALID"; other records of the logger are ignored. The list is a
            // CopyOnWriteArrayList, so it can be appended to from whatever thread logs while the
            // test reads it.
            if (record.getMessage().startsWith("License checked: ")) {
                licence.add(record.getMessage().substring("License checked: ".length()));
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void start() throws Exception {
        // Clears the routers' singletons, so each test gets fresh routers instead of reusing those
        // of the previous test.
        ReflectionHelpers.setStaticField(MainRouter.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AppRouter.class, "INSTANCE", null);
        // Port 0 lets the server take any free port; its base URL carries the port chosen.
        server = StandInServer.start(0);
        // MobbRestClient.redirect reads this property on each request, so a host such as
        // id-check-api.example is sent to this server with scheme, host and port replaced and the
        // path kept.
        System.setProperty("services.base.url", server.baseUrl());
        sdkLog.addHandler(licenceLog);
        // Registers a back camera (id 0, at 90 degrees) and a front camera (id 1, at 270) with the
        // shadow camera, so camera lookups on the detection and video screens find both facings.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void stop() {
        // Removing the handler first keeps later log records out of this test's list; clearing the
        // property makes redirect() leave URLs unchanged for whatever runs next.
        sdkLog.removeHandler(licenceLog);
        server.stop();
        System.clearProperty("services.base.url");
    }

    @Test
    public void a1_startShowsTheInstructionsPageAndAsksForTheCamera() throws Exception {
        // launch() grants the camera if it was not yet granted, so the request is still recorded
        // as the last permission asked for.
        WebviewActivity page = launch();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals(EndpointsHelper.getInstructionsPath(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        // Finishing the page load makes the app tell the page its language and then its version,
        // as two javascript: URLs in that order.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, EndpointsHelper.getInstructionsPath());
        assertEquals(Arrays.asList("javascript:globalThis.webView.setLanguage('" + Locale.getDefault().getLanguage() + "')",
                "javascript:globalThis.webView.setVersion('1.2.0')"), loads(webView));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void a1_aCameraDeniedForGoodIsNotAskedForAgain() throws Exception {
        // Built by hand rather than with launch(), which would grant the camera at once.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        WebviewActivity page = follow();
        Intent asking = nextStarted();
        // A permission answer as the system returns it: the names the page asked for, each with a
        // result of denied.
        Intent denied = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // shouldShowRequestPermissionRationale true marks a first denial; the app answers it by
        // asking again.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(page).receiveResult(asking, Activity.RESULT_OK, denied);
        asking = nextStarted();
        assertEquals("denied once: asked again", "android.content.pm.action.REQUEST_PERMISSIONS", asking.getAction());

        // False after a denial means the user chose not to be asked again; the app must then start
        // nothing.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadowOf(page).receiveResult(asking, Activity.RESULT_OK, denied);
        assertNull("denied for good: not asked again", nextStarted());
    }

    @Test
    public void a2_continueFromThePageOpensDocumentInstructions() throws Exception {
        WebviewActivity page = launch();
        WebviewFragment.WebAppInterface bridge = bridge(page.findViewById(R.id.webView));

        // This payload lacks processId, so the page stays and no intent is started.
        bridge.continueFlow("{\"documentType\":\"TD1\",\"iccid\":\"" + ICCID + "\",\"puk\":\"" + PUK + "\"}");
        assertNull("a payload missing a key stays on the page", nextStarted());

        bridge.continueFlow(payload("TD1"));
        Intent instructions = nextStarted();
        assertEquals(DocumentInstructionsActivity.class.getName(), instructions.getComponent().getClassName());
        Map<String, Object> expected = new HashMap<>();
        expected.put("INPUT_PARAMETER_DOCUMENT_TYPE", "TD1");
        expected.put("INPUT_PARAMETER_ICCICD", ICCID);
        expected.put("INPUT_PARAMETER_PUK", PUK);
        expected.put("INPUT_PARAMETER_PROCESS_ID", "process-1");
        // The payload's four fields reach the next screen in its inputMap under the app's
        // INPUT_PARAMETER_ keys.
        assertEquals(expected, instructions.getSerializableExtra("inputMap"));
    }

    @Test
    public void a3_cancelAsksAndForeignLinksGoToTheBrowser() throws Exception {
        WebviewActivity page = launch();
        WebView webView = page.findViewById(R.id.webView);
        WebviewFragment.WebAppInterface bridge = bridge(webView);

        // Cancelling asks first; the negative answer keeps the page open and starts nothing.
        bridge.cancelFlow("user");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted());
        assertFalse(page.isFinishing());

        // The back key, pressed and released once on the page, asks once.
        View screen = page.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView();
        // The fragment's view takes focus so the dispatched back key events go through it.
        screen.setFocusableInTouchMode(true);
        screen.requestFocus();
        int shown = ShadowDialog.getShownDialogs().size();
        // A full press sends a down and an up event; the count of shown dialogs must grow by
        // exactly one, not one per event.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());

        // A link on the page's own origin loads in the web view (false); a link to another host is
        // taken over (true) and opened in the browser.
        assertFalse("same origin stays", shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://onboarding-service.example/step2"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://terms.example.org/"));
        assertBrowser("https://terms.example.org/", nextStarted());
        // openUrl sends even a same-origin link to the browser, unlike a link followed inside the
        // page.
        bridge.openUrl("https://onboarding-service.example/privacy");
        assertBrowser("https://onboarding-service.example/privacy", nextStarted());

        bridge.cancelFlow("user");
        // Confirming cancels: the page finishes and the flow restarts at the instructions page
        // with an empty inputMap.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.isFinishing());
        Intent restart = nextStarted();
        assertEquals(WebviewActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(new HashMap<>(), restart.getSerializableExtra("inputMap"));
    }

    @Test
    public void a4_theSdkIsSetUpAndItsLicenceHoldsTheUserAtTheInstructions() throws Exception {
        DocumentInstructionsActivity instructions = toInstructions(payload("TD1"));
        MobbScanAPI api = MobbScanAPI.getInstance();
        // The SDK's base URL is a .example host, which redirect() sends to the local server while
        // the property is set.
        assertEquals("https://id-check-api.example/mobbscan-agent/", ReflectionHelpers.getField(api, "baseUrl"));
        MobbScanConfiguration configuration = ReflectionHelpers.getField(api, "configuration");
        assertEquals(Arrays.asList(MobbScanImageType.FACE_DOCUMENT, MobbScanImageType.FACE_NOW), configuration.getImages());
        // A check an earlier test started may still answer here: each answer is counted.
        assertEquals(Collections.singleton("NOT_VALID"), new HashSet<>(licence));
        // With the licence answered NOT_VALID the SDK's initialization is not done.
        assertFalse(api.isApiInitializationDone());

        // Counted before the click, so the wait can tell the answer this click triggers from
        // earlier ones.
        int checks = licence.size();
        click(instructions.findViewById(R.id.goToDetection));
        waitFor(() -> licence.size() > checks);
        assertEquals("NOT_VALID", licence.get(licence.size() - 1));
        // With the licence not valid the user is held on this screen: a wait dialog shows, the
        // button is disabled and nothing starts.
        assertTrue("please wait", ShadowDialog.getLatestDialog().isShowing());
        assertFalse(instructions.findViewById(R.id.goToDetection).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void a5_continueStartsAScanLinksItAndOpensDetection() throws Exception {
        DocumentInstructionsActivity instructions = behindLicence(toInstructions(payload("TD1")));
        View next = instructions.findViewById(R.id.goToDetection);
        // With the server down, starting the scan fails and the app shows its start error.
        server.stop();
        click(next);
        assertStartError(instructions);

        // The servers are back (at a new address): the user tries again.
        server = StandInServer.start(0);
        // The new server has a new port, so the property is set again for redirect() to reach it.
        System.setProperty("services.base.url", server.baseUrl());
        click(next);
        // awaitStarted rather than nextStarted, since the detection screen starts only after the
        // network answers arrive.
        Intent detection = awaitStarted();
        assertEquals(DocumentDetectionActivity.class.getName(), detection.getComponent().getClassName());
        Map<?, ?> map = (Map<?, ?>) detection.getSerializableExtra("inputMap");
        String scanId = (String) map.get("INPUT_PARAMETER_SCAN_ID");
        // The scan id passed on is the one the SDK holds for the scan it started.
        assertEquals(MobbScanAPI.getInstance().getScanId(), scanId);
        assertEquals("TD1", map.get("INPUT_PARAMETER_DOCUMENT_TYPE"));
        assertEquals("process-1", map.get("INPUT_PARAMETER_PROCESS_ID"));
        // The server's validation of the new scan id answers OK, which the test takes as the link
        // to the process having been made.
        assertEquals("linked on the customer API", "OK", validate(scanId));

        // A page without a process id: the scan starts, the customer API refuses the link.
        instructions = behindLicence(toInstructions(payload("TD1", "", PUK)));
        // Payload with an empty processId: the scan starts but linking fails, and the same start
        // error shows.
        click(instructions.findViewById(R.id.goToDetection));
        assertStartError(instructions);
    }

    private static void assertStartError(DocumentInstructionsActivity instructions) {
        // Waits until the latest shown dialog is an AlertDialog, which the start error is.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(instructions.getString(R.string.start_error), messageOf(ShadowDialog.getLatestDialog()));
        // The button is enabled again so the user can retry, as a5 does by clicking it a second
        // time.
        assertTrue("continue again", instructions.findViewById(R.id.goToDetection).isEnabled());
        assertNull(nextStarted());
    }

    @Test
    public void a6_capturesBothSidesOfAnIdCard() throws Exception {
        DocumentDetectionActivity detection = toDetection(payload("TD1"));
        Toolbar toolbar = detection.findViewById(R.id.myToolbar);
        assertEquals(detection.getString(R.string.document_detection_title), toolbar.getTitle());
        Camera device = camera(detection);
        ShadowCamera camera = shadowOf(device);
        DetectorView overlay = detection.findViewById(R.id.detectorView);

        // The shadow camera gets off and torch as its supported flash modes before the menu item
        // is tried.
        Camera.Parameters parameters = device.getParameters();
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        device.setParameters(parameters);
        MenuItem flash = toolbar.getMenu().findItem(R.id.menuItem);
        // Each tap toggles the flash: first to torch, with the off icon shown, then back to off.
        toolbar.getMenu().performIdentifierAction(R.id.menuItem, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_baseline_flash_off_24, shadowOf(flash.getIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.menuItem, 0);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getParameters().getFlashMode());

        // Each fed frame must bring its message and a white border; of the feedback here only the
        // detected-hold one turns the border #57A7FF.
        assertFeedback(camera, frame(20, 0, 0, 0, 0), overlay, R.string.dark_frame, "#FFFFFF");
        assertFeedback(camera, frame(60, 280, 180, 360, 300), overlay, R.string.document_too_far, "#FFFFFF");
        // Detection hides the camera and shows the question whether the captured side is readable.
        detect(detection);
        assertFeedback(overlay, R.string.document_detected_hold, "#57A7FF");
        assertEquals(View.GONE, detection.findViewById(R.id.cameraViewContainer).getVisibility());
        assertEquals(View.VISIBLE, detection.findViewById(R.id.isReadableView).getVisibility());

        // No discards the capture and shows the camera again for the same side.
        click(detection.findViewById(R.id.noButton));
        assertEquals(View.VISIBLE, detection.findViewById(R.id.cameraViewContainer).getVisibility());
        assertEquals(View.GONE, detection.findViewById(R.id.detectedDocumentLayout).getVisibility());
        detect(detection);
        // Yes keeps the front: its preview shows and the user is asked to flip the card for the
        // back.
        click(detection.findViewById(R.id.yesButton));
        assertEquals(View.VISIBLE, detection.findViewById(R.id.remainingView).getVisibility());
        assertEquals(View.VISIBLE, detection.findViewById(R.id.flipTitle).getVisibility());
        assertTrue(((ImageView) detection.findViewById(R.id.frontPreviewImage)).getDrawable() != null);

        // After the front of a TD1 card nextStep starts nothing: the back must be captured first.
        click(detection.findViewById(R.id.nextStep));
        assertNull("the back is still to come", nextStarted());
        detect(detection);
        click(detection.findViewById(R.id.yesButton));
        assertTrue(((ImageView) detection.findViewById(R.id.backPreviewImage)).getDrawable() != null);
        File scanned = new File(detection.getFilesDir(), "scannedData");
        // Both sides are saved under files/scannedData as front.jpg and back.jpg; the files can
        // appear after the click returns, so the test waits for both.
        waitFor(() -> new File(scanned, "front.jpg").exists() && new File(scanned, "back.jpg").exists());
        click(detection.findViewById(R.id.nextStep));
        assertEquals(LivenessInstructionsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void a6_aSideTheServerDidNotTakeIsCapturedAgain() throws Exception {
        DocumentDetectionActivity detection = toDetection(payload("TD3Passport"));
        detect(detection);
        // Stopping the server before Yes makes the upload of the front fail.
        server.stop();
        click(detection.findViewById(R.id.yesButton));
        // The upload's file is gone once its answer is in.
        waitFor(() -> detection.getCacheDir().list((dir, name) -> name.startsWith("front")).length == 0);
        // Without an accepted front, nextStep starts nothing.
        click(detection.findViewById(R.id.nextStep));
        assertNull("no next step without the side", nextStarted());
        // Detecting again shows the camera is back for a new capture of the same side.
        detect(detection);
    }

    @Test
    public void a7_aPassportHasOneSideThenTheLivenessInstructions() throws Exception {
        DocumentDetectionActivity detection = toDetection(payload("TD3Passport"));
        Toolbar toolbar = detection.findViewById(R.id.myToolbar);
        assertEquals(detection.getString(R.string.passport_detection_title), toolbar.getTitle());
        detect(detection);
        click(detection.findViewById(R.id.yesButton));
        // A passport has one side, so no front preview is kept and nextStep shows at once.
        assertEquals(View.GONE, detection.findViewById(R.id.frontPreviewImage).getVisibility());
        assertEquals(View.VISIBLE, detection.findViewById(R.id.nextStep).getVisibility());
        File scanned = new File(detection.getFilesDir(), "scannedData");
        waitFor(() -> new File(scanned, "front.jpg").exists());
        click(detection.findViewById(R.id.nextStep));

        LivenessInstructionsActivity instructions = follow();
        String video = shadowOf((VideoView) instructions.findViewById(R.id.handVideoFace)).getVideoURIString();
        // The instructions video plays from the app's own resources, checked by its exact resource
        // URI.
        assertEquals("android.resource://com.galvador.lebaraselfident/2131886085", video);
        click(instructions.findViewById(R.id.goToFaceDetection));
        Intent liveness = nextStarted();
        assertEquals(LivenessActivity.class.getName(), liveness.getComponent().getClassName());
        // Starting liveness finishes both the instructions and the detection screen, so liveness
        // is left as the root.
        assertTrue("as root", instructions.isFinishing() && detection.isFinishing());
    }

    @Test
    public void a8_livenessRunsTheVideoScreenAndItsOutcomeReachesTheResultPage() throws Exception {
        LivenessActivity liveness = toLiveness(payload("TD3Passport", "process-1", PUK));
        // Liveness shows a wait dialog while it prepares, then starts the SDK's video screen.
        assertTrue("please wait", ShadowDialog.getLatestDialog().isShowing());
        MobbScanFaceVideoDetectorActivity video = follow();
        // The video screen is asked to check head movement.
        assertEquals("LIVENESS_VIDEO_HEAD_MOVEMENT", video.getIntent().getStringExtra(MobbScanFaceVideoDetectorActivity.VALIDATION_MODE_EXTRA));

        // The user leaves the video screen: back to the instructions, with the flow's values.
        video.onBackPressed();
        // Leaving the video screen starts the instructions again, carrying the same inputMap
        // liveness had, so the flow can resume from there.
        Intent back = awaitStarted();
        assertEquals(LivenessInstructionsActivity.class.getName(), back.getComponent().getClassName());
        Map<?, ?> map = (Map<?, ?>) back.getSerializableExtra("inputMap");
        assertEquals(liveness.getIntent().getSerializableExtra("inputMap"), map);
        LivenessInstructionsActivity instructions = follow(back);
        click(instructions.findViewById(R.id.goToFaceDetection));
        // follow() builds liveness, which starts the video screen followed on the next line.
        follow();
        // A recorded video leads to FACIAL_VALIDATION_OK and the personal data page.
        record(follow(), true);
        SecondWebviewActivity result = follow(awaitStarted());
        assertEquals("FACIAL_VALIDATION_OK", ((Map<?, ?>) result.getIntent().getSerializableExtra("inputMap")).get("INPUT_PARAMETER_FACIAL_VALIDATION_RESULT"));
        assertEquals(EndpointsHelper.getPersonalDataPath(), shadowOf((WebView) result.findViewById(R.id.secondWebView)).getLastLoadedUrl());

        // A page without the PUK: the validation service answers ERROR.
        toLiveness(payload("TD3Passport", "process-2", ""));
        // With an empty PUK in the payload the outcome is FACIAL_VALIDATION_ERROR and the
        // rejection page loads.
        record(follow(), true);
        result = follow(awaitStarted());
        assertEquals("FACIAL_VALIDATION_ERROR", ((Map<?, ?>) result.getIntent().getSerializableExtra("inputMap")).get("INPUT_PARAMETER_FACIAL_VALIDATION_RESULT"));
        assertEquals(EndpointsHelper.getRejectionPath(), shadowOf((WebView) result.findViewById(R.id.secondWebView)).getLastLoadedUrl());
    }

    @Test
    public void a8_aVideoTheServerFindsNotValidEndsRejected() throws Exception {
        toLiveness(payload("TD3Passport"));
        // Nothing is written to the recording, so the outcome is FACIAL_VALIDATION_ERROR.
        record(follow(), false);
        SecondWebviewActivity result = follow(awaitStarted());
        assertEquals("FACIAL_VALIDATION_ERROR", ((Map<?, ?>) result.getIntent().getSerializableExtra("inputMap")).get("INPUT_PARAMETER_FACIAL_VALIDATION_RESULT"));
    }

    @Test
    public void a9_theResultPageTellsTheOutcomeFinishesAndCancels() throws Exception {
        WebviewActivity page = launch();
        // Links scan-9 first, so validate("scan-9") at the end has an activation to check.
        assertEquals("OK", link("scan-9", "process-9"));

        SecondWebviewActivity rejected = result("FACIAL_VALIDATION_ERROR");
        assertEquals(EndpointsHelper.getRejectionPath(), shadowOf((WebView) rejected.findViewById(R.id.secondWebView)).getLastLoadedUrl());

        SecondWebviewActivity personal = result("FACIAL_VALIDATION_OK");
        WebView webView = personal.findViewById(R.id.secondWebView);
        assertEquals(EndpointsHelper.getPersonalDataPath(), shadowOf(webView).getLastLoadedUrl());
        // As on the first page, finishing the load sends the language, then the activation id of
        // the scan.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, EndpointsHelper.getPersonalDataPath());
        assertEquals(Arrays.asList("javascript:globalThis.webView.setLanguage('" + Locale.getDefault().getLanguage() + "')",
                "javascript:globalThis.webView.setActivationId('scan-9')"), loads(webView));
        // Back is ignored on the result page: it neither finishes it nor starts anything.
        personal.onBackPressed();
        assertFalse("back does nothing", personal.isFinishing());
        assertNull(nextStarted());

        SecondWebviewFragment.WebAppInterface bridge = (SecondWebviewFragment.WebAppInterface) shadowOf(webView).getJavascriptInterface("android");
        // finishFlow opens the URL in the browser, restarts at the instructions page and finishes
        // both the result page and the first page.
        bridge.finishFlow("https://partner.example/done");
        assertBrowser("https://partner.example/done", nextStarted());
        assertEquals(WebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(personal.isFinishing() && page.isFinishing());

        // A new result page, so cancelling starts from a page that has not finished.
        SecondWebviewActivity cancelling = result("FACIAL_VALIDATION_OK");
        ((SecondWebviewFragment.WebAppInterface) shadowOf((WebView) cancelling.findViewById(R.id.secondWebView))
                .getJavascriptInterface("android")).cancelFlow("user");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WebviewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(cancelling.isFinishing());
        // The cancellation reaches the server asynchronously; validate is polled for up to 10
        // seconds until the activation reads ERROR.
        long end = System.currentTimeMillis() + 10_000;
        while (!"ERROR".equals(validate("scan-9")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the registration is cancelled", "ERROR", validate("scan-9"));
    }

    @Test
    public void everyDetectionFeedbackHasItsMessageAndColour() throws Exception {
        launch();
        Map<String, Object> map = new HashMap<>();
        map.put("INPUT_PARAMETER_DOCUMENT_TYPE", "TD1");
        MainRouter.getInstance().presentModuleByDependency(DocumentDetectionDependencies.class, map);
        DocumentDetectionActivity detection = follow();
        DocumentDetectionPresenter presenter = (DocumentDetectionPresenter) detection.getPresenter();
        DetectorView overlay = detection.findViewById(R.id.detectorView);
        // Each feedback with its expected message; both SEARCHING_DOCUMENT and
        // DOCUMENT_NOT_DETECTED show the not-detected text.
        Object[][] messages = {
                {MobbScanDetectionFeedbackResult.DOCUMENT_NOT_DETECTED, R.string.document_not_detected},
                {MobbScanDetectionFeedbackResult.SEARCHING_DOCUMENT, R.string.document_not_detected},
                {MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON, R.string.document_detected_hold},
                {MobbScanDetectionFeedbackResult.DOCUMENT_TOO_FAR, R.string.document_too_far},
                {MobbScanDetectionFeedbackResult.DOCUMENT_OUT_OF_OVERLAY_BOUNDS, R.string.document_out_of_overlay_bounds},
                {MobbScanDetectionFeedbackResult.DARK_FRAME, R.string.dark_frame},
                {MobbScanDetectionFeedbackResult.OVEREXPOSED_FRAME, R.string.overexposed_frame},
                {MobbScanDetectionFeedbackResult.SPARKLY_FRAME, R.string.sparkly_frame},
                {MobbScanDetectionFeedbackResult.BLURRY_FRAME, R.string.blurry_frame},
                {MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD2, R.string.mobbscan_bad_td2},
                {MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD1_FRONT, R.string.mobbscan_bad_front_td1},
                {MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD1_BACK, R.string.mobbscan_bad_back_td1},
                {MobbScanDetectionFeedbackResult.BAD_DOCUMENT_TD3, R.string.mobbscan_bad_td3},
                {MobbScanDetectionFeedbackResult.FACE_NOT_DETECTED, R.string.mobbscan_default_face_action},
                {MobbScanDetectionFeedbackResult.DETECTING_FACE, R.string.mobbscan_default_face_preparing_capture},
                {MobbScanDetectionFeedbackResult.FACE_TOO_FAR, R.string.mobbscan_default_face_too_far},
                {MobbScanDetectionFeedbackResult.FACE_OUT_OF_OVERLAY_BOUNDS, R.string.mobbscan_default_face_out_of_bounds},
                {MobbScanDetectionFeedbackResult.MOUTH_OCCLUSION, R.string.mobbscan_default_mouth_oclussion}};
        for (Object[] message : messages) {
            presenter.processDetectionEvent((MobbScanDetectionFeedbackResult) message[0]);
            // Only DOCUMENT_DETECTED_HOLD_ON turns the border #57A7FF; every other listed feedback
            // sets it white.
            assertFeedback(overlay, (Integer) message[1],
                    message[0] == MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON ? "#57A7FF" : "#FFFFFF");
        }
        // The rest have no message on this screen: the last one stays.
        for (MobbScanDetectionFeedbackResult other : new MobbScanDetectionFeedbackResult[]{
                MobbScanDetectionFeedbackResult.PDF417_STILL_LOOKING, MobbScanDetectionFeedbackResult.PDF417_DETECTED,
                MobbScanDetectionFeedbackResult.PDF417_TIMEOUT, MobbScanDetectionFeedbackResult.FACE_DETECTED_HOLD_ON}) {
            // These four leave text and colour as they were; the last listed feedback,
            // MOUTH_OCCLUSION, is what must remain, so the table's order matters.
            presenter.processDetectionEvent(other);
            assertFeedback(overlay, R.string.mobbscan_default_mouth_oclussion, "#FFFFFF");
        }
        // 18 listed plus 4 ignored must equal the enum's count of values: a value added to it
        // fails here until it is placed in one of the lists.
        assertEquals(MobbScanDetectionFeedbackResult.values().length, messages.length + 4);
    }

    @Test
    public void aRecreatedScreenShowsItsOneFragment() throws Exception {
        launch();
        Map<String, Object> map = new HashMap<>();
        map.put("INPUT_PARAMETER_DOCUMENT_TYPE", "TD1");
        // For each of three modules the screen is presented through the router, built from its
        // intent and recreated, and must then hold exactly one fragment and one child view in
        // frame_content.
        for (Class<? extends BaseDependencies> module : Arrays.asList(WebviewDependencies.class,
                DocumentInstructionsDependencies.class, DocumentDetectionDependencies.class)) {
            MainRouter.getInstance().presentModuleByDependency(module, map);
            Intent intent = nextStarted();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            screen.recreate();
            idle();
            FragmentActivity recreated = (FragmentActivity) screen.get();
            assertEquals(module.getSimpleName(), 1, recreated.getSupportFragmentManager().getFragments().size());
            assertEquals(1, ((ViewGroup) recreated.findViewById(R.id.frame_content)).getChildCount());
        }
    }

    /** The result page for a liveness outcome, presented as the liveness module does. */
    private SecondWebviewActivity result(String outcome) throws Exception {
        // scan-9 is the id a9 links, so the page's activation id and the later cancel refer to it.
        Map<String, Object> map = new HashMap<>();
        map.put("INPUT_PARAMETER_SCAN_ID", "scan-9");
        map.put("INPUT_PARAMETER_FACIAL_VALIDATION_RESULT", outcome);
        MainRouter.getInstance().presentModuleByDependency(SecondWebviewDependencies.class, map);
        return follow();
    }

    /** From the launcher to liveness with a passport (one side), the page's payload given. */
    private LivenessActivity toLiveness(String payload) throws Exception {
        // Needs a TD3Passport payload: with a TD1 card, nextStep after the front starts nothing
        // and the next follow() would have no intent to build.
        DocumentDetectionActivity detection = toDetection(payload);
        detect(detection);
        click(detection.findViewById(R.id.yesButton));
        click(detection.findViewById(R.id.nextStep));
        LivenessInstructionsActivity instructions = follow();
        click(instructions.findViewById(R.id.goToFaceDetection));
        return follow();
    }

    /** The user shows the face, then turns the head while the video screen records (or records nothing). */
    private static void record(MobbScanFaceVideoDetectorActivity video, boolean recorded) throws Exception {
        // Buffer of 4:2:0 YUV size; 128 in every byte leaves the chroma neutral.
        byte[] face = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(face, (byte) 128);
        // Luma rows alternate in bands of four: i / WIDTH is the row and / 4 % 2 picks the band,
        // so rows 0-3 get 110 and rows 4-7 get 170; for i = 5 * 640 the row is 5, band 1, value
        // 170.
        for (int i = 0; i < WIDTH * HEIGHT; i++) {
            face[i] = (byte) (i / WIDTH / 4 % 2 == 0 ? 110 : 170);
        }
        TextView message = video.findViewById(R.id.errorMessage);
        String acquired = video.getString(R.string.mobbscan_default_face_acquired);
        // Keeps feeding the same frame until the screen's message reads the face-acquired text.
        waitFor(() -> {
            shadowOf(camera(video, R.id.camera_view)).invokePreviewCallback(face);
            return acquired.contentEquals(message.getText());
        });
        // Advances the main looper's clock by four seconds, letting the screen's timed steps after
        // the acquisition run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Without a recording, five more seconds pass and the output file is left without content.
        if (!recorded) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return;
        }
        // Robolectric's recorder writes nothing: the test writes what a motion-JPEG recording holds.
        ViewGroup container = video.findViewById(R.id.camera_view);
        // The recorder sits in the field impl.recorder of camera_view's first child; these
        // reflective lookups depend on those field names.
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(container.getChildAt(0), "impl"), "recorder");
        Bitmap frame = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFFC8A080);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A header followed by two copies of the same JPEG, written to the path the recorder was
        // given.
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            out.write(jpeg.toByteArray());
            out.write(jpeg.toByteArray());
        }
        // Five more seconds on the main looper's clock for the screen to act on the written file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Starts the app from its launcher; the user allows the camera when asked. */
    private WebviewActivity launch() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        WebviewActivity page = follow();
        // Asks only when not yet granted; a test where the camera is already granted skips the
        // request check.
        if (page.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
            // Grants both for the whole application, without answering the request intent itself.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        }
        return page;
    }

    /** Launches the app; once the licence check has answered, the page continues with the payload. */
    private DocumentInstructionsActivity toInstructions(String payload) throws Exception {
        // Counted before the launch, so the page continues only after the check started by this
        // launch has logged its answer.
        int checks = licence.size();
        WebviewActivity page = launch();
        waitFor(() -> licence.size() > checks);
        bridge(page.findViewById(R.id.webView)).continueFlow(payload);
        return follow();
    }

    /** The licence check answered; the test goes on as if it had said VALID. */
    private static DocumentInstructionsActivity behindLicence(DocumentInstructionsActivity instructions) {
        // LicenceStep.valid() is called whatever the logged answer was; the activity is passed
        // through unchanged.
        LicenceStep.valid();
        return instructions;
    }

    private DocumentDetectionActivity toDetection(String payload) throws Exception {
        // The start of detection waits on network answers, so the intent is awaited before it is
        // followed.
        click(behindLicence(toInstructions(payload)).findViewById(R.id.goToDetection));
        return follow(awaitStarted());
    }

    private static String payload(String documentType) {
        return payload(documentType, "process-1", PUK);
    }

    private static String payload(String documentType, String processId, String puk) {
        // The values are put in as they are, so none may hold a quote or backslash; payload("TD1")
        // gives documentType TD1, the ICCID and PUK constants and processId process-1.
        return "{\"documentType\":\"" + documentType + "\",\"iccid\":\"" + ICCID + "\",\"puk\":\"" + puk
                + "\",\"processId\":\"" + processId + "\"}";
    }

    private static WebviewFragment.WebAppInterface bridge(WebView webView) {
        // The Java object registered under the name android, which the page's JavaScript calls.
        return (WebviewFragment.WebAppInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private static List<String> loads(WebView webView) {
        // Shadow.extract gives a PageShadow because the class's @Config installs it for WebView.
        return ((PageShadow) Shadow.extract(webView)).loads;
    }

    /** The user's answer to the cancel dialog. */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the latest dialog is the cancel one before pressing, so a different dialog fails
        // the test instead of being answered.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cancel_process_message), messageOf(dialog));
        dialog.getButton(button).performClick();
        idle();
    }

    private static String messageOf(Dialog dialog) {
        // Reads the AlertDialog's message through the platform's android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertBrowser(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    private static Camera camera(DocumentDetectionActivity detection) {
        return camera(detection, R.id.cameraViewContainer);
    }

    private static Camera camera(Activity screen, int containerId) {
        ViewGroup container = screen.findViewById(containerId);
        // Reaches the camera through the fields impl and camera of the container's first child;
        // both names must match the camera view's code.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(container.getChildAt(0), "impl"), "camera");
    }

    private static void assertFeedback(DetectorView overlay, int message, String colour) {
        // Reads DetectorView's private text and borderPaint, the fields setText and
        // setColorRectangleBorder set, so renaming them breaks these checks.
        assertEquals(overlay.getContext().getString(message), ReflectionHelpers.getField(overlay, "text"));
        assertEquals(android.graphics.Color.parseColor(colour), ((Paint) ReflectionHelpers.getField(overlay, "borderPaint")).getColor());
    }

    /** Feeds a frame; the overlay then shows the message, its frame in the colour. */
    private static void assertFeedback(ShadowCamera camera, byte[] frame, DetectorView overlay, int message, String colour) {
        String text = overlay.getContext().getString(message);
        // One frame is fed, then the main looper runs until the overlay's text matches, since the
        // frame's analysis can answer after this call returns.
        camera.invokePreviewCallback(frame);
        waitFor(() -> text.equals(ReflectionHelpers.getField(overlay, "text")));
        assertFeedback(overlay, message, colour);
    }

    /** Shows the card in the overlay's frame until a side is detected and under review. */
    private static void detect(DocumentDetectionActivity detection) {
        View review = detection.findViewById(R.id.detectedDocumentLayout);
        // Built once and fed repeatedly; unlike the too-far frame in a6, this is the frame
        // detection accepts as a captured side.
        byte[] card = frame(60, 200, 50, 440, 430);
        waitFor(() -> {
            // Stops feeding once the layout shows, so no further frame is analysed after a side is
            // captured.
            if (review.getVisibility() != View.VISIBLE) {
                shadowOf(camera(detection)).invokePreviewCallback(card);
            }
            return review.getVisibility() == View.VISIBLE;
        });
    }

    private String validate(String activationId) throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>();
        // Asks the server for the activation's state with the test's ICCID and PUK; the answer's
        // code, or "failed" with the status code, becomes the result.
        new LivenessService().validateActivation(activationId, ICCID, PUK,
                new LivenessDataManagerInterface.OnValidateActivationResponseCallback() {
                    @Override
                    public void onValidationResponse(Object response) {
                        code.set(((Validate) response).getCode());
                    }

                    @Override
                    public void onValidationResponseFailed(String message, int statusCode) {
                        code.set("failed " + statusCode);
                    }
                });
        waitFor(() -> code.get() != null);
        return code.get();
    }

    private static String link(String activationId, String processId) {
        AtomicReference<String> result = new AtomicReference<>();
        // Links the activation to the process on the server; the result is OK on success, or
        // "failed" with the error code.
        new DocumentInstructionsService().linkActivationId(activationId, processId,
                new DocumentInstructionsDataManagerInterface.OnLinkResponseCallback() {
                    @Override
                    public void onLinkResponse(Object response) {
                        result.set("OK");
                    }

                    @Override
                    public void onLinkResponseFailed(String errorResponse, int iErrorCode) {
                        result.set("failed " + iErrorCode);
                    }
                });
        waitFor(() -> result.get() != null);
        return result.get();
    }

    private static void click(View view) {
        // idle() after the click runs the work the click posted to the main looper, such as
        // starting the next screen.
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    /** Waits for the condition, running the main looper's work (or not) meanwhile. */
    private static void waitFor(BooleanSupplier condition, boolean idling) {
        // A 20-second real-time limit; running the main looper between checks lets callbacks
        // posted to it, like those of MobbRestClient's asynchronous calls, change the condition.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (idling) {
                idle();
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep gives other threads time; an interrupt is set again on the
                // thread and the loop goes on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Intent nextStarted() {
        // Runs pending main-looper work first so a start posted there is counted;
        // getNextStartedActivity then takes the intent off the queue, null if none.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent awaitStarted() {
        // peek leaves the intent queued, so nextStarted can take it once it is there.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Builds the activity the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow() throws Exception {
        // Builds from the intent nextStarted takes off the queue.
        return follow(nextStarted());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Intent intent) throws Exception {
        // asSubclass throws if the started class is not an Activity; the cast to T is unchecked.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, post-create, resume and visible, then
        // idle() runs what that posted.
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
