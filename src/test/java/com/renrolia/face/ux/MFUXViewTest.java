/*
 * Checks MFUXView's geometry, messages, animations and torch button under Robolectric. Each view
 * is built at a fixed size, measured, laid out and then given initView. Posted UI changes are
 * flushed by idling the main looper before the assertions read the views. The last test inflates
 * the face screens' layouts and checks the views and the colour those screens rely on.
 */
package com.renrolia.face.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MFUXViewTest {

    /**
     * One launched plain Activity supplies the context for every view built here, and the content
     * view for the layout test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An MFUXView laid out at the given size and set up as the face screens do after layout. */
    private MFUXView laidOut(int width, int height) {
        // measure and layout run before initView so the view already has its final width and
        // height when initView runs.
        MFUXView view = new MFUXView(activity, Robolectric.buildAttributeSet().build());
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.initView();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detectionBoxIsTheFaceAreaEnlargedAQuarterAndCentred() {
        // Portrait: face area 648x907 at (216, 507); the box is 1.25 times it.
        MFUXView portrait = laidOut(1080, 1920);
        // The box is 810 wide, 648 * 1.25, centred on the face area's middle x of 216 + 324 = 540,
        // which gives 135 to 945. Its height is 1133, which is 907 * 1.25 truncated.
        assertEquals(new Rect(135, 393, 945, 1526), portrait.getDetectionBox());
        WebView animation = portrait.findViewById(R.id.animation_view);
        // The animation view is square, 99 pixels more than the face area's height on each side.
        assertEquals(907 + 99, animation.getLayoutParams().width);
        assertEquals(907 + 99, animation.getLayoutParams().height);
        TextView label = portrait.findViewById(R.id.feedback_label);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) label.getLayoutParams();
        // The label is centred vertically in the 507 pixels above the face area.
        assertEquals((507 - params.height) / 2, params.topMargin);

        // Landscape: face area 540x756 from 0.7 of the height; the label goes to the bottom.
        MFUXView landscape = laidOut(1920, 1080);
        // 540x756 scaled by 1.25 is 675 by 945, which matches 1297 - 622 and 1012 - 67.
        assertEquals(new Rect(622, 67, 1297, 1012), landscape.getDetectionBox());
        TextView landscapeLabel = landscape.findViewById(R.id.feedback_label);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) landscapeLabel.getLayoutParams()).gravity);

        // The overlay change is posted, so idle runs it before its visibility is read.
        portrait.showOverlayLayer();
        idle();
        assertEquals(View.VISIBLE, portrait.findViewById(R.id.overlay_view).getVisibility());
    }

    @Test
    public void messagesReplaceTheLabelTextAndAnEmptyOneKeepsIt() {
        MFUXView view = laidOut(1080, 1920);
        TextView label = view.findViewById(R.id.feedback_label);
        String tooFar = activity.getString(R.string.mobbscan_default_face_too_far);
        view.showMessage(tooFar);
        idle();
        assertEquals(tooFar, label.getText().toString());
        // An empty message is expected to leave the previous text in place rather than clear the
        // label.
        view.showMessage("");
        idle();
        assertEquals(tooFar, label.getText().toString());
    }

    @Test
    public void everyAnimationIsLoadedInTheLineColour() {
        MFUXView view = laidOut(1080, 1920);
        // Set before any show call. Each of the five animations is then expected to be loaded as
        // base64 HTML that contains this colour and not #ffffff.
        view.setAnimationLineColor("#00ff00");
        ShadowWebView web = shadowOf((WebView) view.findViewById(R.id.animation_view));
        Runnable[] shows = {view::showDetectingAnimation, view::showDetectedAnimation,
                view::showFreezeAnimation, view::showMovementAnimation, view::showPassiveAnimation};
        for (Runnable show : shows) {
            show.run();
            idle();
            assertEquals("base64", web.getLastLoadData().encoding);
            // The MIME decoder tolerates line breaks inside the base64 data, which the basic
            // decoder would reject.
            String html = new String(Base64.getMimeDecoder().decode(web.getLastLoadData().data),
                    StandardCharsets.UTF_8);
            assertTrue(html, html.contains("#00ff00") && !html.contains("#ffffff"));
        }
    }

    @Test
    public void anAnimationShownAfterTheAnimationWasHiddenIsVisible() {
        MFUXView view = laidOut(1080, 1920);
        View animation = view.findViewById(R.id.animation_view);
        // After hiding makes the view GONE, a later show is expected to make it visible again, not
        // just swap the content it loads.
        view.hideAnimation();
        idle();
        assertEquals(View.GONE, animation.getVisibility());
        view.showDetectedAnimation();
        idle();
        assertEquals(View.VISIBLE, animation.getVisibility());
    }

    @Test
    public void torchButtonTurnsOnAtTheFirstClickAndTogglesAfter() {
        MFUXView view = laidOut(1080, 1920);
        List<Boolean> states = new ArrayList<>();
        // The listener records each state it is given and returns Unit.INSTANCE, as a Kotlin
        // function type needs.
        view.addTorchButton(null, on -> {
            states.add(on);
            return Unit.INSTANCE;
        });
        idle();
        ImageView torch = view.findViewById(R.id.torch_button);
        assertEquals(View.VISIBLE, torch.getVisibility());
        // The first click turns the torch on and shows ic_flash_on. Each later click flips the
        // state, so three clicks report true, false, true.
        torch.performClick();
        assertEquals(R.drawable.ic_flash_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertEquals(R.drawable.ic_flash_off, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertEquals(List.of(true, false, true), states);
    }

    @Test
    public void faceScreenLayoutsHoldTheViewsTheirScreensCast() {
        // One R for every package: these are com.renrolia.mobbscan.api.ui.R's layouts too.
        int[] layouts = {R.layout.activity_mobbscan_face_default,
                R.layout.activity_mobbscan_face_video_default,
                R.layout.activity_mobbscan_face_video_landscape};
        // Each layout's message TextView by index: the default face layout uses
        // primary_message_landscape, and both video layouts use errorMessage.
        int[] messageIds = {R.id.primary_message_landscape, R.id.errorMessage, R.id.errorMessage};
        for (int i = 0; i < layouts.length; i++) {
            activity.setContentView(layouts[i]);
            assertTrue(activity.findViewById(R.id.feedback_view) instanceof MFUXView);
            assertTrue(activity.findViewById(R.id.camera_view) instanceof ViewGroup);
            assertTrue(activity.findViewById(messageIds[i]) instanceof TextView);
        }
        // The screens read their colours as text for MFUXView.
        assertEquals(Color.BLACK, Color.parseColor(activity.getString(R.color.ms_face_text_shadow_color)));
    }
}
