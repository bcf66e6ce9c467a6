/*
 * Runs a face video liveness screen with the same per-resume detection track setup as the
 * still-capture activity. onCreate reads the validation mode, picks a landscape or default layout
 * from the API's fixed mode, and sets the API context. Each onResume replaces the track and
 * requests video liveness, passing the API's own face and video acquisitor listeners and this
 * activity as VideoFeedback. It then reports the view as presented. Detection feedback shows at
 * most one message per instance. preparingVideo shows the acquired message and, 4000 ms later, the
 * turn-head prompt. onVideoFinished clears the API's track and acquisitor listener and closes
 * after 2000 ms, reporting dismissal as back does.
 */
package com.renrolia.mobbscan.api.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.renrolia.face.ux.MFUXView;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.api.event.DetectedEvent;
import com.renrolia.mobbscan.api.event.FaceDetectedEvent;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.face.VideoFeedback;
import com.renrolia.mobbscan.api.listener.FaceDetectionFeedbackListener;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Base class for get a acquisition of a face
 */
public class MobbScanFaceVideoDetectorActivity  extends Activity implements FaceDetectionFeedbackListener, VideoFeedback {

    /**
     * Key of the Intent string extra read by readValidationMode.
     */
    public static final String VALIDATION_MODE_EXTRA = "VALIDATION_MODE";
    private static final String logTag = MobbScanFaceVideoDetectorActivity.class.getSimpleName();
    /**
     * Every message shown on feedbackView is repeated in this text view.
     */
    TextView errorMessageView;
    protected MobbScanFaceDetectionTrack detectionTrack;
    /**
     * Filled from the view's detection box by the Runnable posted in startDetection, after
     * createDetectionTrack has handed it to the track. In landscape the left edge is widened.
     */
    private final RectF faceBounds = new RectF();
    /**
     * Main-looper handler used for the 4000 ms turn-head delay in preparingVideo.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    Point shadowOffset = null;
    private MobbScanFaceValidationMode validationMode;
    private MFUXView feedbackView = null;
    /**
     * Set by the first non-null feedback result and never reset here, so only one feedback message
     * is ever shown per activity instance.
     */
    private boolean feedbackShown = false;

    /**
     * This method notify to the MobbScanAPI that the view was dismissed
     */
    private void notifyViewDismissed() {
        // The dismissal listener is optional; when the API holds none, nothing is notified.
        if (MobbScanAPI.getInstance().getViewDismissedListener() != null) {
            MobbScanAPI.getInstance().getViewDismissedListener().onViewDismissed();
        }
    }

    /**
     * This method notify to the MobbScanAPI that the view has being shown
     */
    private void notifyViewPresented() {
        // The presented listener is optional, and this runs on every resume, not just the first.
        if (MobbScanAPI.getInstance().getViewPresentedListener() != null) {
            MobbScanAPI.getInstance().getViewPresentedListener().onViewPresented();
        }
    }

    /**
     * This method make the request of the image and video by the MobbScanAPI
     */
    private void startVideoLiveness() {
        // The face and video listeners are fetched from the API and passed back into it, so
        // acquisition results go to whoever registered them there. This activity only receives the
        // VideoFeedback callbacks.
        MobbScanAPI.getInstance().detectFaceVideoLiveness(validationMode, MobbScanAPI.getInstance().getMobbScanFaceAcquisitorListener(), MobbScanAPI.getInstance().getMobbScanVideoAcquisitorListener(), this);
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed");
        // Posts a cancelled event and clears the track, then reports dismissal before finishing.
        DetectedEvent detectedEvent = new FaceDetectedEvent();
        detectedEvent.setResult(Activity.RESULT_CANCELED);
        EventBus.getDefault().post(detectedEvent);
        MobbScanAPI.getInstance().setFaceDetectionTrack(null);
        notifyViewDismissed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readValidationMode();
        initViews();
        // Unlike the portrait activity, this does not set a fixed mode; initViews and
        // startDetection read whatever mode the API already holds.
        MobbScanAPI.getInstance().setContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the track created by the most recent onResume.
        detectionTrack.onDestroy();
    }

    @Override
    public void onFaceDetection(final MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult, final MobbScanFaceDetectionFeedbackData mobbScanFaceDetectionFeedbackData) {
        if ((mobbScanFaceDetectionFeedbackData != null) && (mobbScanDetectionFeedbackResult != null)) {
            Log.d(logTag, "onFaceDetection: " + mobbScanDetectionFeedbackResult.name() + " progress=" + mobbScanFaceDetectionFeedbackData.getProgress());
        } else if (mobbScanDetectionFeedbackResult != null) {
            Log.d(logTag, "onFaceDetection: " + mobbScanDetectionFeedbackResult.name());
        }
        // Null results are passed on, and showFeedbackMessage skips them without setting its flag.
        showFeedbackMessage(mobbScanDetectionFeedbackResult);
    }

    @Override
    protected void onPause() {
        super.onPause();
        detectionTrack.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume destroys the previous resume's track, makes a new one, restarts liveness and
        // reports the view as presented again. This must precede detectionTrack.onResume so the
        // field holds the new track.
        if (detectionTrack != null) {
            detectionTrack.onDestroy();
        }
        startDetection();
        detectionTrack.onResume();
    }


    @Override
    public void onVideoFinished() {
        // The track and the activity acquisitor listener are cleared at once; only the close is
        // delayed.
        MobbScanAPI.getInstance().setFaceDetectionTrack(null);
        MobbScanAPI.getInstance().setActivityFaceAcquisitorListener(null);
        // This local Handler uses the looper of the thread that delivers the callback, not the
        // main-looper field of the same name.
        Handler handler = new Handler();
        feedbackView.showMessage(getString(R.string.mobbscan_face_video_success));
        errorMessageView.setText(R.string.mobbscan_face_video_success);
        // After 2000 ms, dismissal is reported and the activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyViewDismissed();
                finish();
            }
        }, 2000);
    }

    @Override
    public void onVideoStarted() {
        Log.d(logTag, "OnVideoStarted");
    }

    /**
     * Method for set a delay for the preparation of the video
     */
    @Override
    public void preparingVideo() {
        // Runs on the UI thread because the view calls and the handler post below must happen
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feedbackView.showDetectedAnimation();
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_acquired));
                errorMessageView.setText(R.string.mobbscan_default_face_acquired);
                // The turn-head prompt and the movement animation replace the acquired message
                // 4000 ms after it is shown.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        feedbackView.showMessage(getString(R.string.mobbscan_face_video_turn_head));
                        errorMessageView.setText(R.string.mobbscan_face_video_turn_head);
                        feedbackView.showMovementAnimation();
                    }
                }, 4000);
            }
        });

    }

    /**
     * Method for select the suitable message to each situation
     */
    private synchronized void showFeedbackMessage(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult) {
        // Synchronized with the flag, so only the first non-null result is ever handled. For
        // example, DETECTING_FACE followed by FACE_TOO_FAR shows only the detecting message. A
        // first result with no case below still sets the flag, and then no feedback message
        // appears at all.
        if (!feedbackShown && mobbScanDetectionFeedbackResult != null) {
            feedbackShown = true;
            switch (mobbScanDetectionFeedbackResult) {
                case DETECTING_FACE:
                    feedbackView.showMessage(getString(R.string.mobbscan_face_video_detecting_face));
                    // Both views get the same text in each case.
                    errorMessageView.setText(getString(R.string.mobbscan_face_video_detecting_face));
                    break;

                case FACE_NOT_DETECTED:
                    feedbackView.showMessage(getString(R.string.mobbscan_face_video_face_not_detected));
                    errorMessageView.setText(getString(R.string.mobbscan_face_video_face_not_detected));
                    break;

                case DARK_FRAME:
                    feedbackView.showMessage(getString(R.string.mobbscan_default_face_dark_image));
                    errorMessageView.setText(R.string.mobbscan_default_face_dark_image);
                    break;

                case OVEREXPOSED_FRAME:
                    feedbackView.showMessage(getString(R.string.mobbscan_default_face_overexposed_image));
                    errorMessageView.setText(R.string.mobbscan_default_face_overexposed_image);
                    break;

                case MOUTH_OCCLUSION:
                    feedbackView.showMessage(getString(R.string.mobbscan_default_mouth_oclussion));
                    errorMessageView.setText(R.string.mobbscan_default_mouth_oclussion);
                    break;

                case FACE_OUT_OF_OVERLAY_BOUNDS:
                    feedbackView.showMessage(getString(R.string.mobbscan_default_face_out_of_bounds));
                    errorMessageView.setText(R.string.mobbscan_default_face_out_of_bounds);
                    break;
                case FACE_TOO_FAR:
                    feedbackView.showMessage(getString(R.string.mobbscan_default_face_too_far));
                    errorMessageView.setText(R.string.mobbscan_default_face_too_far);
                    break;
            }
        }
    }

    /**
     * Method that set different styles to the feedback message show to the users
     */
    private void styleFeedbackView() {
        int shadow_offset = getResources().getDimensionPixelOffset(R.dimen.ms_face_text_shadow_offset);
        shadowOffset = new Point(shadow_offset, shadow_offset);
        feedbackView.setTextShadowOffset(shadowOffset);
        feedbackView.setAnimationLineColor(getString(R.color.ms_face_animation_line_color));
        feedbackView.setTextColor(getString(R.color.ms_face_text_color));
        feedbackView.setTextShadowColor(getString(R.color.ms_face_text_shadow_color));
    }

    /**
     * Method that initialize the face detection UI
     */
    private void initViews() {
        // Chooses the layout from the API's fixed mode: LANDSCAPE picks the landscape layout, and
        // any other mode picks the default one.
        if(MobbScanAPI.getInstance().getFixedMode().equals(MobbScanAPI.FixedMode.LANDSCAPE)){
            setContentView(R.layout.activity_mobbscan_face_video_landscape);
        }else{
            setContentView(R.layout.activity_mobbscan_face_video_default);
        }
        feedbackView = findViewById(R.id.feedback_view);
        errorMessageView = findViewById(R.id.errorMessage);
        feedbackView.showMessage(getString(R.string.mobbscan_default_searching_face));
        errorMessageView.setText(R.string.mobbscan_default_searching_face);
    }

    /**
     * This method reads the desired validationMode passed by the Intent
     */
    private void readValidationMode() {
        validationMode = MobbScanFaceValidationMode.getMobbScanFaceValidationMode(getIntent().getStringExtra(VALIDATION_MODE_EXTRA));
    }

    /**
     * This method starts the face detection of a face
     */
    private void startDetection() {
        feedbackView.post(new Runnable() {
            @Override
            public void run() {
                styleFeedbackView();
                feedbackView.initView();
                feedbackView.showOverlayLayer();
                feedbackView.showDetectingAnimation();
                if(MobbScanAPI.getInstance().getFixedMode().equals(MobbScanAPI.FixedMode.LANDSCAPE)) {
                    // Landscape moves the left edge 90 units further left and keeps the other
                    // edges. For example, a box with left 200 gives faceBounds left 110, so it is
                    // 90 units wider.
                    faceBounds.set(feedbackView.getDetectionBox().left - 90, feedbackView.getDetectionBox().top, feedbackView.getDetectionBox().right, feedbackView.getDetectionBox().bottom);
                }else{
                    faceBounds.set(feedbackView.getDetectionBox());
                }
            }
        });

        // Order matters: the track and feedback listener are registered before liveness is
        // requested, and presentation is reported last.
        createDetectionTrack();
        startVideoLiveness();
        notifyViewPresented();
    }

    /**
     * Method that create the detectionTrack and pass to the MobbScanAPI
     */
    private void createDetectionTrack() {
        // Built over the camera view of the layout chosen in initViews.
        detectionTrack = new MobbScanFaceDetectionTrack(findViewById(R.id.camera_view));
        detectionTrack.setFaceBounds(faceBounds);
        MobbScanAPI.getInstance().setFaceDetectionTrack(detectionTrack);
        MobbScanAPI.getInstance().setFaceDetectionFeedbackListener(this);
    }

    @Override
    public void onNewOrientationDetected(int orientation) {

    }
}
