package com.renrolia.mobbscan.api;

import com.renrolia.mobbscan.api.face.listener.FaceAcquisitorListener;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;

import java.util.HashMap;
import java.util.Map;

class FaceAcquisitorRelay implements FaceAcquisitorListener {
    MobbScanAPI api;

    @Override
    public void onFaceAcquired(
            final MobbScanFaceAcquisitorResult result,
            final MobbScanFaceAcquisitorData data,
            final MobbScanAPIError error) {

        api.handler.post(new Runnable() {
            @Override
            public void run() {

                MobbScanAPIError reportedError = error;
                MobbScanFaceAcquisitorResult reportedResult = result;

                /* For antispoofing implementation,
                 *  we need to check if the result is an error,
                 *  but also if there is a face data.
                 *  If there is no data, it is a real error,
                 *  if there is data, it is not treated as a spoofing attempt
                 */
                if (reportedResult == MobbScanFaceAcquisitorResult.ERROR && reportedError != null &&
                        reportedError.getErrorCode() == MobbScanAPIErrorCode.ANTISPOOFING_ERROR) {
                    if (data == null) {
                        Map<String, String> extraInfo = new HashMap<>();
                        extraInfo.put("errorDetails", "Could not complete the capture process");
                        reportedError.setExtraInfo(extraInfo);
                        reportedError.setErrorCode(MobbScanAPIErrorCode.CAPTURE_FACE_ERROR);
                    }
                    else{
                        reportedResult = MobbScanFaceAcquisitorResult.FACE_ACQUIRED;
                        reportedError = null;
                    }
                }

                api.faceAcquisitorListener.onFaceAcquired(reportedResult, data, reportedError);
            }
        });
    }
}
