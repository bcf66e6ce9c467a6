package com.renrolia.mobbscan.api.face.listener;

import com.renrolia.mobbscan.api.MobbScanAPIError;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorData;
import com.renrolia.mobbscan.api.result.MobbScanFaceAcquisitorResult;

/** Receives the face captured from the user. */
public interface FaceAcquisitorListener {

    /**
     * @param result FACE_ACQUIRED with the faces, or ERROR with the error (USER_CANCELLED_ERROR
     *               when the user left the screen)
     */
    void onFaceAcquired(MobbScanFaceAcquisitorResult result, MobbScanFaceAcquisitorData data, MobbScanAPIError error);
}
