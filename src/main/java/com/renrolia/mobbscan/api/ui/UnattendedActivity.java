/*
 * Runs an unattended identity capture as an Android activity. It records a video while it scans
 * one or both sides of an ID document, then switches camera, optionally shows a six-digit one-time
 * code, acquires the face by still detection or by a head-movement liveness video, and validates
 * the face against the scanned document. onCreate starts the recording and a global timeout, and
 * each document countdown leads to a detection whose image is sent for scanning. A completed scan
 * and a ready face both lead into validateFace, either directly or through advanceFlow, gated by
 * the flags idDocumentReady, faceReady and validationDone, while videoStopping keeps a late cancel
 * from overriding a successful validation. Results leave through postResultAndFinish, which posts
 * a MobbScanVideoDetectionResultEvent with resultData on the default EventBus, clears the API's
 * tracks and listeners and finishes.
 */
package com.renrolia.mobbscan.api.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.icu.util.Calendar;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrolia.face.ux.MFUXView;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;
import com.renrolia.mobbscan.api.MobbScanDocumentSide;
import com.renrolia.mobbscan.api.MobbScanDocumentType;
import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.UnattendedVideoCancelReason;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDetectionTrack;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.face.VideoFeedback;
import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.listener.FaceDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionListener;
import com.renrolia.mobbscan.api.listener.IDDocumentScanListener;
import com.renrolia.mobbscan.api.listener.RecordingVideoFinishedListener;
import com.renrolia.mobbscan.api.listener.RecordingVideoStartedListener;
import com.renrolia.mobbscan.api.listener.ValidationCheckListener;
import com.renrolia.mobbscan.api.managers.EnginesManager;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;
import com.renrolia.mobbscan.api.result.MobbScanVideoDetectionResultData;
import com.renrolia.mobbscan.api.result.MobbScanVideoDetectionResultEvent;
import com.renrolia.mobbscan.api.result.VideoUnattendedResult;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.ux.DetectorView;
import com.renrolia.mobbscan.ux.OnMarginsUpdates;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the face listener interfaces itself, so the API calls back into this instance for
 * face feedback, acquisition and liveness video events, while document events go to anonymous
 * listeners created per call.
 */
public class UnattendedActivity extends Activity implements FaceDetectionFeedbackListener, FaceAcquisitorListener, VideoFeedback {
    private static final String logTag = UnattendedActivity.class.getSimpleName();
    /**
     * Intent extra keys read in onCreate: DOCUMENT_TYPE must name a MobbScanDocumentType constant,
     * OPERATION_MODE equal to SCAN_BOTH_SIDES scans front then back while any other value scans
     * the back only, TIMEOUT is in seconds with 80 as default, and SCAN_ID is passed to every scan
     * and validation call.
     */
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String OPERATION_MODE = "OPERATION_MODE";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String SCAN_ID = "SCAN_ID";
    /**
     * Static timings in seconds from calculateToTimeVideoFlow, relative to the activity's first
     * reading: startTimeOTP when the code is shown, endTimeOTP when its button is pressed,
     * timeLiveness when the liveness video is prepared. Being static, they keep the last run's
     * values until overwritten.
     */
    public static double startTimeOTP;
    public static double endTimeOTP;
    public static double timeLiveness;
    /**
     * Clock reading in seconds within the hour from the first calculateToTimeVideoFlow call; 0.0
     * means not yet set, so a first reading of exactly 00:00 is replaced by the next call's
     * reading.
     */
    private double referenceTime;
    /**
     * Filled in place from the face overlay's detection box and passed to the face track, so both
     * refer to this one rectangle object.
     */
    private final RectF faceBounds = new RectF();
    /**
     * Runs delayed UI steps on the main thread whichever thread the posting callback arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Obtained for MobbScanAPI.class rather than this activity; used only when the API instance is
     * missing on back press.
     */
    private final Logger logger = LoggerFactory.getLogger(MobbScanAPI.class);

    /**
     * Front image kept until the back side is captured, so scanDocumentSide can scan both
     * together.
     */
    private Bitmap frontImage;
    private Bitmap backImage;
    Point textShadowOffset = null;
    private MFUXView faceView = null;
    /**
     * True once the face stage begins; it moves instruction and feedback text from actionText to
     * faceView and lets advanceFlow post the final result.
     */
    private boolean faceMode = false;
    private MobbScanDetectionTrack documentTrack;
    private MobbScanFaceDetectionTrack faceTrack;
    private MobbScanDocumentSide documentSide;
    /**
     * Counts captured sides against expectedSideCount; back-only mode starts it at 1 so one
     * capture reaches the expected 2 and starts the face stage.
     */
    private int scannedSideCount = 0;
    private int expectedSideCount = 2;
    private int timeoutSeconds;
    /**
     * Cleared on back press or destroy so a finishing document countdown does not start another
     * detection.
     */
    private boolean running = true;
    /**
     * Gates for validation and the result: idDocumentReady after a completed document scan,
     * faceReady after the face images are set, validationDone after a successful check.
     */
    private Boolean idDocumentReady = false;
    private Boolean faceReady = false;
    private String scanId;
    private CountDownTimer documentDelayTimer;
    private CountDownTimer timeoutTimer;
    private MediaPlayer shutterPlayer;
    /**
     * Face images sent to validateFace: the acquired faces in still mode, or the collected video
     * frames in liveness mode.
     */
    private ArrayList<Bitmap> faceImages;
    private MobbScanVideoDetectionResultData resultData;
    private MobbScanDocumentType documentType;
    private ViewGroup cameraContainer;
    private DetectorView detectorView;
    private TextView countDownText;
    private TextView progressText;
    private TextView actionText;
    private Boolean validationDone = false;
    private RelativeLayout progressLayout;
    private ImageView backButton;

    private TextView otpDigit1;
    private TextView otpDigit2;
    private TextView otpDigit3;
    private TextView otpDigit4;
    private TextView otpDigit5;
    private TextView otpDigit6;
    private Button otpButton;
    /**
     * Frames collected during the liveness video; starts empty and is replaced by the acquired
     * faces when acquisition succeeds in liveness mode.
     */
    private ArrayList<Bitmap> videoFaceImages = new ArrayList<>();

    /**
     * Set when a successful validation stops the recording; while true, cancelUnattendedVideo only
     * stops the video and neither sends a cancel nor posts a result.
     */
    private boolean videoStopping = false;
    /**
     * Chosen in startFaceStage when the liveness-head engine is loaded; it selects the video
     * liveness path and changes how the face callbacks store images.
     */
    private boolean livenessVideoMode = false;
    /**
     * Set on a successful acquisition and checked by onBackPressed.
     */
    private Boolean faceAcquired = false;

    /**
     * Returns seconds elapsed since the first call, counting only the minutes and seconds of the
     * hour from an "mm:ss" clock reading. The first call stores the reference and returns 0.
     * Example: a reference of 12:30 gives 750; a later call at 13:05 gives 785, so it returns 35.
     * Across the top of the hour it counts on: a reference of 59:50 and a call at 00:10 give 20.
     * Below API 24 it always returns 0, because android.icu Calendar is used.
     */
    public double calculateToTimeVideoFlow(){
        double timeToSendOnVideoFlow = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Calendar rightNowCalendar = Calendar.getInstance();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("mm:ss");
            // Both parts come from the same Calendar instant, so minutes and seconds agree; the
            // mm:ss pattern puts minutes at positions 0-1 and seconds at 3-4.
            double minutes = Double.parseDouble(dateFormatter.format(rightNowCalendar.getTime()).substring(0,2)) * 60;
            double seconds = Double.parseDouble(dateFormatter.format(rightNowCalendar.getTime()).substring(3,5));

            double currentTime = minutes + seconds;

            // referenceTime belongs to this activity instance, so each launch measures from its
            // own first reading.
            if(referenceTime != 0.0){
                timeToSendOnVideoFlow = (currentTime - referenceTime + 3600) % 3600;
            }else {
                referenceTime = currentTime;
                timeToSendOnVideoFlow = 0;
            }
        }
        return timeToSendOnVideoFlow;
    }
    /**
     * Reached from the system back key and from the on-screen back button. Document work always
     * stops first: running=false and the cancelled countdown keep a new detection from starting,
     * and the document track is torn down even when a face has already been acquired.
     */
    @Override
    public void onBackPressed() {
        running = false;
        if (documentTrack != null) {
            documentTrack.onDestroy();
        }
        if (documentDelayTimer != null) {
            documentDelayTimer.cancel();
        }
        if (timeoutTimer != null && !faceAcquired) {
            timeoutTimer.cancel();
        }
        // Once a face has been acquired, back is ignored and the activity stays open, so a
        // verification already in progress is not cancelled; its timeout keeps running.
        if (!faceAcquired) {
            // super.onBackPressed finishes the activity; the cancel below still reports
            // USER_CANCELLED_ERROR through the API, and its callback posts the result event.
            super.onBackPressed();
            if(MobbScanAPI.getInstance() != null) {
                cancelUnattendedVideo(MobbScanAPIErrorCode.USER_CANCELLED_ERROR);
            } else {
                logger.error("Cannot get instance of MobbScanAPI when stop video in the onBakPressed() method");
            }
        }

    }

    /**
     * The order matters: the clock reference is taken first so later timings count from launch,
     * views must exist before configureDocumentMode creates the document track inside
     * cameraContainer, and the recording starts before the timeout begins counting.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        calculateToTimeVideoFlow();
        resultData = new MobbScanVideoDetectionResultData();
        MobbScanAPI.getInstance().setContext(this);
        MobbScanAPI.getInstance().setFixedMode(MobbScanAPI.FixedMode.PORTRAIT);
        setupViews(getIntent().getStringExtra(DOCUMENT_TYPE));
        configureDocumentMode();
        startUnattendedVideo(getIntent().getStringExtra(SCAN_ID));
        startTimeoutTimer();
    }

    /**
     * Releases what the activity holds: both timers, the document track and the shutter player.
     * running is cleared so a countdown that still finishes does not call detectDocument.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
        if (documentDelayTimer != null) {
            documentDelayTimer.cancel();
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (documentTrack != null) {
            documentTrack.onDestroy();
        }
        if (shutterPlayer != null) {
            shutterPlayer.release();
        }
    }

    /**
     * Face-side orientation changes are ignored; document orientation is handled by the listener
     * from createDocumentFeedbackListener, which rotates detectorView.
     */
    @Override
    public void onNewOrientationDetected(int orientation) {
        return;
    }

    /**
     * Any result other than FACE_ACQUIRED stops the recording and finishes with the given error.
     * In still mode the success messages show at once and, 3000 ms later on the main thread, the
     * first face becomes FACE_NOW and validation starts if the document is already scanned;
     * otherwise advanceFlow starts it when the scan completes. In liveness mode it only stores the
     * faces, and onVideoFinished continues the flow.
     */
    @Override
    public void onFaceAcquired(MobbScanFaceAcquisitorResult mobbScanFaceAcquisitorResult, MobbScanFaceAcquisitorData mobbScanFaceAcquisitorData, MobbScanAPIError mobbScanAPIError) {
        if (MobbScanFaceAcquisitorResult.FACE_ACQUIRED.equals(mobbScanFaceAcquisitorResult)) {
            Log.d(logTag, "onFaceAquired" + mobbScanFaceAcquisitorResult.name());
            faceAcquired = true;
            if (!livenessVideoMode) {
                // The callback thread is not assumed, so view updates go through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        faceView.showMessage(getString(R.string.mobbscan_default_face_acquired));
                        faceView.showDetectedAnimation();
                        faceView.showMessage(getString(R.string.mobbscan_face_video_success));
                    }
                });
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // getFaces() must hold at least one image; only the first is stored as
                        // FACE_NOW while the whole list goes to validation.
                        resultData.addImage(MobbScanImageType.FACE_NOW, mobbScanFaceAcquisitorData.getFaces().get(0));
                        faceReady = true;
                        faceImages = mobbScanFaceAcquisitorData.getFaces();
                        progressText.setText(R.string.mobbscan_dialog_scanning_title);
                        progressLayout.setVisibility(View.VISIBLE);
                        if (idDocumentReady) {
                            MobbScanAPI.getInstance().validateFace(scanId, faceImages, createValidationCheckListener());
                        }
                    }
                };
                mainHandler.postDelayed(runnable, 3000);
            } else {
                resultData.addImage(MobbScanImageType.FACE_NOW, mobbScanFaceAcquisitorData.getFaces().get(0));
                videoFaceImages = mobbScanFaceAcquisitorData.getFaces();
            }
        } else {
            stopVideoAndFinish(mobbScanAPIError);
        }
    }

    @Override
    public void onFaceDetection(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult, MobbScanFaceDetectionFeedbackData mobbScanFaceDetectionFeedbackData) {
        if (mobbScanFaceDetectionFeedbackData != null && mobbScanDetectionFeedbackResult != null) {
            // In liveness mode every HOLD_ON frame is appended. FACE_NOW is re-added from index 0
            // each time, so it stays the first collected frame until the acquired face replaces it.
            if (mobbScanDetectionFeedbackResult.equals(MobbScanDetectionFeedbackResult.FACE_DETECTED_HOLD_ON) && livenessVideoMode) {
                videoFaceImages.add(mobbScanFaceDetectionFeedbackData.getFaceImage());
                resultData.addImage(MobbScanImageType.FACE_NOW, videoFaceImages.get(0));
            }
            Log.d(logTag, "onFaceDetection: " + mobbScanDetectionFeedbackResult.name() + " progress=" + mobbScanFaceDetectionFeedbackData.getProgress());
        } else if (mobbScanDetectionFeedbackResult != null){
            Log.d(logTag, "onFaceDetection: " + mobbScanDetectionFeedbackResult.name());
        }
        // Runs even when the feedback data is null; showFaceFeedback ignores a null result.
        showFaceFeedback(mobbScanDetectionFeedbackResult);
    }

    /**
     * Only the document track is paused here; nothing else is paused by this activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (documentTrack != null) {
            documentTrack.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume clears videoStopping, so a later cancelUnattendedVideo will cancel the
        // recording again.
        videoStopping = false;
        if (documentTrack != null) {
            documentTrack.onResume();
        }
    }

    @Override
    public void onVideoFinished() {
        // The 2000 ms delay leaves the success message on screen. Validation starts here only if
        // the document scan has already completed; else advanceFlow starts it once the scan does.
        Handler handler = new Handler();
        faceView.showMessage(getString(R.string.mobbscan_face_video_success));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                faceReady = true;
                faceImages = videoFaceImages;
                progressText.setText(R.string.mobbscan_dialog_scanning_title);
                progressLayout.setVisibility(View.VISIBLE);
                if (idDocumentReady) {
                    MobbScanAPI.getInstance().validateFace(scanId, videoFaceImages, createValidationCheckListener());
                }
            }
        }, 2000);

    }

    @Override
    public void onVideoStarted() {
        Log.d(logTag, "OnVideoStarted");
    }

    /**
     * Records the liveness timing in timeLiveness, then shows the acquired animation and, 4000 ms
     * later, the head-turn instruction with its movement animation.
     */
    @Override
    public void preparingVideo() {
        Log.d(logTag, "preparingVideo");
        timeLiveness = calculateToTimeVideoFlow();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceView.showDetectedAnimation();
                faceView.showMessage(getString(R.string.mobbscan_default_face_acquired));
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceView.showMessage(getString(R.string.mobbscan_face_video_turn_head));
                        faceView.showMovementAnimation();
                    }
                }, 4000);
            }
        });
    }

    /**
     * Lazily creates one MediaPlayer for the system camera click and reuses it on each capture;
     * MediaPlayer.create returns null when the file cannot be played, and then no sound is made.
     * The player is released in onDestroy.
     */
    public void shootSound()
    {
        if (shutterPlayer == null) {
            shutterPlayer = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
        }
        if (shutterPlayer != null) {
            shutterPlayer.start();
        }
    }

    /**
     * Built during view setup so it is ready to hand to the API when the face stage starts.
     */
    private void createFaceTrack() {
        faceTrack = new MobbScanFaceDetectionTrack(cameraContainer);
    }

    /**
     * Uses the same shadow offset on both axes; colour resources are read with getString and
     * passed to the face view as strings.
     */
    private void styleFaceView() {
        textShadowOffset = new Point(
                getResources().getDimensionPixelOffset(R.dimen.ms_face_text_shadow_offset),
                getResources().getDimensionPixelOffset(R.dimen.ms_face_text_shadow_offset)
        );
        faceView.setTextShadowOffset(textShadowOffset);
        faceView.setAnimationLineColor(getString(R.color.ms_face_animation_line_color));
        faceView.setTextColor(getString(R.color.ms_face_text_color));
        faceView.setTextShadowColor(getString(R.color.ms_face_text_shadow_color));
    }

    /**
     * One limit for the whole flow: timeoutSeconds from the intent, default 80, so 80000 ms. Ticks
     * do nothing; on finish it cancels with TIMEOUT_ERROR unless validation success, back press or
     * destroy cancelled it first.
     */
    private void startTimeoutTimer() {
        timeoutTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cancelUnattendedVideo(MobbScanAPIErrorCode.TIMEOUT_ERROR);
            }
        }.start();
    }

    /**
     * Picks the instruction for the current stage. In face mode it also mirrors the camera and
     * shows faceView each time it runs, including when feedbackMessageFor falls back to it. For
     * documents a one-side document type takes precedence over documentSide.
     */
    private String currentInstructionText() {
        if (faceMode) {
            MobbScanAPI.getInstance().mirrorCamera();
            faceView.setVisibility(View.VISIBLE);
            return getString(R.string.mobbscan_default_searching_face);
        } else {
            if (MobbScanAPI.getInstance().isOneSideDocument(documentType)) {
                return getString(R.string.mobbscan_scanning_one_side_document);
            } else if (documentSide == MobbScanDocumentSide.FRONT) {
                return getString(R.string.mobbscan_scanning_front_side_document);
            } else {
                return getString(R.string.mobbscan_scanning_back_side_document);
            }
        }
    }

    /**
     * Listener for scanDocument results; a COMPLETED result with an ID document stores the
     * document's face image and data, marks the document ready and lets advanceFlow validate if
     * the face is ready too.
     */
    private IDDocumentScanListener createDocumentScanListener() {
        return new IDDocumentScanListener() {
            @Override
            public void onIDDocumentScanned(MobbScanScanResult mobbScanScanResult, MobbScanScanResultData mobbScanScanResultData, MobbScanAPIError mobbScanAPIError) {
                // An error with its code cancels the room with that reason; one without a code
                // stops the video and finishes below.
                if (mobbScanScanResult == MobbScanScanResult.ERROR && mobbScanAPIError != null){
                    cancelUnattendedVideo(mobbScanAPIError.getErrorCode());
                }
                if (mobbScanScanResult == MobbScanScanResult.COMPLETED && (mobbScanScanResultData != null && mobbScanScanResultData.getIdDocument() != null)) {
                    resultData.addImage(MobbScanImageType.FACE_DOCUMENT, mobbScanScanResultData.getImage(scanId, MobbScanImageType.FACE_DOCUMENT));
                    resultData.setIdDocument(mobbScanScanResultData.getIdDocument());
                    idDocumentReady = true;
                    advanceFlow();
                } else if (mobbScanScanResult == MobbScanScanResult.ERROR && mobbScanAPIError == null) {
                    stopVideoAndFinish(mobbScanAPIError);
                }

            }
        };
    }

    /**
     * Document feedback drives the on-screen hint and rectangle colour; orientation changes rotate
     * detectorView and redraw it.
     */
    private IDDocumentDetectionFeedbackListener createDocumentFeedbackListener() {
        return new IDDocumentDetectionFeedbackListener() {
            @Override
            public void onIDDocumentDetection(MobbScanDetectionFeedbackResult mobbScanDetectionFeedbackResult) {
                showDetectionFeedback(mobbScanDetectionFeedbackResult);
            }

            @Override
            public void onNewOrientationDetected(int degrees) {
                detectorView.setOrientation(degrees);
                detectorView.invalidate();
            }
        };
    }

    /**
     * A successful detection plays the shutter sound and processes the captured side; any other
     * result stops the recording and finishes with the error.
     */
    private IDDocumentDetectionListener createDocumentDetectionListener() {
        return new IDDocumentDetectionListener() {
            @Override
            public void onIDDocumentDetected(MobbScanDetectionResult mobbScanDetectionResult, MobbScanDetectionResultData mobbScanDetectionResultData, MobbScanAPIError mobbScanAPIError) {
                if (mobbScanDetectionResult == MobbScanDetectionResult.OK) {
                    shootSound();
                    handleDocumentCaptured(mobbScanDetectionResultData);
                } else {
                    stopVideoAndFinish(mobbScanAPIError);
                }
            }
        };
    }

    /**
     * A validation error of any kind is reported as ERROR_SCAN_PROCESS_IS_NOT_VALID, which
     * cancelReasonFor maps to IDENTITY_VERIFICATION_NOT_VALID_ERROR.
     */
    private ValidationCheckListener createValidationCheckListener() {
        return new ValidationCheckListener() {
            @Override
            public void onValidationChecked(MobbScanValidationState mobbScanValidationState, MobbScanValidationResultData mobbScanValidationResultData, MobbScanAPIError mobbScanAPIError) {
                if (mobbScanAPIError != null) {
                    cancelUnattendedVideo(MobbScanAPIErrorCode.ERROR_SCAN_PROCESS_IS_NOT_VALID);
                } else {
                    // The timer is stopped first so a timeout cannot cancel a successful
                    // validation. videoStopping makes cancelUnattendedVideo skip its cancel and
                    // result post from here on.
                    timeoutTimer.cancel();
                    videoStopping = true;
                    MobbScanAPI.getInstance().stopUnattendedVideo(new RecordingVideoFinishedListener() {
                        @Override
                        public void onVideoFinished(VideoUnattendedResult videoFinishedResult, MobbScanAPIError videoError) {
                            // Only an error while stopping posts a result here; on a normal stop
                            // the result comes from advanceFlow below.
                            if (videoFinishedResult == VideoUnattendedResult.ERROR) {
                                postResultAndFinish(videoError);
                            }
                        }
                    });
                    // Null result data leaves the score unset.
                    if (mobbScanValidationResultData != null) {
                        resultData.setScore(mobbScanValidationResultData.getScore());
                    }
                    validationDone = true;
                    advanceFlow();
                }
            }
        };
    }

    /**
     * GONE rather than INVISIBLE, so the hidden digits and button free their layout space for the
     * face stage.
     */
    private void hideOtpDigits() {
        otpDigit1.setVisibility(View.GONE);
        otpDigit2.setVisibility(View.GONE);
        otpDigit3.setVisibility(View.GONE);
        otpDigit4.setVisibility(View.GONE);
        otpDigit5.setVisibility(View.GONE);
        otpDigit6.setVisibility(View.GONE);
        otpButton.setVisibility(View.GONE);
    }

    /**
     * The setup runs later on faceView's message queue; the detection box is copied into
     * faceBounds in place, so anything holding that rectangle sees the new box.
     */
    private void showFaceOverlay() {
        faceView.post(new Runnable() {
            @Override
            public void run() {
                styleFaceView();
                faceView.initView();
                faceView.showOverlayLayer();
                faceView.showDetectingAnimation();
                faceBounds.set(faceView.getDetectionBox());
            }
        });
    }

    /**
     * Hides actionText first; in face mode the instruction goes to faceView instead and actionText
     * stays hidden.
     */
    private void updateActionText() {
        actionText.setVisibility(View.GONE);
        String action = currentInstructionText();
        if (faceMode) {
            faceView.showMessage(action);
        } else {
            actionText.setText(action);
            actionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Still-image face mode; acquisition results arrive in onFaceAcquired on this activity.
     */
    private void startFaceDetection() {
        MobbScanAPI.getInstance().detectFace(MobbScanFaceValidationMode.DEFAULT, this);
    }

    /**
     * This activity is both the FaceAcquisitorListener and the VideoFeedback receiver, while the
     * API supplies its own video acquisitor listener.
     */
    private void startLivenessVideo() {
        MobbScanAPI.getInstance().detectFaceVideoLiveness(
                MobbScanFaceValidationMode.LIVENESS_VIDEO_HEAD_MOVEMENT,
            this,
            MobbScanAPI.getInstance().getMobbScanVideoAcquisitorListener(),
                this
        );
    }

    /**
     * Gives the user 4000 ms, ticking every 1000 ms, before detection of documentSide starts. The
     * number shown is the whole seconds left, so 2600 ms shows 2. When counting down for the back
     * side, ticks at or under 1300 ms left refresh the instruction to the back-side text.
     */
    private void startDocumentCountdown() {
        countDownText.setVisibility(View.VISIBLE);
        documentDelayTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Integer countdown = Long.valueOf(millisUntilFinished / 1000).intValue();
                        if (documentSide == MobbScanDocumentSide.BACK && millisUntilFinished <= 1300) {
                            updateActionText();
                        }
                        countDownText.setText(countdown.toString());
                    }
                });
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        countDownText.setVisibility(View.INVISIBLE);
                    }
                });

                // detectDocument reads documentSide when the countdown ends, not when it started.
                if (running) {
                    MobbScanAPI.getInstance().detectDocument(documentSide, createDocumentDetectionListener());
                }
            }
        }.start();

    }

    /**
     * Switches to face capture: liveness mode if the FACE_LIVENESS_VIDEO_HEAD engine is loaded,
     * else still detection. With faceView attached, the zero-delay post queues on the main looper
     * behind the overlay setup posted by showFaceOverlay, so faceBounds is filled before the track
     * receives it and detection begins.
     */
    private void startFaceStage() {
        faceMode = true;
        actionText.setVisibility(View.GONE);
        faceView.setVisibility(View.VISIBLE);
        if (EnginesManager.getInstance().getEngines().containsKey(EnginesManager.EngineType.FACE_LIVENESS_VIDEO_HEAD)) {
            livenessVideoMode = true;
        }
        showFaceOverlay();
        Runnable faceStartRunnable = new Runnable() {
            @Override
            public void run() {
                updateActionText();
                faceTrack.setFaceBounds(faceBounds);
                MobbScanAPI.getInstance().setFaceDetectionTrack(faceTrack);
                MobbScanAPI.getInstance().setFaceDetectionFeedbackListener(UnattendedActivity.this);
                if (livenessVideoMode) {
                    startLivenessVideo();
                } else {
                    startFaceDetection();
                }
            }
        };
        mainHandler.postDelayed(faceStartRunnable, 0);
    }

    /**
     * Puts one character of the OTP in each box, so the number must have at least six characters;
     * only the first six are shown.
     */
    private void showOtpDigits() {
        otpButton.setVisibility(View.VISIBLE);
        otpButton.setEnabled(true);
        otpDigit1.setVisibility(View.VISIBLE);
        otpDigit1.setText(EnginesManager.getInstance().getOTPNumber().substring(0,1));
        otpDigit2.setVisibility(View.VISIBLE);
        otpDigit2.setText(EnginesManager.getInstance().getOTPNumber().substring(1,2));
        otpDigit3.setVisibility(View.VISIBLE);
        otpDigit3.setText(EnginesManager.getInstance().getOTPNumber().substring(2,3));
        otpDigit4.setVisibility(View.VISIBLE);
        otpDigit4.setText(EnginesManager.getInstance().getOTPNumber().substring(3,4));
        otpDigit5.setVisibility(View.VISIBLE);
        otpDigit5.setText(EnginesManager.getInstance().getOTPNumber().substring(4,5));
        otpDigit6.setVisibility(View.VISIBLE);
        otpDigit6.setText(EnginesManager.getInstance().getOTPNumber().substring(5,6));
    }

    /**
     * Starts with no text and the base rectangle colour; margin updates from the overlay set the
     * document track's clear zone. The cast holds because configureDocumentMode creates a
     * MobbScanDocumentDetectionTrack.
     */
    private void configureDetectorView() {
        detectorView.setText("");
        detectorView.setColorRectangleBorder(resolveColorAttr(R.attr.unattended_detection_rectangle_base_color));
        detectorView.setBackgroundColor(resolveColorAttr(R.attr.unattended_detection_bg));
        detectorView.setMarginsListener(new OnMarginsUpdates() {
            @Override
            public void onUpdate(float left, float top, float right, float bottom) {
                ((MobbScanDocumentDetectionTrack) documentTrack).setClearZone(left, top, right, bottom);
            }
        });
    }

    /**
     * Both-sides mode starts at FRONT and needs two captures; any other mode starts at BACK with
     * one side already counted, so one capture completes the document. OPERATION_MODE must be
     * present. The document track and its feedback listener are registered with the API here,
     * before the recording starts.
     */
    private void configureDocumentMode() {
        String mode = getIntent().getStringExtra(OPERATION_MODE);
        timeoutSeconds = getIntent().getIntExtra(TIMEOUT, 80);
        if (mode.equals("SCAN_BOTH_SIDES")) {
            documentSide = MobbScanDocumentSide.FRONT;
            expectedSideCount = 2;
        } else {
            documentSide = MobbScanDocumentSide.BACK;
            scannedSideCount = 1;
        }
        documentTrack = new MobbScanDocumentDetectionTrack(cameraContainer);
        MobbScanAPI.getInstance().setDocumentDetectionTrack((MobbScanDocumentDetectionTrack) documentTrack);
        MobbScanAPI.getInstance().setIdDocumentDetectionFeedbackListener(createDocumentFeedbackListener());
    }

    /**
     * DOCUMENT_TYPE must match a MobbScanDocumentType name exactly, or valueOf throws. The screen
     * is kept on for the unattended flow, and the back button is shown and wired to onBackPressed
     * only if the layout has it and the API allows it.
     */
    private void setupViews(String documentType) {
        this.documentType = MobbScanDocumentType.valueOf(documentType);
        setContentView(R.layout.activity_unattended);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressLayout = findViewById(R.id.progress);
        otpDigit1 = findViewById(R.id.numberOPT1);
        otpDigit2 = findViewById(R.id.numberOPT2);
        otpDigit3 = findViewById(R.id.numberOPT3);
        otpDigit4 = findViewById(R.id.numberOPT4);
        otpDigit5 = findViewById(R.id.numberOPT5);
        otpDigit6 = findViewById(R.id.numberOPT6);
        otpButton = findViewById(R.id.buttonOTP);
        progressText = findViewById(R.id.progess_message);
        countDownText = findViewById(R.id.countDown);
        detectorView = findViewById(R.id.detector_view);
        faceView = findViewById(R.id.face_view);
        cameraContainer = findViewById(R.id.cameraViewContainer);
        actionText = findViewById(R.id.actionText);
        backButton = findViewById(R.id.backButtonIcon);

        detectorView.setDocumentRatio(MobbScanAPI.getInstance().getDocumentRatio());
        configureDetectorView();
        createFaceTrack();
        progressText.setText(R.string.mobbscan_starting_video_title);
        updateActionText();

        if (backButton != null && MobbScanAPI.getInstance().isBackButtonUnattendedVisible()) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

    }

    private void showFaceFeedback(MobbScanDetectionFeedbackResult feedbackResult) {
        // A null result shows nothing and leaves the previous message on screen.
        if (feedbackResult == null) {
            return;
        }
        String message = feedbackMessageFor(feedbackResult);
        faceView.showMessage(message);
    }

    /**
     * Starts recording inside cameraContainer for scanId; only when the API reports OK are the
     * progress hidden and the first document countdown started, while a failed start stops and
     * finishes with the error. The initial hint uses DOCUMENT_NOT_DETECTED, which
     * feedbackMessageFor does not list, so it shows the current instruction.
     */
    private void startUnattendedVideo(String scanId) {
        this.scanId = scanId;
        MobbScanAPI.getInstance().setFixedMode(MobbScanAPI.FixedMode.PORTRAIT);
        MobbScanAPI.getInstance().startUnattendedVideoDetectingForView(cameraContainer, scanId, new RecordingVideoStartedListener() {
            @Override
            public void onVideoStarted(VideoUnattendedResult unnatendedVideoStartedResult, MobbScanAPIError mobbScanAPIError) {
                if (unnatendedVideoStartedResult == VideoUnattendedResult.OK) {
                    progressLayout.setVisibility(View.GONE);
                    startDocumentCountdown();
                } else {
                    stopVideoAndFinish(mobbScanAPIError);
                }
            }
        });
        showDetectionFeedback(MobbScanDetectionFeedbackResult.DOCUMENT_NOT_DETECTED);
    }

    /**
     * DOCUMENT_DETECTED_HOLD_ON turns the rectangle border to the detected colour; every other
     * result resets it to the base colour.
     */
    private void showDetectionFeedback(MobbScanDetectionFeedbackResult feedbackResult) {
        String message = feedbackMessageFor(feedbackResult);
        if (feedbackResult == MobbScanDetectionFeedbackResult.DOCUMENT_DETECTED_HOLD_ON) {
            detectorView.setColorRectangleBorder(resolveColorAttr(R.attr.unattended_detection_rectangle_detected_color));
        } else {
            detectorView.setColorRectangleBorder(resolveColorAttr(R.attr.unattended_detection_rectangle_base_color));
        }
        if (faceMode) {
            faceView.showMessage(message);
        } else {
            actionText.setText(message);
        }
        detectorView.invalidate();
    }

    /**
     * scanDocumentSide runs before documentSide changes, so it files the image under the side
     * being detected; after a front capture the side switches to BACK and a new countdown starts.
     * When scannedSideCount reaches expectedSideCount the camera switches and, 1000 ms later, the
     * OTP step shows if EnginesManager has a number, else the face stage starts. Example, both
     * sides: front makes 1, back makes 2 and moves on. Null data adds nothing, but the count is
     * still compared.
     */
    private void handleDocumentCaptured(MobbScanDetectionResultData documentData) {
        if (documentData != null) {
            scannedSideCount++;
            scanDocumentSide(documentData.getImage());
            if (documentData.getDocumentSide() == MobbScanDocumentSide.BACK) {
                resultData.addImage(MobbScanImageType.BACK, documentData.getImage());
            } else if (documentData.getDocumentSide() == MobbScanDocumentSide.FRONT) {
                documentSide = MobbScanDocumentSide.BACK;
                resultData.addImage(MobbScanImageType.FRONT, documentData.getImage());
                startDocumentCountdown();
            }
        }
        if (scannedSideCount == expectedSideCount) {
            MobbScanAPI.getInstance().unattendedVideoSwitchCamera();
            Runnable faceStartRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            detectorView.setVisibility(View.GONE);
                            if (EnginesManager.getInstance().getOTPNumber() != null) {
                                MobbScanAPI.getInstance().mirrorCamera();
                                actionText.setTextSize(20);
                                // Seconds since launch when the code appears; endTimeOTP is taken
                                // when the button is pressed.
                                startTimeOTP = calculateToTimeVideoFlow();
                                actionText.setText(R.string.unattended_otp_description);
                                showOtpDigits();
                                otpButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        endTimeOTP = calculateToTimeVideoFlow();
                                        hideOtpDigits();
                                        startFaceStage();
                                    }
                                });

                            } else {
                                startFaceStage();
                            }
                        }
                    });
                }
            };
            mainHandler.postDelayed(faceStartRunnable, 1000);
        }
        detectorView.setColorRectangleBorder(resolveColorAttr(R.attr.unattended_detection_rectangle_base_color));
        detectorView.invalidate();
    }

    /**
     * Stops the recording without sending a cancel and posts the result at once, not waiting for
     * the stop callback; a null error posts a result with no error. An ERROR from the stop only
     * calls finish again.
     */
    private void stopVideoAndFinish(MobbScanAPIError mobbScanAPIError) {
        MobbScanAPI.getInstance().stopUnattendedVideo(new RecordingVideoFinishedListener() {
            @Override
            public void onVideoFinished(VideoUnattendedResult videoFinishedResult, MobbScanAPIError videoError) {
                if (videoFinishedResult == VideoUnattendedResult.ERROR) {
                    finish();
                }
            }
        }, false);
        postResultAndFinish(mobbScanAPIError);
    }

    /**
     * Maps five error codes to the API's cancel reasons; any other code yields null, which is
     * passed on as is.
     */
    private String cancelReasonFor(MobbScanAPIErrorCode mobbScanAPIErrorCode) {
        String cancelReason = null;
        switch (mobbScanAPIErrorCode) {
            case TIMEOUT_ERROR:
                cancelReason = UnattendedVideoCancelReason.TIMEOUT_ERROR.toString();
                break;
            case DOCUMENT_NOT_VALID:
                cancelReason = UnattendedVideoCancelReason.DOCUMENT_NOT_VALID_ERROR.toString();
                break;
            case ERROR_SCAN_PROCESS_IS_NOT_VALID:
                cancelReason = UnattendedVideoCancelReason.IDENTITY_VERIFICATION_NOT_VALID_ERROR.toString();
                break;
            case USER_CANCELLED_ERROR:
                cancelReason = UnattendedVideoCancelReason.USER_CANCELLED_ERROR.toString();
                break;
            case DOCUMENT_NOT_CLASSIFIED:
                cancelReason = UnattendedVideoCancelReason.DOCUMENT_NOT_CLASSIFIED_ERROR.toString();
                break;
        }
        return cancelReason;
    }

    /**
     * Front images are only stored. A back image is scanned together with the stored front when
     * there is one, else alone as BACK, which is the path back-only mode takes.
     */
    private void scanDocumentSide(Bitmap image) {
        if (documentSide == MobbScanDocumentSide.BACK) {
            backImage = image;
            if (frontImage != null && backImage != null) {
                MobbScanAPI.getInstance().scanDocument(scanId, frontImage, backImage, createDocumentScanListener());
            } else {
                MobbScanAPI.getInstance().scanDocument(MobbScanDocumentSide.BACK, scanId, backImage, createDocumentScanListener());
            }
        } else {
            frontImage = image;
        }
    }

    /**
     * feedbackResult must not be null. Any result not listed, such as DOCUMENT_NOT_DETECTED, falls
     * back to the instruction for the current stage.
     */
    private String feedbackMessageFor(MobbScanDetectionFeedbackResult feedbackResult) {
        switch (feedbackResult) {
            case DOCUMENT_DETECTED_HOLD_ON:
                return getString(R.string.mobbscan_preparing_capture);
            case DOCUMENT_TOO_FAR:
                return getString(R.string.mobbscan_document_too_far);
            case DARK_FRAME:
                return getString(R.string.mobbscan_dark_frame);
            case SPARKLY_FRAME:
                return getString(R.string.mobbscan_sparkly_frame);
            case DOCUMENT_OUT_OF_OVERLAY_BOUNDS:
                return getString(R.string.mobbscan_out_of_overlay);
            case OVEREXPOSED_FRAME:
                return getString(R.string.mobbscan_overexposed_frame);
            case BAD_DOCUMENT_TD2:
                return getString(R.string.mobbscan_bad_td2);
            case BAD_DOCUMENT_TD1_FRONT:
                return getString(R.string.mobbscan_bad_front_td1);
            case BAD_DOCUMENT_TD1_BACK:
                return getString(R.string.mobbscan_bad_back_td1);
            case BAD_DOCUMENT_TD3:
                return getString(R.string.mobbscan_bad_td3);
            case DETECTING_FACE:
                return getString(R.string.mobbscan_default_face_preparing_capture);
            case FACE_NOT_DETECTED:
                return getString(R.string.mobbscan_default_face_action);
            case FACE_TOO_FAR:
                return getString(R.string.mobbscan_default_face_too_far);
            case FACE_OUT_OF_OVERLAY_BOUNDS:
                return getString(R.string.mobbscan_default_face_out_of_bounds);
            case MOUTH_OCCLUSION:
                return getString(R.string.mobbscan_default_mouth_oclussion);
            default:
                return currentInstructionText();
        }
    }

    /**
     * Called after a completed document scan and after a successful validation. While validation
     * is pending and both parts are ready it starts validation; once validation is done it posts
     * the final result, but only if the ID document is stored and the face stage has begun.
     */
    private void advanceFlow() {
        if (faceReady && idDocumentReady && !validationDone) {
            MobbScanAPI.getInstance().validateFace(scanId, faceImages, createValidationCheckListener());
        } else if (validationDone) {
            if (resultData.getIdDocument() != null && faceMode) {
                postResultAndFinish(null);
            }
        }
    }

    /**
     * Sends resultData with a null or cancellation error to EventBus subscribers, then clears the
     * tracks and listeners this activity had set on the shared API before finishing.
     */
    private void postResultAndFinish(MobbScanAPIError cancellationError) {
        eventBus.post(new MobbScanVideoDetectionResultEvent(cancellationError, resultData));
        MobbScanAPI.getInstance().setDocumentDetectionTrack(null);
        MobbScanAPI.getInstance().setIdDocumentDetectionFeedbackListener(null);
        MobbScanAPI.getInstance().setFaceDetectionTrack(null);
        MobbScanAPI.getInstance().setFaceDetectionFeedbackListener(null);
        finish();
    }

    /**
     * Resolves a theme attribute to the resource it references and returns that colour, so the
     * attribute must reference a colour resource.
     */
    private int resolveColorAttr(int colorAttr) {
        TypedValue out = new TypedValue();
        getTheme().resolveAttribute(colorAttr, out, true);
        return getResources().getColor(out.resourceId);
    }

    /**
     * Stops the recording first; an ERROR from that stop just finishes. Unless a successful
     * validation set videoStopping, it then cancels the recording with the mapped reason, and the
     * cancel callback posts a result carrying a new MobbScanAPIError for errorCode whatever the
     * callback reports. Used for timeout, user back press, failed validation and scan errors.
     */
    private void cancelUnattendedVideo(final MobbScanAPIErrorCode errorCode) {
        MobbScanAPI.getInstance().stopUnattendedVideo(new RecordingVideoFinishedListener() {
            @Override
            public void onVideoFinished(VideoUnattendedResult videoFinishedResult, MobbScanAPIError videoError) {
                if (videoFinishedResult == VideoUnattendedResult.ERROR) {
                    finish();
                }
            }
        }, false);
        if (!videoStopping) {
            String cancelReason = cancelReasonFor(errorCode);
            MobbScanAPI.getInstance().cancelUnattendedVideo(true, cancelReason, new RecordingVideoFinishedListener() {
                @Override
                public void onVideoFinished(VideoUnattendedResult videoFinishedResult, MobbScanAPIError videoError) {
                    MobbScanAPIError cancellationError = new MobbScanAPIError(errorCode);
                    postResultAndFinish(cancellationError);
                }
            });
        }
    }
}
