/*
 * Drives the liveness step. It starts a head-movement liveness capture through the scanning SDK,
 * with two listeners. One handles the acquisition outcome. The other handles the validation
 * verdict, which decides whether the server is called. Each route ends in exactly one of three
 * presenter calls: goBack, faceDetectionCompleted or faceDetectionFailed. The data manager must be
 * set before a VALID verdict arrives, since that branch uses it.
 */
package com.galvador.lebaraselfident.modules.liveness.interactor;

import com.galvador.lebaraselfident.modules.liveness.datamanager.LivenessDataManagerInterface;
import com.galvador.lebaraselfident.network.Validate;
import com.renrolia.mca.BaseInteractor;
import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;
import com.renrolia.mobbscan.api.MobbScanValidationState;
import com.renrolia.mobbscan.api.face.MobbScanFaceValidationMode;
import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.listener.ValidationCheckListener;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;
import com.renrolia.mobbscan.api.result.MobbScanValidationResultData;

import java.util.Objects;

/**
 * Runs the head-movement liveness capture and, once the SDK reports the face valid, asks the
 * server to validate the activation.
 */
public class LivenessInteractor extends BaseInteractor<LivenessInteractorOutput> implements LivenessInteractorInput {

    private LivenessDataManagerInterface mLivenessDataManager;

    /**
     * Called by LivenessDependencies.configureContext; validateFace's VALID path depends on it.
     */
    public void setDataManager(LivenessDataManagerInterface livenessDataManager) {
        mLivenessDataManager = livenessDataManager;
    }

    @Override
    public void validateFace(String scanId,  String iccid, String puk) {
        // The same scanId keys both the SDK validation and the server request that follows.
        MobbScanAPI.getInstance().validateFace(scanId, MobbScanFaceValidationMode.LIVENESS_VIDEO_HEAD_MOVEMENT, new FaceAcquisitorListener() {
            @Override
            public void onFaceAcquired(MobbScanFaceAcquisitorResult mobbScanFaceAcquisitorResult, MobbScanFaceAcquisitorData mobbScanFaceAcquisitorData, MobbScanAPIError mobbScanAPIError) {
                // The acquisition listener acts only on a user cancel, which returns to the
                // instructions. Any other result, including other errors, sends nothing to the
                // presenter from here, so the outcome comes from the validation listener.
                if (mobbScanFaceAcquisitorResult == MobbScanFaceAcquisitorResult.ERROR){
                    if (mobbScanAPIError.getErrorCode() == MobbScanAPIErrorCode.USER_CANCELLED_ERROR){
                        getOutput().goBack();
                    }
                }
            }
        }, new ValidationCheckListener() {
            @Override
            public void onValidationChecked(MobbScanValidationState mobbScanValidationState, MobbScanValidationResultData mobbScanValidationResultData, MobbScanAPIError mobbScanAPIError) {
                // Only a VALID state triggers the server check. Any other state, or none, fails
                // right away.
                if (mobbScanValidationState == MobbScanValidationState.VALID){
                    // scanId is sent as the activation id, together with the iccid and PUK from
                    // the presenter.
                    mLivenessDataManager.validateActivation(scanId, iccid, puk,
                            new LivenessDataManagerInterface.OnValidateActivationResponseCallback() {

                                @Override
                                public void onValidationResponse(Object response) {
                                    // The response is cast to Validate. Only a code equal to
                                    // "ERROR" counts as failure. Objects.equals is null-safe, so a
                                    // null or any other code counts as completed.
                                    Validate object = (Validate) response;
                                    if (Objects.equals(object.getCode(), "ERROR")) {
                                        getOutput().faceDetectionFailed();
                                    } else {
                                        getOutput().faceDetectionCompleted();
                                    }
                                }

                                @Override
                                public void onValidationResponseFailed(String message, int statusCode) {
                                    // Both non-success responses and network failures reach this
                                    // method, and both end in failure.
                                    getOutput().faceDetectionFailed();
                                }

                            });
                } else {
                    getOutput().faceDetectionFailed();
                }
            }
        });
    }

}
