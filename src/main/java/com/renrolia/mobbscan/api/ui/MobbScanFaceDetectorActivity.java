/*
 * Runs a portrait face capture screen. onCreate reads the validation mode from the launching
 * Intent, builds the layout, and registers this activity with the MobbScanAPI singleton. Each
 * onResume destroys any earlier MobbScanFaceDetectionTrack, builds a new one over the camera view,
 * registers it and this activity as the feedback listener, and asks the API to detect a face.
 * Feedback results become messages on the MFUXView. An acquired face is forwarded to the API's own
 * acquisitor listener, and on FACE_ACQUIRED the screen closes after two chained delays. Back posts
 * a cancelled FaceDetectedEvent and clears the API's track.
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
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.api.event.DetectedEvent;
import com.renrolia.mobbscan.api.event.FaceDetectedEvent;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.listener.FaceDetectionFeedbackListener;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Base class for get a desired scan of a face
 */
public class MobbScanFaceDetectorActivity extends Activity implements FaceDetectionFeedbackListener, FaceAcquisitorListener {

    /**
     * Key of the Intent string extra that readValidationMode turns into a
     * MobbScanFaceValidationMode. A launcher must store the mode string under this key.
     */
    public static final String VALIDATION_MODE_EXTRA = "VALIDATION_MODE";
    private static final String logTag = MobbScanFaceDetectorActivity.class.getSimpleName();

    /**
     * The same RectF instance is handed to every new track. It is filled from the view's detection
     * box only when the Runnable posted in startFaceDetection runs, and that happens after
     * createDetectionTrack has already passed it on.
     */
    private final RectF faceBounds = new RectF();
    /**
     * Bound to the main looper, so the 3000 ms delay posted from onFaceAcquired runs on the UI
     * thread whichever thread calls back.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first onResume, then replaced on every later resume.
     */
    protected MobbScanFaceDetectionTrack detectionTrack;
    Point shadowOffset = null;
    private MobbScanFaceValidationMode validationMode;
    private MFUXView feedbackView = null;
    private TextView landscapeMessageView;

    /**
     * This method reads the desired validationMode passed by the Intent
     */
    private void readValidationMode() {
        validationMode = MobbScanFaceValidationMode.getMobbScanFaceValidationMode(getIntent().getStringExtra(VALIDATION_MODE_EXTRA));
    }

    /**
     * This method starts the face detection of a face
     */
    private void startFaceDetection() {
        // Posting defers styling and the detection box read to the view's queue on the UI thread.
        // Because of this, createDetectionTrack and requestFaceDetection below run before
        // faceBounds is updated.
        feedbackView.post(new Runnable() {
            @Override
            public void run() {
                styleFeedbackView();
                feedbackView.initView();
                feedbackView.showOverlayLayer();
                feedbackView.showDetectingAnimation();
                // Read after initView so the detection box reflects the initialised overlay.
                faceBounds.set(feedbackView.getDetectionBox());
            }
        });

        // The track and this feedback listener are registered with the API before the detection
        // request is made.
        createDetectionTrack();
        requestFaceDetection();
    }

    @Override
    public void onNewOrientationDetected(int orientation) {

    }

    /**
     * Requests the face detection from the MobbScanAPI
     */
    private void requestFaceDetection() {
        // Passes this activity as the FaceAcquisitorListener, so the outcome arrives in
        // onFaceAcquired.
        MobbScanAPI.getInstance().detectFace(validationMode, this);
    }

    @Override
    public void onBackPressed() {
        Log.d(logTag, "onBackPressed");
        // Subscribers on the default EventBus receive RESULT_CANCELED. The track is then cleared
        // so the API no longer holds this screen's track.
        DetectedEvent detectedEvent = new FaceDetectedEvent();
        detectedEvent.setResult(Activity.RESULT_CANCELED);
        EventBus.getDefault().post(detectedEvent);
        MobbScanAPI.getInstance().setFaceDetectionTrack(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readValidationMode();
        initViews();
        // The video activity reads this setting back through getFixedMode to choose its layout and
        // face bounds.
        MobbScanAPI.getInstance().setFixedMode(MobbScanAPI.FixedMode.PORTRAIT);
        MobbScanAPI.getInstance().setContext(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the track created by the most recent onResume.
        detectionTrack.onDestroy();
    }

    @Override
    public void onFaceAcquired(MobbScanFaceAcquisitorResult mobbScanFaceDetectedResult, MobbScanFaceAcquisitorData mobbScanFaceDetectorData, MobbScanAPIError mobbscanAPIError) {
        // The result goes first to the listener held by the API, then the track is cleared. Only
        // FACE_ACQUIRED leads to the success UI and closing; any other result leaves the screen
        // open.
        MobbScanAPI.getInstance().getMobbScanFaceAcquisitorListener().onFaceAcquired(mobbScanFaceDetectedResult, mobbScanFaceDetectorData, mobbscanAPIError);
        MobbScanAPI.getInstance().setFaceDetectionTrack(null);
        if (mobbScanFaceDetectedResult.equals(MobbScanFaceAcquisitorResult.FACE_ACQUIRED)) {
            // View calls go through runOnUiThread so they run on the UI thread whichever thread
            // delivers this callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feedbackView.showMessage(getString(R.string.mobbscan_default_face_acquired));
                    feedbackView.showDetectedAnimation();
                    feedbackView.showMessage(getString(R.string.mobbscan_face_video_success));
                }
            });
            // The total delay is 3000 ms here plus 1500 ms in finishAfterDelay, so finish runs
            // about 4500 ms after acquisition.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAfterDelay();
                }
            }, 3000);
        }
    }

    @Override
    public void onFaceDetection(final MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult, final MobbScanFaceDetectionFeedbackData mobbScanFaceDetectionFeedbackData) {
        // Progress is logged only when feedback data is present. A null result is not logged but
        // is still passed on below.
        if ((mobbScanFaceDetectionFeedbackData != null) && (mobbScanDetectionFeedbackResult != null)) {
            Log.d(logTag, "onFaceDetection: " + mobbScanDetectionFeedbackResult.name() + " progress=" + mobbScanFaceDetectionFeedbackData.getProgress());
        } else if (mobbScanDetectionFeedbackResult != null) {
            Log.d(logTag, "onFaceDetection: " + mobbScanDetectionFeedbackResult.name());
        }
        // A null result reaches showFeedbackMessage, which ignores it.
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
        // Each resume creates a new track and a new detection request, after destroying the track
        // of the previous resume. This must run before detectionTrack.onResume so the field refers
        // to the track just made.
        if (detectionTrack != null) {
            detectionTrack.onDestroy();
        }
        startFaceDetection();
        detectionTrack.onResume();
    }

    /**
     * Method for select the suitable message to each situation
     */
    private void showFeedbackMessage(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult) {
        // Results without a case here, and a null result, show nothing and leave the previous
        // message on screen.
        if (mobbScanDetectionFeedbackResult == null) {
            return;
        }
        switch (mobbScanDetectionFeedbackResult) {
            case DETECTING_FACE:
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_preparing_capture));
                break;

            case DARK_FRAME:
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_dark_image));
                break;

            case OVEREXPOSED_FRAME:
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_overexposed_image));
                break;

            case FACE_NOT_DETECTED:
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_action));
                break;

            case FACE_TOO_FAR:
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_too_far));
                break;
            case FACE_OUT_OF_OVERLAY_BOUNDS:
                feedbackView.showMessage(getString(R.string.mobbscan_default_face_out_of_bounds));
                break;

            case MOUTH_OCCLUSION:
                feedbackView.showMessage(getString(R.string.mobbscan_default_mouth_oclussion));
                break;

        }
    }

    /**
     * Method that set different styles to the feedback message show to the users
     */
    private void styleFeedbackView() {
        // The one pixel offset is used for both axes. For example, a dimension that resolves to 4
        // px gives Point(4, 4).
        int shadow_offset = getResources().getDimensionPixelOffset(R.dimen.ms_face_text_shadow_offset);
        shadowOffset = new Point(shadow_offset, shadow_offset);
        feedbackView.setTextShadowOffset(shadowOffset);
        // Colour resources are passed to the view as strings obtained through getString.
        feedbackView.setAnimationLineColor(getString(R.color.ms_face_animation_line_color));
        feedbackView.setTextColor(getString(R.color.ms_face_text_color));
        feedbackView.setTextShadowColor(getString(R.color.ms_face_text_shadow_color));
    }

    /**
     * Removes the activity after 1500 ms
     */
    private void finishAfterDelay() {
        // Called from the main-looper handler, so this new Handler also posts to the main thread,
        // and finish runs 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    /**
     * Method that initialize the face detection UI
     */
    private void initViews() {
        // The layout is fixed here, matching the portrait mode that onCreate sets.
        setContentView(R.layout.activity_mobbscan_face_default);
        feedbackView = findViewById(R.id.feedback_view);
        feedbackView.showMessage(getString(R.string.mobbscan_default_searching_face));
        landscapeMessageView = findViewById(R.id.primary_message_landscape);
        // The landscape text view receives the same initial searching message as the feedback
        // view.
        landscapeMessageView.setText(R.string.mobbscan_default_searching_face);
    }

    /**
     * Method that create the detectionTrack and pass to the MobbScanAPI
     */
    private void createDetectionTrack() {
        // The track is built over the camera view of the layout set in initViews, so initViews
        // must run first.
        detectionTrack = new MobbScanFaceDetectionTrack(findViewById(R.id.camera_view));
        detectionTrack.setFaceBounds(faceBounds);
        MobbScanAPI.getInstance().setFaceDetectionTrack(detectionTrack);
        // Makes this activity the receiver of onFaceDetection for the new track.
        MobbScanAPI.getInstance().setFaceDetectionFeedbackListener(this);
    }
}
