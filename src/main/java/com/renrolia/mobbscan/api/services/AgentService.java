/*
 * Sends the client's requests to the agent video service: starting a video session, saving the
 * recorded video and cancelling it. One shared instance holds the agent URL, which is derived once
 * from the first URL passed in. It also holds public session identifiers (license, scan, room,
 * participant) that callers fill in before any request, because every URL and parameter set is
 * built from them. Save and cancel outcomes reach a RecordingVideoFinishedListener, while
 * startVideo passes the caller's own HttpHandler to the HTTP client.
 */
package com.renrolia.mobbscan.api.services;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;
import com.renrolia.mobbscan.api.listener.RecordingVideoFinishedListener;
import com.renrolia.mobbscan.api.managers.EnginesManager;
import com.renrolia.mobbscan.api.result.VideoUnattendedResult;
import com.renrolia.mobbscan.api.ui.UnattendedActivity;
import com.renrolia.mobbscan.tools.Logger;
import com.renrolia.mobbscan.tools.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import renrolia.http.renrolia.MobbRestClient;
import renrolia.http.renrolia.http.HttpHandler;
import renrolia.http.renrolia.http.HttpParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentService {

    private static final String SAVE_VIDEO_URL = "saveVideoRecord";
    private static final String METHOD_START_TWILIO = "startVideo";
    private static final String METHOD_CANCEL_VIDEO = "cancelVideo";
    private static final String HTTP_PARAM_VERIFICATION_ID = "verificationId";
    private static final String HTTP_PARAM_SIDE = "side";
    private static final String HTTP_PARAM_DELETE = "delete";
    private static final String HTTP_PARAM_CANCEL_REASON = "cancelReason";
    private static final String HTTP_PARAM_ROOM_ID = "roomId";
    private static final String HTTP_PARAM_LICENSE_ID = "licenseId";
    private static final String START_OTP_SECOND = "startOTP";
    private static final String END_OTP_SECOND = "endOTP";
    private static final String START_LIVENESS_SECOND = "startLivenessSecond";
    private static final String GENERIC_IDENTIFIER = "Android-client";
    private final Logger LOG = LoggerFactory.getLogger(AgentService.class);

    private static AgentService instance = null;

    /**
     * Callers set these session identifiers from outside. Java string concatenation turns one that
     * is still unset into the text "null" inside the URLs built below.
     */
    public String participantSid;
    public String roomSid;
    public String scanId;
    public String licenseId;
    public String urlAgent;

    /**
     * getUrlFixed rewrites the URL once, here. Method names are appended straight onto urlAgent,
     * so the URL must already end with a slash.
     */
    public AgentService(String url) {
        urlAgent = getUrlFixed(url);
    }

    /**
     * Wraps the failure text in a CONNECTION_ERROR whose extra info maps "description" to that
     * text, then reports ERROR to the listener.
     */
    private void connectionFailError(String description, final RecordingVideoFinishedListener listener) {

        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("description", description);

        final MobbScanAPIError error = new MobbScanAPIError(MobbScanAPIErrorCode.CONNECTION_ERROR, extraInfo);

        listener.onVideoFinished(VideoUnattendedResult.ERROR, error);
    }

    /**
     * Creates the shared instance on first use. Later calls return that same instance and ignore
     * their url argument.
     */
    public static AgentService getInstance(String url) {

        if (instance == null) {
            instance = new AgentService(url);
        }

        return instance;
    }

    /**
     * Turns a base URL ending in "mobbscan/" into the agent one, e.g. "host/mobbscan/" becomes
     * "host/mobbscan-agent/". Any other URL comes back unchanged. The replace acts on every
     * "/mobbscan/" segment in the string, not just the last one.
     */
    private String getUrlFixed(String urlPath) {

        String urlFix = urlPath;
        if (urlPath.endsWith("mobbscan/")) {
            urlFix = urlPath.replace("/mobbscan/", "/mobbscan-agent/");
        }
        return urlFix;
    }

    /**
     * Posts the cancel request with the current session identifiers. The listener gets OK only
     * when the reply is JSON whose "code" is "OK". It gets ERROR with
     * UNATTENDED_VIDEO_CANCEL_ERROR on a transport failure, a missing code or any other code.
     */
    public void cancelVideo(Boolean delete, String cancelReason, final RecordingVideoFinishedListener listener){
        HttpParams params = new HttpParams();
        params.put(HTTP_PARAM_VERIFICATION_ID, this.scanId);
        params.put(HTTP_PARAM_SIDE, "Android");
        params.put(HTTP_PARAM_DELETE, delete);
        params.put(HTTP_PARAM_CANCEL_REASON, cancelReason);
        params.put(HTTP_PARAM_ROOM_ID, this.roomSid);
        params.put(HTTP_PARAM_LICENSE_ID, this.licenseId);

        MobbRestClient restClient = MobbRestClient.getInstance(90, 90, 90);
        // If no client or agent URL is available, the method only logs an error and the listener
        // is never called.
        if (restClient != null && urlAgent != null) {
            MobbRestClient.getInstance(90, 90, 90).post(urlAgent + METHOD_CANCEL_VIDEO, params, new HttpHandler() {

                @Override
                public void onError(IOException e) {

                    listener.onVideoFinished(VideoUnattendedResult.ERROR, new MobbScanAPIError(MobbScanAPIErrorCode.UNATTENDED_VIDEO_CANCEL_ERROR));

                }

                @Override
                public void onSuccess(String result, int statusCode) {
                    // A body that is not valid JSON reports UNATTENDED_VIDEO_CANCEL_ERROR too.
                    try {
                        JSONObject json = new JSONObject(result);

                        if (json.has("code")) {
                            if (json.getString("code").equals("OK")) {
                                listener.onVideoFinished(VideoUnattendedResult.OK, null);
                            } else {
                                listener.onVideoFinished(VideoUnattendedResult.ERROR, new MobbScanAPIError(MobbScanAPIErrorCode.UNATTENDED_VIDEO_CANCEL_ERROR));
                            }
                        } else {
                            listener.onVideoFinished(VideoUnattendedResult.ERROR, new MobbScanAPIError(MobbScanAPIErrorCode.UNATTENDED_VIDEO_CANCEL_ERROR));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onVideoFinished(VideoUnattendedResult.ERROR, new MobbScanAPIError(MobbScanAPIErrorCode.UNATTENDED_VIDEO_CANCEL_ERROR));
                    }
                }
            });
        } else {
            LOG.error("Cannot get instance of MobbRestClient on cancelVideo request");
        }
    }


    /**
     * Builds the save URL with the session identifiers as path segments and the timing marks as
     * query parameters. For example, with both the head-movement liveness flow and the OTP engine
     * active it becomes "saveVideoRecord/L/R/P/S?startLivenessSecond=5&startOTP=2&endOTP=9". The
     * timings are read from static fields of UnattendedActivity, so those must be set before this
     * call.
     */
    public void saveVideo(final RecordingVideoFinishedListener listener) {

        String url = urlAgent + SAVE_VIDEO_URL + File.separator +
                this.licenseId + File.separator +
                this.roomSid + File.separator +
                this.participantSid + File.separator +
                this.scanId;

        if (EnginesManager.Flow.FACE_LIVENESS_VIDEO_HEAD.equals(EnginesManager.getInstance().getEngineFlow())) {
            url += "?" +
                    START_LIVENESS_SECOND + "=" + UnattendedActivity.timeLiveness;
        }

        if (EnginesManager.getInstance().getEngines().containsKey(EnginesManager.EngineType.UNATTENDED_VIDEO_OTP)) {
            // Start the query string if the liveness parameter did not already open it
            url += (url.contains("?") ? "&" : "?") +
                    START_OTP_SECOND + "=" + UnattendedActivity.startTimeOTP + "&" +
                    END_OTP_SECOND + "=" + UnattendedActivity.endTimeOTP;
        }

        // A 200 reply triggers no callback at all. Only non-200 statuses and transport errors
        // reach the listener, both as CONNECTION_ERROR.
        final HttpHandler callback = new HttpHandler() {
            @Override
            public void onSuccess(String response, int statusCode) {
                if (statusCode != 200) {
                    LOG.error("Error on request init Twilio API: " + response);
                    connectionFailError(response, listener);
                }
            }

            @Override
            public void onError(IOException e) {
                LOG.error("OnError saveVideo Twilio API: " + e.getMessage());
                connectionFailError(e.getMessage(), listener);
            }
        };

        MobbRestClient.getInstance(30, 30, 30).get(url, callback);
    }

    /**
     * Starts the session at startVideo/<license>/<scan>/Android-client.json under the agent URL.
     * The caller's handler receives the raw response.
     */
    public void startVideo(final HttpHandler callback) {

        String url = urlAgent + METHOD_START_TWILIO + File.separator +
                this.licenseId + File.separator +
                this.scanId + File.separator +
                GENERIC_IDENTIFIER + ".json";

        // The unattended-video flow sends a POST through the client obtained with 90, 90, 90 and
        // puts a Content-Type entry among the params. Every other flow sends a GET through the 30,
        // 30, 30 client.
        if (EnginesManager.Flow.UNATTENDED_VIDEO.equals(EnginesManager.getInstance().getEngineFlow())) {

            HttpParams params = new HttpParams();
            params.put("Content-Type", "application/json");

            // In this branch, a null urlAgent means nothing is sent and the callback is never
            // invoked.
            if (urlAgent != null) {
                MobbRestClient.getInstance(90, 90, 90).post(url, params, callback);
            }

        } else {
            MobbRestClient.getInstance(30, 30, 30).get(url, callback);
        }
    }
}
