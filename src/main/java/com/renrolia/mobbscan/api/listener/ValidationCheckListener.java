package com.renrolia.mobbscan.api.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;

/** Receives the answer of a face validation, on the main thread. */
public interface ValidationCheckListener {

    /**
     * @param state VALID or NOT_VALID as the scanning server judged, NOT_CHECKED with the error
     *              when it could not judge
     * @param data  what was validated, null on an error
     */
    void onValidationChecked(MobbScanValidationState state, MobbScanValidationResultData data, MobbScanAPIError error);
}
