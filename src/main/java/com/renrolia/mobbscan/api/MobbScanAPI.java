package com.renrolia.mobbscan.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renrolia.mobblicense.AbstractRSALicense;
import com.renrolia.mobblicense.MobbLicense;
import com.renrolia.mobblicense.MobbLicenseProduct;
import com.renrolia.mobblicense.MobbLicenseResult;
import com.renrolia.mobbscan.api.detection.DocumentDetectionFeedback;
import com.renrolia.mobbscan.api.detection.MobbScanDocumentDetectionFeedbackState;
import com.renrolia.mobbscan.api.detection.detectionTrack.MobbScanDocumentDetectionTrack;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentDetectionResult;
import com.renrolia.mobbscan.api.detection.pojo.document.DocumentResultData;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionFeedbackListener;
import com.renrolia.mobbscan.api.listener.IDDocumentDetectionListener;
import com.renrolia.mobbscan.api.listener.IDDocumentScanListener;
import com.renrolia.mobbscan.api.listener.LicenseStatusListener;
import com.renrolia.mobbscan.api.listener.ScanStartListener;
import com.renrolia.mobbscan.api.managers.EnginesManager;
import com.renrolia.mobbscan.api.rest.RestErrorParser;
import com.renrolia.mobbscan.api.result.MobbScanDetectionFeedbackResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResult;
import com.renrolia.mobbscan.api.result.MobbScanDetectionResultData;
import com.renrolia.mobbscan.api.result.MobbScanLicenseResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResult;
import com.renrolia.mobbscan.api.result.MobbScanScanResultData;
import com.renrolia.mobbscan.api.result.MobbScanStartScanResult;
import com.renrolia.mobbscan.api.services.ImagesService;
import com.renrolia.mobbscan.document.IDDocument;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import renrolia.http.renrolia.MobbRestClient;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

/**
 * Entry point of the MobbScan SDK (singleton). initAPI checks the license; until it is VALID the
 * calls that need it answer API_NOT_INITIALIZED_ERROR. Then a scan process is started on the
 * scanning server (startScan), each side of the document is detected with the camera of a
 * detection track (detectDocument) and sent to the scan process (scanDocument); once every side
 * is in, the images of the scan are saved in the image directory. Listeners are called on the
 * main thread.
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

    private MobbScanAPI() {
    }

    public static MobbScanAPI getInstance() {
        if (instance == null) {
            instance = new MobbScanAPI();
        }
        return instance;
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
     * complete, its images are fetched and saved before the listener is told (MobbScanAPI$29).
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
                            new MobbScanAPI$29(MobbScanAPI.this, MobbScanScanResult.COMPLETED, data));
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
        if (!apiInitializationDone || documentDetectionTrack == null) {
            listener.onIDDocumentDetected(MobbScanDetectionResult.ERROR, null, new MobbScanAPIError(
                    apiInitializationDone ? MobbScanAPIErrorCode.WRONG_PARAMETERS_ERROR
                            : MobbScanAPIErrorCode.API_NOT_INITIALIZED_ERROR));
            return;
        }
        idDocumentDetectionListener = listener;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        documentDetectionTrack.setCameraErrorListener(e -> reportDetection(MobbScanDetectionResult.ERROR, null,
                withDetails(MobbScanAPIErrorCode.CAMERA_ERROR, e)));
        EnginesManager.getInstance().startDocumentDetection(documentDetectionTrack, documentDetectionFeedback,
                documentSide, documentType, scanId, status -> LOG.debug("Document detection ended: " + status));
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
                    new MobbScanDetectionResultData(data.getDocumentSide(), data.getImage()), null);
        } else {
            reportDetection(MobbScanDetectionResult.ERROR, null, new MobbScanAPIError(MobbScanAPIErrorCode.TIMEOUT_ERROR));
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
}
