package com.renrolia.mobbscan.api.event;

import android.graphics.Bitmap;

import com.renrolia.mobbscan.api.MobbScanAPIErrorCode;

/** Posted on the EventBus by the verification face screen: the face it captured, or its error. */
public class BitmapFaceCapturedEvent {

    private final Bitmap faceBitmap;

    private final MobbScanAPIErrorCode errorCode;

    public BitmapFaceCapturedEvent(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
        this.errorCode = null;
    }

    public BitmapFaceCapturedEvent(MobbScanAPIErrorCode errorCode) {
        this.faceBitmap = null;
        this.errorCode = errorCode;
    }

    public boolean isError() {
        return errorCode != null;
    }

    /**
     * @return the error of the capture, null when a face was captured
     */
    public MobbScanAPIErrorCode getErrorCode() {
        return errorCode;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }
}
