package com.renrolia.mobbscan.api.rest;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.MobbScanValidationType;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the answer of a validation of images. The scanning server answers
 * {"code":"OK", "validation":{"validationId":..., "scanId":..., "type":..., "state":..., "score":...}}.
 */
public final class ValidationResponseParser {

    private ValidationResponseParser() {
    }

    /**
     * The result data of a validation request, before its answer is read.
     *
     * @param imagePaths the images sent
     * @param token      the validation id the request was sent with
     * @return the data, or null when no image was sent (there is nothing the answer can be about)
     */
    public static MobbScanValidationResultData parseValidationResult(MobbScanValidationType validationType,
                                                                     List imagePaths, String scanId, String token) {
        if (imagePaths == null || imagePaths.isEmpty()) {
            return null;
        }
        return new MobbScanValidationResultData(validationType, scanId, token);
    }

    /**
     * Reads the state and score of the answer into the result data. An answer about another
     * validation, scan or type than the data's is NOT_CHECKED.
     *
     * @throws JSONException when the answer has no validation
     */
    public static MobbScanValidationState parseValidationState(MobbScanValidationResultData resultData, JSONObject reply)
            throws JSONException {
        JSONObject validation = reply.getJSONObject("validation");
        if (!validation.optString("validationId").equals(resultData.getValidationId())
                || !validation.optString("scanId").equals(resultData.getScanId())
                || MobbScanValidationType.getMobbScanValidationType(validation.optString("type")) != resultData.getValidationType()) {
            return MobbScanValidationState.NOT_CHECKED;
        }
        resultData.setScore(validation.optDouble("score", 0));
        return MobbScanValidationState.getMobbScanValidationState(validation.optString("state"));
    }
}
