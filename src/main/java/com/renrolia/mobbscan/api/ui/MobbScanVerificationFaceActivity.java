package com.renrolia.mobbscan.api.ui;

import com.renrolia.mobbscan.api.MobbScanAPI;
import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;
import com.renrolia.mobbscan.api.event.BitmapFaceCapturedEvent;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;

import org.greenrobot.eventbus.EventBus;

/**
 * The face capture screen that the DefaultFaceAcquisitor opens: the capture of
 * MobbScanFaceDetectorActivity, whose result goes back to the acquisitor on the EventBus (a
 * BitmapFaceCapturedEvent; the back button posts its FaceDetectedEvent) before the screen closes.
 */
public class MobbScanVerificationFaceActivity extends MobbScanFaceDetectorActivity {

    @Override
    public void onFaceAcquired(MobbScanFaceAcquisitorResult result, MobbScanFaceAcquisitorData data,
                               MobbScanAPIError error) {
        // The back button has told the acquisitor of a cancel already.
        if (error != null && error.getErrorCode() == MobbScanAPIErrorCode.USER_CANCELLED_ERROR) {
            return;
        }
        MobbScanAPI.getInstance().setFaceDetectionTrack(null);
        if (result == MobbScanFaceAcquisitorResult.FACE_ACQUIRED) {
            EventBus.getDefault().post(new BitmapFaceCapturedEvent(data.getFaces().get(0)));
        } else {
            EventBus.getDefault().post(new BitmapFaceCapturedEvent(
                    error != null ? error.getErrorCode() : MobbScanAPIErrorCode.CAPTURE_FACE_ERROR));
        }
        finish();
    }
}
