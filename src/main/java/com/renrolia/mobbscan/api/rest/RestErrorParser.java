package com.renrolia.mobbscan.api.rest;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the error of a scanning server answer. The server answers {"code":"OK", ...} on success
 * and {"code":"ERROR", "errorCode":..., "errorDetails":...} on failure.
 */
public class RestErrorParser {

    private static final int MAX_DETAILS_LENGTH = 200;

    /**
     * @return the error of the answer, or null when its code is OK
     */
    public MobbScanAPIError parseError(JSONObject reply) {
        return parseError(reply, MobbScanAPIErrorCode.UNEXPECTED_ERROR);
    }

    /**
     * Error of an identity verification answer: as parseError, but an error code that is not
     * known is a failed liveness check (VIDEO_LIVENESS_LIVENESS_ERROR).
     *
     * @return the error of the answer, or null when its code is OK
     */
    public MobbScanAPIError parseVerificationError(JSONObject reply) {
        return parseError(reply, MobbScanAPIErrorCode.VIDEO_LIVENESS_LIVENESS_ERROR);
    }

    private static MobbScanAPIError parseError(JSONObject reply, MobbScanAPIErrorCode unknownCode) {
        if ("OK".equals(reply.optString("code"))) {
            return null;
        }
        MobbScanAPIErrorCode code = unknownCode;
        String name = reply.optString("errorCode");
        for (MobbScanAPIErrorCode candidate : MobbScanAPIErrorCode.values()) {
            if (candidate.toString().equals(name)) {
                code = candidate;
                break;
            }
        }
        return withDetails(code, reply.optString("errorDetails", null));
    }

    /**
     * Error of an answer that is not JSON, from its status code.
     */
    public MobbScanAPIError parseError(String response, int statusCode) {
        MobbScanAPIErrorCode code;
        if (statusCode >= 500) {
            code = MobbScanAPIErrorCode.INTERNAL_SERVER_ERROR;
        } else if (statusCode == 401 || statusCode == 403) {
            code = MobbScanAPIErrorCode.LICENSE_ERROR;
        } else {
            code = MobbScanAPIErrorCode.UNEXPECTED_ERROR;
        }
        String body = response == null ? "" : response;
        return withDetails(code, "HTTP " + statusCode + ": "
                + body.substring(0, Math.min(body.length(), MAX_DETAILS_LENGTH)));
    }

    private static MobbScanAPIError withDetails(MobbScanAPIErrorCode code, String details) {
        if (details == null) {
            return new MobbScanAPIError(code);
        }
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("errorDetails", details);
        return new MobbScanAPIError(code, extraInfo);
    }
}
