package com.renrolia.mobbscan.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrolia.mobblicense.AbstractRSALicense;
import com.renrolia.mobblicense.MobbLicense;
import com.renrolia.mobblicense.MobbLicenseProduct;
import com.renrolia.mobblicense.MobbLicenseResult;
import com.renrolia.mobbscan.api.detection.DocumentDetectionFeedback;
import com.renrolia.mobbscan.api.detection.FaceDetectionFeedback;
import com.renrolia.mobbscan.api.detection.MobbScanDocumentDetectionFeedbackState;
import com.renrolia.mobbscan.api.detection.MobbScanFaceDetectionFeedbackState;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanFaceDetectionTrack;
import com.renrolia.mobbscan.api.detection.engines.Status;
import com.renrolia.mobbscan.api.detection.pojo.ResultVideo;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentResultData;
import com.renrolia.mobbscan.api.detection.pojo.face.FaceCaptureResult;
import com.renrolia.mobbscan.api.detection.pojo.face.MobbScanFaceDetectionFeedbackData;
import com.renrolia.mobbscan.api.event.FaceDetectedEvent;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.face.VideoFeedback;
import com.renrolia.mobbscan.api.face.acquisitor.DefaultFaceAcquisitor;
import com.renrolia.mobbscan.api.face.acquisitor.FaceAcquisitor;
import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.listener.FaceDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionListener;
import com.renrolia.mobbscan.api.listener.IDDocumentScanListener;
import com.renrolia.mobbscan.api.listener.LicenseStatusListener;
import com.renrolia.mobbscan.api.listener.RecordingVideoFinishedListener;
import com.renrolia.mobbscan.api.listener.RecordingVideoStartedListener;
import com.renrolia.mobbscan.api.listener.ScanStartListener;
import com.renrolia.mobbscan.api.listener.ValidationCheckListener;
import com.renrolia.mobbscan.api.listener.ViewDismissedListener;
import com.renrolia.mobbscan.api.listener.ViewPresentedListener;
import com.renrolia.mobbscan.api.managers.EnginesManager;
import com.renrolia.mobbscan.api.rest.RestErrorParser;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;
import com.renrolia.mobbscan.api.result.VideoUnattendedResult;
import com.renrolia.mobbscan.api.services.AgentService;
import com.renrolia.mobbscan.api.services.IdentityVerifier;
import com.renrolia.mobbscan.api.services.ImagesService;
import com.renrolia.mobbscan.api.ui.MobbScanFaceVideoDetectorActivity;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;
import com.renrolia.mobbscan.utils.PDF417Reader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import renrolia.http.renrolia.MobbRestClient;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

/**
 * Entry point of the MobbScan SDK (singleton). initAPI checks the license; until it is VALID the
 * calls that need it answer API_NOT_INITIALIZED_ERROR. Then a scan process is started on the
 * scanning server (startScan), each side of the document is detected with the camera of a
 * detection track (detectDocument) and sent to the scan process (scanDocument); once every side
 * is in, the images of the scan are saved in the image directory. The face of the user is
 * captured on a face screen (detectFace) and validated against the scan's document, with a
 * liveness video (validateFace with a mode) or with face images (validateFace with the faces).
 * Listeners are called on the main thread.
 */
public class MobbScanAPI {

    static final String TAG = "MobbScanAPI";

    private static final String SDK_VERSION = "1.2.0";

    private static final Logger LOG = LoggerFactory.getLogger(MobbScanAPI.class);

    private static MobbScanAPI instance;

    /**
     * Screen orientation that the camera screens keep. value is the display rotation in degrees
     * that the mode fixes, -1 when it follows the device.
     */
    public enum FixedMode {
        PORTRAIT(0), LANDSCAPE(90), NONE(-1);

        public final int value;

        FixedMode(int value) {
            this.value = value;
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());

    IDDocumentScanListener idDocumentScanListener;

    /**
     * Where the images of the last completed scan are saved ("scannedData" in the files directory).
     */
    File imageDirectory;

    private Context context;

    private String baseUrl;

    private String licenseId;

    /** Kept while its check runs: the check holds it weakly. */
    private MobbLicense license;

    private boolean apiInitializationDone;

    private MobbScanConfiguration configuration;

    private FixedMode fixedMode = FixedMode.NONE;

    private String scanId;

    private MobbScanDocumentType documentType;

    private MobbScanDocumentDetectionTrack documentDetectionTrack;

    private IDDocumentDetectionFeedbackListener idDocumentDetectionFeedbackListener;

    private IDDocumentDetectionListener idDocumentDetectionListener;

    private final DocumentDetectionFeedback documentDetectionFeedback = this::onDocumentDetectionState;

    /** The caller's face listener, which FaceAcquisitorRelay relays the face results to. */
    FaceAcquisitorListener faceAcquisitorListener;

    /** The caller's listener of a face validation. */
    ValidationCheckListener validationListener;

    /** The face video screen's caller's listener, told its video's answer once. */
    private ValidationCheckListener videoValidationListener;

    private final FaceAcquisitorRelay faceAcquisitorRelay = new FaceAcquisitorRelay();

    private final ValidationCheckListener videoAcquisitorListener = this::onVideoValidationChecked;

    private final FaceAcquisitor faceAcquisitor = new DefaultFaceAcquisitor();

    private final FaceDetectionFeedback faceDetectionFeedback = this::onFaceDetectionState;

    private MobbScanFaceDetectionTrack faceDetectionTrack;

    private FaceDetectionFeedbackListener faceDetectionFeedbackListener;

    /** The face screen's listener: told the face found on its track, or that the user left. */
    private FaceAcquisitorListener activityFaceAcquisitorListener;

    /** True while the face found on the track starts a liveness video instead of ending a capture. */
    private boolean faceVideoLiveness;

    private ViewPresentedListener viewPresentedListener;

    private ViewDismissedListener viewDismissedListener;

    private MobbScanAPI() {
        faceAcquisitorRelay.api = this;
    }

    /** The listener of the app that opened an SDK camera screen, which the screen tells its result once. */
    private IDDocumentDetectionListener cameraActivityIdDocumentDetectionListener;

    public IDDocumentDetectionListener getCameraActivityIdDocumentDetectionListener() {
        return cameraActivityIdDocumentDetectionListener;
    }

    public void setCameraActivityIdDocumentDetectionListener(IDDocumentDetectionListener listener) {
        this.cameraActivityIdDocumentDetectionListener = listener;
    }

    /**
     * @return width over height of the scan's document: a passport's page (125 x 88 mm) for the TD3
     * types, else an ID-1 card (85.60 x 53.98 mm)
     */
    public float getDocumentRatio() {
        return isOneSideDocument(documentType) ? 125f / 88f : 85.60f / 53.98f;
    }

    /**
     * Runs a scan operation on the frames of the document detection track, telling the feedback
     * listener what it sees: an MRZ operation reads the MRZ on the device (MobbScanOfflineAPI),
     * posting each document read as a DocumentScanResult on the EventBus. The listener gets the
     * document taken, with its side and image.
     */
    public void scan(ScanOperation operation, IDDocumentDetectionListener listener) {
        if (startDetection(operation instanceof ScanOperationMRZ, listener)) {
            EnginesManager.getInstance().startMRZScan(documentDetectionTrack, documentDetectionFeedback,
                    (ScanOperationMRZ) operation, status -> LOG.debug("MRZ scan ended: " + status));
        }
    }

    public static MobbScanAPI getInstance() {
        if (instance == null) {
            instance = new MobbScanAPI();
        }
        return instance;
    }

    private final PDF417Reader pdf417Reader = new PDF417Reader();

    /**
     * @return the reader of the PDF417 screen (MobbScanPDF417CameraActivity), or null until the
     * license is checked VALID
     */
    public PDF417Reader getPdf417Reader() {
        return apiInitializationDone ? pdf417Reader : null;
    }

    /**
     * Checks the license, then reports the result to the listener.
     *
     * @param licenseId license of the integrating app
     */
    public void initAPI(String licenseId, Context context, LicenseStatusListener listener) {
        setContext(context);
        this.licenseId = licenseId;
        license = new MobbLicense(context, MobbLicenseProduct.MOBBSCAN, SDK_VERSION);
        license.configureLicense(licenseId, result -> {
            AbstractRSALicense checked = result.getLicense();
            onLicenseChecked(result.getResult() == MobbLicenseResult.VALID
                            ? MobbScanLicenseResult.VALID : MobbScanLicenseResult.NOT_VALID,
                    checked == null ? null : checked.getExpirationDate(), listener);
        });
    }

    /**
     * Checks the license with a configuration of the scan (e.g. the images to return).
     */
    public void initAPI(String licenseId, Context context, LicenseStatusListener listener,
                        MobbScanConfiguration configuration) {
        this.configuration = configuration;
        initAPI(licenseId, context, listener);
    }

    /**
     * Outcome of the license check: the API is initialised only by a VALID result.
     */
    void onLicenseChecked(MobbScanLicenseResult result, Date expirationDate, LicenseStatusListener listener) {
        apiInitializationDone = result == MobbScanLicenseResult.VALID;
        LOG.info("License checked: " + result);
        if (listener != null) {
            listener.onLicenseStatusChecked(result, expirationDate);
        }
    }

    public boolean isApiInitializationDone() {
        return apiInitializationDone;
    }

    /**
     * @param baseUrl URL of the scanning server, e.g. "https://host/mobbscan-agent"
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public void setContext(Context context) {
        this.context = context;
        this.imageDirectory = new File(context.getFilesDir(), "scannedData");
    }

    public Context getContext() {
        return context;
    }

    public void setFixedMode(FixedMode fixedMode) {
        this.fixedMode = fixedMode;
    }

    public FixedMode getFixedMode() {
        return fixedMode;
    }

    /**
     * @return the scan id of the current scan process
     */
    public String getScanId() {
        return scanId;
    }

    /**
     * @return true when the integrating app is a debuggable build
     */
    public boolean isDebugMode() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * @return the path of a directory of the SDK's own files, made if needed
     */
    public String getUserDataDirectoryPath(String name) {
        File directory = new File(context.getFilesDir(), name);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            LOG.error("Directory not made: " + directory);
        }
        return directory.getAbsolutePath();
    }

    /**
     * @return true for the documents that have one side only (passports)
     */
    public boolean isOneSideDocument(MobbScanDocumentType documentType) {
        return documentType == MobbScanDocumentType.TD3 || documentType == MobbScanDocumentType.TD3Passport
                || documentType == MobbScanDocumentType.Passport_TD3
                || documentType == MobbScanDocumentType.PASSPORT_TD3;
    }

    /**
     * Opens a scan process on the scanning server for a document type.
     */
    public void startScan(MobbScanDocumentType documentType, MobbScanOperationMode operationMode,
                          ScanStartListener listener) {
        if (!apiInitializationDone || documentType == null || operationMode == null) {
            listener.onScanStarted(MobbScanStartScanResult.ERROR, null, new MobbScanAPIError(
                    apiInitializationDone ? MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR
                            : MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        HttpParams params = new HttpParams();
        params.put("licenseId", licenseId);
        params.put("documentType", documentType.getValue());
        params.put("operationMode", operationMode.toString());
        MobbRestClient.getInstance(30, 30, 30).post(baseUrl + "startScan.json", params, new HttpHandler() {
            @Override
            public void onSuccess(String result, int statusCode) {
                JSONObject reply = parseReply(result);
                MobbScanAPIError error = replyError(reply, result, statusCode);
                if (error == null && reply.optString("scanId", null) != null) {
                    scanId = reply.optString("scanId");
                    MobbScanAPI.this.documentType = documentType;
                    listener.onScanStarted(MobbScanStartScanResult.OK, scanId, null);
                } else {
                    listener.onScanStarted(MobbScanStartScanResult.ERROR, null,
                            error != null ? error : new MobbScanAPIError(MobbScanAPIErrorCode.UNEXPECTED_ERROR));
                }
            }

            @Override
            public void onError(IOException e) {
                listener.onScanStarted(MobbScanStartScanResult.ERROR, null, connectionError(e));
            }
        });
    }

    /**
     * Sends a side of the document to a scan process.
     */
    public void scanDocument(MobbScanDocumentSide documentSide, String scanId, Bitmap image,
                             IDDocumentScanListener listener) {
        Map<MobbScanDocumentSide, Bitmap> images = new EnumMap<>(MobbScanDocumentSide.class);
        images.put(documentSide, image);
        scanDocument(scanId, documentSide, images, listener);
    }

    /**
     * Sends both sides of the document to a scan process at once.
     */
    public void scanDocument(String scanId, Bitmap front, Bitmap back, IDDocumentScanListener listener) {
        Map<MobbScanDocumentSide, Bitmap> images = new EnumMap<>(MobbScanDocumentSide.class);
        images.put(MobbScanDocumentSide.FRONT, front);
        images.put(MobbScanDocumentSide.BACK, back);
        scanDocument(scanId, null, images, listener);
    }

    /**
     * Uploads the images, one file part per side. When the server answers that the scan is
     * complete, its images are fetched and saved before the listener is told
     * (CompletedScanImagesListener).
     *
     * @param documentSide side reported in the result data, null for both
     */
    private void scanDocument(String scanId, MobbScanDocumentSide documentSide,
                              Map<MobbScanDocumentSide, Bitmap> images, IDDocumentScanListener listener) {
        if (!apiInitializationDone) {
            listener.onIDDocumentScanned(MobbScanScanResult.ERROR, null,
                    new MobbScanAPIError(MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        idDocumentScanListener = listener;
        this.scanId = scanId;
        HttpParams params = new HttpParams();
        params.put("licenseId", licenseId);
        params.put("scanId", scanId);
        File[] files = new File[images.size()];
        try {
            int i = 0;
            for (Map.Entry<MobbScanDocumentSide, Bitmap> side : images.entrySet()) {
                files[i] = File.createTempFile(side.getKey().toString(), ".jpg", context.getCacheDir());
                try (FileOutputStream out = new FileOutputStream(files[i++])) {
                    side.getValue().compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                params.put(side.getKey().toString(), files[i - 1]);
            }
        } catch (IOException | RuntimeException e) {
            deleteFiles(files);
            reportScan(MobbScanScanResult.ERROR, null, withDetails(MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR, e));
            return;
        }
        MobbRestClient.getInstance(90, 90, 90).post(baseUrl + "scanDocument.json", params, new HttpHandler() {
            @Override
            public void onSuccess(String result, int statusCode) {
                deleteFiles(files);
                JSONObject reply = parseReply(result);
                MobbScanAPIError error = replyError(reply, result, statusCode);
                if (error != null) {
                    reportScan(MobbScanScanResult.ERROR, null, error);
                    return;
                }
                MobbScanScanResultData data = new MobbScanScanResultData();
                data.setDocumentSide(documentSide);
                IDDocument document = new IDDocument();
                document.setDocumentType(MobbScanDocumentType.getMobbScanDocumentType(reply.optString("documentType")));
                data.setIdDocument(document);
                if ("COMPLETED".equals(reply.optString("scanStatus"))) {
                    ImagesService.requestImages(baseUrl, licenseId, scanId,
                            new CompletedScanImagesListener(MobbScanAPI.this, MobbScanScanResult.COMPLETED, data));
                } else {
                    reportScan(MobbScanScanResult.PENDING_OTHER_SIDE, data, null);
                }
            }

            @Override
            public void onError(IOException e) {
                deleteFiles(files);
                reportScan(MobbScanScanResult.ERROR, null, connectionError(e));
            }
        });
    }

    /**
     * @param track track whose camera detects the documents; null lets the previous one go
     */
    public void setDocumentDetectionTrack(MobbScanDocumentDetectionTrack track) {
        this.documentDetectionTrack = track;
    }

    public void setIdDocumentDetectionFeedbackListener(IDDocumentDetectionFeedbackListener listener) {
        this.idDocumentDetectionFeedbackListener = listener;
    }

    /**
     * Looks for a side of the document in the frames of the document detection track, telling the
     * feedback listener what it sees; the listener gets the side and image of the document found.
     */
    public void detectDocument(MobbScanDocumentSide documentSide, IDDocumentDetectionListener listener) {
        if (startDetection(true, listener)) {
            EnginesManager.getInstance().startDocumentDetection(documentDetectionTrack, documentDetectionFeedback,
                    documentSide, documentType, scanId, status -> LOG.debug("Document detection ended: " + status));
        }
    }

    /**
     * Refuses a detection to the listener when the API is not initialised, there is no document
     * detection track or the request is not valid; else makes the listener the one the detection
     * answers and has camera errors reported to it.
     *
     * @return true when the detection may start
     */
    private boolean startDetection(boolean validRequest, IDDocumentDetectionListener listener) {
        if (!apiInitializationDone || documentDetectionTrack == null || !validRequest) {
            listener.onIDDocumentDetected(MobbScanDetectionResult.ERROR, null, new MobbScanAPIError(
                    apiInitializationDone ? MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR
                            : MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return false;
        }
        idDocumentDetectionListener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        documentDetectionTrack.setCameraErrorListener(e -> reportDetection(MobbScanDetectionResult.ERROR, null,
                withDetails(MobbScanAPIErrorCode.CAMERA_ERROR, e)));
        return true;
    }

    /**
     * Result of the document detection chain, posted on the EventBus: a document with its image,
     * or none when the detection ended without one.
     */
    @Subscribe
    public void onDocumentDetected(DocumentDetectionResult result) {
        DocumentResultData data = result.getData();
        if (data != null && data.getImage() != null) {
            reportDetection(MobbScanDetectionResult.OK,
                    new MobbScanDetectionResultData(data.getDocumentSide(), data.getImage(), data.getDocument()), null);
        } else {
            reportDetection(MobbScanDetectionResult.ERROR, null, new MobbScanAPIError(MobbScanAPIErrorCode.TIMEOUT_ERROR));
        }
    }

    /**
     * @param track track whose camera captures the face; null lets the previous one go
     */
    public void setFaceDetectionTrack(MobbScanFaceDetectionTrack track) {
        this.faceDetectionTrack = track;
    }

    public void setFaceDetectionFeedbackListener(FaceDetectionFeedbackListener listener) {
        this.faceDetectionFeedbackListener = listener;
    }

    /**
     * @return the listener that hands a face result on to the caller's face listener (anti-spoofing
     * errors of a captured face count as captured)
     */
    public FaceAcquisitorListener getMobbScanFaceAcquisitorListener() {
        return faceAcquisitorRelay;
    }

    /**
     * @return the listener that hands the answer of a liveness video on to the validation listener
     * of the face video screen's caller (validateFace with a mode), once
     */
    public ValidationCheckListener getMobbScanVideoAcquisitorListener() {
        return videoAcquisitorListener;
    }

    /**
     * @param listener the face screen's listener, told the face found on its track or the user's
     *                 cancel; null when the screen expects no more
     */
    public void setActivityFaceAcquisitorListener(FaceAcquisitorListener listener) {
        this.activityFaceAcquisitorListener = listener;
    }

    public ViewPresentedListener getViewPresentedListener() {
        return viewPresentedListener;
    }

    /**
     * @param listener told each time the face video screen is shown, or null
     */
    public void setViewPresentedListener(ViewPresentedListener listener) {
        this.viewPresentedListener = listener;
    }

    public ViewDismissedListener getViewDismissedListener() {
        return viewDismissedListener;
    }

    /**
     * @param listener told when the face video screen closes, or null
     */
    public void setViewDismissedListener(ViewDismissedListener listener) {
        this.viewDismissedListener = listener;
    }

    /**
     * Captures the face of the user. A screen that shows the camera of a face detection track
     * (setFaceDetectionTrack) gets the face found on it; without a track, the SDK's verification
     * screen is opened to capture it (DefaultFaceAcquisitor). The listener gets FACE_ACQUIRED with
     * the face, or USER_CANCELLED_ERROR when the user leaves the screen.
     *
     * @param mode the validation the face is captured for; a still capture is the same for each
     */
    public void detectFace(MobbScanFaceValidationMode mode, FaceAcquisitorListener listener) {
        if (!apiInitializationDone) {
            listener.onFaceAcquired(MobbScanFaceAcquisitorResult.ERROR, null,
                    new MobbScanAPIError(MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        if (faceDetectionTrack == null) {
            faceAcquisitorListener = listener;
            faceAcquisitor.capture(faceAcquisitorRelay);
            return;
        }
        startFaceTrack(listener, false);
        EnginesManager.getInstance().startFaceDetection(faceDetectionTrack, faceDetectionFeedback, scanId,
                status -> LOG.debug("Face detection ended: " + status));
    }

    /**
     * Records a liveness video on the face detection track's camera (on the unattended video's front
     * camera, which feeds the track, while that runs) once the face is in place, telling the screen
     * each step, and sends it to the scanning server for the scan's identity verification
     * (IdentityVerifier).
     *
     * @param faceListener  told the face the server found in the video, or the error of the capture
     *                      (USER_CANCELLED_ERROR when the user leaves the screen)
     * @param videoListener told the server's answer
     */
    public void detectFaceVideoLiveness(MobbScanFaceValidationMode mode, FaceAcquisitorListener faceListener,
                                        ValidationCheckListener videoListener, VideoFeedback videoFeedback) {
        if (!apiInitializationDone || faceDetectionTrack == null) {
            faceListener.onFaceAcquired(MobbScanFaceAcquisitorResult.ERROR, null, new MobbScanAPIError(
                    apiInitializationDone ? MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR
                            : MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        startFaceTrack(faceListener, true);
        File video = new File(getUserDataDirectoryPath("face-video"), "liveness.mp4");
        String verifiedScanId = scanId;
        EnginesManager.getInstance().startFaceVideoLiveness(faceDetectionTrack,
                unattendedFrontCamera == null ? faceDetectionTrack : unattendedFrontCamera, faceDetectionFeedback, videoFeedback,
                verifiedScanId, video, status -> {
                    if (status == Status.FINISH_SUCCESS) {
                        new IdentityVerifier(baseUrl, handler, videoListener, faceListener).startVerification(licenseId,
                                verifiedScanId, video.getPath(), null,
                                configuration == null ? null : configuration.getImages(), mode);
                    } else {
                        MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.VIDEO_RECORDING_ERROR);
                        reportFace(MobbScanFaceAcquisitorResult.ERROR, null, error);
                        videoListener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, error);
                    }
                });
    }

    /**
     * Validates the face of the user against the scan's document with a liveness video: opens the
     * face video screen in the mode, which records the video (detectFaceVideoLiveness). The face
     * listener gets the face the scanning server found in the video, or USER_CANCELLED_ERROR when
     * the user leaves the screen; the validation listener gets the server's answer.
     */
    public void validateFace(String scanId, MobbScanFaceValidationMode mode, FaceAcquisitorListener faceListener,
                             ValidationCheckListener listener) {
        if (!apiInitializationDone || mode == null) {
            listener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, new MobbScanAPIError(
                    apiInitializationDone ? MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR
                            : MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        this.scanId = scanId;
        faceAcquisitorListener = faceListener;
        videoValidationListener = listener;
        Intent intent = new Intent(context, MobbScanFaceVideoDetectorActivity.class)
                .putExtra(MobbScanFaceVideoDetectorActivity.VALIDATION_MODE_EXTRA, mode.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Validates faces against the scan's document: the images are written to files and sent to the
     * scanning server, whose answer goes to the listener (ValidationHttpHandler), which deletes the
     * files.
     */
    public void validateFace(String scanId, List<Bitmap> faces, ValidationCheckListener listener) {
        if (!apiInitializationDone || faces == null || faces.isEmpty()) {
            listener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, new MobbScanAPIError(
                    apiInitializationDone ? MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR
                            : MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        validationListener = listener;
        String validationId = UUID.randomUUID().toString();
        HttpParams params = new HttpParams();
        params.put("licenseId", licenseId);
        params.put("scanId", scanId);
        params.put("validationType", MobbScanValidationType.FACE.toString());
        params.put("validationId", validationId);
        List<String> imagePaths = new ArrayList<>();
        try {
            for (Bitmap face : faces) {
                File file = File.createTempFile("face", ".jpg", context.getCacheDir());
                imagePaths.add(file.getPath());
                try (FileOutputStream out = new FileOutputStream(file)) {
                    face.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                params.put("face" + imagePaths.size(), file);
            }
        } catch (IOException | RuntimeException e) {
            deleteFiles(imagePaths.stream().map(File::new).toArray(File[]::new));
            listener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null,
                    withDetails(MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR, e));
            return;
        }
        MobbRestClient.getInstance(90, 90, 90).post(baseUrl + "validation.json", params, new ValidationHttpHandler(this,
                MobbScanValidationType.FACE, imagePaths, scanId, validationId, imagePaths.get(0)));
    }

    /**
     * Result of the face capture chain, posted on the EventBus: the face found on the face screen's
     * track, or none when the capture ended without one. In a liveness video the video follows.
     */
    @Subscribe
    public void onFaceCaptured(FaceCaptureResult result) {
        if (faceVideoLiveness) {
            return;
        }
        MobbScanFaceDetectionFeedbackData data = result.getFaceData();
        if (data != null && data.getFaceImage() != null) {
            reportFace(MobbScanFaceAcquisitorResult.FACE_ACQUIRED, new MobbScanFaceAcquisitorData(data.getFaceImage()), null);
        } else {
            reportFace(MobbScanFaceAcquisitorResult.ERROR, null, new MobbScanAPIError(MobbScanAPIErrorCode.CAPTURE_FACE_ERROR));
        }
    }

    /**
     * A face screen was left (posted on the EventBus): a cancel by the user stops its capture and
     * is told to the screen's listener.
     */
    @Subscribe
    public void onFaceScreenLeft(FaceDetectedEvent event) {
        if (event.getResult() == Activity.RESULT_CANCELED && activityFaceAcquisitorListener != null) {
            EnginesManager.getInstance().stopFaceDetection();
            reportFace(MobbScanFaceAcquisitorResult.ERROR, null, new MobbScanAPIError(MobbScanAPIErrorCode.USER_CANCELLED_ERROR));
        }
    }

    private void startFaceTrack(FaceAcquisitorListener listener, boolean videoLiveness) {
        activityFaceAcquisitorListener = listener;
        faceVideoLiveness = videoLiveness;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        faceDetectionTrack.setCameraErrorListener(e -> {
            EnginesManager.getInstance().stopFaceDetection();
            reportFace(MobbScanFaceAcquisitorResult.ERROR, null, withDetails(MobbScanAPIErrorCode.CAMERA_ERROR, e));
        });
    }

    /**
     * Tells the face screen's listener the end of its capture; it is told nothing more.
     */
    private void reportFace(MobbScanFaceAcquisitorResult result, MobbScanFaceAcquisitorData data, MobbScanAPIError error) {
        FaceAcquisitorListener listener = activityFaceAcquisitorListener;
        activityFaceAcquisitorListener = null;
        if (listener != null) {
            listener.onFaceAcquired(result, data, error);
        }
    }

    private void onFaceDetectionState(MobbScanFaceDetectionFeedbackState state, MobbScanFaceDetectionFeedbackData data) {
        if (faceDetectionFeedbackListener != null) {
            faceDetectionFeedbackListener.onFaceDetection(state.getFeedbackResult(), data);
        }
    }

    private void onVideoValidationChecked(MobbScanValidationState state, MobbScanValidationResultData data,
                                          MobbScanAPIError error) {
        ValidationCheckListener listener = videoValidationListener;
        videoValidationListener = null;
        if (listener != null) {
            listener.onValidationChecked(state, data, error);
        }
    }

    private void onDocumentDetectionState(MobbScanDocumentDetectionFeedbackState state) {
        MobbScanDetectionFeedbackResult result = state.getFeedbackResult();
        if (result != null && idDocumentDetectionFeedbackListener != null) {
            idDocumentDetectionFeedbackListener.onIDDocumentDetection(result);
        }
    }

    private void reportDetection(MobbScanDetectionResult result, MobbScanDetectionResultData data,
                                 MobbScanAPIError error) {
        if (idDocumentDetectionListener != null) {
            idDocumentDetectionListener.onIDDocumentDetected(result, data, error);
        }
    }

    private void reportScan(MobbScanScanResult result, MobbScanScanResultData data, MobbScanAPIError error) {
        if (idDocumentScanListener != null) {
            idDocumentScanListener.onIDDocumentScanned(result, data, error);
        }
    }

    /**
     * @return the JSON answer, or null when the answer is not JSON
     */
    private static JSONObject parseReply(String result) {
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return the error of a server answer (read from its JSON, else from its status), or null
     */
    private static MobbScanAPIError replyError(JSONObject reply, String result, int statusCode) {
        RestErrorParser parser = new RestErrorParser();
        return reply == null ? parser.parseError(result, statusCode) : parser.parseError(reply);
    }

    private static MobbScanAPIError connectionError(IOException e) {
        return withDetails(MobbScanAPIErrorCode.CONNECTION_ERROR, e);
    }

    private static MobbScanAPIError withDetails(MobbScanAPIErrorCode code, Exception e) {
        return new MobbScanAPIError(code, Collections.singletonMap("errorDetails", String.valueOf(e.getMessage())));
    }

    private static void deleteFiles(File[] files) {
        for (File file : files) {
            if (file != null && !file.delete()) {
                LOG.warn("Upload file not deleted: " + file);
            }
        }
    }

    /** View of the unattended video's camera, given when the video starts. */
    private ViewGroup unattendedView;

    /** The front camera that the unattended video switches to, in its view. */
    private MobbScanFaceDetectionTrack unattendedFrontCamera;

    /**
     * Starts an unattended video session on the scan: the scanning server's agent opens the
     * session's video room (AgentService.startVideo), whose reply loads the session's engines and
     * OTP number (EnginesManager). The session's camera is shown in the view: the back camera of
     * the document detection track, then the front one (unattendedVideoSwitchCamera).
     *
     * @param listener told OK once the room is open, else ERROR with STARTING_VIDEO_ERROR (the
     *                 agent's reply as description in the extra info) or CONNECTION_ERROR
     */
    public void startUnattendedVideoDetectingForView(ViewGroup view, String scanId, RecordingVideoStartedListener listener) {
        if (!apiInitializationDone) {
            listener.onVideoStarted(VideoUnattendedResult.ERROR, new MobbScanAPIError(MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        unattendedView = view;
        AgentService agent = AgentService.getInstance(baseUrl);
        agent.licenseId = licenseId;
        agent.scanId = scanId;
        agent.roomSid = null;
        agent.participantSid = null;
        EnginesManager.getInstance().startUnattendedVideo(null);
        agent.startVideo(new HttpHandler() {
            @Override
            public void onSuccess(String result, int statusCode) {
                ResultVideo room;
                try {
                    room = new Gson().fromJson(result, ResultVideo.class);
                } catch (JsonParseException e) {
                    room = null;
                }
                if (room == null || !"OK".equals(room.getCode())) {
                    listener.onVideoStarted(VideoUnattendedResult.ERROR, new MobbScanAPIError(MobbScanAPIErrorCode.STARTING_VIDEO_ERROR,
                            Collections.singletonMap("description", result)));
                    return;
                }
                // No video service to join here: the room knows its participant by the credential.
                agent.roomSid = room.getRoomName();
                agent.participantSid = room.getCredential();
                EnginesManager.getInstance().startUnattendedVideo(room);
                listener.onVideoStarted(VideoUnattendedResult.OK, null);
            }

            @Override
            public void onError(IOException e) {
                listener.onVideoStarted(VideoUnattendedResult.ERROR, connectionError(e));
            }
        });
    }

    /**
     * Switches the unattended video from the document detection track's back camera to the front
     * camera, in the same view. Its frames go to the face detection track of the moment.
     */
    public void unattendedVideoSwitchCamera() {
        if (documentDetectionTrack != null) {
            documentDetectionTrack.onPause();
        }
        unattendedFrontCamera = new MobbScanFaceDetectionTrack(unattendedView);
        unattendedFrontCamera.setFrameListener((data, width, height, orientation) -> {
            if (faceDetectionTrack != null) {
                faceDetectionTrack.onFrameCaptured(data, width, height, orientation);
            }
        });
        unattendedFrontCamera.setCameraErrorListener(e -> {
            if (faceDetectionTrack != null) {
                faceDetectionTrack.onCameraError(e);
            }
        });
        unattendedFrontCamera.onResume();
    }

    /**
     * Shows the unattended video's camera mirrored, as the user sees himself in a mirror.
     */
    public void mirrorCamera() {
        unattendedView.setScaleX(-1);
    }

    /**
     * Ends the unattended video and has the agent save the room's recording (the listener is told
     * only of a failure, CONNECTION_ERROR).
     */
    public void stopUnattendedVideo(RecordingVideoFinishedListener listener) {
        stopUnattendedVideo(listener, true);
    }

    /**
     * Ends the unattended video: its front camera is let go, then the agent saves the room's
     * recording when save (the listener is told only of a failure, CONNECTION_ERROR); else the
     * listener is told OK.
     */
    public void stopUnattendedVideo(RecordingVideoFinishedListener listener, boolean save) {
        if (unattendedFrontCamera != null) {
            unattendedFrontCamera.onDestroy();
            unattendedFrontCamera = null;
        }
        if (save) {
            AgentService.getInstance(baseUrl).saveVideo(listener);
        } else {
            listener.onVideoFinished(VideoUnattendedResult.OK, null);
        }
    }

    /**
     * Cancels the unattended video's room on the scanning server (AgentService.cancelVideo).
     *
     * @param delete       whether the server deletes the room's recording
     * @param cancelReason an UnattendedVideoCancelReason, or null
     * @param listener     told OK, or ERROR with UNATTENDED_VIDEO_CANCEL_ERROR
     */
    public void cancelUnattendedVideo(boolean delete, String cancelReason, RecordingVideoFinishedListener listener) {
        AgentService.getInstance(baseUrl).cancelVideo(delete, cancelReason, listener);
    }

    /**
     * @return whether the unattended video screen shows its back button (MobbScanConfiguration)
     */
    public boolean isBackButtonUnattendedVisible() {
        return configuration != null && configuration.getBackButtonUnattendedVisible();
    }
}
