/*
 * Uploads a recorded face video for identity verification and turns the server reply into a
 * validation result. startVerification stores the request state in fields, decides whether face
 * images are wanted and posts the video with form parameters. The response handler parses the JSON
 * and delivers the outcome through the Handler given at construction, so the listeners run on that
 * Handler's thread. After each response, the temporary face-video files and front-side captures
 * are deleted from the user data directory.
 */
package com.renrolia.mobbscan.api.services;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;
import com.renrolia.mobbscan.api.MobbScanImageType;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.listener.ValidationCheckListener;
import com.renrolia.mobbscan.api.rest.RestErrorParser;
import com.renrolia.mobbscan.api.rest.ValidationVideoResultParser;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.result.MobbScanValidationVideoResultData;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import renrolia.http.renrolia.MobbRestClient;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityVerifier {

    private final ValidationCheckListener listener;
    private final Handler handler;
    private final String baseUrl;
    private String licenseId;
    private String scanId;
    private MobbScanFaceValidationMode faceValidationMode;
    private String videoPath;
    /**
     * This flag is only ever switched to true. Once one request has asked for face images, later
     * verifications on the same instance ask for them too.
     */
    private boolean returnFaceImages = false;
    private FaceAcquisitorListener faceListener;

    private final Logger log = LoggerFactory.getLogger(IdentityVerifier.class);

    public IdentityVerifier(String url, Handler handler, ValidationCheckListener listener, FaceAcquisitorListener faceListener) {
        this.baseUrl = url;
        this.handler = handler;
        this.listener = listener;
        this.faceListener = faceListener;

    }

    /**
     * Builds the callback for one verification request. Both branches end by deleting the face
     * files, so the uploaded video is not kept after any response.
     */
    private HttpHandler createResponseHandler() {
        return new HttpHandler() {
            @Override
            public void onError(IOException e) {
                Log.e("Error: ", e.getMessage());

                // A transport failure is reported as NOT_CHECKED with CONNECTION_ERROR, delivered
                // on the Handler thread.
                handler.post(new Runnable() {
                    public void run() {
                        MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.CONNECTION_ERROR);
                        listener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, error);
                    }
                });

                // This deletion runs right away on the callback's own thread, not inside the
                // posted Runnable, so it can finish before the listener is notified.
                deleteFaceFiles();
            }

            @Override
            public void onSuccess(final String result, int statusCode) {

                // Parsing, notification and file deletion all run inside the Runnable, so they
                // happen on the Handler thread in that order.
                handler.post(new Runnable() {
                    public void run() {
                        RestErrorParser restErrorParser = new RestErrorParser();
                        try {

                            JSONObject jsonReply = new JSONObject(result);
                            // A non-null result from the verification error parser means the
                            // server rejected the request. That path reports NOT_VALID with the
                            // parsed error and no result data.
                            MobbScanAPIError error = restErrorParser.parseVerificationError(jsonReply);
                            if (error == null) {

                                MobbScanValidationVideoResultData resultVideo = ValidationVideoResultParser.parse(jsonReply);

                                // When a face-acquisition listener is present, it is notified
                                // first, with a one-image list holding the current face from the
                                // reply. Only then does the validation listener get the matching
                                // state.
                                if (faceListener != null) {
                                    ArrayList<Bitmap> masterFaces = new ArrayList<>();
                                    masterFaces.add(resultVideo.getImageFaceNow());

                                    faceListener.onFaceAcquired(MobbScanFaceAcquisitorResult.FACE_ACQUIRED, new MobbScanFaceAcquisitorData(masterFaces), null);
                                }

                                listener.onValidationChecked(resultVideo.getFaceMatchingValidation(), resultVideo, null);

                            } else {
                                listener.onValidationChecked(MobbScanValidationState.NOT_VALID, null, error);
                            }

                        } catch (JSONException e) {

                            log.error("Error handling liveness video response.");
                            e.printStackTrace();
                            MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.CONNECTION_ERROR);
                            listener.onValidationChecked(MobbScanValidationState.NOT_CHECKED, null, error);
                        }

                        deleteFaceFiles();
                    }
                });
            }
        };
    }

    /**
     * Reads the fields set by startVerification, so it must run after them. It posts to
     * identityVerification.json under baseUrl through the 90, 90, 90 client.
     */
    private void requestVerification() {
        HttpParams params = buildParams(licenseId, scanId, videoPath, returnFaceImages, faceValidationMode);
        MobbRestClient.getInstance(90, 90, 90).post(baseUrl + "identityVerification.json", params, createResponseHandler());
    }

    /**
     * Stores the request state and sets returnFaceImages from the requested output images before
     * sending, because buildParams reads that flag.
     */
    public void startVerification(String licenseId, String scanId, String videoPath, String documentFrontPath,
                                  List<MobbScanImageType> outputImageRequestList, MobbScanFaceValidationMode mobbScanFaceValidationMode) {
        this.licenseId = licenseId;
        this.scanId = scanId;
        this.videoPath = videoPath;
        this.faceValidationMode = mobbScanFaceValidationMode;
        updateReturnFaceImages(outputImageRequestList);
        requestVerification();
    }

    /**
     * First removes every file directly inside the face-video user data directory. Then it removes
     * every entry in that directory's parent whose name contains "FRONT_". If a directory is
     * missing, listFiles returns null and that step is skipped.
     */
    private void deleteFaceFiles() {

        File videoDirectory = new File(MobbScanAPI.getInstance().getUserDataDirectoryPath("face-video"));
        File[] videoFiles = videoDirectory.listFiles();
        if (videoFiles != null) {
            for (File file : videoFiles) {
                file.delete();
            }
        }

        File[] filesArr = videoDirectory.getParentFile().listFiles();
        if (filesArr != null) {
            for (File file : filesArr) {
                if (file.getName().contains("FRONT_")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * scanId is sent only when it is non-null, while licenseId, the face-image flag and the
     * liveness method are always sent. If the video file cannot be opened, the error is logged and
     * the request goes out without a video part.
     */
    private HttpParams buildParams(String licenseId, String scanId, String videoPath,
                                   boolean returnFaceImages, MobbScanFaceValidationMode faceValidationMode) {
        HttpParams params = new HttpParams();
        params.put("licenseId", licenseId);
        if (scanId != null) {
            params.put("scanId", scanId);
        }
        params.put("returnFaceImages", returnFaceImages);
        params.put("livenessMethod", getLivenessMethod(faceValidationMode));

        try {
            params.put("video", new File(videoPath));
        } catch (FileNotFoundException e) {
            log.error("Could not load video file or document front image");
            e.printStackTrace();
        }

        return params;
    }

    /**
     * A null mode makes the switch throw NullPointerException before any request is sent.
     */
    private int getLivenessMethod(MobbScanFaceValidationMode faceValidationMode) {
        // Every validation mode is sent as liveness method 0
        switch (faceValidationMode) {
            case LIVENESS_VIDEO_HEAD_MOVEMENT:
            default:
                return 0;
        }
    }

    /**
     * A list containing FACE_DOCUMENT or FACE_NOW, e.g. [FACE_NOW], sets the flag. A null or
     * unrelated list leaves the flag as it was rather than resetting it.
     */
    private void updateReturnFaceImages(List<MobbScanImageType> outputImageRequestList) {
        if (outputImageRequestList != null && (outputImageRequestList.contains(MobbScanImageType.FACE_DOCUMENT) || outputImageRequestList.contains(MobbScanImageType.FACE_NOW))) {
            returnFaceImages = true;
        }
    }
}
