package com.renrolia.mobbscan.api.rest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.result.MobbScanValidationVideoResultData;

import org.json.JSONObject;

/**
 * Reads the answer of an identity verification of a liveness video:
 * {"code":"OK", "scanId":..., "faceMatchingValidation":..., "imageFaceNow": base64 JPEG (when face
 * images were asked for and found)}.
 */
public final class ValidationVideoResultParser {

    private ValidationVideoResultParser() {
    }

    /**
     * @return the result; a missing or unknown face matching is NOT_CHECKED, an image that does not
     * decode is none
     */
    public static MobbScanValidationVideoResultData parse(JSONObject reply) {
        return new MobbScanValidationVideoResultData(reply.optString("scanId", null),
                MobbScanValidationState.getMobbScanValidationState(reply.optString("faceMatchingValidation")),
                image(reply.optString("imageFaceNow", null)));
    }

    private static Bitmap image(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
